/*
 * Builds a multipart/form-data POST by hand: one part per map entry, then one part per file
 * streamed from disk, then the closing boundary, and returns the response body. copy moves the
 * bytes both for the file parts and for the response.
 */
package com.tormevex.base.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 文件上传
 */
public class FileUploadUtil {
    /**
     * Each part starts with two dashes plus this marker and the body ends with it plus two more
     * dashes; the marker must not occur inside a field value or file content, or the server splits
     * the body there.
     */
    private static final String BOUNDARY = "----etxtbookFormBoundary";

    /**
     * Posts params and files as multipart/form-data, the files as fields "file0", "file1", ... in
     * order, and returns the response text. Runs on the calling thread; an answer other than 200
     * throws.
     */
    public static String uploadSubmit(String url, Map params, File[] files) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            OutputStream out = conn.getOutputStream();
            for (Object key : params.keySet()) {
                // Keys and values are written through string concatenation: key uid with value 7
                // gives the boundary line, a Content-Disposition line naming uid, an empty line,
                // then 7.
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + key + "\"\r\n\r\n"
                        + params.get(key) + "\r\n").getBytes("utf-8"));
            }
            for (int i = 0; i < files.length; i++) {
                // Field names follow the array index, so files a.txt and b.png arrive as file0 and
                // file1; every file is sent as application/octet-stream whatever its type.
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file" + i + "\"; filename=\""
                        + files[i].getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("utf-8"));
                InputStream in = new FileInputStream(files[i]);
                // copy closes the file stream after its last chunk.
                copy(in, out);
                out.write("\r\n".getBytes("utf-8"));
            }
            out.write(("--" + BOUNDARY + "--\r\n").getBytes("utf-8"));
            out.close();

            // The response is read only after the whole body, closing boundary included, has been
            // written and the stream closed.
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            copy(conn.getInputStream(), body);
            return body.toString("utf-8");
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Pumps 4 KB chunks until read returns -1 and then closes in, never out, so the request stream
     * stays open for the next part.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) > 0) {
            out.write(b, 0, n);
        }
        in.close();
    }
}
