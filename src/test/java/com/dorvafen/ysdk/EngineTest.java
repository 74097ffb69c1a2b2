package com.dorvafen.ysdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IInterface;
import android.os.Looper;
import android.provider.Settings;

import com.dorvafen.yapi.card.at24cxx.IAT24CxxCard;
import com.dorvafen.yapi.card.cpu.CPUCardHandler;
import com.dorvafen.yapi.card.cpu.CPUTypeAHandler;
import com.dorvafen.yapi.card.cpu.ICpuCard;
import com.dorvafen.yapi.card.cpu.ICpuRFCard;
import com.dorvafen.yapi.card.emulate.EmulateCardHandler;
import com.dorvafen.yapi.card.felica.IFelica;
import com.dorvafen.yapi.card.industry.IndustryCardHandler;
import com.dorvafen.yapi.card.industry.NTagCard;
import com.dorvafen.yapi.card.industry.SL4442Card;
import com.dorvafen.yapi.card.m1card.IM1Card;
import com.dorvafen.yapi.card.mfulc.IMFULCCard;
import com.dorvafen.yapi.card.mfulev1.IMFULEv1Card;
import com.dorvafen.yapi.card.mifare.M0CHandler;
import com.dorvafen.yapi.card.mifare.M0Ev1Handler;
import com.dorvafen.yapi.card.mifare.M1CardHandler;
import com.dorvafen.yapi.card.ntag215.INTAG215Card;
import com.dorvafen.yapi.card.psam.IPSAM;
import com.dorvafen.yapi.card.sle4442.ISLE4442Card;
import com.dorvafen.yapi.device.beeper.Beeper;
import com.dorvafen.yapi.device.bluetoothprinter.IBluetoothPrinterService;
import com.dorvafen.yapi.device.dukpt.IDukpt;
import com.dorvafen.yapi.device.hsm.Hsm;
import com.dorvafen.yapi.device.led.LEDDriver;
import com.dorvafen.yapi.device.logrecorder.LogRecorder;
import com.dorvafen.yapi.device.mdb.IMdbService;
import com.dorvafen.yapi.device.ped.IPed;
import com.dorvafen.yapi.device.pinpad.PinPad;
import com.dorvafen.yapi.device.pinpad.SecureArea;
import com.dorvafen.yapi.device.printer.MultipleAppPrinter;
import com.dorvafen.yapi.device.printer.Printer;
import com.dorvafen.yapi.device.reader.icc.IccCardReader;
import com.dorvafen.yapi.device.reader.mag.MagCardReader;
import com.dorvafen.yapi.device.scanner.InnerScanner;
import com.dorvafen.yapi.device.serialport.SerialPort;
import com.dorvafen.yapi.device.serialport.SerialPortDriver;
import com.dorvafen.yapi.device.tpm.TpmManager;
import com.dorvafen.yapi.emv.EmvHandler;
import com.dorvafen.yapi.emv.EmvRupayService;
import com.dorvafen.yapi.engine.OnUninstallAppListener;
import com.dorvafen.yapi.network.NetWorkHandler;
import com.dorvafen.ysdk.host.MFFrameworkStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The engine's own jobs, called through DeviceServiceEngine as a client app calls them. */
public class EngineTest extends EngineTestBase {
    private static final String RESOLUTION = "/sys/class/mf_misc/auxlcd/auxlcd_resolution";
    private static final String COLOR = "/sys/class/mf_misc/auxlcd/auxlcd_color_type";
    private static final Charset GBK = Charset.forName("GBK");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    private static void assertBinder(Class<?> iface, IInterface handed) throws Exception {
        assertNotNull(iface.getSimpleName(), handed);
        assertEquals(iface.getName(), handed.asBinder().getInterfaceDescriptor());
    }

    /** What the stand-in got under code since the test removed it; null when nothing was sent. */
    private byte[] sent(String code) {
        return device.commands.get(code);
    }

    private List<Intent> broadcasts(String action) {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }

