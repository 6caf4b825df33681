/*
 * Stand-in for the ad server, which can't be had here. It serves the files of one folder, answers
 * GET /ad (or any path ending in /ad) with that folder's ad.json, and every other request
 * (tracking URLs, the statistics POST) with 200. "{host}" in a served ad.json becomes the
 * request's host and port, so its URLs point back at this server. Each request is printed.
 *
 * Run: java stubs/adserver/AdServerStub.java PORT FOLDER
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdServerStub {
    /**
     * Each request as "METHOD path body", in the order they came.
     */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer server;

    /**
     * Starts serving folder on 127.0.0.1; port 0 takes a free one.
     */
    public AdServerStub(int port, final File folder) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                String request = exchange.getRequestMethod() + " " + path + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                System.out.println("ad server stub: " + request);
                requests.add(request);

                File file = new File(folder, path.endsWith("/ad") ? path + ".json" : path);
                byte[] body = new byte[0];
                int code = 200;
                if (file.isFile()) {
                    body = Files.readAllBytes(file.toPath());
                    if (path.endsWith("/ad")) {
                        body = new String(body, StandardCharsets.UTF_8)
                                .replace("{host}", exchange.getRequestHeaders().getFirst("Host"))
                                .getBytes(StandardCharsets.UTF_8);
                    }
                } else if (path.endsWith("/ad")) {
                    code = 404;
                }
                exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        AdServerStub stub = new AdServerStub(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("ad server stub: serving " + args[1] + " on http://127.0.0.1:" + stub.getPort() + "/");
    }
}
