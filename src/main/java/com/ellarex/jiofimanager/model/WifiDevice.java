/*
 * Immutable value holding a device's name, IP address and MAC address as strings, set once by the
 * constructor and only read through getters.
 */
package com.ellarex.jiofimanager.model;

/**
 * A device connected to the JioFi, as listed by the helpers' retrieveUsers
 */

public class WifiDevice {
    private String name;
    private String ip;
    private String mac;

    public WifiDevice(String name, String ip, String mac) {
        this.name = name;
        this.ip = ip;
        this.mac = mac;
    }

    public String getName() {
        return name;
    }

    public String getIp() {
        return ip;
    }

    public String getMac() {
        return mac;
    }
}