    @Test
    public void handsOutEachDeviceBinder() throws Exception {
        IccCardReader icc = engine.getIccCardReader(1);
        IccCardReader rf = engine.getIccCardReader(7);
        assertBinder(IccCardReader.class, icc);
        assertBinder(IccCardReader.class, rf);
        for (int slot : new int[]{4, 5, 6}) {
            assertBinder(IccCardReader.class, engine.getIccCardReader(slot));
        }
        for (int slot : new int[]{0, 2, 3, 8, 9}) {
            assertNull("slot " + slot, engine.getIccCardReader(slot));
        }
        assertBinder(IAT24CxxCard.class, engine.getAT24CxxCard());
        assertBinder(Beeper.class, engine.getBeeper());
        assertBinder(IBluetoothPrinterService.class, engine.getBluetoothPrinter());
        assertBinder(CPUCardHandler.class, engine.getCPUCardHandler(icc));
        assertBinder(CPUTypeAHandler.class, engine.getCPUTypeAHandler());
        assertBinder(ICpuCard.class, engine.getCpuCard());
        assertBinder(ICpuRFCard.class, engine.getCpuRFCard());
        assertBinder(IDukpt.class, engine.getDukpt());
        assertBinder(EmulateCardHandler.class, engine.getEmulateCardHandler());
        assertBinder(EmvHandler.class, engine.getEmvHandler());
        assertBinder(EmvRupayService.class, engine.getEmvRupayService());
        assertBinder(IFelica.class, engine.getFelica());
        assertBinder(Hsm.class, engine.getHsmDevice());
        assertBinder(IndustryCardHandler.class, engine.getIndustryCardHandler(rf));
        assertBinder(InnerScanner.class, engine.getInnerScanner());
        assertBinder(LEDDriver.class, engine.getLEDDriver());
        assertBinder(LogRecorder.class, engine.getLogRecorder());
        assertBinder(M0CHandler.class, engine.getM0CCardHandler(rf));
        assertBinder(M0Ev1Handler.class, engine.getM0Ev1CardHandler(rf));
        assertBinder(IM1Card.class, engine.getM1Card());
        assertNull(engine.getM1CardHandler(rf));
        MFFrameworkStandIn.Card card = new MFFrameworkStandIn.Card();
        card.uid = new byte[]{1, 2, 3, 4};
        device.insertCard(1, card);
        try {
            assertBinder(M1CardHandler.class, engine.getM1CardHandler(rf));
        } finally {
            device.removeCard(1);
        }
        assertBinder(IMFULCCard.class, engine.getMFULCCard());
        assertBinder(IMFULEv1Card.class, engine.getMFULEV1Card());
        assertBinder(MagCardReader.class, engine.getMagCardReader());
        assertBinder(IMdbService.class, engine.getMdbService());
        assertBinder(MultipleAppPrinter.class, engine.getMultipleAppPrinter());
        assertBinder(INTAG215Card.class, engine.getNTAG215Card());
        assertBinder(NTagCard.class, engine.getNTagCardHandler(rf));
        assertBinder(NetWorkHandler.class, engine.getNetWorkHandler());
        assertBinder(IPSAM.class, engine.getPSAM());
        assertBinder(IPed.class, engine.getPed());
        assertBinder(PinPad.class, engine.getPinPad());
        assertBinder(Printer.class, engine.getPrinter());
        assertBinder(SL4442Card.class, engine.getSL4442CardHandler(icc));
        assertBinder(ISLE4442Card.class, engine.getSLE4442Card());
        assertBinder(SecureArea.class, engine.getSecureAreaHandler());
        assertBinder(SerialPort.class, engine.getSerialPort("USB"));
        assertBinder(SerialPortDriver.class, engine.getSerialPortDriver(1));
        assertBinder(TpmManager.class, engine.getTpmManager());
        assertNull(engine.getCashBoxDriver());
        assertNull(engine.getModemDriver());
        assertNull(engine.getCPUCardHandler(null));
        assertNull(engine.getIndustryCardHandler(null));
        assertNull(engine.getM1CardHandler(null));
    }

