/*
 * Reports the active network type, whether it is connected, the wlan0 MAC address and the first
 * non-loopback IPv4 address. The connectivity methods read a static context, so
 * getInstance().initNetworksInfo(context) must run before getNetWorkType or hasNetwork. The
 * address methods need no context.
 */
package com.game.sdk.utils.info;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 网络信息
 */
public class NetworksInfo {
    /**
     * Shared by all static methods; it is null until initNetworksInfo sets it.
     */
    private static Context mContext;
    private static NetworksInfo instance;
    private static byte[] lock = new byte[0];

    public static NetworksInfo getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new NetworksInfo();
                }
            }
        }
        return instance;
    }

    private static NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated like having no network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * 网络类型，如 WIFI、MOBILE；无网络时为 ""
     */
    public static String getNetWorkType() {
        NetworkInfo info = getActiveNetworkInfo();
        return info == null ? "" : info.getTypeName();
    }

    /**
     * wlan0 的 MAC 地址，取不到时为 ""
     */
    public static String getMacAddress() {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            // Without a wlan0 interface, or when it reports no address, the result is "".
            byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
            if (mac == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                // Colon-separated upper-case hex, e.g. the bytes 0x0A and 0xFF give "0A:FF".
                sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02X", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 第一个非回环的 IPv4 地址，取不到时为 ""
     */
    public static String getIPAddress() {
        try {
            // Interfaces and addresses are walked in the order the system lists them, and the
            // first match wins.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * 当前是否已连接网络
     */
    public static boolean hasNetwork() {
        NetworkInfo info = getActiveNetworkInfo();
        // A network that exists but is still connecting counts as no network.
        return info != null && info.isConnected();
    }

    public void initNetworksInfo(Context mContext) {
        // Sets the static field, so the last context passed holds for every caller.
        NetworksInfo.mContext = mContext;
    }

    private NetworksInfo() {}
}
