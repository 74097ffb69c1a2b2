/*
 * Runs the engine's network handler against Robolectric's WifiManager, ConnectivityManager and
 * TelephonyManager, which the tests drive through their shadows. In these tests type 3 is Wi-Fi, 2
 * is mobile data and 1 is LAN, as the close and open checks show. setNetworkConfig stores a Bundle
 * of settings that a later open uses. Open, close, ping and scan report through the listener into
 * the heard queue, some of them only later, so those results are read with a timeout. A Wi-Fi open
 * answers "open0" only after ConnectivityManager reports Wi-Fi connected.
 */
package com.dorvafen.ysdk.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.IpConfiguration;
import android.net.LinkAddress;
import android.net.NetworkInfo;
import android.net.StaticIpConfiguration;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.dorvafen.yapi.network.NetWorkHandler;
import com.dorvafen.yapi.network.NetWorkListener;
import com.dorvafen.ysdk.EngineTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The network handler on Robolectric's WifiManager, ConnectivityManager and TelephonyManager. */
public class NetworkTest extends EngineTestBase {
    /** What the listener heard, in order: "open0", "close0", "ping-2", or the scan's Bundle. */
    private final BlockingQueue<Object> heard = new LinkedBlockingQueue<>();
    /**
     * Each callback queues a tag plus its result code; a successful scan queues its Bundle itself
     * so that the test can read the SSIDs.
     */
    private final NetWorkListener listener = new NetWorkListener.Stub() {
        @Override
        public void onOpenResult(int result) {
            heard.add("open" + result);
        }

        @Override
        public void onCloseResult(int result) {
            heard.add("close" + result);
        }

        @Override
        public void onPingResult(int result) {
            heard.add("ping" + result);
        }

        @Override
        public void onScanWifiResult(int result, Bundle list) {
            heard.add(result == 0 ? list : "scan" + result);
        }
    };

