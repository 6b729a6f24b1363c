// Stand-in for the app's API server, which cannot be had here: answers POST /version on
// localhost:8080 (the app's api_url) with the version and criticality given as arguments.
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;

public class VersionServer {
    public static void main(String[] args) throws Exception {
        String body = "{\"isError\":false,\"data\":{\"version\":" + Integer.parseInt(args[0])
                + ",\"critical\":" + (args.length > 1 && args[1].equals("critical")) + "}}";
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8080), 0);
        server.createContext("/version", exchange -> {
            exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(200, body.length());
            exchange.getResponseBody().write(body.getBytes());
            exchange.close();
        });
        server.start();
        System.out.println("Version server on http://localhost:8080/version: " + body);
    }
}
