/*
 * Stand-in for the report server, which cannot be had here. It takes SubmitService's four calls:
 * POST /batchUploadTruck {"list":[...]}, POST /submitTruckData {"formData":{...}}, and the script
 * endpoint /macros/s/<id>/exec with a JSON body (POST) or a query (GET). It keeps each report it
 * receives, in memory and as one JSON line appended to reports.jsonl, and answers
 * {"received":n,"stored":total}. Run with the JDK alone: java stubs/ReportServer.java [port]
 * (port 8080 by default, where GlobalUtil.BASE_URL points).
 */
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

public class ReportServer {
    private static final List<String> reports = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path file = Path.of("reports.jsonl").toAbsolutePath();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            List<String> received;
            if (path.equals("/batchUploadTruck")) received = objects(body, 2);
            else if (path.equals("/submitTruckData")) received = objects(body, 1);
            else if (path.matches("/macros/s/[^/]+/exec")) {
                received = exchange.getRequestMethod().equals("GET")
                        ? List.of(queryAsJson(exchange.getRequestURI().getRawQuery())) : objects(body, 0);
            } else received = null;
            int code = received == null ? 404 : 200;
            String answer = "{}";
            if (received != null) {
                synchronized (reports) {
                    reports.addAll(received);
                    if (!received.isEmpty()) {
                        Files.writeString(file, String.join("\n", received) + "\n", StandardCharsets.UTF_8,
                                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                    }
                    answer = "{\"received\":" + received.size() + ",\"stored\":" + reports.size() + "}";
                }
            }
            System.out.println(exchange.getRequestMethod() + " " + path + " -> " + answer);
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(code, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.out.println("Report server on http://localhost:" + port + "/, keeping reports in " + file);
    }

    /** The JSON objects that open at the given depth of nested objects and arrays. */
    private static List<String> objects(String json, int depth) {
        List<String> found = new ArrayList<>();
        int level = 0, start = -1;
        boolean inString = false;
        for (int i = 0; i < json.length(); i++) {
            char c = json.charAt(i);
            if (inString) {
                if (c == '\\') i++;
                else if (c == '"') inString = false;
            } else if (c == '"') {
                inString = true;
            } else if (c == '{' || c == '[') {
                if (c == '{' && level == depth) start = i;
                level++;
            } else if (c == '}' || c == ']') {
                level--;
                if (c == '}' && level == depth && start >= 0) {
                    found.add(json.substring(start, i + 1));
                    start = -1;
                }
            }
        }
        return found;
    }

    private static String queryAsJson(String query) {
        List<String> fields = new ArrayList<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            fields.add(quote(kv[0]) + ":" + quote(kv.length > 1 ? kv[1] : ""));
        }
        return "{" + String.join(",", fields) + "}";
    }

    private static String quote(String encoded) {
        String text = URLDecoder.decode(encoded, StandardCharsets.UTF_8);
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
