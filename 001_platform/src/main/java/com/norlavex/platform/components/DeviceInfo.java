package com.norlavex.platform.components;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.norlavex.support.utils.AppUtil;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

/**
 * Device facts. Calls without a Context use the game activity that AGPManager.init keeps.
 */
public class DeviceInfo {

    private static Context context() {
        return AGPManager.getInstance().getActivity().getApplicationContext();
    }

    /** True on the first call after the application was installed. */
    public static boolean checkFirstRun(Activity activity) {
        SharedPreferences sp = activity.getSharedPreferences("egls_agp_device", Context.MODE_PRIVATE);
        boolean first = sp.getBoolean("first_run", true);
        if (first) {
            sp.edit().putBoolean("first_run", false).apply();
        }
        return first;
    }

    public static String getModel() {
        return AppUtil.getModelName();
    }

    public static String getOsVersion() {
        return AppUtil.getPlatformVersion();
    }

    /** ANDROID_ID, or an id made once and kept. */
    public static String getUniqueNumber() {
        return AppUtil.getUniqueNumber(context());
    }

    /** The unique number in UUID form. */
    public static String getUuid() {
        return UUID.nameUUIDFromBytes(getUniqueNumber().getBytes()).toString();
    }

    public static String getSerialNumber() {
        return Build.SERIAL;
    }

    public static String getLocale(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).toString();
    }

    public static boolean isRooted() {
        return AppUtil.isRootSystem();
    }

    /** The wlan0 hardware address, or "" where the system does not give it out. */
    public static String getMacAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                if ("wlan0".equals(ni.getName()) && null != mac) {
                    StringBuilder sb = new StringBuilder();
                    for (byte b : mac) {
                        sb.append(String.format("%02X:", b));
                    }
                    String address = sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "";
                    return "02:00:00:00:00:00".equals(address) ? "" : address;
                }
            }
        } catch (Exception e) {
            Logger.error("getMacAddress(): " + e);
        }
        return "";
    }

    /** The IMEI, or "" without the permission or on systems that keep it from apps. */
    public static String getImei() {
        try {
            TelephonyManager tm = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getImei();
            return null == imei ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static void dial(Activity activity, String number) {
        AppUtil.makePhoneCall(activity, number);
    }

    public static String getLocalIp() {
        return AppUtil.getDeviceIPv4();
    }
}
