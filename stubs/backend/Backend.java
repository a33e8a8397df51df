/*
 * Stand-in for the app's PHP backend, which can't be had here: a small in-memory HTTP and HTTPS
 * server on loopback ports. It answers every URL the app names, for both of its hosts
 * (bookings.example and app-backend.example), which reach it through the proxy settings that
 * useAsProxy() sets, so no URL in the app changes. HTTPS goes through a CONNECT tunnel to a TLS
 * server whose certificate keytool makes once, in target/, for both hosts. Users, categories,
 * offers and earlier requests come from stubs/seed.json; new requests and ratings are kept in
 * memory.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Backend {

    private static final String CONTACT = "<html><body><h1>Contact us</h1>"
            + "<p>Call 1800 000 000 or write to support@bookings.example</p></body></html>";

    private final JSONObject seed;
    private final JSONArray requests;
    private final HttpServer server;
    private final SSLContext tls;
    private final HttpsServer secure;
    private final ServerSocket tunnel;
    /** The pages that were asked for over HTTPS. */
    public final Set<String> securePages = ConcurrentHashMap.newKeySet();

    public Backend() throws Exception {
        seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/seed.json")), StandardCharsets.UTF_8));
        requests = seed.getJSONArray("requests");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        tls = tls();
        secure = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        secure.setHttpsConfigurator(new HttpsConfigurator(tls));
        secure.createContext("/", this::handle);
        secure.start();
        tunnel = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
        daemon(this::tunnel);
    }

    /** Points this JVM's HTTP and HTTPS connections at the server, trusting its certificate. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
    }

    public void stop() {
        server.stop(0);
        secure.stop(0);
        try {
            tunnel.close();
        } catch (IOException ignored) {
        }
    }

    private static SSLContext tls() throws Exception {
        Path store = Paths.get("target", "backend-tls.p12");
        String password = "stand-in";
        if (!Files.exists(store)) {
            Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-keystore", store.toString(), "-storepass", password, "-alias", "backend",
                    "-keyalg", "RSA", "-validity", "3650", "-dname", "CN=bookings.example",
                    "-ext", "SAN=dns:bookings.example,dns:app-backend.example").inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(store)) {
            keys.load(in, password.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keyManagers.init(keys, password.toCharArray());
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
        trustManagers.init(keys);
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        return context;
    }

    /** Answers each CONNECT as a proxy does, then joins the connection to the HTTPS server. */
    private void tunnel() {
        while (!tunnel.isClosed()) {
            try {
                Socket client = tunnel.accept();
                InputStream in = client.getInputStream();
                for (int last = 0; last != 0x0d0a0d0a; ) {
                    int b = in.read();
                    if (b < 0) {
                        throw new EOFException();
                    }
                    last = last << 8 | b;
                }
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                Socket server = new Socket(InetAddress.getLoopbackAddress(), secure.getAddress().getPort());
                daemon(() -> pipe(client, server));
                daemon(() -> pipe(server, client));
            } catch (IOException ignored) {
            }
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException ignored) {
        }
    }

    private static void daemon(Runnable work) {
        Thread thread = new Thread(work);
        thread.setDaemon(true);
        thread.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String page = path.substring(path.lastIndexOf('/') + 1);
        if (exchange instanceof HttpsExchange) {
            securePages.add(page);
        }
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            if (path.startsWith("/images/")) {
                type = "image/png";
                body = Files.readAllBytes(Paths.get("stubs", path));
            } else if (path.equals("/contact")) {
                type = "text/html; charset=utf-8";
                body = CONTACT.getBytes(StandardCharsets.UTF_8);
            } else {
                Map<String, String> form = new HashMap<>();
                String query = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                for (String pair : query.split("&")) {
                    String[] kv = pair.split("=", 2);
                    if (kv.length == 2) {
                        form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
                    }
                }
                body = answer(page, form).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** What the named PHP page answers to the posted form. */
    public synchronized Object answer(String page, Map<String, String> form) throws JSONException {
        switch (page) {
            case "services.php":
                return seed.getJSONArray("categories");
            case "offers.php":
                return seed.getJSONArray("offers");
            case "login.php":
                return login(form);
            case "request.php":
                return request(form);
            case "serviceHistory.php":
                return history(form.get("mno"));
            case "rating.php":
                return rating(form);
            default:
                throw new IllegalArgumentException(page);
        }
    }

    private JSONObject user(String mno) throws JSONException {
        JSONArray users = seed.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("mno").equals(mno)) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject result(boolean ok, String key, Object value) throws JSONException {
        return new JSONObject().put("resultStatus", String.valueOf(ok)).put(key, value);
    }

    private JSONObject login(Map<String, String> form) throws JSONException {
        JSONObject user = user(form.get("mno"));
        if (user == null || !user.getString("password").equals(form.get("password"))) {
            return result(false, "Data", "Wrong mobile number or password");
        }
        return result(true, "Data", "Signed in").put("name", user.getString("name"));
    }

    private JSONObject request(Map<String, String> form) throws JSONException {
        JSONObject user = user(form.get("mno"));
        if (user == null) {
            return result(false, "reportStatus", "Unknown user");
        }
        JSONObject request = new JSONObject()
                .put("uid", String.valueOf(requests.length() + 1))
                .put("userID", user.getString("id"))
                .put("assignedTo", "")
                .put("vuid", "")
                .put("rating", "0");
        for (String field : new String[]{"category", "service", "adate", "aslot", "address"}) {
            String value = form.get(field);
            if (value == null || value.isEmpty()) {
                return result(false, "reportStatus", "Missing " + field);
            }
            request.put(field, value);
        }
        requests.put(request);
        return result(true, "reportStatus", "Your request for " + request.getString("service") + " on "
                + request.getString("adate") + " at " + request.getString("aslot") + " is booked");
    }

    private JSONObject history(String mno) throws JSONException {
        JSONObject user = user(mno);
        JSONArray own = new JSONArray();
        for (int i = 0; user != null && i < requests.length(); i++) {
            if (requests.getJSONObject(i).getString("userID").equals(user.getString("id"))) {
                own.put(requests.getJSONObject(i));
            }
        }
        String points = user == null ? "0" : user.getString("points");
        if (own.length() == 0) {
            return result(false, "Data", "You have no service requests yet").put("points", points);
        }
        return result(true, "Data", own).put("points", points);
    }

    private JSONObject rating(Map<String, String> form) throws JSONException {
        for (int i = 0; i < requests.length(); i++) {
            JSONObject request = requests.getJSONObject(i);
            if (!request.getString("uid").equals(form.get("sid")) || !request.getString("userID").equals(form.get("uid"))) {
                continue;
            }
            if (request.getString("assignedTo").isEmpty()) {
                return result(false, "Data", "Nobody is assigned to this request yet");
            }
            if (Float.parseFloat(request.getString("rating")) != 0) {
                return result(false, "Data", "You already rated this service");
            }
            request.put("rating", form.get("rating"));
            return result(true, "Data", "Thank you for rating " + request.getString("assignedTo"));
        }
        return result(false, "Data", "No such request");
    }
}
