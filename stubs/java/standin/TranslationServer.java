// Stand-in of the public translation web service used by TranslationService: it answers the same
// GET request (?client=gtx&sl=auto&tl=XX&dt=t&q=...) in the same JSON shape, while the real
// translation work is done by Debian's Apertium (the `apertium` command and its installed modes).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

public final class TranslationServer {
    // Only what is needed to find installed modes; other codes are tried as given.
    private static final Map<String, String> LANGUAGES = Map.of("es", "spa", "pt", "por", "fr", "fra", "ca", "cat");

    private TranslationServer() {
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", TranslationServer::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        System.out.println("listening on http://127.0.0.1:" + server.getAddress().getPort() + "/translate_a/single");
        System.out.flush();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
            String tl = params.get("tl");
            String q = params.get("q");
            String json;
            try {
                String mode = tl == null ? null : "eng-" + LANGUAGES.getOrDefault(tl, tl);
                if (q == null || mode == null || !installedModes().contains(mode)) {
                    send(exchange, 400, "text/plain; charset=utf-8", "unsupported tl or missing q");
                    return;
                }
                json = reply(mode, q).toString();
            } catch (IOException | RuntimeException exception) {
                send(exchange, 500, "text/plain; charset=utf-8", "apertium failed: " + exception.getMessage());
                return;
            }
            send(exchange, 200, "application/json; charset=utf-8", json);
        }
    }

    /** [[[translated, original, null, null], ...], null, "en"], one segment per line. */
    private static JsonArray reply(String mode, String q) throws IOException {
        // All segments but the last carry the "\n", so the chunks join back into the lines.
        String[] lines = q.split("\n", -1);
        JsonArray segments = new JsonArray();
        for (int i = 0; i < lines.length; i++) {
            String newline = i < lines.length - 1 ? "\n" : "";
            JsonArray segment = new JsonArray();
            segment.add(translate(mode, lines[i]) + newline);
            segment.add(lines[i] + newline);
            segment.add(JsonNull.INSTANCE);
            segment.add(JsonNull.INSTANCE);
            segments.add(segment);
        }
        JsonArray root = new JsonArray();
        root.add(segments);
        root.add(JsonNull.INSTANCE);
        // English is always reported as the detected source, since sl is never read and every mode
        // starts from eng; the public service names the language it detected.
        root.add(new JsonPrimitive("en"));
        return root;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery == null) {
            return params;
        }
        for (String pair : rawQuery.split("&")) {
            String[] parts = pair.split("=", 2);
            // URLDecoder also turns '+' into a space.
            params.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                    parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    private static Set<String> installedModes() throws IOException {
        return run(new ProcessBuilder("apertium", "-l"), "").lines()
                .map(String::trim).filter(line -> !line.isEmpty()).collect(Collectors.toSet());
    }

    private static String translate(String mode, String line) throws IOException {
        if (line.isBlank()) {
            return line; // nothing to translate, skip the process
        }
        String out = run(new ProcessBuilder("apertium", "-u", mode), line);
        // Drop the trailing newline; any inner one would change the line count, so flatten it.
        return out.replaceAll("\n+$", "").replace('\n', ' ');
    }

    private static String run(ProcessBuilder builder, String input) throws IOException {
        Process process = builder.redirectError(ProcessBuilder.Redirect.INHERIT).start();
        try (OutputStream stdin = process.getOutputStream()) {
            stdin.write(input.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream stdout = process.getInputStream()) {
            String out = new String(stdout.readAllBytes(), StandardCharsets.UTF_8);
            if (process.waitFor() != 0) {
                throw new IOException(String.join(" ", builder.command()) + " exited with " + process.exitValue());
            }
            return out;
        } catch (InterruptedException exception) {
            Thread.currentThread().interrupt();
            throw new IOException("interrupted", exception);
        }
    }

    private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
