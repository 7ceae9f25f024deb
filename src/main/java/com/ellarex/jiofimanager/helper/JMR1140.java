/*
 * Talks to the device's local web interface over HTTP to fill the static JioFiData fields, list
 * the connected clients and change the Wi-Fi settings. getData parses the home page's HTML for
 * battery and connection fields, then asks the CGI endpoint for WAN info as JSON. retrieveUsers
 * asks the same endpoint for LAN entries. changePassword first logs in with the AppData
 * credentials to get a token, then posts the full Wi-Fi settings form with that token. Every
 * method is a static, blocking network call that throws IOException when the connection fails.
 */
package com.ellarex.jiofimanager.helper;

import com.ellarex.jiofimanager.model.JioFiData;
import com.ellarex.jiofimanager.model.WifiDevice;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class JMR1140 {

    private static final String TAG = "JMR1140";

    private static final String URL_HOME = "http://jiofi.local.html/#";
    private static final String USER_AGENT = "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36";
    private static final String URL_LOGIN = "http://jiofi.local.html/cgi-bin/qcmap_auth";
    private static final String URL_WEB_CGI = "http://jiofi.local.html/cgi-bin/qcmap_web_cgi";

    /**
     * Retrieves the data of JioFi from the home page
     * @throws IOException
     */
    public static void getData() throws IOException {

        // reader joins all lines of the page without separators, and Jsoup parses the result into
        // a DOM so each field can be looked up by element id.
        Document doc = Jsoup.parse(reader(URL_HOME));

        Element batteryStatusEl = doc.getElementById("batterystatus");
        Element batteryLevelEl = doc.getElementById("batterylevel");
        Element connectedStatusEl = doc.getElementById("connectedStatus");
        Element connTimeEl = doc.getElementById("ConnectionTime");
        Element connDevicesEl = doc.getElementById("noOfClient");

        // val() reads each element's form value. getElementById returns null for an id that is
        // absent, so all five ids must exist on the home page.
        JioFiData.setBattery(batteryLevelEl.val());
        JioFiData.setConnectedDevice(connDevicesEl.val());
        JioFiData.setConnStatus(connectedStatusEl.val());
        JioFiData.setConnTime(connTimeEl.val());
        JioFiData.setBatteryStatus(batteryStatusEl.val());
        // Gateway, bandwidth and DNS address are fixed strings here and are not read from the
        // device.
        JioFiData.setGatewayIp("192.168.225.1");
        JioFiData.setBandwidth("5 MHz");
        JioFiData.setDnsAddress("http://jiofi.local.html");

        // The mask and token are both sent as 0, and the text of the response body is expected to
        // be a JSON object.
        String response = Jsoup.connect(URL_WEB_CGI).data("Page", "GetWANInfo").data("mask", "0").data("token", "0").userAgent(USER_AGENT).post().body().text();
        // A malformed reply, or one missing a key, only prints the stack trace. The download,
        // upload and device-name fields then keep their old values, while the home-page fields
        // above have already been updated.
        try {
            JSONObject json = new JSONObject(response);
            JioFiData.setDownloadedData(json.getString("total_data_used_dlink"));
            JioFiData.setUploadedData(json.getString("total_data_used_ulink"));
            JioFiData.setDeviceName(json.getString("host_name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Retrieves the list of users connected to JioFi
     * @param userList List of WifiDevice to be updated
     * @throws IOException
     */
    public static void retrieveUsers(ArrayList<WifiDevice> userList) throws IOException {

        // Uses the same CGI endpoint as getData, but the GetLANInfo page returns the table of
        // clients.
        String response = Jsoup.connect(URL_WEB_CGI).data("Page", "GetLANInfo").data("mask", "0").data("token", "0").userAgent(USER_AGENT).post().body().text();
        // The list is cleared before parsing. A JSON error therefore leaves it empty or holding
        // only the entries added before the error, and never the stale entries from an earlier
        // call.
        userList.clear();
        try {
            JSONObject json = new JSONObject(response);
            JSONArray jsonArray = json.getJSONArray("entries");
            for(int i = 0; i < jsonArray.length(); i++) {

                JSONObject data = jsonArray.getJSONObject(i);

                String devName = data.getString("name");
                String ip = data.getString("ipv4");
                String mac = data.getString("mac");
                String status = data.getString("status");

                // Only entries whose status is exactly "Connected" are kept, so clients that are
                // listed but disconnected are dropped. Arguments are passed in the constructor's
                // name, ip, mac order.
                if(status.equals("Connected"))
                    userList.add(new WifiDevice(devName, ip, mac));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes the WiFI SSID and Password
     * @param newSSID New SSID
     * @param newPassword New Password
     * @throws IOException
     * @throws JSONException
     */
    public static void changePassword(String newSSID, String newPassword) throws IOException, JSONException {

        // Logs in with the stored credentials and sends the timeout field as 600. If the JSON
        // reply has no token, getString throws JSONException and the settings request below is
        // never sent.
        String response = Jsoup.connect(URL_LOGIN).data("type", "login").data("pwd", AppData.getPassword()).data("timeout", "600").data("user",AppData.getUsername()).userAgent(USER_AGENT).post().body().text();
        String token = new JSONObject(response).getString("token");

        // Posts the whole settings form. Only the SSID and the WPA key come from the caller; every
        // other field, such as WPA2PSK security with AES, automatic channel mode and SSID
        // broadcast, is sent with the fixed value shown. The token from the login reply authorises
        // this request.
        Jsoup.connect(URL_WEB_CGI).data("Page","SetWiFi_Setting").data("Mask","0")
                .data("result","0").data("ssid", newSSID).data("mode_802_11","11bgn")
                .data("tx_power","HIGH").data("wmm","Enable").data("wps_enable","PushButton")
                .data("wifi_security","WPA2PSK").data("wpa_encryption_type","AES")
                .data("wpa_security_key", newPassword).data("wep_security_key_1","0").data("wep_security_key_2","0")
                .data("wep_security_key_3","0").data("wep_security_key_4","0").data("wep_current_default_key","0")
                .data("channel_mode","automatic").data("channel_selection","11").data("sleep_mode","Enable")
                .data("sleep_mode_timer","30").data("ssid_broadcast","Enable").data("enable_wifi","Enable")
                .data("token",token).userAgent(USER_AGENT).post();
    }


    /**
     * This method reads the html code of given page and convert that into a single string
     * @param url Url of page to be read
     * @return Page code
     * @throws IOException
     */
    private static String reader(String url) throws IOException {
        // Reads the response line by line and concatenates the lines without newlines; for
        // example, the lines "<a>" and "</a>" become "<a></a>". The finally block disconnects the
        // connection even when reading throws.
        String ret = "";
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (Scanner scan = new Scanner(connection.getInputStream())) {
            while (scan.hasNextLine())
                ret = ret.concat(scan.nextLine());
        } finally {
            connection.disconnect();
        }
        return ret;
    }
}
