/*
 * Holds the login username and password in static fields shared across the whole process. The
 * device helper classes read them from here when they log in. Both start as empty strings until a
 * setter runs.
 */
package com.ellarex.jiofimanager.helper;

public class AppData {

    private static String username = "";
    private static String password = "";

    public static String getUsername() {
        return username;
    }

    public static void setUsername(String username) {
        AppData.username = username;
    }

    public static String getPassword() {
        return password;
    }

    public static void setPassword(String password) {
        AppData.password = password;
    }
}
