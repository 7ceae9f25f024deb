/*
 * Drives the device's local web pages by scraping HTML rather than parsing JSON. getData reads the
 * home page and a status page and copies their values into JioFiData. retrieveUsers and
 * changePassword each log in first with cookies. The login has three steps: fetch the home page
 * for its RequestVerifyToken and session cookies, post the AppData credentials together with that
 * token, then merge the cookies from the login reply into the map used for later requests.
 * changePassword also takes a fresh token from the Wi-Fi config page before posting the new
 * settings. All calls block and throw IOException when the network fails.
 */
package com.ellarex.jiofimanager.helper;

import com.ellarex.jiofimanager.model.JioFiData;
import com.ellarex.jiofimanager.model.WifiDevice;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Scanner;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class JMR540 {

    private static final String TAG = "JMR540";
    private static final String URL_STATUS = "http://jiofi.local.html/cgi-bin/en-jio/mStatus.html";
    private static final String URL_HOME = "http://jiofi.local.html/#";
    private static final String CLEAR_DATA = URL_HOME.concat("/cgi-bin/en-jio/mStatus_clearStatistic.html");
    private static final String URL_LOGIN = "http://jiofi.local.html/cgi-bin/en-jio/login_check.html";
    private static final String URL_USER_CONNECTED = "http://jiofi.local.html/cgi-bin/en-jio/mConnected_Devices.html";
    private static final String URL_WIFI_PAGE = "http://jiofi.local.html/cgi-bin/en-jio/mWiFi_Config.html";
    private static final String URL_CHANGE_PASSWORD = "http://jiofi.local.html/cgi-bin/en-jio/mWiFi_Config_Apply.html";
    private static final String USER_AGENT = "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36";

    /**
     * Retrieves the data of JioFi from the home page and the status page
     *
     * @throws IOException
     */
    public static void getData() throws IOException {
        Document doc = Jsoup.parse(reader(URL_HOME));

        Element batteryLevelEl = doc.getElementById("batterylevel");
        Element batteryStatusEl = doc.getElementById("batterystatus");
        Element connTimeEl = doc.getElementById("ConnectionTime");
        Element connectedStatusEl = doc.getElementById("connectedStatus");
        Element connDevicesEl = doc.getElementById("noOfClient");

        // On the status page the values are element text, not form values. Each element is
        // therefore rendered to HTML with toString() and stripped down to its inner text by
        // stringParser.
        Document statusPage = Jsoup.parse(reader(URL_STATUS));
        Element pDashEngBandWidthValueEl = statusPage.getElementById("pDashEngineerInform_bandwidthValue");
        Element LDNSIPV4ValueEl = statusPage.getElementById("LDNSIPV4Value");
        Element lRouterIPEl = statusPage.getElementById("lRouterIP");
        Element lRecPacketsEl = statusPage.getElementById("lRecPackets");
        Element lsentPacketsEl = statusPage.getElementById("lsentPackets");
        Element lPrimaryHostNameEl = statusPage.getElementById("lPrimaryHostNameValue");


        JioFiData.setBattery(batteryLevelEl.val());
        // Upload is taken from the sent-packets element and download from the received-packets
        // element.
        JioFiData.setUploadedData(stringParser(lsentPacketsEl.toString()));
        JioFiData.setDownloadedData(stringParser(lRecPacketsEl.toString()));
        JioFiData.setConnectedDevice(connDevicesEl.val());
        JioFiData.setConnStatus(connectedStatusEl.val());
        JioFiData.setConnTime(connTimeEl.val());
        JioFiData.setBatteryStatus(batteryStatusEl.val());
        JioFiData.setBandwidth(stringParser(pDashEngBandWidthValueEl.toString()));
        JioFiData.setGatewayIp(stringParser(lRouterIPEl.toString()));
        JioFiData.setDnsAddress("http://jiofi.local.html");
        JioFiData.setDeviceName(stringParser(lPrimaryHostNameEl.toString()));
        // The device ID is set to the constant "JMR540" and is not read from any page.
        JioFiData.setDeviceID("JMR540");
    }

    /**
     * Retrieves the list of users connected to JioFi
     *
     * @param userList List of WifiDevice to be updated
     */
    public static void retrieveUsers(ArrayList<WifiDevice> userList) throws IOException {

        // Fetching the home page yields the verify token and the initial cookies that the login
        // post must send back.
        Connection.Response response = Jsoup.connect(URL_HOME).userAgent(USER_AGENT).followRedirects(true).timeout(6000).execute();
        Document statusDoc = response.parse();

        String verifyToken = statusDoc.getElementById("RequestVerifyToken").val();
        // The cookies are copied into a mutable map so that cookies from the login and page
        // responses can be added to it.
        HashMap<String, String> cookies = new HashMap<>(response.cookies());
        HashMap<String, String> data = new HashMap<>();

        data.put("act", AppData.getUsername());
        data.put("pwd", AppData.getPassword());
        data.put("RequestVerifyToken", verifyToken);

        // putAll merges rather than replaces. The session therefore keeps the home-page cookies
        // plus any cookies the login reply sets, and the client page is fetched with this merged
        // set.
        cookies.putAll(Jsoup.connect(URL_LOGIN).cookies(cookies).data(data).userAgent(USER_AGENT).method(Connection.Method.POST).timeout(6000).execute().cookies());
        Connection.Response userPage = Jsoup.connect(URL_USER_CONNECTED).cookies(cookies).userAgent(USER_AGENT).method(Connection.Method.GET).timeout(6000).execute();
        // The client list comes from script text in the page: the text after the first "Array",
        // cut off at the next semicolon.
        String content = userPage.body().split("Array")[1].split(";")[0];

        String[] arr = content.split(",");
        String[] usrs = new String[arr.length];
        for (int i = 0; i < arr.length; i++) {
            // Each comma-separated piece must contain at least two quoted strings, and the second
            // one is kept. For example, the piece {"n":"phone" splits on quotes into {, n, :,
            // phone, so index 3 gives phone.
            usrs[i] = arr[i].split("\"")[3];
        }

        // The list is cleared only after the request and the splitting above have succeeded. An
        // exception from those steps therefore leaves the previous list untouched.
        userList.clear();

        //Add to the User List
        for (int i = 0; i < usrs.length; i = i + 5) {
            String devName = usrs[i];
            String mac = usrs[i + 1];
            String ip = usrs[i + 2];
            userList.add(new WifiDevice(devName, ip, mac));
        }
    }

    /**
     * Changes the WiFI SSID and Password
     *
     * @param newSSID     New SSID
     * @param newPassword New Password
     */
    public static void changePassword(String newSSID, String newPassword) throws IOException {
        // Uses the same three-step login as retrieveUsers: fetch the token and cookies, post the
        // credentials, then merge the reply's cookies.
        Connection.Response homepage = Jsoup.connect(URL_HOME).userAgent(USER_AGENT).followRedirects(true).timeout(6000).execute();
        Document statusDoc = homepage.parse();
        String verifyToken = statusDoc.getElementById("RequestVerifyToken").val();
        HashMap<String, String> cookies = new HashMap<>(homepage.cookies());
        HashMap<String, String> data = new HashMap<>();

        data.put("act", AppData.getUsername());
        data.put("pwd", AppData.getPassword());
        data.put("RequestVerifyToken", verifyToken);

        cookies.putAll(Jsoup.connect(URL_LOGIN).cookies(cookies).data(data).userAgent(USER_AGENT).method(Connection.Method.POST).timeout(6000).execute().cookies());

        // Cookies set by the config page are merged in too, so the apply request carries the full
        // session.
        Connection.Response wifiPage = Jsoup.connect(URL_WIFI_PAGE).cookies(cookies).userAgent(USER_AGENT).method(Connection.Method.GET).timeout(6000).execute();
        cookies.putAll(wifiPage.cookies());

        // The token is taken from the first "value" attribute in the rendered body. The
        // RequestVerifyToken input must therefore be the first element with a value on this page.
        String content = wifiPage.parse().body().toString();
        content = content.substring(content.indexOf("value"));// ...  id="RequestVerifyToken" value="1603231311"
        // the token is the 10 characters after the opening quote
        content = content.substring(content.indexOf("\"") + 1, content.indexOf("\"") + 11);
        // The login fields are removed so that only the fresh token and the Wi-Fi settings are
        // posted.
        data.clear();
        data.put("RequestVerifyToken", content);

        // Only AP_SSID and WPA_PSK_KEY come from the arguments. The other fields, such as the
        // WPA-PSK/WPA2-PSK mode and the AES cipher, are fixed strings sent on every call.
        data.put("AP_ENABLE", "1");
        data.put("AP_SSID", newSSID);
        data.put("AP_HIDE", "0");
        data.put("AP_CHMODE", "b+g+n");
        data.put("AP_PRIMARY_CH", "0");
        data.put("CWMPAP1WMMENABLE", "1");
        data.put("PMM_SUSPEND_SYSTEM_TIMER_ENABLE", "0");
        data.put("AP_SECMODE", "WPA-PSK/WPA2-PSK");
        data.put("AP_CYPHER_WPA", "AES");
        data.put("WPA_PSK_KEY", newPassword);
        // The form is posted with the merged session cookies, and the response body is not
        // examined.
        Jsoup.connect(URL_CHANGE_PASSWORD).cookies(cookies).data(data).method(Connection.Method.POST).timeout(6000).userAgent(USER_AGENT).execute();
    }

    /**
     * Parses the string retrieved from the html element
     *
     * @param input String which is to be parsed
     * @return the String parsed
     */
    private static String stringParser(String input) {
        // Returns the text between the first '>' and the last '<', which is the inner content of a
        // single element's HTML. For example, <td id="x">5 MHz</td> gives 5 MHz, and any tags
        // nested inside would be kept.
        return input.substring(input.indexOf(">") + 1, input.lastIndexOf("<"));
    }

    /**
     * This method reads the html code of given page and convert that into a single string
     *
     * @param url Url of page to be read
     * @return Page code
     * @throws IOException
     */
    private static String reader(String url) throws IOException {
        // Reads the same way as the JSON-based helper: line breaks are dropped, and the finally
        // block always disconnects, even when reading fails.
        String ret = "";
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (Scanner scan = new Scanner(connection.getInputStream())) {
            while (scan.hasNextLine()) {
                ret = ret.concat(scan.nextLine());
            }
        } finally {
            connection.disconnect();
        }
        return ret;
    }
}