    private static WifiManager wifi() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Polls up to 200 times at 10 ms, 2 s in all, and returns quietly on timeout; the assertion
     * after it is what fails.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
    }

    /**
     * WifiConfiguration keeps the SSID in double quotes, so callers pass the quoted name rather
     * than the bare one.
     */
    private static WifiConfiguration configured(String quotedSsid) {
        for (WifiConfiguration c : wifi().getConfiguredNetworks()) {
            if (quotedSsid.equals(c.SSID)) {
                return c;
            }
        }
        return null;
    }

    @Test
    public void wifiOpenJoinsTheConfiguredNetwork() throws Exception {
        NetWorkHandler net = engine.getNetWorkHandler();
        Bundle cfg = new Bundle();
        cfg.putInt("network_type", 3);
        cfg.putString("wifi_ssid", "shop-ap");
        cfg.putInt("wifi_authtype", 3);
        cfg.putString("wifi_password", "s3cret!");
        assertEquals(0, net.setNetworkConfig(cfg));

        assertTrue(net.open(3, listener));
        // The network is added after open returns, so the test waits for it to appear in the
        // configured list.
        waitFor(() -> configured("\"shop-ap\"") != null);
        WifiConfiguration joined = configured("\"shop-ap\"");
        assertNotNull(joined);
        assertEquals("\"s3cret!\"", joined.preSharedKey);
        // Auth type 3 gives WPA-PSK, with the password in quotes as the pre-shared key.
        assertTrue(joined.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
        assertTrue(wifi().isWifiEnabled());

        // the access point lets the terminal in
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reporting Wi-Fi as connected lets the pending open finish with "open0".
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("open0", heard.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void wifiOpenNetworkWithStaticAddressJoinsAndAnswersAgainOnceOnIt() throws Exception {
        NetWorkHandler net = engine.getNetWorkHandler();
        Bundle cfg = new Bundle();
        cfg.putInt("network_type", 3);
        cfg.putString("wifi_ssid", "cafe");
        cfg.putInt("wifi_authtype", 1);
        cfg.putBoolean("wifi_isDHCP", false);
        cfg.putString("wifi_localip", "192.168.7.20");
        cfg.putString("wifi_net_gate", "192.168.7.1");
        cfg.putString("wifi_DNS1", "192.168.7.2");
        assertEquals(0, net.setNetworkConfig(cfg));
        assertTrue(net.open(3, listener));
        waitFor(() -> configured("\"cafe\"") != null);
        WifiConfiguration joined = configured("\"cafe\"");
        // Auth type 1 gives an open network with KeyMgmt.NONE, and wifi_isDHCP false gives a
        // static assignment built from the localip, gateway and DNS1 keys.
        assertTrue(joined.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
        assertEquals(IpConfiguration.IpAssignment.STATIC, joined.getIpAssignment());
        StaticIpConfiguration ip = joined.getStaticIpConfiguration();
        // No prefix length is configured, yet the address comes back as /24, so the handler
        // applies a 24-bit prefix.
        assertEquals(new LinkAddress("192.168.7.20/24"), ip.getIpAddress());
        assertEquals(InetAddress.getByName("192.168.7.1"), ip.getGateway());
        assertEquals(Arrays.asList(InetAddress.getByName("192.168.7.2")), ip.getDnsServers());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Naming "cafe" in the connection info lets the second open find the terminal already on
        // the configured network.
        shadowOf(wifi()).setConnectionInfo(new WifiInfo.Builder().setSsid("cafe".getBytes()).build());
        assertEquals("open0", heard.poll(5, TimeUnit.SECONDS));
        // opened again on the network it is on, which has no password
        assertTrue(net.open(3, listener));
        assertEquals("open0", heard.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void configRejectsBadTypesAndAddresses() throws Exception {
        NetWorkHandler net = engine.getNetWorkHandler();
        // Null, a Bundle without network_type, or the unknown type 4 gives -2; LAN type 1 without
        // a valid lan_localip gives -1.
        assertEquals(-2, net.setNetworkConfig(null));
        Bundle cfg = new Bundle();
        assertEquals(-2, net.setNetworkConfig(cfg));
        cfg.putInt("network_type", 4);
        assertEquals(-2, net.setNetworkConfig(cfg));
        cfg.putInt("network_type", 1);
        assertEquals(-1, net.setNetworkConfig(cfg));
        // 300 lies outside 0 to 255, so this address is rejected just like a missing one.
        cfg.putString("lan_localip", "10.0.0.300");
        assertEquals(-1, net.setNetworkConfig(cfg));
        cfg.putString("lan_localip", "10.0.0.30");
        assertEquals(0, net.setNetworkConfig(cfg));
    }

    @Test
    public void closeSwitchesEachNetworkOff() throws Exception {
        NetWorkHandler net = engine.getNetWorkHandler();
        WifiManager wm = wifi();
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        wm.setWifiEnabled(true);
        shadowOf(tm).setDataEnabled(true);

        // Each close has reported "close0" before it returns, which is why heard.poll() needs no
        // timeout here.
        assertTrue(net.close(1, listener));
        assertEquals("close0", heard.poll());
        assertTrue(net.close(3, listener));
        assertEquals("close0", heard.poll());
        // Wi-Fi can still be on when close returns, so the test waits for it to go off.
        waitFor(() -> !wm.isWifiEnabled());
        assertFalse(wm.isWifiEnabled());
        assertTrue(net.close(2, listener));
        assertEquals("close0", heard.poll());
        assertFalse(tm.isDataEnabled());

        // Type 5 is refused with false and -9003, and a null listener also gives false.
        assertFalse(net.close(5, listener));
        assertEquals("close-9003", heard.poll());
        assertFalse(net.close(1, null));
    }

    @Test
    public void openRefusesLanUnknownTypesAndMobileDataWithoutSim() throws Exception {
        NetWorkHandler net = engine.getNetWorkHandler();
        // LAN and unknown types cannot be opened: open returns false and has already reported
        // -9999.
        assertFalse(net.open(1, listener));
        assertEquals("open-9999", heard.poll());
        assertFalse(net.open(4, listener));
        assertEquals("open-9999", heard.poll());
        assertFalse(net.open(3, null));

        // a static address needs the gateway and a DNS server too
        Bundle cfg = new Bundle();
        cfg.putInt("network_type", 3);
        cfg.putString("wifi_ssid", "shop-ap");
        cfg.putInt("wifi_authtype", 1);
        cfg.putBoolean("wifi_isDHCP", false);
        cfg.putString("wifi_localip", "192.168.7.20");
        cfg.putString("wifi_DNS1", "192.168.7.1");
        assertEquals(0, net.setNetworkConfig(cfg));
        // The gateway is missing, yet open still returns true; the -2 arrives through the listener
        // afterwards.
        assertTrue(net.open(3, listener));
        assertEquals("open-2", heard.poll(5, TimeUnit.SECONDS));
        // so does WEP without its key
        cfg.putBoolean("wifi_isDHCP", true);
        cfg.putInt("wifi_authtype", 2);
        assertEquals(0, net.setNetworkConfig(cfg));
        assertTrue(net.open(3, listener));
        assertEquals("open-2", heard.poll(5, TimeUnit.SECONDS));

        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        shadowOf(tm).setDataEnabled(false);
        // With no SIM the open reports -9000, yet mobile data has been switched on by then.
        assertTrue(net.open(2, listener));
        assertEquals("open-9000", heard.poll(5, TimeUnit.SECONDS));
        assertTrue(tm.isDataEnabled());
    }

    @Test
    public void pingOfLoopbackAnswers() throws Exception {
        // The 10 s poll leaves room for the ping to run before "ping0" arrives.
        engine.getNetWorkHandler().ping("127.0.0.1", 1, listener);
        assertEquals("ping0", heard.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void pingRefusesBadAddressesAndTimeouts() throws Exception {
        NetWorkHandler net = engine.getNetWorkHandler();
        net.ping("127.0.0.1.5", 1, listener);
        net.ping(null, 1, listener);
        net.ping("127.0.0.1", -1, listener);
        // All three bad calls have reported -2 before returning, so the queue holds exactly three
        // entries, in call order: five octets, a null address and a negative timeout.
        assertEquals(Arrays.asList("ping-2", "ping-2", "ping-2"), Arrays.asList(heard.toArray()));
    }

    @Test
    public void scanListsSsidByBssidSkippingBlankAndZeroEntries() throws Exception {
        // Of the five scan results, those with a blank or null SSID or an all-zero BSSID are
        // dropped, which leaves two entries keyed by BSSID.
        shadowOf(wifi()).setScanResults(Arrays.asList(
                scanResult("shop-ap", "02:11:22:33:44:55"),
                scanResult("  ", "02:11:22:33:44:66"),
                scanResult("ghost", "00:00:00:00:00:00"),
                scanResult(null, "02:11:22:33:44:77"),
                scanResult("back office", "02:11:22:33:44:88")));
        engine.getNetWorkHandler().scanWifi(listener);
        // Idling the main looper runs whatever the scan posted there before the 5 s poll.
        shadowOf(Looper.getMainLooper()).idle();
        Bundle list = (Bundle) heard.poll(5, TimeUnit.SECONDS);
        assertNotNull(list);
        assertEquals(2, list.size());
        assertEquals("shop-ap", list.getString("02:11:22:33:44:55"));
        assertEquals("back office", list.getString("02:11:22:33:44:88"));
    }

    /**
     * Builds a scan entry with a fixed level of -50; only the SSID and BSSID vary.
     */
    private static ScanResult scanResult(String ssid, String bssid) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        r.BSSID = bssid;
        r.level = -50;
        return r;
    }
}
