/*
 * Builds an account identifier for the device from the build serial, the Wi-Fi MAC or ANDROID_ID,
 * in that order of preference. The serial path keeps the serial's leading run of capitals and
 * digits, maps its prefix through a fixed table to a four-digit code, and appends the serial's
 * last four characters. Any step that finds nothing returns null, which hands over to the MAC
 * lookup; that lookup picks its method by API level. The class also broadcasts a channel number
 * for a front-panel display and reports a local IP address.
 */
package com.bralebex.iptv.util;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlatformUtil {

    private static final String TAG = PlatformUtil.class.getName();

    /**
     * A null or empty serial-based result falls through to the MAC or ANDROID_ID path.
     */
    public static String getUserAccount(Context context) {
        String userAccount = getEmbeddedIDAsUserAccount();
        if (TextUtils.isEmpty(userAccount)) {
            return getMacAddressAsUserAccount(context);
        }

        return userAccount;
    }


    /**
     * Sends a broadcast asking the VFD display to show the channel number.
     */
    public static void sendLedDisplayValue(Context context, int channelNoValue) {
        // The intent names only an action and no package or component, so any receiver registered
        // for that action gets it.
        Intent intent = new Intent();
        //show current channelNo on the vfd
        String action = "vfd.action.set_channel";
        intent.setAction(action);
        // -1 marks "no number": the broadcast still goes out, just without the channelNumber
        // extra.
        if (channelNoValue != -1) {

            intent.putExtra("channelNumber", channelNoValue);
        }
        context.sendBroadcast(intent);
    }
    private static String getEmbeddedIDAsUserAccount() {
        String embeddedID = getDeviceID();
        if (TextUtils.isEmpty(embeddedID)) {
            return null;
        }

        // At least eight characters guarantees the last-four-character substring below is in
        // range.
        if (embeddedID.length() < 8) {
            return null;
        }

        // Greedy match from the start of the first run up to the run's last capital letter, e.g.
        // "V20EC06CSC1234" gives "V20EC06CSC".
        Pattern pattern = Pattern.compile("[A-Z0-9]+[A-Z]+");

        Matcher matcher = pattern.matcher(embeddedID);

        if (matcher.find()) {
            String user_prx = matcher.group();
            // A prefix missing from the table yields null, which makes the whole method return
            // null and triggers the MAC fallback.
            String user_prx_temp = convertPrefix(user_prx);
            if (!TextUtils.isEmpty(user_prx_temp)) {
                user_prx = user_prx_temp;
            } else {
                return null;
            }

            // Worked example: "V20EC06CSC1234" maps to "0002", then "1234" is appended, giving
            // "00021234".
            return user_prx + embeddedID.substring(embeddedID.length() - 4, embeddedID.length());
        }

        return null;
    }

    /**
     * From API level 23 on the MAC is read from the wlan0 interface instead of WifiInfo. The
     * ANDROID_ID fallback is upper-cased to match the MAC style.
     */
    public static String getMacAddressAsUserAccount(Context ctx) {
        String macAddress = null;
        // From API 23 the MAC comes from the wlan0 interface; older versions ask WifiInfo.
        if (Build.VERSION.SDK_INT >= 23)
            macAddress = getWifiMacAddressM(ctx);
        else macAddress = getWifiMacAddress(ctx);
        // Both MAC helpers return an upper-case string without separators, so either can be
        // returned as is.
        if (!TextUtils.isEmpty(macAddress))
            return macAddress;
        
        // Last resort when no MAC is available; upper-cased to look like the MAC form.
        String android_id = Settings.Secure.getString(ctx.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        Log.e(TAG, "ANDROID_ID: " + android_id.toUpperCase());
        return android_id.toUpperCase();
    }

    /**
     * Splits the string into two-character groups joined by colons, e.g. "a1b2c3d4e5f6" becomes
     * "A1:B2:C3:D4:E5:F6".
     */
    public static String androidIdToMacFormat(String android_id) {
        // Null or anything shorter than 12 characters comes back unchanged.
        if (null != android_id && android_id.length() >= 12) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < android_id.length(); i += 2) {
                sb.append(android_id.substring(i, i + 2).toUpperCase());
                if (i < android_id.length() - 2) {
                    sb.append(":");
                }
            }
            return sb.toString();
        }
        return android_id;
    }

    /**
     * Exact, case-sensitive lookup of the matched serial prefix; returns its four-digit string, or
     * null for any prefix not listed.
     */
    private static String convertPrefix(String user_prx) {
        String user_prx_num = null;

        switch (user_prx) {
            case "S20EC05CSC":
                user_prx_num = "0004";
                break;
            case "V20SEC2CSC":
                user_prx_num = "0001";
                break;
            case "V20EC06CSC":
                user_prx_num = "0002";
                break;
            case "V20EC11CSC":
                user_prx_num = "0003";
                break;
            case "EC05V16CSC":
                user_prx_num = "0005";
                break;
            case "EC05V16ETV":
                user_prx_num = "0006";
                break;
            case "EC06V16CSC":
                user_prx_num = "0007";
                break;
            case "EC06V16ETV":
                user_prx_num = "0008";
                break;
            case "EC08V16ETV":
                user_prx_num = "0009";
                break;
            case "EC02V12CSC":
                user_prx_num = "0010";
                break;
            case "EC02V12ETV":
                user_prx_num = "0011";
                break;
            case "EC08V12CSC":
                user_prx_num = "0012";
                break;
            case "EC08V12ETV":
                user_prx_num = "0013";
                break;
            case "EC01V09ET":
                user_prx_num = "0014";
                break;
            case "EC04V09ET":
                user_prx_num = "0015";
                break;
            case "V20EC10CSC":
                user_prx_num = "0016";
                break;
            case "V20EC15CSC":
                user_prx_num = "0017";
                break;
            case "V918EC6ETV":
                user_prx_num = "0018";
                break;
            case "V20EC05ETV":
                user_prx_num = "0019";
                break;
            case "V20EC05CSC":
                user_prx_num = "0020";
                break;
            case "EC03V18ETV":
                user_prx_num = "0021";
                break;
            case "EC06V18ETV":
                user_prx_num = "0022";
                break;
            case "EC10V18ETV":
                user_prx_num = "0023";
                break;
            case "EC12V18ETV":
                user_prx_num = "0024";
                break;
            case "ECTV":
                user_prx_num = "0025";
                break;
            case "V20EC16CSC":
                user_prx_num = "0026";
                break;
            case "V24EC17CSC":
                user_prx_num = "0027";
                break;
            case "V24EC17ETV":
                user_prx_num = "0028";
                break;
        }

        return user_prx_num;
    }

    public static String getWifiMacAddress(Context ctx) {
        WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        if (wifi.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
            wifi.getWifiState();
        }

        // No connection info means no MAC, so null is returned and the caller falls back to
        // ANDROID_ID.
        WifiInfo wifiInfo = wifi.getConnectionInfo();
        if (null == wifiInfo) {
            return null;
        }

        String mac = wifiInfo.getMacAddress();
        if (null == mac) {
            return null;
        }

        // Normalises to the same form as the API 23 path, e.g. "aa:bb:cc:dd:ee:ff" becomes
        // "AABBCCDDEEFF".
        mac = mac.replaceAll(":", "");
        mac = mac.toUpperCase();

        return mac;
    }

    /**
     * Returns the first non-loopback address in the platform's interface order, which can be IPv4
     * or IPv6; null if none exists or listing fails.
     */
    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e(TAG, ex.toString());
        }
        return null;
    }
    private static String getWifiMacAddressM(Context ctx) {
        WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        if (wifi.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
            wifi.getWifiState();
        }
        try {
            String interfaceName = "wlan0";
            // Looks up the interface by name; a device without wlan0, or without a hardware
            // address on it, yields null.
            NetworkInterface intf = NetworkInterface.getByName(interfaceName);
            if (intf == null) {
                return null;
            }
            byte[] mac = intf.getHardwareAddress();
            if (mac == null) {
                return null;
            }

            StringBuilder buf = new StringBuilder();
            // Each byte becomes two upper-case hex digits, negative bytes included, e.g. (byte)
            // 0xF0 gives "F0", so a 6-byte address gives 12 characters.
            for (byte aMac : mac) buf.append(String.format("%02X",aMac));

            String mac_address = buf.toString().trim();
            mac_address = mac_address.replaceAll(":", "");
            mac_address = mac_address.toUpperCase();
            return mac_address;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    private static String getDeviceID() {
        // Keeps only the first run of capitals and digits in Build.SERIAL; any other character
        // ends it, e.g. "AB12-cd" gives "AB12".
        Pattern pattern = Pattern.compile("[A-Z0-9]+");
        String serial = Build.SERIAL;
        if (TextUtils.isEmpty(serial)) {
            return null;
        }

        Matcher matcher = pattern.matcher(serial);
        if (matcher.find()) {
            return matcher.group();
        }

        return null;
    }

    /**
     * Reads the whole file in 24-byte chunks and returns the text trimmed, using the default
     * charset; returns null on an I/O error.
     */
    private static String readFile(String fileName) {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        FileInputStream fs = null;
        try {
            fs = new FileInputStream(new File(fileName));
            byte[] bytes = new byte[24];
            int len = 0;
            do {
                len = fs.read(bytes);
                if (len == -1)
                    break;
                content.write(bytes, 0, len);
            } while (true);
            return content.toString().trim();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                fs.close();
                content.close();
            } catch (Exception ignored) {
            }
        }
        return null;
    }
}
