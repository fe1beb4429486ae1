/*
 * Opens an InputStream for a URI string and picks the source by its scheme: HTTP or HTTPS
 * connections, local files, content providers, app assets, or drawable resources re-encoded as
 * PNG. A null or empty URI falls back to the one given at construction. getStream resolves the
 * URI, finds its scheme through UriScheme.fromUri and calls the matching protected method, which a
 * subclass can override. Any other scheme goes to getUnsupportedStream, which throws by default.
 */
package com.synolin.utilities.android.stream;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;

import com.synolin.utilities.android.uri.UriScheme;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class InputStreamFactory {
    private final Context context;
    private final String originConstructorUri;

    public InputStreamFactory(final Context context, final String originConstructorUri) {
        this.context = context;
        this.originConstructorUri = originConstructorUri;
    }

    /**
     * Returns the given URI, or the constructor URI when the given one is null or empty. Throws if
     * both are null or empty.
     */
    private String resolveUri(final String uri) {
        final String resolved = TextUtils.isEmpty(uri) ? originConstructorUri : uri;
        if (TextUtils.isEmpty(resolved)) {
            throw new IllegalArgumentException("uri is 'null' or empty.");
        }
        return resolved;
    }

    /**
     * Follows at most 5 redirections.
     */
    protected InputStream getHttpStream(final String uri) throws IOException {
        HttpURLConnection urlConnection = openHttpConnection(uri);
        int redirectCount = 0;
        // Any 3xx status counts as a redirect, and the Location header is followed at most 5
        // times. After the fifth redirect the loop stops and the stream of the last connection is
        // returned.
        while (urlConnection.getResponseCode() / 100 == 3 && redirectCount < 5) {
            final String location = urlConnection.getHeaderField("Location");
            urlConnection.disconnect();
            urlConnection = openHttpConnection(location);
            redirectCount++;
        }
        // The buffer size is 8 * 0x1000 = 32768 bytes.
        return new BufferedInputStream(urlConnection.getInputStream(), 8 * 0x1000);
    }

    protected HttpURLConnection openHttpConnection(final String uri) throws IOException {
        // Percent-encodes the string but keeps the listed characters, so separators such as ':',
        // '/', '?' and '&', and existing '%' escapes, pass through unchanged.
        final String url = Uri.encode(uri, "@#&=*+-_.,:!?()/~'%");
        final HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
        // The connect timeout is 5 seconds and the read timeout 20 seconds, both given in
        // milliseconds.
        urlConnection.setConnectTimeout(5000);
        urlConnection.setReadTimeout(20000);
        return urlConnection;
    }

    protected InputStream getFileStream(final String uri) throws FileNotFoundException {
        // Strips the file scheme prefix so that FileInputStream gets a plain path.
        final String path = UriScheme.FILE.removeScheme(uri);
        return new BufferedInputStream(new FileInputStream(path), 8 * 0x1000);
    }

    protected InputStream getContentStream(final String uri) throws FileNotFoundException {
        return context.getContentResolver().openInputStream(Uri.parse(uri));
    }

    protected InputStream getAssetStream(final String uri) throws IOException {
        // After the scheme is removed, the path is read relative to the app's assets.
        final String path = UriScheme.ASSETS.removeScheme(uri);
        return context.getAssets().open(path);
    }

    protected InputStream getDrawableStream(final String uri) {
        // The part after the scheme must be a decimal resource id; otherwise parseInt throws
        // NumberFormatException.
        final int id = Integer.parseInt(UriScheme.DRAWABLE.removeScheme(uri));
        // Only bitmap drawables work here; any other drawable type fails the cast.
        final BitmapDrawable drawable = (BitmapDrawable) context.getResources().getDrawable(id);
        assert drawable != null;
        final Bitmap bitmap = drawable.getBitmap();
        final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // PNG ignores the quality argument, so 0 still gives lossless output. The whole encoded
        // image is held in memory.
        bitmap.compress(Bitmap.CompressFormat.PNG, 0 /*lossless*/, outputStream);
        return new ByteArrayInputStream(outputStream.toByteArray());
    }

    protected InputStream getUnsupportedStream(final String uri) {
        throw new UnsupportedOperationException(String.format(
                "The scheme(protocol) [%s] is not supported by default. " +
                        "You should implement this support yourself (InputStreamFactory#getStreamFromOtherSource(...))", uri));
    }

    public InputStream getStream(final String uri) throws IOException {
        final String resolvedUri = resolveUri(uri);
        final InputStream stream;

        final UriScheme scheme = UriScheme.fromUri(resolvedUri);
        switch (scheme) {
            case HTTP:
            case HTTPS:
                stream = getHttpStream(resolvedUri);
                break;

            case FILE:
                stream = getFileStream(resolvedUri);
                break;

            case CONTENT:
                stream = getContentStream(resolvedUri);
                break;

            case ASSETS:
                stream = getAssetStream(resolvedUri);
                break;

            case DRAWABLE:
                stream = getDrawableStream(resolvedUri);
                break;

            default:
                stream = getUnsupportedStream(resolvedUri);
                break;
        }
        return stream;
    }

    /**
     * Get stream of this Factory origin.
     *
     * @return the stream representing data for this Factory origin.
     * @throws IOException
     * @see #originConstructorUri
     * @see #getStream(String)
     */
    public InputStream getDefaultStream() throws IOException {
        // Passing null makes resolveUri fall back to the constructor URI.
        return getStream(null);
    }
}
