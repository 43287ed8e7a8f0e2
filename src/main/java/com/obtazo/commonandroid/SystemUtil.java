package com.obtazo.commonandroid;

import android.content.Context;

public class SystemUtil {

    /**
     * The phone's own IPv4 address, as Utility.getIPAddress finds it.
     */
    public static String getLocalIpv4Address(Context context) {
        return Utility.getIPAddress(context);
    }
}
