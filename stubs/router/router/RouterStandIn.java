// Stand-in for the pocket router (a device, not rebuilt): a small HTTP server on loopback that plays
// one model (M2S, JMR540, JMR1140, or any other name, which the app calls unsupported) with the
// pages and forms that the app's helpers read and post. It checks the web login, holds its devices,
// data counters and Wi-Fi name and key, and prints each change it accepts. The app reaches it
// through Java's proxy settings (useAsProxy), so http://jiofi.local.html stays in the app's code.
package router;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Answers each request from fixed data where a working router would report live readings: the
 * battery always reads 85% and discharging, and the upload and download totals are constants that
 * never grow with the traffic this server handles. Every lease reads 86400 seconds, and the
 * connection time counts from when this server started rather than from a link coming up. Device
 * statuses change only when a caller edits the public devices list; nothing here connects or drops
 * a device.
 */
public class RouterStandIn {
    public final String model;
    public final String username, password;
    public volatile String ssid = "JioFi_Home", key = "home12345";
    /** name, IPv4, MAC, status */
    public final List<String[]> devices = new ArrayList<>();
    /** Requests answered so far, any path (one server thread counts them). */
    public volatile int requests;
    private final long uploaded = 734_003_200L, downloaded = 3_221_225_472L;
    private final long startTime = System.currentTimeMillis();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Set<String> tokens = new HashSet<>();
    private final Random random = new Random();
    private final HttpServer server;

    private static class Session {
        String token, rand;
        boolean loggedIn;
    }

    public RouterStandIn(String model, int port, String username, String password) throws IOException {
        this.model = model;
        this.username = username;
        this.password = password;
        devices.add(new String[]{"Linux-PC", "192.168.1.2", "3C:A9:F4:10:22:01", "Connected"});
        devices.add(new String[]{"Redmi-Note", "192.168.1.3", "9C:2E:A1:33:45:02", "Connected"});
        devices.add(new String[]{"Old-Tablet", "192.168.1.4", "00:1A:2B:3C:4D:03", "Disconnected"});
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Points this JVM's HTTP at the stand-in, as if it were the router on the network. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
    }

    public void stop() {
        server.stop(0);
    }

    /** Usage: RouterStandIn MODEL [PORT [USERNAME PASSWORD]] */
    public static void main(String[] args) throws IOException {
        RouterStandIn router = new RouterStandIn(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 0,
                args.length > 3 ? args[2] : "administrator", args.length > 3 ? args[3] : "administrator");
        System.out.println(router.model + " stand-in on 127.0.0.1:" + router.port());
    }

    private List<String[]> connected() {
        List<String[]> list = new ArrayList<>();
        for (String[] d : devices) {
            if (d[3].equals("Connected")) list.add(d);
        }
        return list;
    }

    private String newToken() {
        return String.valueOf(1_000_000_000L + random.nextInt(999_999_999));
    }

    private static String mb(long bytes) {
        return String.format("%.2f MB", bytes / 1048576.0);
    }

