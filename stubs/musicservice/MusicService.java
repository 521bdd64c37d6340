package musicservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the music service: answers from a catalog of songs "id title artist genre art(y/n) audio(y/n)"
 * and playlists "title ids", and makes the artwork and audio. Run: java -cp target/classes musicservice.MusicService
 */
public class MusicService {
    private final List<String[]> songs = new ArrayList<>(), playlists = new ArrayList<>();
    private HttpServer server;

    public MusicService(String catalog) throws IOException {
        for (String line : Files.readAllLines(Paths.get(catalog))) {
            String[] fields = line.split("\t");
            (fields.length > 2 ? songs : playlists).add(fields);
        }
    }

    /** Starts on the port (0: a free one) and returns it. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath(), query = exchange.getRequestURI().getQuery() + "&";
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        Stream<String> items = null;
        byte[] body = null;
        if (path.startsWith("/art/")) {
            BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
            for (int i = 0; i < 32 * 32; i++) image.setRGB(i % 32, i / 32, path.hashCode());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            body = out.toByteArray();
        } else if (path.startsWith("/audio/")) {
            String[] song = find(path.substring(7).replace(".mp3", ""));
            // one MP3 frame, 128 kbit/s at 44.1 kHz: its header, then silence
            if (song != null && song[5].equals("y")) body = Arrays.copyOf(new byte[] {-1, -5, -112}, 417);
        } else if (path.equals("/top")) {
            String genre = param(query, "genre");
            items = songs.stream().filter(song -> genre.equals("all-music") || genre.equals(song[3]))
                    .skip(Integer.parseInt(param(query, "offset"))).limit(Integer.parseInt(param(query, "limit")))
                    .map(song -> json(song, base));
        } else if (path.equals("/playlists")) {
            items = playlists.stream().limit(Integer.parseInt(param(query, "limit")))
                    .map(playlist -> "{\"title\":" + quote(playlist[0]) + ",\"artwork\":\"" + base + "/art/playlist-" + playlist[1]
                            + ".png\",\"songs\":[" + Arrays.stream(playlist[1].split(",")).map(id -> json(find(id), base))
                            .collect(Collectors.joining(",")) + "]}");
        }
        if (items != null) body = ("[" + items.collect(Collectors.joining(",")) + "]").getBytes("UTF-8");
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) out.write(body);
        }
    }

    private String[] find(String id) {
        return songs.stream().filter(song -> song[0].equals(id)).findFirst().orElse(null);
    }

    private static String json(String[] song, String base) {
        return "{\"id\":\"" + song[0] + "\",\"title\":" + quote(song[1]) + ",\"artist\":" + quote(song[2])
                + ",\"artwork\":\"" + (song[4].equals("y") ? base + "/art/" + song[0] + ".png" : "")
                + "\",\"audio\":\"" + base + "/audio/" + song[0] + ".mp3\"}";
    }

    private static String quote(String text) {
        return "\"" + text.replace("\"", "\\\"") + "\"";
    }

    private static String param(String query, String name) {
        int start = query.indexOf(name + "=") + name.length() + 1;
        return query.substring(start, query.indexOf('&', start));
    }

    public static void main(String[] args) throws IOException {
        new MusicService("stubs/musicservice/catalog.tsv").start(8080);
        System.out.println("music service on http://localhost:8080");
    }
}
