// Stand-in for the book server (books.example and the other app hosts), for tests and local runs.
package stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tormevex.base.UserConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Answers http://books.example/api/api.s?h=NAME by the handler registered under NAME, and other
 * paths (any host) by the path registry. The book data comes from books.json beside this class.
 * Requests arrive through the JVM proxy settings, so the request URI is the absolute URL.
 */
public class BookServer {
    /**
     * Five books per page, so page 2 covers books 10 to 14 of a list.
     */
    private static final int PAGE_SIZE = 5;

    /** One api.s handler. The result is sent as JSON (a String as is); null answers 404. */
    public interface ApiHandler {
        /**
         * A null result from a handler makes dispatch answer 404; an exception makes it answer
         * 500.
         */
        Object handle(Request req) throws Exception;
    }

    /** A request's query and form parameters, each URL-decoded once. */
    public static class Request {
        /**
         * Query parameters are parsed first and a form body after them, so a body value replaces a
         * query value with the same name; within one string the last duplicate also wins.
         */
        private final Map<String, String> params = new HashMap<String, String>();

        public Request(HttpExchange exchange) throws IOException {
            // The raw query is used so that each value is decoded exactly once, in parse.
            parse(exchange.getRequestURI().getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            // Only form-encoded POST bodies are read; any other body is left unread here.
            if ("POST".equals(exchange.getRequestMethod()) && type != null
                    && type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(readAll(exchange.getRequestBody()), "utf-8"));
            }
        }

        private void parse(String raw) throws IOException {
            if (raw == null) return;
            for (String pair : raw.split("&")) {
                // Empty pairs, as in "a=1&&b=2", are skipped.
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                // A pair without '=' maps to an empty string: "a=1&b" gives a="1" and b="".
                String name = eq < 0 ? pair : pair.substring(0, eq);
                // URLDecoder turns '+' into a space; a malformed escape throws
                // IllegalArgumentException, which dispatch turns into a 500.
                params.put(URLDecoder.decode(name, "utf-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "utf-8"));
            }
        }

        public String get(String name) {
            return params.get(name);
        }

        /** For values the app encodes itself before sending them (BookDataMan's "code" and "k" pairs). */
        public String getTwiceEncoded(String name) throws IOException {
            String v = params.get(name);
            // The stored value was already decoded once, so "%2541" first becomes "%41" and here
            // becomes "A".
            return v == null ? null : URLDecoder.decode(v, "utf-8");
        }

        public int getInt(String name, int def) {
            try {
                // A missing value (parseInt of null) or a non-number both throw
                // NumberFormatException and give the default.
                return Integer.parseInt(params.get(name));
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    /**
     * Shared by every test in the JVM; created on the first call to startForTests.
     */
    private static BookServer testServer;

    private final HttpServer server;
    private final Map<String, ApiHandler> apis = new HashMap<String, ApiHandler>();
    private final Map<String, HttpHandler> paths = new HashMap<String, HttpHandler>();
    private final Gson gson = new Gson();
    /**
     * Parsed once in the constructor; the handlers only read from it.
     */
    private final JsonObject data;

    public BookServer(String host, int port) throws IOException {
        data = JsonParser.parseReader(new InputStreamReader(resource("books.json"), "utf-8")).getAsJsonObject();
        // Port 0 binds any free port, which getPort then reports; backlog 0 means the system
        // default.
        server = HttpServer.create(new InetSocketAddress(host, port), 0);
        // A cached thread pool runs requests on separate threads, so handlers can run at the same
        // time.
        server.setExecutor(Executors.newCachedThreadPool());
        // One root context receives every path, and dispatch chooses the handler.
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                dispatch(exchange);
            }
        });
        // The built-in book apis are registered before CommentApi and UploadApi, so one of those
        // registering an existing name would replace the built-in handler.
        registerBookApis();
        path("/images/cover.png", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                send(exchange, 200, "image/png", readAll(resource("cover.png")));
            }
        });

        CommentApi.register(this);
        UploadApi.register(this);
    }

    public void api(String h, ApiHandler handler) {
        // A HashMap put, so a second handler under the same name replaces the first.
        apis.put(h, handler);
    }

    public void path(String path, HttpHandler handler) {
        paths.put(path, handler);
    }

    public int getPort() {
        // The port actually bound, which matters when 0 was asked for.
        return server.getAddress().getPort();
    }

    public void start() {
        server.start();
    }

