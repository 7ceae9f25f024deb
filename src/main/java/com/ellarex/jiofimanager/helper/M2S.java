/*
 * Scrapes status from a JioFi router's local web pages and drives its Wi-Fi settings form, using
 * jsoup for HTML and an XmlPullParser for XML. getData fills the static JioFiData store, first
 * from the home page and then from the WAN XML via parseXml. retrieveUsers refills a caller's list
 * from the LAN XML. changePassword runs a fixed cookie-carrying sequence: GET, login POST, GET,
 * then the settings POST. Every method is static, keeps no state of its own, and blocks on network
 * I/O, throwing IOException when a request fails.
 */
package com.ellarex.jiofimanager.helper;

import com.ellarex.jiofimanager.model.JioFiData;
import com.ellarex.jiofimanager.model.WifiDevice;

import java.io.IOException;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Helper class for JioFi Wi-Fi device
 */

public class M2S {

    /**
     * Desktop-browser user agent sent with every jsoup request; reader() uses HttpURLConnection
     * and does not set it.
     */
    private static final String USER_AGENT = "Mozilla/5.0 (Windows NT 10.0; WOW64) " +
            "AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36";
    /**
     * URL_HOME is scraped for status and also supplies the cookies and csrf_token1 value that
     * changePassword needs.
     */
    private static final String URL_HOME = "http://jiofi.local.html/#";
    private static final String URL_CHANGE_PASS = "http://jiofi.local.html/wxml/setting_wifi.xml";
    private static final String URL_LOGIN = "http://jiofi.local.html/wxml/post_login.xml";
    private static final String URL_DATA = "http://jiofi.local.html/st_wan.w.xml";
    private static final String URL_MARK_LANG = "http://jiofi.local.html/mark_lang.w.xml";
    private static final String URL_LAN = "http://jiofi.local.html/st_lan.w.xml";
    private static final String URL_SET_WIFI = "http://jiofi.local.html/mark_set_wifi.w.xml";
    private static final String TAG = "M2S";

    //Method to retrieve wifi data
    public static void getData () throws IOException {
        Document doc = Jsoup.parse(reader(URL_HOME));
        Element battery_level = doc.getElementById("batterylevel");
        Element battery_status = doc.getElementById("batterystatus");
        Element connection_status = doc.getElementById("connectedStatus");
        Element connected_device = doc.getElementById("noOfClient");
        Element connection_time = doc.getElementById("ConnectionTime");

        // getElementById returns null for a missing id, so an absent element throws
        // NullPointerException at its val() call, leaving the fields set before it already
        // updated.
        JioFiData.setBattery(battery_level.val());
        JioFiData.setBatteryStatus(battery_status.val());
        JioFiData.setConnStatus(connection_status.val());
        JioFiData.setConnectedDevice(connected_device.val());
        JioFiData.setConnTime(connection_time.val());
        // These four values are fixed here, not read from the device.
        JioFiData.setDnsAddress("http://jiofi.local.html/");
        JioFiData.setGatewayIp("192.168.1.1");
        JioFiData.setBandwidth("5 MHz");
        JioFiData.setDeviceID("M2S");

        // An XML error in this second request is printed and swallowed inside parseXml, so getData
        // still returns normally.
        parseXml(reader(URL_DATA));
    }


    //Method for parsing xml file
    static void parseXml(String binfo) {

        // Walks pull-parser events once: flag marks that the current element is one of the wanted
        // names and tag remembers the last start tag, so the next TEXT event can be routed by
        // name; values stored before an error are kept.
        try {
            XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
            pullParserFactory.setNamespaceAware(true);

            XmlPullParser parser = pullParserFactory.newPullParser();

            parser.setInput(new StringReader(binfo));

            boolean flag = false;
            int eventType = parser.getEventType();
            String tag = "";
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:

                        if (parser.getName().equals("t_tx") || parser.getName().equals("t_rx") ||
                                parser.getName().equals("host") || parser.getName().equals("wan_ip") ||
                                parser.getName().equals("wan_submask") || parser.getName().equals("pri_dns")) {
                            flag = true;
                        }

                        tag = parser.getName();
                        break;

                    case XmlPullParser.END_TAG:
                        // Clearing on every end tag stops text that follows a closing tag, while
                        // tag still reads t_tx, from overwriting the stored value.
                        flag = false;
                        break;

                    case XmlPullParser.TEXT:
                        if (flag) {
                            switch (tag) {
                                case "t_tx":
                                    JioFiData.setUploadedData(parser.getText());
                                    break;

                                case "t_rx":
                                    JioFiData.setDownloadedData(parser.getText());
                                    break;

                                case "host":
                                    JioFiData.setDeviceName(parser.getText());
                                    break;
                            }

                        }

                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }

    }


