package com.soldavia.chat.model.requests;

import android.net.Uri;
import android.os.Build;

import com.soldavia.chat.SoldaviaApplication;
import com.synolin.utilities.android.background.BackgroundTask;
import com.synolin.utilities.android.stream.InputStreamFactory;
import com.synolin.utilities.android.uri.UriPathResolver;
import com.synolin.utilities.io.SerialStrings;

import java.io.DataOutputStream;
import java.io.Externalizable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Upload a file to the server. The data uploaded is retrieved through a local file or
 * content URI, which makes this a pretty lightweight object to carry around in the
 * extras or formal parameters.
 */
public class ServerUploadTask extends BackgroundTask<Boolean, Long> implements Externalizable {
    private String fileUrl;
    private String uri;

    /**
     * Create the object with both formal parameters that are required.
     *
     * @param priority The relative priority vs all other asynchronous task requests.
     * @param fileUrl The address the data is posted to.
     * @param uri The local URI of the data to upload.
     */
    public ServerUploadTask(int priority,
                          String fileUrl,
                          String uri) {
        // Priority is not written by writeExternal, so a deserialized task always has priority 0.
        super(priority);
        this.fileUrl = fileUrl;
        this.uri = uri;

    }

    public ServerUploadTask(
                         String fileUrl,
                         String uri) {
        this(0, fileUrl, uri);
    }


    /** Used by serialization framework. */
    public ServerUploadTask() {
        // Externalizable needs a public no-arg constructor; readExternal then fills both fields.
        this("", "");
    }


    @Override
    public void readExternal(ObjectInput in) throws IOException {
        // Must read in the same order writeExternal writes: fileUrl, then uri.
        fileUrl = SerialStrings.read(in);
        uri = SerialStrings.read(in);
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        SerialStrings.write(out, fileUrl);
        SerialStrings.write(out, uri);
    }

    protected InputStream resolveLocalUri() throws IOException {
        return new InputStreamFactory(SoldaviaApplication.getInstance(), uri).getDefaultStream();
    }



    @Override
    public Boolean doInBackground() {
        try {
            // Returns false before any connection is opened if the URI has no file path.
            String path = UriPathResolver.getPath(SoldaviaApplication.getInstance(), Uri.parse(uri));
            if(path==null)
                return false;
            // Used only for its length as the progress total.
            File file=new File(path);
            final InputStream fileInputStream = resolveLocalUri();
            try {
            URL url = new URL(fileUrl);

            // Open a HTTP  connection to  the URL
            final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            try {
            conn.setUseCaches(false); // Don't use a Cached Copy
            conn.setDoOutput(true);
            // Chunked mode sends the body in 32768-byte chunks.
            conn.setChunkedStreamingMode(32768); // Read from a file, write into a stream, use buffer.
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            // setRequestProperty replaces the earlier value, so API levels above 13 send "close"
            // and the rest send "Keep-Alive".
            if (Build.VERSION.SDK_INT > 13) {
                conn.setRequestProperty("Connection", "close");
            }
            conn.setRequestProperty("Cache-Control", "no-cache");
            conn.setRequestProperty(
                    "Content-Type", "multipart/form-data;");


            final DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            // Reads at most 32768 bytes at a time.
            int bufferSize = 32768;
            byte[] buffer = new byte[bufferSize];

            // read file and write it into form...
            int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            long totalBytesRead=0;
            // Stops on the first read that returns 0 or -1.
            while (bytesRead > 0) {
                dos.write(buffer, 0, bytesRead);
                totalBytesRead+=bytesRead;
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                // Reported after each chunk, as bytes sent so far against the file size.
                reportProgress(totalBytesRead, file.length());
            }



            // The body is finished before the response is read: reading it closes the request stream.
            dos.flush();
            dos.close();
            // Reading the response code completes the request; only 200 counts as success.
            int serverResponseCode = conn.getResponseCode();
            String serverResponseMessage = conn.getResponseMessage();
            final String responseText = new StringBuilder()
                    .append("HTTP Response is : ")
                    .append(serverResponseMessage)
                    .append(": ")
                    .append(serverResponseCode)
                    .toString();

            final String urlText = new StringBuilder()
                    .append("url = ")
                    .append(url.toString())
                    .toString();

            return  serverResponseCode==200;
            } finally {
                conn.disconnect();
            }
            } finally {
                fileInputStream.close();
            }
        } catch (FileNotFoundException e) {
            // Every failure is reported as false rather than thrown.
            return  false;
        } catch (IOException e) {
            return  false;
        } catch (Exception e){
            return false;
        }
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
