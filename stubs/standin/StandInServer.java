package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's remote servers (ayah audio, adhan audio, translations, place searches and
 * the feedback receiver): one local HTTP server on 127.0.0.1 working on the data files in
 * stubs/data. It serves the files that exist and answers 404 otherwise, and keeps the feedback it
 * receives. Point the app at it through the ServerSettings keys with {@link #url(String)}.
 */
public final class StandInServer {
    private final HttpServer server;
    private final File dataDir;
    private final List<Map<String, String>> feedback =
            Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private StandInServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/audio/adhan/", new FileHandler("adhan", "audio/mpeg"));
        server.createContext("/download/quran/translation/", new FileHandler("translation", "application/zip"));
        server.createContext("/data/", new AyahAudioHandler(dataFile("ayah_audio")));
        PlacesHandler places = new PlacesHandler(dataFile("places/places.tsv"));
        server.createContext("/maps/api/place/nearbysearch/json", places);
        server.createContext("/v2/venues/search", places);

        server.createContext("/muslim/feedback", new FeedbackHandler());
    }

    /** Starts on the given port (0 picks a free one), serving the files under dataDir. */
    public static StandInServer start(int port, File dataDir) throws IOException {
        StandInServer standIn = new StandInServer(port, dataDir);
        standIn.server.start();
        return standIn;
    }

    public void stop() {
        server.stop(0);
    }

    /** The address of a path on this server, e.g. url("/data/"). */
    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** The feedback forms received so far, oldest first. */
    public List<Map<String, String>> getFeedback() {
        return new ArrayList<Map<String, String>>(feedback);
    }

    File dataFile(String path) {
        return new File(dataDir, path);
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    static void notFound(HttpExchange exchange) throws IOException {
        send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
    }

    static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        if (form == null || form.isEmpty()) {
            return fields;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            fields.put(name, value);
        }
        return fields;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    /** Serves the files of one data folder under the context path; 404 when a file is absent. */
    private final class FileHandler implements HttpHandler {
        private final String folder;
        private final String contentType;

        FileHandler(String folder, String contentType) {
            this.folder = folder;
            this.contentType = contentType;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String name = exchange.getRequestURI().getPath()
                    .substring(exchange.getHttpContext().getPath().length());
            File file = dataFile(folder + "/" + name);
            if (name.contains("..") || !file.isFile()) {
                notFound(exchange);
                return;
            }
            send(exchange, 200, contentType, Files.readAllBytes(file.toPath()));
        }
    }

    /** Takes a form-encoded POST and keeps its fields. */
    private final class FeedbackHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            if (!"POST".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "text/plain", new byte[0]);
                return;
            }
            feedback.add(parseForm(new String(readAll(exchange.getRequestBody()), "UTF-8")));
            send(exchange, 200, "application/json", "{\"code\":0}".getBytes("UTF-8"));
        }
    }
}