    @Test
    public void devInfoIsCachedOnceTheSerialNumberIsKnownUntilLogout() throws Exception {
        engine.logout();
        try {
            ReflectionHelpers.setStaticField(Build.class, "SERIAL", null);
            device.sysfs.put(RESOLUTION, "320*172");
            Bundle first = engine.getDevInfo();
            assertNull(first.getString("sn"));
            assertEquals("320*172", first.getString("AUX_LCD_SIZE"));
            assertEquals("1", first.getString("service_ver"));
            assertEquals("1.0", first.getString("service_ver_name"));
            device.sysfs.put(RESOLUTION, "160*80");
            assertEquals("160*80", engine.getDevInfo().getString("AUX_LCD_SIZE"));

            ReflectionHelpers.setStaticField(Build.class, "SERIAL", "SN20240001");
            Bundle known = engine.getDevInfo();
            assertEquals("SN20240001", known.getString("sn"));
            assertEquals("SN20240001", known.getString("tid_sn"));
            device.sysfs.put(RESOLUTION, "240*320");
            assertSame(known, engine.getDevInfo());
            assertEquals("160*80", engine.getDevInfo().getString("AUX_LCD_SIZE"));

            Settings.System.putInt(app.getContentResolver(), "hidden_title_key", 1);
            engine.logout();
            assertEquals(0, Settings.System.getInt(app.getContentResolver(), "hidden_title_key"));
            assertEquals("240*320", engine.getDevInfo().getString("AUX_LCD_SIZE"));
        } finally {
            device.sysfs.remove(RESOLUTION);
            engine.logout();
        }
    }

    @Test
    public void loginKeepsAnEightCharacterBusinessIdAndRefusesOthers() throws Exception {
        try {
            assertEquals(0, engine.login(new Bundle(), "08000000"));
            assertEquals("08000000", BusinessType.getBusinessId());
            assertEquals(1, engine.login(new Bundle(), "0800000"));
            assertEquals(1, engine.login(new Bundle(), "080000001"));
            assertEquals(1, engine.login(new Bundle(), null));
            assertEquals(1, engine.login(null, "09100000"));
            assertEquals("08000000", BusinessType.getBusinessId());
        } finally {
            engine.login(new Bundle(), "09000000");
        }
    }

    @Test
    public void readFileGivesTheFileBytesOrNull() throws Exception {
        File file = tmp.newFile("data.bin");
        byte[] bytes = {0, 1, (byte) 0x80, (byte) 0xFF, 'A'};
        Files.write(file.toPath(), bytes);
        assertArrayEquals(bytes, engine.readFile(file.getPath()));
        assertNull(engine.readFile(new File(tmp.getRoot(), "missing").getPath()));
    }

    @Test
    public void setPropertiesSendsEachSettingToTheDevice() throws Exception {
        for (String code : new String[]{"000055", "000043", "000051", "000080"}) {
            device.commands.remove(code);
        }
        Bundle p = new Bundle();
        p.putInt("SLEEP_TIME", 300);
        p.putInt("SETTING_SIM_SLOT", 2);
        p.putBoolean("KIOSK_MODE_ENABLE", true);
        p.putString("KIOSK_MODE_PACKAGE", "com.shop");
        p.putString("KIOSK_MODE_PASSWORD", "9876");
        p.putBoolean("DISABLE_HOME", true);
        p.putBoolean("SYSTEM_NFC_ENABLE", true);
        assertEquals(0, engine.setProperties(p));
        assertArrayEquals(new byte[]{0, 0, 1, 44}, sent("000055"));
        assertArrayEquals(new byte[]{2}, sent("000043"));
        assertArrayEquals(("\u0008com.shop\u00049876").getBytes(), sent("000051"));
        assertArrayEquals(new byte[]{1}, sent("000080"));
        Intent disableKey = broadcasts("com.dorvafen.disablekey").get(0);
        assertEquals("1", disableKey.getStringExtra("value"));
        assertEquals("com.dorvafen.MFFramework", disableKey.getPackage());

        Bundle status = new Bundle();
        status.putBoolean("SYSTEM_NFC_STATUS", true);
        assertEquals(1, engine.setProperties(status));
        status.putBoolean("SYSTEM_NFC_DISABLE", true);
        assertEquals(0, engine.setProperties(status));
    }

