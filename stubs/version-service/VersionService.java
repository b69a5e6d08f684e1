// Stand-in for the app's version service (a server): answers GET /version with {"latest_version":"<latest>"} on localhost.
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

// Run: java stubs/version-service/VersionService.java <port> <latestVersion>
public class VersionService {
    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: java VersionService.java <port> <latestVersion>");
            System.exit(2);
        }
        byte[] body = ("{\"latest_version\":\"" + args[1] + "\"}").getBytes(StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.createContext("/version", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("Version service: http://localhost:" + server.getAddress().getPort() + "/version -> " + args[1]);
    }
}
