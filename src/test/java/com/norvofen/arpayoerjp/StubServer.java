package com.norvofen.arpayoerjp;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The replacement server (stubs/server) for tests and the launcher: started once per JVM as its own java process
 * from stubs/server/seed.json (its output goes to target/stub-server.log); one left by an earlier run is stopped first.
 * seed(json) replaces all its data; state() returns all its data.
 */
public final class StubServer {
    private static final String ADMIN = "http://127.0.0.1/_admin/";
    private static boolean started;

    private StubServer() {
    }

    public static synchronized void start() {
        if (started && answers()) return;
        try {
            if (answers()) stop();
            String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
            Process server = new ProcessBuilder(java, "-cp", classPath, "com.norvofen.stubserver.Server", "stubs/server/seed.json")
                    .redirectErrorStream(true).redirectOutput(new File("target/stub-server.log")).start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            for (int i = 0; i < 100 && !answers(); i++) Thread.sleep(100);
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("stub server did not start", e);
        }
        if (!answers()) throw new IllegalStateException("stub server does not answer; see target/stub-server.log");
        started = true;
    }

    /** Stops the server, as when the network is down; the next start() brings it back. */
    public static void stop() throws InterruptedException {
        try {
            new URL(ADMIN + "stop").openConnection().getInputStream().close();
        } catch (IOException e) {
            // it may end before it answers
        }
        for (int i = 0; i < 50 && answers(); i++) Thread.sleep(100);
    }

    /** Replaces all the server's data with a seed (see stubs/server/seed.json). */
    public static void seed(String json) {
        HttpURLConnection c = null;
        try {
            c = (HttpURLConnection) new URL(ADMIN + "seed").openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(UTF_8));
            }
            if (c.getResponseCode() != 200) throw new IllegalStateException("seed refused: " + read(c.getErrorStream()));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } finally {
            if (c != null) c.disconnect();
        }
    }

    /** All the server's data, in the seed's shape. */
    public static JSONObject state() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(ADMIN + "state").openConnection();
            return new JSONObject(read(c.getInputStream()));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The paths the app has asked for over plain http since the last seed or call, as a JSON array. */
    public static String cleartext() {
        try {
            return read(new URL(ADMIN + "cleartext").openConnection().getInputStream());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean answers() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(ADMIN + "state").openConnection();
            c.setConnectTimeout(500);
            c.setReadTimeout(2000);
            return c.getResponseCode() == 200;
        } catch (IOException e) {
            return false;
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) return "";
        try (in) {
            return new String(in.readAllBytes(), UTF_8);
        }
    }
}