    @Test
    public void setPropertiesDrivesTheAuxLcd() throws Exception {
        device.commands.remove("000072");
        device.commands.remove("000073");
        try {
            device.sysfs.put(RESOLUTION, "2*1\n");
            device.sysfs.put(COLOR, "1");
            Bitmap bitmap = Bitmap.createBitmap(2, 1, Bitmap.Config.RGB_565);
            bitmap.setPixel(0, 0, Color.RED);
            bitmap.setPixel(1, 0, Color.BLUE);
            Bundle show = new Bundle();
            show.putBoolean("SHOW_AUXLCD", true);
            show.putParcelable("AUXLCD_BITMAP", bitmap);
            assertEquals(0, engine.setProperties(show));
            assertArrayEquals(new byte[]{0, 0, 0, 4, 0, (byte) 0xF8, 0x1F, 0}, sent("000073"));

            device.sysfs.put(COLOR, "0");
            Bundle flush = new Bundle();
            flush.putBoolean("FLUSH_AUXLCD", true);
            assertEquals(0, engine.setProperties(flush));
            byte[] white = new byte[10];
            Arrays.fill(white, 4, 10, (byte) 0xFF);
            white[3] = 6;
            assertArrayEquals(white, sent("000072"));

            Bundle light = new Bundle();
            light.putBoolean("LIGHT_AUXLCD", true);
            assertEquals(0, engine.setProperties(light));
            assertArrayEquals(new byte[]{1}, sent("000071"));
            Bundle close = new Bundle();
            close.putBoolean("CLOSE_AUXLCD", true);
            assertEquals(0, engine.setProperties(close));
            assertArrayEquals(new byte[]{0}, sent("000071"));
        } finally {
            device.sysfs.remove(RESOLUTION);
            device.sysfs.remove(COLOR);
        }
    }

    @Test
    public void setPropertiesRefusesMissingArgumentsAndOutOfRangeValues() throws Exception {
        device.commands.remove("000051");
        device.commands.remove("000085");
        assertEquals(-1, engine.setProperties(null));
        Bundle kiosk = new Bundle();
        kiosk.putBoolean("KIOSK_MODE_ENABLE", true);
        assertEquals(-2, engine.setProperties(kiosk));
        kiosk.putBoolean("KIOSK_MODE_ENABLE", false);
        kiosk.putBoolean("KIOSK_MODE_DISABLE", true);
        assertEquals(-2, engine.setProperties(kiosk));
        assertNull(sent("000051"));

        Bundle show = new Bundle();
        show.putBoolean("SHOW_AUXLCD", true);
        assertEquals(-1, engine.setProperties(show));

        Bundle brightness = new Bundle();
        brightness.putBoolean("SCREEN_BRIGHTNESS", true);
        brightness.putInt("SCREEN_BRIGHTNESS_VALUE", 256);
        assertEquals(0, engine.setProperties(brightness));
        assertNull(sent("000085"));
        brightness.putInt("SCREEN_BRIGHTNESS_VALUE", 255);
        assertEquals(0, engine.setProperties(brightness));
        assertArrayEquals(new byte[]{0, 0, 0, (byte) 255}, sent("000085"));
    }

    @Test
    public void setSystemClockBroadcastsTheTimeFields() throws Exception {
        engine.setSystemClock("20240229235907");
        List<Intent> sync = broadcasts("com.dorvafen.synctime");
        assertEquals(1, sync.size());
        Intent intent = sync.get(0);
        assertEquals(2024, intent.getIntExtra("year", -1));
        assertEquals(2, intent.getIntExtra("month", -1));
        assertEquals(29, intent.getIntExtra("day", -1));
        assertEquals(23, intent.getIntExtra("hour", -1));
        assertEquals(59, intent.getIntExtra("minute", -1));
        assertEquals(7, intent.getIntExtra("second", -1));

        engine.setSystemClock("2024022923590");
        engine.setSystemClock("2024022923590x");
        engine.setSystemClock(null);
        assertEquals(1, broadcasts("com.dorvafen.synctime").size());
    }