    /** Starts one server per JVM on a loopback port and points the JVM's HTTP proxy at it. */
    public static synchronized BookServer startForTests() {
        if (testServer == null) {
            try {
                testServer = new BookServer("127.0.0.1", 0);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            testServer.start();
        }
        // Set on every call, even when the server already exists, so a test that changed them gets
        // them back; only plain http is routed here, since no https proxy property is set.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(testServer.getPort()));
        return testServer;
    }

    public static void main(String[] args) throws IOException {
        // The first argument is the port, 8080 when absent; a non-number argument throws
        // NumberFormatException.
        BookServer s = new BookServer("0.0.0.0", args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        s.start();
        System.out.println("Book server stand-in on port " + s.getPort() + " (use it as the HTTP proxy)");
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            // getPath holds only the path of the absolute URL, so the host is ignored.
            String path = exchange.getRequestURI().getPath();
            // Any path that ends with /api.s, on any host, goes to the api registry by the "h"
            // parameter.
            if (path.endsWith("/api.s")) {
                Request req = new Request(exchange);
                // A missing "h" looks up the null key, which finds nothing unless registered, so
                // it gives 404.
                ApiHandler h = apis.get(req.get("h"));
                Object result = h == null ? null : h.handle(req);
                if (result == null) {
                    send(exchange, 404, "text/plain", "not found".getBytes("utf-8"));
                } else {
                    // A String result is sent as is, as ready JSON; anything else, a JsonObject
                    // included, is serialized by Gson.
                    String json = result instanceof String ? (String) result : gson.toJson(result);
                    send(exchange, 200, "application/json; charset=utf-8", json.getBytes("utf-8"));
                }
            } else if (paths.containsKey(path)) {
                // An exact path match only; the query string is not part of the path.
                paths.get(path).handle(exchange);
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes("utf-8"));
            }
        } catch (Exception e) {
            // Any exception, from parsing or from a handler, answers 500 with the exception text
            // as the body.
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes("utf-8"));
        }
    }

    public static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // The exact body length is declared; for an empty body 0 is passed, which HttpServer takes
        // as a chunked body.
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        // Closing the response body stream finishes the exchange.
        out.write(body);
        out.close();
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) > 0) buf.write(b, 0, n);
        // The stream is read to its end and then closed, so callers must not reuse it.
        in.close();
        return buf.toByteArray();
    }

    private static InputStream resource(String name) throws IOException {
        // The name is resolved relative to this class's package, so the files sit beside the
        // class.
        InputStream in = BookServer.class.getResourceAsStream(name);
        if (in == null) throw new IOException("missing resource stub/server/" + name);
        return in;
    }

    // ---------------------------------------------------------------- the book api

    private void registerBookApis() {
        api("QuerySimpleDetailBookHandler", new ApiHandler() {
            public Object handle(Request req) {
                // An unknown id gives null and so 404; the detail includes the chapter list.
                JsonObject b = bookById(req.get("id"));
                return b == null ? null : datas(bookJson(b, true));
            }
        });
        api("QueryEncriptDetailBookChapterHandler", new ApiHandler() {
            public Object handle(Request req) throws Exception {
                // Every chapter of every book is scanned in books.json order, and the first
                // chapter with a matching id is answered.
                for (JsonObject b : books()) {
                    for (JsonElement e : b.getAsJsonArray("chapters")) {
                        JsonObject c = e.getAsJsonObject();
                        // Ids are compared as strings; a missing "id" parameter matches nothing
                        // and gives 404.
                        if (c.get("id").getAsString().equals(req.get("id"))) return datas(chapterJson(c));
                    }
                }
                return null;
            }
        });
        api("QueryBookIndexHandler", new ApiHandler() {
            public Object handle(Request req) {
                return datas(mall(false));
            }
        });
        api("QueryBookTxtIndexHandler", new ApiHandler() {
            public Object handle(Request req) {
                return datas(mall(true));
            }
        });
        api("QueryBookCategoryIndexHandler", new ApiHandler() {
            public Object handle(Request req) {
                return datas(categoryIndex(false));
            }
        });
        api("QueryBookTxtCategoryIndexHandler", new ApiHandler() {
            public Object handle(Request req) {
                return datas(categoryIndex(true));
            }
        });
        api("QueryBookHotWordHandler", new ApiHandler() {
            public Object handle(Request req) {
                // Each hot word is wrapped as an object with the word under "category".
                JsonArray words = new JsonArray();
                for (JsonElement w : data.getAsJsonArray("hotwords")) {
                    JsonObject item = new JsonObject();
                    item.add("category", w);
                    words.add(item);
                }
                return datas(words);
            }
        });
        api("QueryBookBySimpleCategoryHandler", new ApiHandler() {
            public Object handle(Request req) throws IOException {
                // The "code" value is decoded twice and the page is read from "page".
                return page(req, "simple", req.getTwiceEncoded("code"), false);
            }
        });
        api("QueryBookTxtBySimpleCategoryHandler", new ApiHandler() {
            public Object handle(Request req) throws IOException {
                return page(req, "simple", req.getTwiceEncoded("code"), true);
            }
        });
        api("QueryBookByCategoryHandler", new ApiHandler() {
            public Object handle(Request req) {
                // Unlike the keyword search, "k" here is decoded only once; txt null returns txt
                // and non-txt books alike.
                return page(req, "type", req.get("k"), null);
            }
        });
        api("QueryHotBooksHandler", new ApiHandler() {
            public Object handle(Request req) {
                // All flagged books in books.json order, without paging.
                return datas(list(flagged("hot")));
            }
        });
        api("QueryDuShuDefaultShelfHandler", new ApiHandler() {
            public Object handle(Request req) {
                return datas(list(flagged("shelf")));
            }
        });
        api("QueryBookByKeywordHandler", new ApiHandler() {
            public Object handle(Request req) throws IOException {
                String k = req.getTwiceEncoded("k");
                List<JsonObject> found = new ArrayList<JsonObject>();
                for (JsonObject b : books()) {
                    // Title, author and subtitle are joined with newlines, so a keyword cannot
                    // match across two fields: a title "Ab" and an author "Cd" give "ab\ncd",
                    // which "bc" does not match.
                    String text = (str(b, "title") + "\n" + str(b, "author") + "\n" + str(b, "subtitle")).toLowerCase();
                    // A missing or blank keyword matches no book; the keyword is trimmed and
                    // lowercased like the text.
                    if (k != null && !k.trim().isEmpty() && text.contains(k.trim().toLowerCase())) found.add(b);
                }
                return datas(list(pageOf(found, req.getInt("page", 0))));
            }
        });
    }

    /**
     * Every api answer wraps its payload as {"datas": payload}.
     */
    private static JsonObject datas(JsonElement e) {
        JsonObject o = new JsonObject();
        o.add("datas", e);
        return o;
    }

    /**
     * A new list on each call, so callers may keep or cut it freely.
     */
    private List<JsonObject> books() {
        List<JsonObject> all = new ArrayList<JsonObject>();
        for (JsonElement e : data.getAsJsonArray("books")) all.add(e.getAsJsonObject());
        return all;
    }

    private static String str(JsonObject o, String name) {
        // An absent field reads as an empty string.
        return o.has(name) ? o.get(name).getAsString() : "";
    }

    private static boolean flag(JsonObject o, String name) {
        // An absent flag counts as false, so a book without "txt" is a non-txt book.
        return o.has(name) && o.get(name).getAsBoolean();
    }

    private JsonObject bookById(String id) {
        for (JsonObject b : books()) {
            if (b.get("id").getAsString().equals(id)) return b;
        }
        return null;
    }

    private JsonObject category(String type) {
        for (JsonElement e : data.getAsJsonArray("categories")) {
            if (str(e.getAsJsonObject(), "type").equals(type)) return e.getAsJsonObject();
        }
        return null;
    }

    private List<JsonObject> flagged(String name) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject b : books()) {
            if (flag(b, name)) found.add(b);
        }
        return found;
    }

    /** A book as the app reads it; the detail also lists the chapters (id and name). */
    private JsonObject bookJson(JsonObject b, boolean withChapters) {
        JsonObject o = new JsonObject();
        // Only these four fields are copied, and any that a book lacks is left out.
        for (String f : new String[]{"id", "title", "author", "subtitle"}) {
            if (b.has(f)) o.add(f, b.get(f));
        }
        // Every book gets the same cover, the top-level "cover" value.
        o.addProperty("mainImage", str(data, "cover"));
        // The display category is the showType of the category whose type equals the book's type.
        o.addProperty("category", str(category(str(b, "type")), "showType"));
        o.addProperty("categoryCode", str(b, "type"));
        JsonArray chapters = b.getAsJsonArray("chapters");
        // The count covers all chapters, even when the list itself is left out below.
        o.addProperty("chapterNum", chapters.size());
        int bi = 0, ch = 0;
        JsonArray list = new JsonArray();
        for (JsonElement e : chapters) {
            JsonObject c = e.getAsJsonObject();
            // The flags become 1 when any chapter has that text: three chapters with "ch" only in
            // one give chContent 1 and biContent 0; "en" sets no flag.
            if (c.has("bi")) bi = 1;
            if (c.has("ch")) ch = 1;
            JsonObject item = new JsonObject();
            item.add("id", c.get("id"));
            item.add("name", c.get("name"));
            list.add(item);
        }
        o.addProperty("biContent", bi);
        o.addProperty("chContent", ch);
        // Only the detail answer carries the chapter list; list entries do not.
        if (withChapters) o.add("chapters", list);
        return o;
    }

    /** The main text plain; the English, Chinese and bilingual texts AES-encrypted and Base64-encoded. */
    private JsonObject chapterJson(JsonObject c) throws Exception {
        JsonObject o = new JsonObject();
        o.add("id", c.get("id"));
        o.add("name", c.get("name"));
        o.add("content", c.get("content"));
        // Each pair maps a source field of the chapter to the field name sent.
        String[][] texts = {{"en", "enContent"}, {"ch", "chContent"}, {"bi", "biContent"}};
        for (String[] t : texts) {
            // Only texts present in the chapter are sent; "content" above is copied unencrypted.
            if (c.has(t[0])) o.addProperty(t[1], encrypt(str(c, t[0])));
        }
        return o;
    }

    private static String encrypt(String text) throws Exception {
        // ECB mode with PKCS5 padding uses no IV; the key is the UTF-8 bytes of
        // UserConfig.CHAPTER_KEY, which must be 16, 24 or 32 bytes or init throws.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(UserConfig.CHAPTER_KEY.getBytes("utf-8"), "AES"));
        // The standard Base64 alphabet, with padding.
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes("utf-8")));
    }

    private JsonArray list(List<JsonObject> books) {
        JsonArray a = new JsonArray();
        for (JsonObject b : books) a.add(bookJson(b, false));
        return a;
    }

    /** The categories holding txt (or non-txt) books, each with those books. */
    private JsonArray mall(boolean txt) {
        JsonArray mall = new JsonArray();
        // Categories keep their books.json order, and all books are scanned for each one.
        for (JsonElement e : data.getAsJsonArray("categories")) {
            JsonObject cat = e.getAsJsonObject();
            List<JsonObject> found = new ArrayList<JsonObject>();
            for (JsonObject b : books()) {
                // A book belongs when its type equals the category's type and its txt flag matches
                // the kind asked for.
                if (str(b, "type").equals(str(cat, "type")) && flag(b, "txt") == txt) found.add(b);
            }
            // A category with no book of the asked kind is left out, so a category holding only
            // txt books is missing from the non-txt mall.
            if (found.isEmpty()) continue;
            JsonObject o = new JsonObject();
            o.add("type", cat.get("type"));
            o.add("showType", cat.get("showType"));
            o.add("bookIds", list(found));
            mall.add(o);
        }
        return mall;
    }

    /** The simple categories holding txt (or non-txt) books: category = the showType of their group. */
    private JsonArray categoryIndex(boolean txt) {
        JsonArray index = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("categories")) {
            JsonObject cat = e.getAsJsonObject();
            for (JsonElement s : cat.getAsJsonArray("simple")) {
                JsonObject simple = s.getAsJsonObject();
                for (JsonObject b : books()) {
                    // The loop stops at the first matching book, so each simple category appears
                    // once, however many books it holds.
                    if (str(b, "simple").equals(str(simple, "code")) && flag(b, "txt") == txt) {
                        JsonObject item = new JsonObject();
                        item.add("category", cat.get("showType"));
                        item.add("code", simple.get("code"));
                        item.add("title", simple.get("title"));
                        index.add(item);
                        break;
                    }
                }
            }
        }
        return index;
    }

    /** Page "page" (from 0) of the books whose field equals value; txt null means both kinds. */
    private JsonObject page(Request req, String field, String value, Boolean txt) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject b : books()) {
            // A null value matches no book, so a request without the parameter gets an empty page.
            if (str(b, field).equals(value) && (txt == null || flag(b, "txt") == txt)) found.add(b);
        }
        return datas(list(pageOf(found, req.getInt("page", 0))));
    }

    private static List<JsonObject> pageOf(List<JsonObject> all, int page) {
        // A negative page counts as page 0; with 12 books, page 1 is books 5 to 9, page 2 books 10
        // and 11, and page 3 starts at 15, past the end, so it is empty.
        int from = Math.max(page, 0) * PAGE_SIZE;
        if (from >= all.size()) return new ArrayList<JsonObject>();
        // The page is a view of the list built by the caller, which is new for each request.
        return all.subList(from, Math.min(from + PAGE_SIZE, all.size()));
    }
}
