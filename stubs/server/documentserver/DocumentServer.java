// Stand-in for the HSEQ document server, outside this app. It serves a data folder:
// users.properties (user name = password), documents/<id>.json (one document each, "{server}/"
// standing for this server's address) and files/<name>.
// Run: java stubs/server/documentserver/DocumentServer.java <port> <data folder>
package documentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class DocumentServer {
    static final int PAGE_SIZE = 20;

    public static HttpServer start(int port, Path data) throws IOException {
        Properties users = new Properties();
        try (Reader reader = Files.newBufferedReader(data.resolve("users.properties"))) {
            users.load(reader);
        }
        Set<String> tokens = ConcurrentHashMap.newKeySet();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        String base = "http://localhost:" + server.getAddress().getPort() + "/";

        server.createContext("/login", exchange -> {
            Map<String, String> form = decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String password = users.getProperty(form.getOrDefault("username", ""));
            if (password == null || !password.equals(form.get("password"))) {
                send(exchange, 401, new byte[0]);
                return;
            }
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            send(exchange, 200, ("{\"token\":\"" + token + "\"}").getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/documents", exchange -> {
            if (!tokens.contains(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")))) {
                send(exchange, 401, new byte[0]);
                return;
            }
            List<String> ids = names(data.resolve("documents")).stream()
                    .map(name -> name.replaceFirst("\\.json$", "")).collect(Collectors.toList());
            String id = exchange.getRequestURI().getPath().replaceFirst("^/documents/?", "");
            Stream<String> chosen;
            if (id.isEmpty()) {
                String page = decode(String.valueOf(exchange.getRequestURI().getRawQuery())).getOrDefault("page", "0");
                chosen = ids.stream().skip(Long.parseLong(page) * PAGE_SIZE).limit(PAGE_SIZE);
            } else if (ids.contains(id)) {
                chosen = Stream.of(id);
            } else {
                send(exchange, 404, new byte[0]);
                return;
            }
            List<String> documents = new ArrayList<>();
            for (String each : chosen.collect(Collectors.toList())) {
                documents.add(Files.readString(data.resolve("documents/" + each + ".json")).replace("{server}/", base));
            }
            send(exchange, 200, ("[" + String.join(",", documents) + "]").getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/files/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring("/files/".length());
            boolean found = names(data.resolve("files")).contains(name);
            send(exchange, found ? 200 : 404, found ? Files.readAllBytes(data.resolve("files/" + name)) : new byte[0]);
        });
        server.start();
        return server;
    }

    /** The folder's file names, sorted, so that pages keep a stable order. */
    private static List<String> names(Path folder) throws IOException {
        try (Stream<Path> files = Files.list(folder)) {
            return files.map(file -> file.getFileName().toString()).sorted().collect(Collectors.toList());
        }
    }

    private static Map<String, String> decode(String pairs) {
        Map<String, String> values = new HashMap<>();
        for (String pair : pairs.split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2) {
                values.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8), URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("Document server on http://localhost:" + args[0] + "/ serving " + args[1]);
    }
}
