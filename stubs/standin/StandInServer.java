/*
 * Stand-in for the app's backend, which can't be had (see README): ONE small HTTP server on
 * 127.0.0.1, serving from the data folder stubs/data. Its parts:
 *   /db/<path>.json          the Realtime Database's REST: GET, PUT, PATCH, POST (push), DELETE
 *   /firestore/<path>.json   the Firestore documents (firestore.json), read the same way
 *   /theme?q=GET_THEMES&timestamp=T, q=GET_ICON&imgid=K, q=RENEW_THEME_DATA   the theme service
 *   /hints/<file>            POST: keyword reports, kept in the database under Hints/<file>
 *   /cards?orientation=o&category=c   a theme's card list (cards/cards_<o>_<c>.json, else _default);
 *                            with reload=true that list is renewed from Storage cards/CardInfo/<c>_<o>.json
 *   /bcklist, /clplist, /msg the background and clipart catalogs and the canned texts
 *   /mother/delete_background.php?imgkey=, delete_clipart.php?imgkey=, delete_card.php?cardid=
 *                            admin pages: take the item out of the catalogs or card lists
 *   /storage/<bucket>/<path> Storage files: GET, PUT, DELETE; cards/CardInfo/<c>_<o>.json starts as
 *                            the list that /cards serves for each theme of themes.json
 *   /functions/getSavedCardsList/?userid=&savetype=   the ids of a user's files in Sv or Sc
 *   /functions/uploadCard/?category=&orientation=&cardid=   admin page: marks a card as added
 *   /img/..., /pages/...     placeholder images and the FAQ / disclaimer pages, as files
 * Start it alone with:  mvn -q exec:java  (see README); the tests start it in-process.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class StandInServer {

    /** The port that the app's settings (res/values/strings.xml) name. */
    public static final int PORT = 8765;

    private static StandInServer running;

    private final File dataDir;
    private final HttpServer http;
    private final AtomicLong pushCounter = new AtomicLong();
    private JsonObject db;
    private JsonObject firestore;
    private JsonObject themes;
    /** The JSON files of the data folder as they are served, with the changes made since reset. */
    private final Map<String, JsonObject> docs = new HashMap<>();
    /** Storage: file bytes by "<bucket>/<path>". */
    private final Map<String, byte[]> storage = new java.util.TreeMap<>();

    private StandInServer(File dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        reset();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server once per process; later calls hand back the running one. */
    public static synchronized StandInServer start() throws IOException {
        if (running == null) running = new StandInServer(new File("stubs/data"), PORT);
        return running;
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Stand-in server on http://127.0.0.1:" + PORT + "/ serving " + running.dataDir);
    }

    /** Back to the data folder's contents: what earlier calls wrote is gone. */
    public synchronized void reset() throws IOException {
        db = JsonParser.parseString(read("db.json")).getAsJsonObject();
        firestore = JsonParser.parseString(read("firestore.json")).getAsJsonObject();
        themes = JsonParser.parseString(read("themes.json")).getAsJsonObject();
        docs.clear();
        storage.clear();
        // the lists served are the published ones, so Storage holds each theme's CardInfo
        for (JsonElement theme : themes.getAsJsonArray("data")) {
            String category = theme.getAsJsonObject().get("category").getAsString();
            for (String orientation : new String[] {"p", "l"}) {
                storage.put("cards/CardInfo/" + category + "_" + orientation + ".json",
                        cardList(orientation, category).toString().getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    /** A JSON file of the data folder, read once per reset; null if there is none. */
    private JsonObject doc(String name) throws IOException {
        if (!docs.containsKey(name) && new File(dataDir, name).isFile()) {
            docs.put(name, JsonParser.parseString(read(name)).getAsJsonObject());
        }
        return docs.get(name);
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestHeaders().containsKey("X-HTTP-Method-Override")
                    ? exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override") : exchange.getRequestMethod();
            byte[] body = Http.readAll(exchange.getRequestBody());
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            // Requests are served without checking any auth token or security rules, which the
            // real Realtime Database, Firestore and Storage apply to each request.
            if (path.startsWith("/db/")) {
                database(exchange, db, method, path.substring(4), body);
            } else if (path.startsWith("/firestore/")) {
                // Firestore documents are read and written here as plain JSON trees, the same way
                // as the Realtime Database, whereas Firestore's own REST API wraps every field in
                // a typed value inside a document object.
                database(exchange, firestore, method, path.substring(11), body);
            } else if (path.equals("/bcklist") || path.equals("/clplist")) {
                send(exchange, 200, "application/json", doc(path.substring(1) + ".json").toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/msg")) {
                send(exchange, 200, "application/json", doc("messages.json").toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/storage/")) {
                storage(exchange, method, URLDecoder.decode(path.substring(9), "UTF-8"), body);
            } else if (path.startsWith("/functions/getSavedCardsList")) {
                savedCards(exchange, query.get("userid"), query.get("savetype"));
            } else if (path.startsWith("/functions/uploadCard")) {
                set(db, "UploadedCards/" + query.get("category") + "_" + query.get("orientation") + "/" + query.get("cardid"),
                        new com.google.gson.JsonPrimitive(true));
                send(exchange, 200, "text/html", ("<html><body><h3>Card " + query.get("cardid") + " added</h3></body></html>")
                        .getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/mother/")) {
                mother(exchange, path.substring(8), query);
            } else if (path.equals("/cards")) {
                cards(exchange, query);
            } else if (path.equals("/theme")) {
                theme(exchange, query);
            } else if (path.startsWith("/hints/") && method.equals("POST")) {
                JsonElement report = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                String key = push(node(db, "Hints/" + path.substring(7).replace(".json", ""), true), report);
                send(exchange, 200, "application/json", json("name", key));
            } else {
                file(exchange, path);
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A JSON tree at path.json, as the Realtime Database's REST interface serves it. */
    private void database(HttpExchange exchange, JsonObject db, String method, String path, byte[] body) throws IOException {
        path = path.replaceAll("\\.json$", "");
        JsonElement value = body.length == 0 ? null : JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        switch (method) {
            // Query parameters such as orderBy, shallow or print are ignored here, while the
            // Realtime Database REST API applies them to a GET.
            case "GET": {
                JsonElement node = get(db, path);
                send(exchange, 200, "application/json", String.valueOf(node == null ? JsonNull.INSTANCE : node).getBytes(StandardCharsets.UTF_8));
                return;
            }
            case "PUT":
                set(db, path, value);
                break;
            case "PATCH":
                for (Map.Entry<String, JsonElement> e : value.getAsJsonObject().entrySet()) {
                    set(db, path + "/" + e.getKey(), e.getValue());
                }
                break;
            case "POST":
                send(exchange, 200, "application/json", json("name", push(node(db, path, true), value)));
                return;
            case "DELETE":
                set(db, path, null);
                break;
            default:
                send(exchange, 405, "text/plain", new byte[0]);
                return;
        }
        send(exchange, 200, "application/json", String.valueOf(value).getBytes(StandardCharsets.UTF_8));
    }

    private void theme(HttpExchange exchange, Map<String, String> query) throws IOException {
        String request = query.getOrDefault("q", "");
        if (request.equals("GET_THEMES")) {
            // Only a client whose copy is older gets the list again.
            boolean current = themes.get("timestamp").getAsString().equals(query.get("timestamp"));
            send(exchange, 200, "application/json", (current ? "{}" : themes.toString()).getBytes(StandardCharsets.UTF_8));
        } else if (request.equals("GET_ICON")) {
            file(exchange, "/img/icons/" + query.get("imgid") + ".png");
        } else if (request.equals("RENEW_THEME_DATA")) {
            themes.addProperty("timestamp", String.valueOf(System.currentTimeMillis()));
            send(exchange, 200, "text/html", "<html><body><h3>Theme data renewed</h3></body></html>".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private void cards(HttpExchange exchange, Map<String, String> query) throws IOException {
        if ("true".equals(query.get("reload"))) {
            // the list is renewed from what the admins published to Storage CardInfo/
            byte[] published = storage.get("cards/CardInfo/" + query.get("category") + "_" + query.get("orientation") + ".json");
            if (published != null) {
                docs.put("cards/cards_" + query.get("orientation") + "_" + query.get("category") + ".json",
                        JsonParser.parseString(new String(published, StandardCharsets.UTF_8)).getAsJsonObject());
            }
            send(exchange, 200, "application/json", json("reloaded", query.get("category")));
            return;
        }
        send(exchange, 200, "application/json", cardList(query.get("orientation"), query.get("category")).toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A theme's card list: its own file, else the orientation's default one. */
    private JsonObject cardList(String orientation, String category) throws IOException {
        JsonObject cards = doc("cards/cards_" + orientation + "_" + category + ".json");
        return cards != null ? cards : doc("cards/cards_" + orientation + "_default.json");
    }

    private void storage(HttpExchange exchange, String method, String key, byte[] body) throws IOException {
        if (method.equals("PUT")) {
            storage.put(key, body);
            // The upload is answered with an empty object, while Firebase Storage answers an
            // upload with the stored object's metadata.
            send(exchange, 200, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
        } else if (!storage.containsKey(key)) {
            send(exchange, 404, "text/plain", new byte[0]);
        } else if (method.equals("DELETE")) {
            storage.remove(key);
            send(exchange, 200, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "application/octet-stream", storage.get(key));
        }
    }

    /** The ids of the "<id>.json" files that the users bucket holds for a user and type. */
    private void savedCards(HttpExchange exchange, String user, String type) throws IOException {
        com.google.gson.JsonArray ids = new com.google.gson.JsonArray();
        String prefix = "users/" + user + "/" + type + "/";
        for (String key : storage.keySet()) {
            if (key.startsWith(prefix) && key.endsWith(".json")) ids.add(Long.parseLong(key.substring(prefix.length(), key.length() - 5)));
        }
        send(exchange, 200, "application/json", ids.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The admin pages: each takes an item out and says so in a page. */
    private void mother(HttpExchange exchange, String page, Map<String, String> query) throws IOException {
        String removed;
        if (page.equals("delete_background.php")) {
            removed = query.get("imgkey");
            for (String index : new String[] {"portrait", "landscape"}) {
                for (Map.Entry<String, JsonElement> list : doc("bcklist.json").getAsJsonObject(index).entrySet()) {
                    list.getValue().getAsJsonArray().remove(new com.google.gson.JsonPrimitive(removed));
                }
            }
        } else if (page.equals("delete_clipart.php")) {
            removed = query.get("imgkey");
            for (Map.Entry<String, JsonElement> list : doc("clplist.json").getAsJsonObject("imageids").entrySet()) {
                list.getValue().getAsJsonArray().remove(new com.google.gson.JsonPrimitive(removed));
            }
        } else if (page.equals("delete_card.php")) {
            removed = query.get("cardid");
            for (File file : new File(dataDir, "cards").listFiles()) {
                JsonObject cards = doc("cards/" + file.getName());
                cards.getAsJsonArray("ids").remove(new com.google.gson.JsonPrimitive(removed));
                cards.getAsJsonObject("data").remove(removed);
            }
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        send(exchange, 200, "text/html", ("<html><body><h3>Deleted " + removed + "</h3></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private void file(HttpExchange exchange, String path) throws IOException {
        File file = new File(dataDir, path);
        if (path.contains("..") || !file.isFile()) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String type = path.endsWith(".png") ? "image/png" : path.endsWith(".html") ? "text/html" : "application/json";
        send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    private static JsonElement get(JsonObject root, String path) {
        JsonElement node = root;
        for (String key : path.split("/")) {
            if (key.isEmpty()) continue;
            if (!(node instanceof JsonObject)) return null;
            node = ((JsonObject) node).get(key);
        }
        return node;
    }

    /** The object at path, made on the way when create is set; null where it is missing. */
    private static JsonObject node(JsonObject root, String path, boolean create) {
        JsonObject node = root;
        for (String key : path.split("/")) {
            if (key.isEmpty()) continue;
            JsonElement child = node.get(key);
            if (!(child instanceof JsonObject)) {
                if (!create) return null;
                child = new JsonObject();
                node.add(key, child);
            }
            node = (JsonObject) child;
        }
        return node;
    }

    /** A null or JSON null value removes the key, as in the Realtime Database. */
    private static void set(JsonObject root, String path, JsonElement value) {
        int slash = path.replaceAll("/+$", "").lastIndexOf('/');
        String parentPath = slash < 0 ? "" : path.substring(0, slash);
        String key = path.replaceAll("/+$", "").substring(slash + 1);
        boolean remove = value == null || value.isJsonNull();
        JsonObject parent = node(root, parentPath, !remove);
        if (parent == null) return;
        if (remove) parent.remove(key);
        else parent.add(key, value);
    }

    private String push(JsonObject parent, JsonElement value) {
        // Keys are "-S", the 13-digit clock in milliseconds and a 5-digit counter, so 20
        // characters that sort by time, for example "-S" + "0000000001000" + "00001". The real
        // service's push ids are also 20 characters and time-ordered, but are drawn from a
        // 64-character alphabet with random characters after the time part.
        String key = String.format("-S%013d%05d", System.currentTimeMillis(), pushCounter.incrementAndGet());
        parent.add(key, value);
        return key;
    }

    private static byte[] json(String key, String value) {
        Map<String, String> map = new HashMap<>();
        map.put(key, value);
        return new Gson().toJson(map).getBytes(StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return query;
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }
}
