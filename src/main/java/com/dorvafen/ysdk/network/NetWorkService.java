/*
 * Implements the NetWorkHandler binder stub as a lazily created singleton that stores network
 * settings and dispatches open, close, ping and Wi-Fi scan requests. setNetworkConfig copies one
 * network type's Bundle fields into the shared static configMap. A later open passes that map to
 * WifiHelper or MobileDataManager, so settings must be stored before open for them to apply.
 * setContext must be called before any method that uses the context. Type codes are 1 for LAN, 2
 * for GPRS and 3 for Wi-Fi. Results go back through listener callbacks, some from background
 * threads or a broadcast receiver.
 */
package com.dorvafen.ysdk.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.RemoteException;

import com.dorvafen.yapi.network.NetWorkHandler;
import com.dorvafen.yapi.network.NetWorkListener;
import com.dorvafen.ysdk.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetWorkService extends NetWorkHandler.Stub {

    private static NetWorkService instance = null;
    /**
     * Shared by every caller and kept across calls. Keys from different network types accumulate,
     * and a later setNetworkConfig for the same type overwrites that type's keys.
     */
    public static Map<String, Object> configMap = new HashMap<String, Object>();

    private NetWorkService() {
    }

    /**
     * Synchronized so concurrent first calls still create only one instance.
     */
    public static synchronized NetWorkService getInstance() {
        if (instance == null) {
            instance = new NetWorkService();
        }
        return instance;
    }

    private Context context = null;
    private WifiScanReceiver wifiReceiver = null;
    private WifiManager wifiManager = null;

    /**
     * Logs every entry, masking any key that contains "password"; for example "gprs_password" is
     * logged as "***". Always returns 0.
     */
    int logBundle(Bundle config) {
        for (String key : config.keySet()) {
            Object value = config.get(key);
            if (key.contains("password")) {
                // keep secrets out of the log
                value = "***";
            }
            Logger.debugLong("UMS", "key = " + key + " value = " + value);
        }
        return 0;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public boolean close(int networkType, NetWorkListener listener) throws RemoteException {
        Logger.debugLong("UMS", "close() called networkType = " + networkType);

        if (listener == null) {
            return false;
        }

        if (networkType == 1) {
            listener.onCloseResult(0);
        } else if (networkType == 3) { // WIFI
            WifiHelper.stopConnect();
            WifiHelper.setWifiEnabled(context, false);
            listener.onCloseResult(0);
        } else if (networkType == 2) { // GPRS
            MobileDataManager.setMobileDataEnabled(context, false);
            listener.onCloseResult(0);
        } else {
            listener.onCloseResult(-9003);// 不支持该模块
            return false;
        }

        return true;
    }

    @Override
    public boolean open(int networkType, NetWorkListener listener) throws RemoteException {
        Logger.debugLong("UMS", "open()  networkType:" + networkType);

        if (listener == null) {
            return false;
        }

        if (networkType != 2 && networkType != 1
                && networkType != 3) {
            listener.onOpenResult(-9999);// 参数错误
            return false;
        }

        // LAN passes the range check above but is still rejected with -9999, so only GPRS and
        // Wi-Fi can be opened.
        if (networkType == 1) {
            listener.onOpenResult(-9999);
            return false;
        } else if (networkType == 3) { // WIFI
            // Returning true only means the request was handed off; the open result reaches the
            // listener later from the helper.
            WifiHelper.setWifiEnabled(context, true);
            WifiHelper.setWifiConfig(context, configMap, listener);
            return true;
        } else if (networkType == 2) { // GPRS
            MobileDataManager.setMobileDataEnabled(context, true);
            MobileDataManager.setMobileDataConfig2(context, configMap, listener);
            return true;
        }

        return false;
    }

    @Override
    public void ping(final String ip, final int timeout, final NetWorkListener listener)
            throws RemoteException {
        Logger.warnString("ping:listener", (ip + "......" + timeout));

        if (listener == null) {
            return;
        }

        // Invalid input is answered synchronously with -2; a valid request is answered from a
        // worker thread.
        if (ip == null || timeout < 0 || !IpAddressChecker.isValid(ip)) {
            listener.onPingResult(-2);
            return;
        }

        new Thread() {

            @Override
            public void run() {
                // Stays at -9007 unless the output shows at least one reply. A timeout of 0 is
                // accepted and passed straight to ping's -w option.
                int retCode = -9007;
                try {
                    final String cmd = "ping -w " + timeout + " " + ip;
                    Process process = Runtime.getRuntime().exec(cmd);
                    List<String> cmdresult = new ArrayList<String>();

                    BufferedReader br = new BufferedReader(new InputStreamReader(
                            process.getInputStream()));

                    String line = null;

                    while ((line = br.readLine()) != null) {
                        cmdresult.add(line);
                    }

                    // the second-to-last line holds the packet statistics; the received count is its second field
                    if (cmdresult.size() > 3) {
                        String[] parsestr = (cmdresult.get(cmdresult.size() - 2)).split(", ");
                        // Example: "3 packets transmitted, 2 received, 33% packet loss, time
                        // 2003ms" splits into parts with "2 received" at index 1, which gives 0.
                        // "0 received" leaves -9007.
                        if (!parsestr[1].startsWith("0")) {
                            retCode = 0;
                        }
                    }

                    if (listener != null) {
                        listener.onPingResult(retCode);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public void scanWifi(NetWorkListener listener) {
        Logger.warnString("UMS", "start scanWifi");

        wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(true);

        if (wifiReceiver == null) {
            wifiReceiver = new WifiScanReceiver();
        }

        wifiReceiver.setListener(listener);
        context.registerReceiver(wifiReceiver, new IntentFilter(
                WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        wifiManager.startScan();
    }

    /**
     * Builds a Bundle that maps each BSSID to its SSID. It skips entries with a null BSSID or
     * SSID, the all-zero BSSID and SSIDs that are blank after trimming. The 0–99 signal level is
     * only logged. A repeated BSSID keeps the last SSID seen.
     */
    private final class WifiScanReceiver extends BroadcastReceiver {

        NetWorkListener listener = null;

        public void setListener(NetWorkListener listener) {
            this.listener = listener;
        }

        @Override
        public void onReceive(Context c, Intent intent) {
            Logger.debugLong("UMS", "WifiReceiver onReceive");
            Bundle wifiSSIDList = new Bundle();

            for (ScanResult result : wifiManager.getScanResults()) {
                int level = WifiManager.calculateSignalLevel(result.level, 100);
                String bssid = result.BSSID;
                String ssid = result.SSID;

                if (bssid == null || ssid == null)
                    continue;

                Logger.warnString("UMS", "ssid:" + ssid + " BSSID " + bssid + " level:" + level);
                if (result.BSSID.equals("00:00:00:00:00:00")) {
                    continue;
                }

                String temp = ssid.trim();

                if (temp.length() > 0) {
                    wifiSSIDList.putString(bssid, ssid);
                }
            }

            if (listener != null) {
                try {
                    listener.onScanWifiResult(0, wifiSSIDList);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            // Unregisters after the first delivery so each scan yields one callback, and clears
            // the field so the next scanWifi registers a fresh receiver.
            if (wifiReceiver != null) {
                context.unregisterReceiver(wifiReceiver);
                wifiReceiver = null;
            }
        }
    }

    @Override
    public int setNetworkConfig(Bundle config) {
        Logger.debugLong("NetWorkService", "setNetworkConfig");

        if (config == null || logBundle(config) != 0) {
            return -2;
        }

        int networkType = config.getInt("network_type");

        if (networkType <= 0 || networkType >= 4) {
            return -2;
        }

        if (networkType == 3) { // WIFI
            // Wi-Fi defaults to DHCP when wifi_isDHCP is absent, whereas LAN below defaults
            // lan_isDHCP to false.
            configMap.put("wifi_isDHCP", config.getBoolean("wifi_isDHCP", true));
            configMap.put("wifi_ssid", config.getString("wifi_ssid"));
            configMap.put("wifi_authtype", config.getInt("wifi_authtype"));
            configMap.put("wifi_password", config.getString("wifi_password"));
            configMap.put("wifi_localip", config.getString("wifi_localip"));
            configMap.put("wifi_net_gate", config.getString("wifi_net_gate"));
            configMap.put("wifi_DNS1", config.getString("wifi_DNS1"));
            configMap.put("wifi_DNS2", config.getString("wifi_DNS2"));
        } else if (networkType == 1) { // LAN

            // Only the LAN local IP is checked; mask, gateway and DNS values are stored as given,
            // including null.
            if (config.getString("lan_localip") == null
                    || !IpAddressChecker.isValid(config.getString("lan_localip"))) {
                Logger.debugLong("LAN_LOCAL_IP", config.getString("lan_localip"));
                return -1;
            }

            configMap.put("lan_isDHCP", config.getBoolean("lan_isDHCP", false));
            configMap.put("lan_localip", config.getString("lan_localip"));
            configMap.put("lan_subnetmask", config.getString("lan_subnetmask"));
            configMap.put("lan_net_gate", config.getString("lan_net_gate"));
            configMap.put("lan_DNS1", config.getString("lan_DNS1"));
            configMap.put("lan_DNS2", config.getString("lan_DNS2"));
        } else if (networkType == 2) { // GPRS
            // Missing GPRS values are stored as null. MobileDataManager treats a null or empty APN
            // as error -2 when the connection is opened.
            configMap.put("gprs_apn", config.getString("gprs_apn"));
            configMap.put("gprs_username", config.getString("gprs_username"));
            configMap.put("gprs_password", config.getString("gprs_password"));
        }

        return 0;
    }

}