    //Method to retrieve connected devices
    public static void retrieveUsers(ArrayList<WifiDevice> list) throws IOException {

        Connection.Response response = Jsoup.connect(URL_LAN)
                .method(Connection.Method.GET)
                .userAgent(USER_AGENT)
                .execute();

        // The document is re-serialized with toString() and cut apart by plain string search
        // rather than by walking the element tree.
        Document doc = response.parse();
        // Splitting on the opening tag leaves the text before the first user in user[0], so the
        // loop starts at 1; with no users, user.length is 1 and userFields is empty.
        String user[] = doc.toString().split("<user>");
        // Five slots per user: for two users, user.length is 3 and the array holds 10, with user 1
        // in indices 0–4 and user 2 in 5–9.
        String userFields[] = new String[(user.length - 1) * 5];

        for (int i = 1; i < user.length; i++) {
            // A missing closing tag makes indexOf return -1, so substring throws before the list
            // is touched.
            String name = user[i].substring(user[i].indexOf("<name>") + 6, user[i].indexOf("</name>"));
            String ip = user[i].substring(user[i].indexOf("<ip>") + 5, user[i].indexOf("</ip>"));
            String mac = user[i].substring(user[i].indexOf("<mac>") + 6, user[i].indexOf("</mac>"));
            String time = user[i].substring(user[i].indexOf("time>") + 6, user[i].indexOf("</leased_time>"));
            String status = user[i].substring(user[i].indexOf("<status>") + 9, user[i].indexOf("</status>"));


            userFields[5 * i - 5] = name.trim();
            userFields[5 * i - 4] = mac.trim();
            userFields[5 * i - 3] = ip.trim();
            userFields[5 * i - 2] = time.trim();
            userFields[5 * i - 1] = status.trim();
        }


        // The list is cleared only after every user has parsed, so a failure leaves the caller's
        // previous contents; only name, MAC and IP go into each WifiDevice, passed in the order
        // name, ip, mac.
        list.clear();
        for (int i = 0; i < userFields.length; i+=5) {
            String name = userFields[i];
            String mac = userFields[i + 1];
            String ip = userFields[i + 2];

            list.add(new WifiDevice(name, ip, mac));
        }

    }


    //Method to change the SSID and key of the device
    public static void changePassword (String newSSID, String newPassword) throws IOException, NoSuchAlgorithmException {

        Connection.Response response = Jsoup.connect(URL_HOME)
                .method(Connection.Method.GET)
                .userAgent(USER_AGENT)
                .execute();

        // The cookies are copied into a mutable map so that later responses can be merged in, with
        // same-named cookies replaced.
        Map<String, String> cookies = new HashMap<>(response.cookies());

        Document doc = response.parse();
        String csrf_token = doc.getElementById("csrf_token1").val();

        String string_rand = Jsoup.connect(URL_MARK_LANG)
                .method(Connection.Method.GET)
                .cookies(cookies) // add cookies to request
                .userAgent(USER_AGENT)
                .followRedirects(true)
                .header("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                .header("Connection", "keep-alive")
                .execute().parse().toString();


        // The rand value is prepended to the stored password before hashing, so it must be
        // fetched, with the same cookies, before the login POST.
        String rand = string_rand.substring(string_rand.indexOf("<rand>") + 6, string_rand.indexOf("</rand>"));
        rand = rand.trim();

        // The login sends MD5(rand + password) as lowercase hex, never the plain password.
        String hash_pwd = md5Hex(rand + AppData.getPassword());

        // data to be sent
        Map<String, String> params = new HashMap<>();
        params.put("Name", AppData.getUsername());
        params.put("password", hash_pwd);
        params.put("rand", rand);

        // Login here
        cookies.putAll(Jsoup.connect(URL_LOGIN)
                .cookies(cookies)
                .data(params)
                .method(Connection.Method.POST)
                .header("__RequestVerificationToken", csrf_token)
                .header("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                .header("Connection", "keep-alive")
                .userAgent(USER_AGENT)
                .followRedirects(true)
                .execute().cookies());

        // A second home-page GET after login yields fresh cookies and a fresh csrf_token1, and the
        // settings POST uses this token, not the pre-login one.
        Connection.Response response2 = Jsoup.connect(URL_HOME)
                .cookies(cookies)
                .method(Connection.Method.GET)
                .userAgent(USER_AGENT)
                .execute();

        cookies.putAll(response2.cookies());
        Document doc2 = response2.parse();
        csrf_token = doc2.getElementById("csrf_token1").val();


        // data to be sent
        Map<String,String> data = new HashMap<>();
        // Fixed radio and security settings; only ssid and key come from the caller.
        data.put("ch", "0");
        data.put("wpa", "2");
        data.put("bgn", "11");
        data.put("wmm", "1");
        data.put("power", "100");
        data.put("brd", "1");
        data.put("sw", "1");
        data.put("ssid", newSSID);
        data.put("enc_type", "3");
        data.put("key", newPassword);

        Jsoup.connect(URL_CHANGE_PASS)
                .cookies(cookies)
                .data(data)
                .method(Connection.Method.POST)
                .header("__RequestVerificationToken", csrf_token)
                .header("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                .header("Connection", "keep-alive")
                .userAgent(USER_AGENT)
                .followRedirects(true)
                .execute();


    }


    //Reading the content of a URL into a String
    private static String reader(String url) throws IOException {
        // Lines are joined with no separator, so the page's line breaks are dropped; the
        // connection is disconnected in finally even when reading throws.
        String content = "";

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (Scanner sc = new Scanner(connection.getInputStream())) {
            while (sc.hasNextLine()) {
                content = content.concat(sc.nextLine());
            }
        } finally {
            connection.disconnect();
        }
        return content;
    }


    //Hashing entered password with MD5
     private static String md5Hex(String data) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        // getBytes() uses the platform default charset, so the digest of non-ASCII input depends
        // on it.
        md.update(data.getBytes());
        byte[] hash = md.digest();

        return ConvertByte(hash);
    }

    private static String ConvertByte(byte[] hash) {

        StringBuilder sb = new StringBuilder();
        for (byte b : hash) {
            // Adding 0x100 forces three hex digits, so substring(1) keeps exactly two with any
            // leading zero: byte 5 gives 0x105, "105", "05"; byte -1 masks to 0xff, giving 0x1ff,
            // "1ff", "ff".
            sb.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
        }
        return sb.toString();
    }


}
