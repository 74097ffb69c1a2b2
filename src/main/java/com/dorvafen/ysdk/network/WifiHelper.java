/*
 * Connects to a Wi-Fi network described by a parameter map on a background thread and reports the
 * outcome through listener.onOpenResult: 0 on success, -2 for missing or invalid parameters, and
 * -9003 when the connection does not come up within 30 s or is cancelled. Only one ConnectThread
 * runs at a time, because a new request cancels the previous one and blocks until it finishes. The
 * static connectDone flag is shared between the running thread and stopConnect. savedPasswords
 * lets a repeat request for the network already in use, with the same password, return at once.
 */
package com.dorvafen.ysdk.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.IpConfiguration;
import android.net.LinkAddress;
import android.net.NetworkInfo;
import android.net.StaticIpConfiguration;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dorvafen.yapi.network.NetWorkListener;
import com.dorvafen.yapi.network.WifiParam;
import com.dorvafen.ysdk.Logger;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WifiHelper {
	/**
	 * Maps an unquoted SSID to the password of its last successful connection in this process. It
	 * is kept only in memory.
	 */
	private static Map<String, String> savedPasswords = new HashMap<String, String>();
	private static ConnectThread connectThread = null;
	/**
	 * Each ConnectThread constructor resets this to false, and every exit path of run sets it to
	 * true. waitForDone polls it.
	 */
	static boolean connectDone = false;

	/**
	 * Saved configurations keep the SSID in double quotes, so the match is against the quoted
	 * form: Home matches "\"Home\"". Returns null when the list is unavailable or nothing matches.
	 */
	private static WifiConfiguration findConfiguration(WifiManager wifiManager, String ssid) {
		List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
		if (configuredNetworks != null) {
			for (WifiConfiguration wc : configuredNetworks) {
				if (wc.SSID.equals("\"" + ssid + "\"")) {
					return wc;
				}
			}
		}
		return null;
	}

	private static WifiConfiguration buildConfiguration(Context context, String ssid, String password, int ciphertype) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiConfiguration config = new WifiConfiguration();
		config.allowedAuthAlgorithms.clear();
		config.allowedGroupCiphers.clear();
		config.allowedKeyManagement.clear();
		config.allowedPairwiseCiphers.clear();
		config.allowedProtocols.clear();
		config.SSID = "\"" + ssid + "\"";

		WifiConfiguration tempConfig = findConfiguration(wifiManager, ssid);
		if (tempConfig != null) {
			// Any saved entry for this SSID is removed first, so the later addNetwork creates a
			// fresh entry with the new credentials.
			wifiManager.removeNetwork(tempConfig.networkId);
		}

		// A ciphertype that matches none of the branches leaves the config with only its SSID set.
		if(WifiParam.CIPHERTYPE_NOPASSWORD == ciphertype){//NONE
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		}else if(WifiParam.CIPHERTYPE_WEP == ciphertype) {// WEP
			config.hiddenSSID = true;
			int len = password.length();
			// 非十六进制格式的 WEP 密钥需要加引号
			if (!((len == 10 || len == 26 || len == 58) && password.matches("[0-9A-Fa-f]*"))) {
				config.wepKeys[0] = "\"" + password + "\"";
			}else{
				config.wepKeys[0] = password;
			}
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.wepTxKeyIndex = 0;
		}else if(WifiParam.CIPHERTYPE_WPA2_PSK == ciphertype) {// WPA
			// The quotes mark the pre-shared key as a passphrase rather than a raw hex key.
			config.preSharedKey = "\"" + password + "\"";
			config.hiddenSSID = true;
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
			config.status = WifiConfiguration.Status.ENABLED;
		}else if(WifiParam.CIPHERTYPE_WPA2 == ciphertype){
			config.preSharedKey = "\"" + password + "\"";
			config.hiddenSSID = true;
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
			config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
			config.status = WifiConfiguration.Status.ENABLED;
		}

		return config;
	}

	private static WifiConfiguration buildStaticIpConfiguration(Context context, String ssid, String password, int ciphertype, String localip, String gateway, String DNS1, String DNS2) {
		WifiConfiguration wifiConfig = buildConfiguration(context, ssid, password, ciphertype);

		try {
			StaticIpConfiguration staticIp = new StaticIpConfiguration();
			staticIp.ipAddress = new LinkAddress(InetAddress.getByName(localip), 24);
			staticIp.gateway = InetAddress.getByName(gateway);
			// Each DNS server is added only when non-null; run has already required at least one
			// of them to be non-empty.
			if(DNS1 != null){
				staticIp.dnsServers.add(InetAddress.getByName(DNS1));
			}
			if(DNS2 != null){
				staticIp.dnsServers.add(InetAddress.getByName(DNS2));
			}
			wifiConfig.setIpAssignment(IpConfiguration.IpAssignment.STATIC);
			wifiConfig.setStaticIpConfiguration(staticIp);
		} catch (Exception e) {
			Logger.debugLong("OP", "设置静态IP失败");
			e.printStackTrace();
		}
		return wifiConfig;
	}

	public static int getWifiState(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// Returns the WifiManager state constants, where WIFI_STATE_DISABLED is 1 and
		// WIFI_STATE_ENABLED is 3. ConnectThread polls for these literals.
		return wifiManager.getWifiState();
	}

	private static void notifyResult(NetWorkListener listener, int state) {
		try{
			// Exceptions from the listener are swallowed, so run still reaches the lines that set
			// connectDone.
			listener.onOpenResult(state);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public static int setWifiConfig(Context context, Map<String, Object> map, NetWorkListener listener) {
		Logger.debugLong("UMS", "Wifi setWifiConfig ");
		// A null map is reported to the listener as -2 and returned as -1. Otherwise the method
		// returns 0 at once and the real result arrives later through the listener.
		if (map == null) {
			notifyResult(listener, -2);
			return -1;
		}

		if (connectThread != null) {
			// Blocks until the previous thread has set connectDone, so two threads never change
			// the configuration at the same time.
			stopConnect();
		}
		connectThread = new ConnectThread(context, map, listener);
		connectThread.start();

		return 0;
	}

	/**
	 * The toggle runs on its own thread, so callers learn that it finished by polling
	 * getWifiState.
	 */
	public static void setWifiEnabled(final Context context, final boolean flag) {
		new Thread() {
			@Override
			public void run() {
				WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				wifiManager.setWifiEnabled(flag);
			}
		}.start();
	}

	public static void stopConnect() {
		if (connectThread != null) {
			// cancel only sets a flag, which run checks in its wait loops. waitForDone then sleeps
			// in 100 ms steps until connectDone is true, with no time limit.
			connectThread.cancel();
			connectThread.waitForDone();
			connectThread = null;
		}
	}

	static class ConnectThread extends Thread {
		Context context;
		Map<String, Object> params;
		NetWorkListener listener;
		/**
		 * Checked by every wait loop in run; it ends a wait early but does not by itself stop the
		 * steps that follow.
		 */
		boolean canceled = false;
		public ConnectThread(Context context, Map<String, Object> params, NetWorkListener listener) {
			this.context = context;
			this.params = params;
			this.listener = listener;
			canceled = false;
			connectDone = false;
		}

		public void cancel(){
			canceled = true;
		}

		public void waitForDone(){
			while (!connectDone){
				SystemClock.sleep(100);
			}
		}

		@Override
		public void run() {
			// 等待 wifi 打开
			while (!canceled && 3 != getWifiState(context)) {
				SystemClock.sleep(100);
			}

			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

			String ssid = (String) params.get("wifi_ssid");
			String psw = (String) params.get("wifi_password");
			// The auth type must be present as an Integer; a missing value is reported as -2.
			Object object = params.get("wifi_authtype");
			if (null == object) {
				notifyResult(listener, -2);
				connectDone = true;
				return;
			}

			int ciphertype = (Integer) object;
			// Only WEP requires a non-null password at this point.
			if (TextUtils.isEmpty(ssid) || (WifiParam.CIPHERTYPE_WEP == ciphertype && psw == null)) {
				notifyResult(listener, -2);
				connectDone = true;
				return;
			}
			Logger.debugLong("UMS", "---ssid=" + ssid + ", ciphertype=" + ciphertype);

			boolean connected = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
			// When the device is already on this SSID (compared in quoted form) and the password
			// matches the last successful one, 0 is reported without reconnecting.
			if (connected && ("\"" + ssid + "\"").equals(wifiManager.getConnectionInfo().getSSID()) && TextUtils.equals(psw, savedPasswords.get(ssid))) {
				// 已连接到同一网络且密码相同
				notifyResult(listener, 0);
				connectDone = true;
				return;
			}else {
				if (!(WifiParam.CIPHERTYPE_NOPASSWORD == ciphertype)) {
					if (savedPasswords.containsKey(ssid)) {
						String savedPsw = savedPasswords.get(ssid);
						if (TextUtils.equals(savedPsw, psw)) {
							psw = savedPsw;
						} else {
							psw = (String) params.get("wifi_password");
						}
					} else {
						psw = (String) params.get("wifi_password");
					}
				}
				// 已连接其他网络时先重启 wifi
				if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
					setWifiEnabled(context, false);
					while (!canceled &&  1 != getWifiState(context)) {
						SystemClock.sleep(100);
					}
					setWifiEnabled(context, true);
					while (!canceled &&  3 != getWifiState(context)) {
						SystemClock.sleep(100);
					}
				}

				WifiConfiguration config = null;
				// true selects DHCP. Otherwise the static-address fields below are required.
				if ((Boolean) params.get("wifi_isDHCP") == true) {
					config = buildConfiguration(context, ssid, psw, ciphertype);
				}
				else {
					String localip = (String) params.get("wifi_localip");
					String gateway = (String) params.get("wifi_net_gate");
					String DNS1 = (String) params.get("wifi_DNS1");
					String DNS2 = (String) params.get("wifi_DNS2");
					// A static setup needs an address, a gateway and at least one DNS server, or
					// -2 is reported.
					if (TextUtils.isEmpty(localip) || TextUtils.isEmpty(gateway) ||
							(TextUtils.isEmpty(DNS1) && TextUtils.isEmpty(DNS2))) {
						notifyResult(listener, -2);
						connectDone = true;
						return;
					}

					config = buildStaticIpConfiguration(context, ssid, psw, ciphertype, localip, gateway, DNS1, DNS2);
				}

				int netId = wifiManager.addNetwork(config);
				// Passing true to enableNetwork disables the other saved networks, so the device
				// tries only this one.
				wifiManager.enableNetwork(netId, true);

				boolean isSuccess = false;
				long t = System.currentTimeMillis();
				// 等待连接，最多 30 秒
				while (!canceled) {
					SystemClock.sleep(100);
					NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					if (wifiNetworkInfo.isConnected()) {
						isSuccess = true;
						savedPasswords.put(ssid, psw);
						break;
					}else if(System.currentTimeMillis() - t > 30000){
						if(wifiNetworkInfo.isConnected()){
							isSuccess = true;
							break;
						}else{
							break;
						}
					}
				}
				if (isSuccess) {
					notifyResult(listener, 0);
				}
				else {
					notifyResult(listener, -9003);
				}
			}

			// Reached after either result is reported, which releases any waitForDone caller.
			connectDone = true;
		}
	}
}
