// Stand-in for the app's API server at https://api.teabook.example/app-v2/, which can't be had here.
// It serves mac_serch.php, otp.php and dashboard.php over HTTPS on 127.0.0.1:443, with the key that
// build-res.sh makes (javax.net.ssl.keyStore); stubs/hosts maps api.teabook.example to 127.0.0.1.
// Its SMS gateway is a stand-in too: it logs "SMS to <phone>: <code>" and keeps each phone's last code.
// The devices that opened their dashboard are kept in the file given to it.
package api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class ApiServer {

    /** What the stand-in did: each request, and each SMS it sent. */
    public final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Integer> lastCodes = new ConcurrentHashMap<>();
    private final Properties devices = new Properties();
    private final SecureRandom random = new SecureRandom();
    private final File devicesFile;
    private final HttpsServer server;

    public ApiServer(File devicesFile) throws Exception {
        this.devicesFile = devicesFile;
        if (devicesFile.exists()) {
            try (Reader reader = new FileReader(devicesFile)) {
                devices.load(reader);
            }
        }
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/app-v2/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The code that the SMS gateway last sent to this phone, or null. */
    public Integer lastCode(String phone) {
        return lastCodes.get(phone);
    }

    private void say(String line) {
        log.add(line);
        System.out.println("[api stand-in] " + line);
    }

    private void handle(HttpExchange exchange) throws IOException {
        say("GET " + exchange.getRequestURI());
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String page = exchange.getRequestURI().getPath().substring("/app-v2/".length());
        String type = "application/json";
        String body;
        if (page.equals("mac_serch.php")) {
            String mac = query.getOrDefault("Hexadata_MAC", "");
            String tp = devices.getProperty(mac);
            boolean known = tp != null;
            body = "{\"tp\": " + JSONObject.quote(known ? tp : "") + ", \"mac\": " + JSONObject.quote(known ? mac : "") + "}";
        } else if (page.equals("otp.php")) {
            String tp = query.getOrDefault("TP", "");
            int code = 100000 + random.nextInt(900000);
            lastCodes.put(tp, code);
            say("SMS to " + tp + ": " + code);
            body = "{\"tp\": " + JSONObject.quote(tp) + ", \"otp\": " + code + "}";
        } else if (page.equals("dashboard.php")) {
            String tp = query.getOrDefault("Hexadata_tp", "");
            devices.setProperty(query.getOrDefault("Hexadata_MAC", ""), tp);
            try (Writer writer = new FileWriter(devicesFile)) {
                devices.store(writer, "devices that opened their dashboard: ANDROID_ID=phone");
            }
            type = "text/html; charset=utf-8";
            body = "<html><body><h1>Dashboard</h1><p>Phone: "
                    + tp.replace("&", "&amp;").replace("<", "&lt;") + "</p></body></html>";
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
