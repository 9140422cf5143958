package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;

/** Reads what the stub server (stubs/server.py) recorded, and waits for the program's background work. */
public final class StubServer {
    private static final Path LOG = Paths.get("stubs", "requests.log");

    private StubServer() {}

    /** The number of requests recorded so far; pass it to {@link #requests} to see only later ones. */
    public static int mark() {
        return lines().size();
    }

    /**
     * The requests to host and path after the mark; with events given, only those whose "e"
     * parameter is one of them, so work left over from an earlier test does not count.
     */
    public static List<JSONObject> requests(int since, String host, String path, String... events) {
        List<JSONObject> found = new ArrayList<>();
        List<String> lines = lines();
        for (String line : lines.subList(Math.min(since, lines.size()), lines.size())) {
            try {
                JSONObject entry = new JSONObject(line);
                if (!entry.getString("host").equals(host) || !entry.getString("path").equals(path)) continue;
                JSONObject query = entry.getJSONObject("query");
                if (events.length == 0 || query.has("e") && Arrays.asList(events).contains(query.getJSONArray("e").getString(0))) {
                    found.add(entry);
                }
            } catch (JSONException e) {
                throw new AssertionError(e);
            }
        }
        return found;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static List<String> lines() {
        try {
            return Files.exists(LOG) ? Files.readAllLines(LOG, StandardCharsets.UTF_8) : new ArrayList<>();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
