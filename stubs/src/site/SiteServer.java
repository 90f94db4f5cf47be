/*
 * Stand-in for the singing site's API (a server that can't be had here): a small HTTP server that
 * answers the endpoints of SingDownloadService from the JSON files of a data folder (users.json,
 * performances.json) and serves the folder's media/ files. Lists are searched and paged for real:
 * PAGE_SIZE items from ?offset=, with next_offset -1 on the last page. "{base}" in the data becomes
 * this server's address.
 *
 * Start: mvn -q compile exec:java -Dexec.mainClass=site.SiteServer -Dexec.args="8080 stubs/site"
 */
package site;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

public class SiteServer {
    public static final int PAGE_SIZE = 3;

    private final File dataDir;
    private final HttpServer server;
    private JsonArray users;
    private JsonArray performances;

    public SiteServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
    }

    /**
     * Starts answering; returns the address the app's "site.baseUrl" setting takes.
     */
    public String start() throws IOException {
        server.start();
        String base = "http://localhost:" + server.getAddress().getPort();
        users = read("users.json", base);
        performances = read("performances.json", base);
        return base + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/site");
        System.out.println("Site stand-in at " + new SiteServer(port, dataDir).start());
    }

    private JsonArray read(String name, String base) throws IOException {
        String json = new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
        return JsonParser.parseString(json.replace("{base}", base)).getAsJsonArray();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        int offset = query.containsKey("offset") ? Integer.parseInt(query.get("offset")) : 0;
        try {
            if (path.length == 2 && path[0].equals("media")) {
                File file = new File(new File(dataDir, "media"), path[1]);
                send(exchange, file.isFile() ? 200 : 404, file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0],
                        "application/octet-stream");
            } else if (path.length == 2 && path[0].equals("search") && path[1].equals("by_type")) {
                final String q = query.getOrDefault("q", "").toLowerCase(Locale.ROOT);
                if ("user".equals(query.get("type"))) {
                    sendJson(exchange, page(users, offset, user -> handle(user).contains(q)));
                } else {
                    sendJson(exchange, page(performances, offset, performance -> performance.get("title").getAsString().toLowerCase(Locale.ROOT).contains(q)
                            || handle(performance.getAsJsonObject("owner")).contains(q)));
                }
            } else if (path.length == 3 && path[0].equals("p") && path[2].equals("json")) {
                JsonObject performance = find(performances, "key", path[1]);
                sendJson(exchange, performance);
            } else if (path.length == 3 && path[0].equals("p") && path[2].equals("list_duets")) {
                sendJson(exchange, page(performances, offset, performance -> performance.has("seed_key")
                        && performance.get("seed_key").getAsString().equals(path[1])));
            } else if (path.length == 3 && path[1].equals("performances") && path[2].equals("json")) {
                sendJson(exchange, page(performances, offset, performance -> sings(performance, path[0])));
            } else if (path.length == 3 && path[1].equals("favorites") && path[2].equals("json")) {
                JsonArray favorites = find(users, "handle", path[0]).getAsJsonArray("favorites");
                sendJson(exchange, page(performances, offset, performance -> favorites.contains(performance.get("key"))));
            } else {
                send(exchange, 404, new byte[0], "text/plain");
            }
        } catch (IllegalArgumentException e) {
            send(exchange, 404, e.getMessage().getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    private static boolean sings(JsonObject performance, String handle) {
        if (handle(performance.getAsJsonObject("owner")).equalsIgnoreCase(handle)) {
            return true;
        }
        for (JsonElement other : performance.getAsJsonArray("other_performers")) {
            if (handle(other.getAsJsonObject()).equalsIgnoreCase(handle)) {
                return true;
            }
        }
        return false;
    }

    private static String handle(JsonObject user) {
        return user.get("handle").getAsString().toLowerCase(Locale.ROOT);
    }

    /**
     * The first item whose field has the value; handles are compared ignoring case, as search does.
     */
    private static JsonObject find(JsonArray items, String field, String value) {
        for (JsonElement item : items) {
            String itemValue = item.getAsJsonObject().get(field).getAsString();
            if (field.equals("handle") ? itemValue.equalsIgnoreCase(value) : itemValue.equals(value)) {
                return item.getAsJsonObject();
            }
        }
        throw new IllegalArgumentException("No " + field + " " + value);
    }

    /**
     * The matching items from offset on, at most PAGE_SIZE of them, and the offset of the next page.
     */
    private static JsonObject page(JsonArray items, int offset, Predicate<JsonObject> filter) {
        JsonArray matches = new JsonArray();
        for (JsonElement item : items) {
            if (filter.test(item.getAsJsonObject())) {
                matches.add(item);
            }
        }
        JsonArray list = new JsonArray();
        for (int i = offset; i < Math.min(offset + PAGE_SIZE, matches.size()); i++) {
            list.add(matches.get(i));
        }
        JsonObject page = new JsonObject();
        page.add("list", list);
        page.addProperty("next_offset", offset + PAGE_SIZE < matches.size() ? offset + PAGE_SIZE : -1);
        return page;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static void sendJson(HttpExchange exchange, JsonObject body) throws IOException {
        send(exchange, 200, body.toString().getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String contentType) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
