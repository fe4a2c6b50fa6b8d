/*
 * Uploads one temp file through FileUploadUtil.uploadSubmit to the book server, then fetches the
 * file back from the URL in the answer and compares the bytes. It also checks that an unknown
 * upload path ends in an IOException whose message carries the HTTP status.
 */
package com.tormevex.base.util;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import stub.server.BookServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class FileUploadUtilTest {

    @Test
    public void uploadsFilesAsMultipartAndFailsOnErrorAnswer() throws Exception {
        BookServer.startForTests();
        byte[] bytes = new byte[3000];
        // i * 7 cut to a byte gives a varying pattern; for example, i = 37 gives 259, which is
        // stored as 3, so a dropped or shifted chunk changes the bytes.
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i * 7);
        File file = File.createTempFile("tuya", ".png");
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "涂鸦");

        // The answer is JSON with code "200" and one fileN key per uploaded file, so file0 is the
        // only file here.
        JSONObject json = new JSONObject(FileUploadUtil.uploadSubmit("http://upload.example/filesystem/file.s", params, new File[]{file}));
        assertEquals("200", json.getString("code"));
        String url = json.getString("file0");
        assertTrue(url, url.startsWith("http://upload.example/") && url.endsWith(file.getName()));
        InputStream in = new URL(url).openStream();
        ByteArrayOutputStream served = new ByteArrayOutputStream();
        byte[] b = new byte[1024];
        // read returns -1 at the end of the stream, which ends the loop.
        for (int n; (n = in.read(b)) > 0; ) served.write(b, 0, n);
        assertTrue(Arrays.equals(bytes, served.toByteArray()));

        try {
            // The server answers this path with 404, which uploadSubmit must turn into an
            // exception.
            FileUploadUtil.uploadSubmit("http://upload.example/filesystem/none.s", params, new File[]{file});
            fail();
        } catch (IOException e) {
            assertEquals("HTTP 404", e.getMessage());
        }
    }
}
