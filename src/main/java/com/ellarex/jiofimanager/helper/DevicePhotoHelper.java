/*
 * Picks the drawable shown for a connected device by looking for keywords in its name.
 */
package com.ellarex.jiofimanager.helper;

import com.ellarex.jiofimanager.R;

public class DevicePhotoHelper {

    /**
     * Gets the appropriate image shown for a device on the basis of the device name
     *
     * @param name Device name
     * @return : Image drawable ID
     */
    public static int getDeviceImage(String name){
        int img = R.drawable.phone;
        // Lowercasing makes the keyword checks case-insensitive. For example, "Windows-PC" becomes
        // "windows-pc" and matches, which gives the laptop image. A name with none of the keywords
        // keeps the phone default.
        name = name.toLowerCase();

        if(name.contains("desktop") || name.contains("pc") || name.contains("linux") || name.contains("windows") || name.contains("mac"))
        {
            img = R.drawable.laptop;
        }
        return img;
    }
}
