/*
 * Checks InputStreamFactory against a real temporary file. A file-scheme uri built by
 * UriScheme.FILE must yield a stream of that file's content, and an ftp uri must make
 * getDefaultStream throw UnsupportedOperationException.
 */
package com.synolin.utilities.android.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;

import com.synolin.utilities.android.uri.UriScheme;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The stream is opened by the uri's scheme, as the upload task opens the file it sends. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InputStreamFactoryTest {

    @Test
    public void theSchemeDecidesWhereTheStreamComesFrom() throws Exception {
        File file = File.createTempFile("upload", ".txt");
        FileWriter writer = new FileWriter(file);
        writer.write("payload");
        writer.close();

        // The uri is built from the absolute path so the factory reads back exactly the temp file
        // written above. readLine then returns its single line, payload.
        String uri = UriScheme.FILE.toUri(file.getAbsolutePath());
        InputStream in = new InputStreamFactory(RuntimeEnvironment.getApplication(), uri).getDefaultStream();
        assertEquals("payload", new BufferedReader(new InputStreamReader(in)).readLine());
        in.close();

        // No stream is obtained in this case, so nothing needs closing. The test passes only if
        // the thrown type is UnsupportedOperationException or a subclass.
        try {
            new InputStreamFactory(RuntimeEnvironment.getApplication(), "ftp://host/file").getDefaultStream();
            fail("ftp is not supported");
        } catch (UnsupportedOperationException expected) {
        }
    }
}
