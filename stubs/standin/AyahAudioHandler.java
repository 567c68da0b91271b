package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the ayah audio server: answers /data/<folder>_64kbps/SSSAAA.mp3 with the short
 * clip in data/ayah_audio for every reciter folder listed in reciters.txt, sura SSS (1..114) and
 * ayah AAA (000, the Bismillah, up to the sura's ayah count in ayah_counts.txt); 404 otherwise.
 */
final class AyahAudioHandler implements HttpHandler {
    private static final Pattern PATH = Pattern.compile("/data/(.+)_64kbps/(\\d{3})(\\d{3})\\.mp3");
    private final List<String> reciters;
    private final String[] ayahCounts;
    private final byte[] clip;

    AyahAudioHandler(File folder) throws IOException {
        reciters = Files.readAllLines(new File(folder, "reciters.txt").toPath(), StandardCharsets.UTF_8);
        ayahCounts = new String(Files.readAllBytes(new File(folder, "ayah_counts.txt").toPath()),
                StandardCharsets.UTF_8).trim().split("\\s+");
        clip = Files.readAllBytes(new File(folder, "clip.mp3").toPath());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Matcher m = PATH.matcher(exchange.getRequestURI().getPath());
        if (m.matches() && reciters.contains(m.group(1))) {
            int sura = Integer.parseInt(m.group(2));
            int ayah = Integer.parseInt(m.group(3));
            if (sura >= 1 && sura <= ayahCounts.length && ayah <= Integer.parseInt(ayahCounts[sura - 1])) {
                StandInServer.send(exchange, 200, "audio/mpeg", clip);
                return;
            }
        }
        StandInServer.notFound(exchange);
    }
}
