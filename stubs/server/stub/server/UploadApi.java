// Stand-in for the file upload server (upload.example): stores multipart uploads in memory and serves them back.
package stub.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Arrays;

/**
 * POST /filesystem/file.s takes multipart/form-data. Each file part is kept under
 * /filesystem/files/N/NAME and the answer is {"code":"200", FIELD: URL} per file field; a request
 * without a file part answers {"code":"400"}.
 */
public class UploadApi {
    private int lastId = 0;

    public static void register(final BookServer server) {
        final UploadApi u = new UploadApi();
        server.path("/filesystem/file.s", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] answer = u.upload(server, exchange).toString().getBytes("utf-8");
                BookServer.send(exchange, 200, "application/json; charset=utf-8", answer);
            }
        });
    }

    private synchronized JsonObject upload(BookServer server, HttpExchange exchange) throws IOException {
        JsonObject answer = new JsonObject();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if ("POST".equals(exchange.getRequestMethod()) && at >= 0) {
            byte[] body = BookServer.readAll(exchange.getRequestBody());
            byte[] delimiter = ("\r\n--" + type.substring(at + 9)).getBytes("iso-8859-1");
            // Prefixed with CRLF so the first delimiter matches like the others.
            byte[] data = concat("\r\n".getBytes("iso-8859-1"), body);
            int start = indexOf(data, delimiter, 0);
            while (start >= 0) {
                int partStart = start + delimiter.length + 2;
                int next = indexOf(data, delimiter, partStart);
                if (next < 0) break;
                int headEnd = indexOf(data, "\r\n\r\n".getBytes("iso-8859-1"), partStart);
                String head = new String(data, partStart, headEnd - partStart, "utf-8");
                String field = attribute(head, "name");
                String fileName = attribute(head, "filename");
                if (field != null && fileName != null) {
                    final byte[] content = Arrays.copyOfRange(data, headEnd + 4, next);
                    String path = "/filesystem/files/" + (++lastId) + "/" + fileName;
                    server.path(path, new HttpHandler() {
                        @Override
                        public void handle(HttpExchange e) throws IOException {
                            BookServer.send(e, 200, "application/octet-stream", content);
                        }
                    });
                    answer.addProperty(field, "http://upload.example" + path);
                }
                start = next;
            }
        }
        answer.addProperty("code", answer.size() > 0 ? "200" : "400");
        return answer;
    }

    private static String attribute(String head, String name) {
        String key = " " + name + "=\"";
        int at = head.indexOf(key);
        if (at < 0) return null;
        return head.substring(at + key.length(), head.indexOf('"', at + key.length()));
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] c = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        for (int i = from; i <= data.length - pattern.length; i++) {
            int j = 0;
            while (j < pattern.length && data[i + j] == pattern[j]) j++;
            if (j == pattern.length) return i;
        }
        return -1;
    }
}
