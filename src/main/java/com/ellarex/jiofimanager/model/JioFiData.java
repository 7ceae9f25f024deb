/*
 * Process-wide store of the router's readings as static strings. M2S.getData and its XML parsing
 * write them, and any code reads them through static getters without an instance. Values are kept
 * exactly as received, with no parsing or checks, and each set replaces the previous value.
 */
package com.ellarex.jiofimanager.model;

/**
 * A Pojo Class to store all the values of JioFi
 */

public class JioFiData {

    /**
     * Every field starts as an empty string, so a getter returns "" rather than null until data is
     * fetched, unless a setter was passed null.
     */
    private static String uploadedData = "";
    private static String downloadedData = "";
    private static String battery = "";
    private static String connectedDevice = "";
    private static String connStatus = "";
    private static String connTime = "";
    private static String bandwidth = "";
    private static String gatewayIp = "";
    private static String batteryStatus = "";
    private static String dnsAddress = "";
    private static String deviceName = "";
    private static String deviceID = "";

    public static String getBattery() {
        return battery;
    }

    public static void setBattery(String bat) {
        battery = bat;
    }

    public static String getUploadedData() {
        return uploadedData;
    }

    public static void setUploadedData(String uploadData) {
        uploadedData = uploadData;
    }

    public static String getDownloadedData() {
        return downloadedData;
    }

    public static void setDownloadedData(String downloadData) {
        downloadedData = downloadData;
    }

    public static String getConnectedDevice() {
        return connectedDevice;
    }

    public static void setConnectedDevice(String device) {
        connectedDevice = device;
    }

    public static String getConnStatus() {
        return connStatus;
    }

    public static void setConnStatus(String status) {
        connStatus = status;
    }

    public static String getConnTime() {
        return connTime;
    }

    public static void setConnTime(String time) { connTime = time; }

    public static String getBandwidth() { return bandwidth; }

    /**
     * The parameter shadows the field, so the assignment qualifies it with the class name; the
     * setters below follow the same pattern.
     */
    public static void setBandwidth(String bandwidth) { JioFiData.bandwidth = bandwidth; }

    public static String getGatewayIp() { return gatewayIp; }

    public static void setGatewayIp(String gatewayIp) { JioFiData.gatewayIp = gatewayIp; }

    public static String getBatteryStatus() { return batteryStatus; }

    public static void setBatteryStatus(String batteryStatus) { JioFiData.batteryStatus = batteryStatus; }

    public static String getDnsAddress() { return dnsAddress; }

    public static void setDnsAddress(String dnsAddress) { JioFiData.dnsAddress = dnsAddress; }

    public static String getDeviceName() { return deviceName; }

    public static void setDeviceName(String deviceName) { JioFiData.deviceName = deviceName; }

    public static String getDeviceID() { return deviceID; }

    public static void setDeviceID(String deviceID) { JioFiData.deviceID = deviceID; }
}