    @Test
    public void authDeviceAndSetImeStatusLeaveTheDeviceAlone() throws Exception {
        Map<String, byte[]> before = new HashMap<>(device.commands);
        int broadcastCount = shadowOf(app).getBroadcastIntents().size();
        assertNull(engine.authDevice("com.shop"));
        engine.setIMEStatus(1);
        assertEquals(before, new HashMap<>(device.commands));
        assertEquals(broadcastCount, shadowOf(app).getBroadcastIntents().size());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void getEncryptSnGivesTheThirdFieldOfTheDeviceData() throws Exception {
        String key = "终端密钥01";
        byte[] reply = new byte[512];
        byte[] keyBytes = key.getBytes(GBK);
        int n = device.computeMac(reply, "0038", keyBytes, keyBytes.length);
        String expected = new String(reply, 0, n, GBK).split(",")[2];

        assertEquals(expected, engine.getEncryptSn(key));
        assertArrayEquals(keyBytes, sent("0038"));
        // a key holding a comma makes four fields, which is no valid answer
        assertEquals("", engine.getEncryptSn("a,b"));
    }

    @Test
    public void installAppStartsTheHiddenInstallerOrBroadcastsTheSilentInstall() throws Exception {
        File apk = new File(tmp.newFolder("a", "b"), "shop.apk");
        Files.write(apk.toPath(), new byte[]{'P', 'K'});
        ComponentName installer = new ComponentName("com.android.packageinstaller", "Installer");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(installer);
        IntentFilter filter = new IntentFilter("android.intent.action.INSTALL.HIDE");
        filter.addDataType("application/vnd.android.package-archive");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(installer, filter);

        engine.installApp(apk.getPath(), "com.shop.Main", "shop");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("android.intent.action.INSTALL.HIDE", started.getAction());
        assertEquals(apk.getAbsolutePath(), started.getData().getPath());
        assertEquals("application/vnd.android.package-archive", started.getType());

        ShadowSystemProperties.override("dev.package_add_hide", "1");
        engine.installApp(apk.getPath(), "com.shop.Main", "shop");
        assertEquals(apk.getPath(), broadcasts("com.dorvafen.packagesilentinstall").get(0).getStringExtra("apkPath"));
        assertNull(shadowOf(app).getNextStartedActivity());

        engine.installApp("  ", "com.shop.Main", "shop");
        assertEquals(1, broadcasts("com.dorvafen.packagesilentinstall").size());
    }

    private static class Results extends OnUninstallAppListener.Stub {
        final List<Integer> results = new ArrayList<>();

        @Override
        public void onUninstallAppResult(int result) {
            results.add(result);
        }
    }

    private void install(String packageName, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private void packageRemoved(String packageName) {
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + packageName)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void uninstallAppStartsTheHiddenUninstallAndReportsTheRemoval() throws Exception {
        install("com.shop", 0);
        Results listener = new Results();
        engine.uninstallApp("com.shop", listener);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("android.intent.action.DELETE.HIDE", started.getAction());
        assertEquals("package:com.shop", started.getDataString());

        packageRemoved("com.other");
        assertTrue(listener.results.isEmpty());
        packageRemoved("com.shop");
        assertEquals(Arrays.asList(0), listener.results);
    }

    @Test
    public void uninstallAppRefusesMissingAndSystemAppsAndReportsAFailedRemoval() throws Exception {
        install("com.system", ApplicationInfo.FLAG_SYSTEM);
        install("com.updated", ApplicationInfo.FLAG_UPDATED_SYSTEM_APP);
        Results listener = new Results();
        engine.uninstallApp("com.missing", listener);
        engine.uninstallApp("com.system", listener);
        engine.uninstallApp("com.updated", listener);
        assertEquals(Arrays.asList(-199, -199, -199), listener.results);
        assertNull(shadowOf(app).getNextStartedActivity());

        install("com.shop", 0);
        Results failed = new Results();
        engine.uninstallApp("com.shop", failed);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.shop"))
                .putExtra(Intent.EXTRA_INSTALL_RESULT, false));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(-199), failed.results);
        packageRemoved("com.shop");
        assertEquals(Arrays.asList(-199), failed.results);
    }
}
