package com.ellarex.jiofimanager.model;

import android.support.annotation.NonNull;

/**
 * Holds an entry about another app: an int icon, a name, a description and a package name, set
 * once in the constructor and exposed by getters with no setters.
 */
public class OtherApps {
    private int icon;
    private String name;
    private String desc;
    private String appPackage;

    public OtherApps(int icon, String name, String desc, String appPackage) {
        this.icon = icon;
        this.name = name;
        this.desc = desc;
        this.appPackage = appPackage;
    }

    public int getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getAppPackage() { return appPackage; }

    @Override
    @NonNull
    public String toString() {
        // Prints all four fields, quoting the string ones; a null field prints as null.
        return "OtherApps{" +
                "icon=" + icon +
                ", name='" + name + '\'' +
                ", desc='" + desc + '\'' +
                ", appPackage='" + appPackage + '\'' +
                '}';
    }
}