    private void handle(HttpExchange ex) throws IOException {
        requests++;
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
        String cookie = String.valueOf(ex.getRequestHeaders().getFirst("Cookie"));
        Session session = sessions.get(cookie.replaceAll(".*SID=([0-9]+).*", "$1"));
        if (session == null) {
            session = new Session();
            session.token = newToken();
            String sid = String.valueOf(sessions.size() + 1);
            sessions.put(sid, session);
            ex.getResponseHeaders().add("Set-Cookie", "SID=" + sid + "; Path=/");
        }
        String path = ex.getRequestURI().getPath();
        String body = route(path.equals("/") ? path : model + " " + path, form, session, ex.getRequestHeaders().getFirst("__RequestVerificationToken"));
        String type = path.endsWith(".xml") ? "text/xml" : "text/html"; // jsoup reads no JSON type
        ex.getResponseHeaders().add("Content-Type", type + "; charset=UTF-8");
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(body == null ? 403 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The page for "/" or for "MODEL PATH", or null to refuse it (403). */
    private String route(String request, Map<String, String> form, Session session, String csrfHeader) {
        long seconds = (System.currentTimeMillis() - startTime) / 1000;
        StringBuilder sb = new StringBuilder();
        switch (request) {
            case "/":
                return "<html><body>\n<input id=\"devicemodel\" value=\"" + model + "\">\n"
                        + "<input id=\"batterylevel\" value=\"85%\">\n<input id=\"batterystatus\" value=\"Discharging\">\n"
                        + "<input id=\"connectedStatus\" value=\"Connected\">\n<input id=\"noOfClient\" value=\"" + connected().size() + "\">\n"
                        + String.format("<input id=\"ConnectionTime\" value=\"%02d:%02d:%02d\">\n", seconds / 3600, seconds / 60 % 60, seconds % 60)
                        + "<input id=\"csrf_token1\" value=\"" + session.token + "\">\n"
                        + "<input id=\"RequestVerifyToken\" value=\"" + session.token + "\">\n</body></html>\n";

            // M2S
            case "M2S /st_wan.w.xml":
                return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<wan>\n<t_tx>" + mb(uploaded) + "</t_tx>\n<t_rx>" + mb(downloaded)
                        + "</t_rx>\n<host>M2S-Router</host>\n<wan_ip>10.45.2.17</wan_ip>\n<wan_submask>255.255.255.0</wan_submask>\n"
                        + "<pri_dns>49.45.0.1</pri_dns>\n</wan>\n";
            case "M2S /st_lan.w.xml":
                sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<lan>\n");
                for (String[] d : connected()) {
                    sb.append("<user>\n<name>").append(d[0]).append("</name>\n<ip> ").append(d[1]).append("</ip>\n<mac> ")
                            .append(d[2]).append("</mac>\n<leased_time> 86400</leased_time>\n<status> 1</status>\n</user>\n");
                }
                return sb.append("</lan>\n").toString();
            case "M2S /mark_lang.w.xml":
                session.rand = String.valueOf(100000 + random.nextInt(899999));
                return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<mark_lang>\n<rand> " + session.rand + "</rand>\n</mark_lang>\n";
            case "M2S /wxml/post_login.xml":
                session.loggedIn = session.token.equals(csrfHeader) && session.rand != null
                        && username.equals(form.get("Name")) && md5(session.rand + password).equals(form.get("password"));
                if (session.loggedIn) session.token = newToken();
                return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<login><result>" + (session.loggedIn ? 0 : 1) + "</result></login>\n";
            case "M2S /wxml/setting_wifi.xml":
                if (!session.loggedIn || !session.token.equals(csrfHeader)) return null;
                return changeWifi(form.get("ssid"), form.get("key"), "<setting><result>0</result></setting>\n");

            // JMR540
            case "JMR540 /cgi-bin/en-jio/mStatus.html":
                return "<html><body>\n<span id=\"pDashEngineerInform_bandwidthValue\">20 MHz</span>\n"
                        + "<span id=\"LDNSIPV4Value\">49.45.0.1</span>\n<span id=\"lRouterIP\">192.168.225.1</span>\n"
                        + "<span id=\"lRecPackets\">" + mb(downloaded) + "</span>\n<span id=\"lsentPackets\">" + mb(uploaded) + "</span>\n"
                        + "<span id=\"lPrimaryHostNameValue\">JMR540-Router</span>\n</body></html>\n";
            case "JMR540 /cgi-bin/en-jio/login_check.html":
                session.loggedIn = session.token.equals(form.get("RequestVerifyToken"))
                        && username.equals(form.get("act")) && password.equals(form.get("pwd"));
                return "<html><body>" + (session.loggedIn ? "OK" : "Login failed") + "</body></html>\n";
            case "JMR540 /cgi-bin/en-jio/mConnected_Devices.html":
                if (!session.loggedIn) return null;
                sb.append("<html><body>\n<script>\nvar devices = new Array(");
                for (String[] d : connected()) {
                    sb.append(sb.charAt(sb.length() - 1) == '(' ? "" : ",").append("{\"hostname\":\"").append(d[0])
                            .append("\",\"mac\":\"").append(d[2]).append("\",\"ip\":\"").append(d[1])
                            .append("\",\"type\":\"Wi-Fi\",\"time\":\"86400\"}");
                }
                return sb.append(");\n</script>\n</body></html>\n").toString();
            case "JMR540 /cgi-bin/en-jio/mWiFi_Config.html":
                if (!session.loggedIn) return null;
                session.token = newToken();
                return "<html><body>\n<input type=\"hidden\" id=\"RequestVerifyToken\" value=\"" + session.token + "\">\n"
                        + "<input id=\"AP_SSID\" value=\"" + ssid + "\">\n</body></html>\n";
            case "JMR540 /cgi-bin/en-jio/mWiFi_Config_Apply.html":
                if (!session.loggedIn || !session.token.equals(form.get("RequestVerifyToken"))) return null;
                return changeWifi(form.get("AP_SSID"), form.get("WPA_PSK_KEY"), "<html><body>OK</body></html>\n");

            // JMR1140: JSON answers, sent as text/html
            case "JMR1140 /cgi-bin/qcmap_auth":
                if (!username.equals(form.get("user")) || !password.equals(form.get("pwd"))) return "{\"result\":\"1\"}";
                String token = newToken();
                tokens.add(token);
                return "{\"result\":\"0\",\"token\":\"" + token + "\"}";
            case "JMR1140 /cgi-bin/qcmap_web_cgi":
                switch (String.valueOf(form.get("Page"))) {
                    case "GetWANInfo":
                        return "{\"total_data_used_dlink\":\"" + mb(downloaded) + "\",\"total_data_used_ulink\":\"" + mb(uploaded)
                                + "\",\"host_name\":\"JMR1140-Router\"}";
                    case "GetLANInfo":
                        for (String[] d : devices) {
                            sb.append(sb.length() == 0 ? "" : ",").append("{\"name\":\"").append(d[0]).append("\",\"ipv4\":\"")
                                    .append(d[1]).append("\",\"mac\":\"").append(d[2]).append("\",\"status\":\"").append(d[3]).append("\"}");
                        }
                        return "{\"entries\":[" + sb + "]}";
                    case "SetWiFi_Setting":
                        if (!tokens.contains(form.get("token"))) return null;
                        return changeWifi(form.get("ssid"), form.get("wpa_security_key"), "{\"result\":\"SUCCESS\"}");
                }
        }
        return null;
    }

    private String changeWifi(String newSsid, String newKey, String answer) {
        ssid = newSsid;
        key = newKey;
        System.out.println(model + " stand-in: Wi-Fi name is now " + ssid + ", key " + key);
        return answer;
    }

    private static String md5(String data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data.getBytes())));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
