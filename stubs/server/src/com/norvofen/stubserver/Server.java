package com.norvofen.stubserver;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The replacement for the app's backend: http on 127.0.0.1:80 and https on 127.0.0.1:443, routed by path alone
 * (any host name; repeated slashes count as one). Run: java -cp (class path holding org.json)
 * com.norvofen.stubserver.Server stubs/server/seed.json ; it reads keystore.jks beside the seed and runs until killed.
 * For tests only: POST /_admin/seed (body: a whole seed; replaces all data), GET /_admin/state (all data) and
 * GET /_admin/stop (ends the server), GET /_admin/cleartext (the paths asked for over plain http since the last seed or such call).
 * All requests run on one thread, so the data needs no locks.
 * keystore.jks (a self-signed certificate, also the app JVM's trust store) was made with:
 * keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -startdate 2020/01/01 -validity 36500 -dname "CN=server.example" -ext "SAN=dns:(each host in hosts, joined by ,dns:),ip:127.0.0.1" -keystore keystore.jks -storepass changeit
 * hosts maps localhost and each host of: grep -rhoE "https?://[a-zA-Z0-9.-]+\.example" src/main/java | sort -u
 */
public final class Server {
    private static final char[] STORE_PASSWORD = "changeit".toCharArray();
    private static final List<String> cleartext = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        File seed = new File(args[0]).getAbsoluteFile();
        Data data = new Data(new String(Files.readAllBytes(seed.toPath()), UTF_8));
        Api api = new Api(data);
        ExecutorService oneThread = Executors.newSingleThreadExecutor();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> handle(exchange, data, api));
        http.setExecutor(oneThread);
        http.start();
        InetAddress local = InetAddress.getByName("127.0.0.1");
        ServerSocket port443 = tls(new File(seed.getParentFile(), "keystore.jks")).getServerSocketFactory().createServerSocket(443, 50, local);
        for (ServerSocket port : new ServerSocket[] {new ServerSocket(80, 50, local), port443}) {
            String scheme = port == port443 ? "https" : "http";
            new Thread(() -> {
                while (true) {
                    try {
                        Socket client = port.accept(), server = new Socket("127.0.0.1", http.getAddress().getPort());
                        new Thread(() -> relay(client, server, scheme)).start();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
        System.out.println("stub server on 127.0.0.1:80 and :443, seed " + seed);
    }

    /**
     * Ports 80 and 443 (TLS) hand each connection on to the http server, percent-encoding raw spaces and non-ASCII
     * bytes in its request line: the JDK's HttpURLConnection sends them as they are (Android's encodes them) and the
     * JDK's server refuses such a line. The scheme goes on as an X-Forwarded-Proto header. Answers close their
     * connection, so each connection carries one request.
     */
    private static void relay(Socket client, Socket server, String scheme) {
        try (client; server) {
            InputStream in = client.getInputStream();
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) line.write(b);
            String request = line.toString(ISO_8859_1).trim();
            int from = request.indexOf(' ') + 1, to = Math.max(from, request.lastIndexOf(' '));
            StringBuilder fixed = new StringBuilder(request.substring(0, from));
            for (char c : request.substring(from, to).toCharArray()) fixed.append(c == ' ' || c > '~' ? String.format("%%%02X", (int) c) : c);
            server.getOutputStream().write((fixed + request.substring(to) + "\r\nX-Forwarded-Proto: " + scheme + "\r\n").getBytes(ISO_8859_1));
            new Thread(() -> {
                try {
                    in.transferTo(server.getOutputStream());
                } catch (IOException e) {
                    // the answer has been sent and both sockets closed
                }
            }).start();
            server.getInputStream().transferTo(client.getOutputStream());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void handle(HttpExchange exchange, Data data, Api api) throws IOException {
        String target = exchange.getRequestURI().toString();
        int mark = target.indexOf('?');
        String path = (mark < 0 ? target : target.substring(0, mark)).replaceAll("/+", "/");
        int status = 200;
        String body;
        try {
            Api.Handler handler = api.routes.get(path);
            if (path.equals("/_admin/seed") && exchange.getRequestMethod().equals("POST")) {
                data.load(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
                cleartext.clear();
                body = "{\"result\":\"success\"}";
            } else if (path.equals("/_admin/stop")) {
                new Thread(() -> System.exit(0)).start();
                body = "{\"result\":\"success\"}";
            } else if (path.equals("/_admin/state")) {
                body = data.state();
            } else if (path.equals("/_admin/cleartext")) {
                body = new JSONArray(cleartext).toString();
                cleartext.clear();
            } else if (handler != null) {
                body = handler.handle(query(mark < 0 ? "" : target.substring(mark + 1))).toString();
            } else {
                status = 404;
                body = "{\"result\":\"fail\",\"error\":\"no such path\"}";
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = "{\"result\":\"fail\",\"error\":" + JSONObject.quote(e.toString()) + "}";
        }
        String scheme = exchange.getRequestHeaders().getFirst("X-Forwarded-Proto");
        if (!path.startsWith("/_admin/") && !"https".equals(scheme)) cleartext.add(path);
        System.out.println(exchange.getRequestMethod() + " " + scheme + " " + path + " " + status);
        byte[] bytes = body.getBytes(UTF_8);
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.getResponseHeaders().set("Content-Type", (body.startsWith("<") ? "text/html" : "application/json") + "; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The query's parameters, leniently: empty pairs skipped, %XX and + decoded, the bytes read as UTF-8. */
    static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return query;
    }

    private static String decode(String text) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '%' && i + 2 < text.length() && isHex(text.charAt(i + 1)) && isHex(text.charAt(i + 2))) {
                bytes.write(Integer.parseInt(text.substring(i + 1, i + 3), 16));
                i += 2;
            } else if (c == '+') {
                bytes.write(' ');
            } else {
                bytes.writeBytes(String.valueOf(c).getBytes(c < 256 ? ISO_8859_1 : UTF_8));
            }
        }
        return bytes.toString(UTF_8);
    }

    private static boolean isHex(char c) {
        return "0123456789abcdefABCDEF".indexOf(c) >= 0;
    }

    private static SSLContext tls(File keystore) throws Exception {
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(KeyStore.getInstance(keystore, STORE_PASSWORD), STORE_PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        return tls;
    }
}
