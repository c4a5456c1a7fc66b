// Stand-in for the ad service that HomeAd asks for its promoted apps: java stubs/adservice/AdService.java PORT.
// It answers from ads.properties, read at each request, and serves the icons in icons/.
package adservice;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

public class AdService {

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), Paths.get("stubs/adservice"));
    }

    public static HttpServer start(int port, Path folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            Path path = Paths.get(exchange.getRequestURI().getPath());
            byte[] body;
            if (path.startsWith("/icons")) {
                body = Files.readAllBytes(folder.resolve("icons").resolve(path.getFileName()));
            } else {
                Properties form = new Properties();
                String query = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                for (String pair : query.split("&")) {
                    form.setProperty(URLDecoder.decode(pair.replaceAll("=.*", ""), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.replaceAll("^[^=]*=?", ""), StandardCharsets.UTF_8));
                }
                String icons = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/icons/";
                body = answer(folder.resolve("ads.properties"), form, icons).getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    static String answer(Path file, Properties form, String icons) throws IOException {
        Properties data = new Properties();
        try (Reader reader = Files.newBufferedReader(file)) {
            data.load(reader);
        }
        String version = data.getProperty("cache"), account = "account." + form.getProperty("accountId") + ".";
        if (!data.getProperty("password").equals(form.getProperty("password")) || version.equals(form.getProperty("cache"))) {
            return "{\"success\":0}";
        }
        StringBuilder json = new StringBuilder("{\"success\":1,\"cache\":" + version + ",\"apps\":[");
        for (int i = 1; data.containsKey(account + i); i++) {
            String[] app = data.getProperty(account + i).replace("\\", "\\\\").replace("\"", "\\\"").split("\\|");
            json.append(i > 1 ? "," : "").append("{\"appName\":\"").append(app[0]).append("\",\"iconURL\":\"")
                    .append(icons).append(app[1]).append("\",\"appURL\":\"").append(app[2]).append("\"}");
        }
        return json.append("]}").toString();
    }
}
