// Stand-in for the app service behind AppConfig.baseUrl, a host that is not here: a small HTTP
// server on 127.0.0.1. GET app_link/<type>/<apiVersion> answers the file <type>.json from its
// folder (404 when there is none); POST token/<apiVersion> with {"token": ...} keeps the token
// and answers {"status":true}.
package appservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AppService implements HttpHandler {

    private final File folder;
    private final HttpServer server;
    public final List<String> tokens = new CopyOnWriteArrayList<>();

    private AppService(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    /** Starts a service that answers the lists in the given folder. */
    public static AppService start(File folder) throws IOException {
        return new AppService(folder);
    }

    /** The value for AppConfig.baseUrl. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        String body = null;
        int code = 404;
        if (parts.length == 4 && parts[1].equals("app_link") && exchange.getRequestMethod().equals("GET")) {
            File list = new File(folder, parts[2] + ".json");
            if (list.isFile()) {
                body = new String(Files.readAllBytes(list.toPath()), StandardCharsets.UTF_8);
                code = 200;
            }
        } else if (parts.length == 3 && parts[1].equals("token") && exchange.getRequestMethod().equals("POST")) {
            try {
                tokens.add(new JSONObject(read(exchange.getRequestBody())).getString("token"));
                body = "{\"status\":true}";
                code = 200;
            } catch (JSONException e) {
                body = "{\"status\":false}";
                code = 400;
            }
        }
        byte[] bytes = (body == null ? "{}" : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
