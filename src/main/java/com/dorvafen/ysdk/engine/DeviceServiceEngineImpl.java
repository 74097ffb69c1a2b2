/*
 * Serves as the binder entry point of a device service. Remote clients call it to get handles to
 * card readers, card protocol handlers, printers, PIN pads, EMV and other peripherals, and most of
 * these come back as shared singletons from their own implementation classes. The engine also
 * collects device identity and firmware data into a cached Bundle, passes many system settings
 * from setProperties to HardwareCommands, requests a clock change by broadcast, and installs or
 * uninstalls packages. The engine itself is a lazily created singleton. setContext must run before
 * any call that uses the context, such as getDevInfo, getPrinter, installApp, setSystemClock or
 * uninstallApp.
 */
package com.dorvafen.ysdk.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import app.codec.BytesUtil;
import app.codec.HardwareCommands;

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
import com.dorvafen.yapi.device.cashbox.CashBoxDriver;
import com.dorvafen.yapi.device.dukpt.IDukpt;
import com.dorvafen.yapi.device.hsm.Hsm;
import com.dorvafen.yapi.device.led.LEDDriver;
import com.dorvafen.yapi.device.logrecorder.LogRecorder;
import com.dorvafen.yapi.device.mdb.IMdbService;
import com.dorvafen.yapi.device.modem.ModemDriver;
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
import com.dorvafen.yapi.engine.DeviceServiceEngine;
import com.dorvafen.yapi.engine.OnUninstallAppListener;
import com.dorvafen.yapi.network.NetWorkHandler;
import com.dorvafen.ysdk.App;
import com.dorvafen.ysdk.BusinessType;
import com.dorvafen.ysdk.DeviceService;
import com.dorvafen.ysdk.Logger;
import com.dorvafen.ysdk.card.at24cxx.At24cxxCardImpl;
import com.dorvafen.ysdk.card.cpu.CpuCardImpl;
import com.dorvafen.ysdk.card.cpu.CpuCardServiceHandler;
import com.dorvafen.ysdk.card.cpu.CpuRFCardImpl;
import com.dorvafen.ysdk.card.cpu.CpuTypeAHandlerImpl;
import com.dorvafen.ysdk.emulate.EmulateCardImpl;
import com.dorvafen.ysdk.felica.FelicaImpl;
import com.dorvafen.ysdk.industry.IndustryCardImpl;
import com.dorvafen.ysdk.industry.NTagCardImpl;
import com.dorvafen.ysdk.industry.SL4442CardImpl;
import com.dorvafen.ysdk.m1card.M1CardService;
import com.dorvafen.ysdk.mfulc.MfulcCardService;
import com.dorvafen.ysdk.mfulev1.MfulEv1CardService;
import com.dorvafen.ysdk.mifare.M0Ev1HandlerService;
import com.dorvafen.ysdk.mifare.M0cHandlerService;
import com.dorvafen.ysdk.mifare.M1CardHandlerService;
import com.dorvafen.ysdk.d.ntag215.Ntag215CardImpl;
import com.dorvafen.ysdk.d.psam.PsamCardImpl;
import com.dorvafen.ysdk.d.sle4442.Sle4442CardImpl;
import com.dorvafen.ysdk.device.ped.PedImpl;
import com.dorvafen.ysdk.device.pinpad.PinPadServiceImpl;
import com.dorvafen.ysdk.device.pinpad.SecureAreaImpl;
import com.dorvafen.ysdk.device.scanner.ScannerServiceImpl;
import com.dorvafen.ysdk.emv.EmvHandlerServiceImpl;
import com.dorvafen.ysdk.emv.config2.EmvRupayServiceImpl;
import com.dorvafen.ysdk.network.NetWorkService;
import com.dorvafen.ysdk.beeper.BeeperServiceImpl;
import com.dorvafen.ysdk.bluetooth.BluetoothPrinterService;
import com.dorvafen.ysdk.dukpt.DukptServiceImpl;
import com.dorvafen.ysdk.hsm.HsmServiceImpl;
import com.dorvafen.ysdk.led.LedServiceImpl;
import com.dorvafen.ysdk.logrecorder.LogRecorderImpl;
import com.dorvafen.ysdk.mdb.MdbServiceImpl;
import com.dorvafen.ysdk.printer.MultiAppPrinterImpl;
import com.dorvafen.ysdk.printer.PrinterService;
import com.dorvafen.ysdk.icc.IccCardReaderService;
import com.dorvafen.ysdk.magcard.MagCardReaderService;
import com.dorvafen.ysdk.serial.SerialPortDriverImpl;
import com.dorvafen.ysdk.serial.UsbSerialPortImpl;
import com.dorvafen.ysdk.tpm.TpmManagerImpl;
import com.dorvafen.ysdk.device.ApkInstaller;
import com.dorvafen.ysdk.device.AppUtil;
import com.dorvafen.ysdk.device.AuxLcdTool;
import com.dorvafen.ysdk.device.BundleUtil;
import com.dorvafen.ysdk.device.OomWhiteListUtil;
import com.dorvafen.ysdk.device.PowerSaveWhitelist;
import com.dorvafen.ysdk.util.PropertyUtil;
import com.dorvafen.ysdk.device.WhitelistPasswordSetter;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;

import dorvafen.hardware.MFManager;
import dorvafen.hardware.MFReadStatus;

/**
 * As a DeviceServiceEngine.Stub, an instance is an AIDL binder object, so its methods are called
 * on binder threads and may run at the same time.
 */
public class DeviceServiceEngineImpl extends DeviceServiceEngine.Stub {

	/**
	 * Created on the first getInstance call; the private constructor keeps every caller on this
	 * one object.
	 */
	private static DeviceServiceEngineImpl instance = null;

	private String logTag = DeviceServiceEngineImpl.class.getSimpleName();
	/**
	 * Static and volatile because getDevInfo reads it without a lock and writes it inside
	 * synchronized(this). logout sets it back to null so the next getDevInfo rebuilds it.
	 */
	private static volatile Bundle deviceInfo;
	/**
	 * Stays null until setContext is called. Every method that registers receivers, sends
	 * broadcasts or looks up package data through it depends on that call having happened.
	 */
	private Context context = null;
	/**
	 * Static but assigned in the constructor, which getInstance runs only once. buildDevInfo reads
	 * the system version from it.
	 */
	private static MFManager hardwareDevice;
	/**
	 * uninstallListener and pendingUninstallPackage are set together by uninstallApp and read by
	 * UninstallBroadcastReceiver. A second uninstall before the first finishes overwrites both.
	 */
	private OnUninstallAppListener uninstallListener = null;
	private String pendingUninstallPackage;

	/**
	 * Private so that getInstance is the only way to build the engine and its MFManager.
	 */
	private DeviceServiceEngineImpl() {

		hardwareDevice = new MFManager();
	}

	/**
	 * Queries the hardware and system properties again on every call and never caches anything
	 * itself; getDevInfo decides whether the result is kept. It always returns a fresh, non-null
	 * Bundle whose key names are what clients read, so keep them as they are even where the source
	 * call has a different name, as for PubKey, KernelVer and Uboot.
	 */
	private Bundle buildDevInfo() {
		Bundle devInfo = new Bundle();
		String systemVer = hardwareDevice.getSystemVer();
		Logger.debugLong(logTag, ">>>>GetSystemVer");

		// Read status
		MFReadStatus stateInfo = new MFReadStatus();
		// Must run before the hardware entry is built, because it fills stateInfo, and
		// getHardwareVer reads from it.
		HardwareCommands.FirmwareInfo.readStatus(stateInfo);
		Logger.debugLong(logTag, ">>>Read Status");

		// hardware version + base chip version
		devInfo.putString("hardware", stateInfo.getHardwareVer() + HardwareCommands.getVersionString());
		Logger.debugLong(logTag, ">>>Get BaseChip Version ");

		// device vendor
		devInfo.putString("vendor", "dorvafen");

		// model
		devInfo.putString("model", getModel());
		// product_model
		devInfo.putString("COMMOM_MODEL_EX",getProductModel());
		
		Logger.debugLong(logTag, ">>>Get Model");

		// os version
		devInfo.putString("os_ver", TextUtils.isEmpty(systemVer) ? "2.1.5" : systemVer);

		// service version
		devInfo.putString("service_ver", AppUtil.getVersionCode(context));

		// Both version entries come from the package data of context, so setContext must have run
		// before this point.
		devInfo.putString("service_ver_name", AppUtil.getVersionName(context));

		devInfo.putString("AppKey", HardwareCommands.getAppKey());
		Logger.debugLong(logTag, ">>>Get App key");

		// get pubkey
		devInfo.putString("PubKey", HardwareCommands.getFirmwareCode());
		Logger.debugLong(logTag, ">>>>Get Pub key");

		// get KernelVer
		devInfo.putString("KernelVer", HardwareCommands.getSerialNumber());
		Logger.debugLong(logTag, ">>>Get Kernel Ver");
				

		// get Uboot
		devInfo.putString("Uboot", HardwareCommands.getDeviceId());

		Logger.debugLong(logTag, ">>>get Uboot");

		// get AppVersion
		devInfo.putString("AppVersion", HardwareCommands.FirmwareInfo.getAppVersion());
		Logger.debugLong(logTag, ">>>Get App Ver");

		// get DataVersion
		devInfo.putString("DataVersion", HardwareCommands.FirmwareInfo.getDataVersion());
		Logger.debugLong(logTag, ">>>Get Data Ver");

		// get HardwareVersion
		devInfo.putString("HardwareVer", HardwareCommands.FirmwareInfo.getHardwareVersion());
		Logger.debugLong(logTag, ">>>Get Hardware Ver");

		// get is_common_sig: whether the app key starts with "U"
		devInfo.putString("is_common_sig", String.valueOf(HardwareCommands.getAppKey().startsWith("U")));

		// get DeviceSn
		devInfo.putString("tid_sn", HardwareCommands.getFirstDevData());
		Logger.debugLong(logTag, ">>>Get CUP DeviceSn");
				
		//获取SN
		devInfo.putString("sn", HardwareCommands.FirmwareInfo.getSn());

		// The primary and secondary SIM identifiers are read one at a time, so a device with one
		// SIM can still fill the first set of keys.
		devInfo.putString("IMEI", HardwareCommands.getImei());
		devInfo.putString("IMEI2", HardwareCommands.getImei2());
		devInfo.putString("IMSI", HardwareCommands.getImsi());
		devInfo.putString("IMSI2", HardwareCommands.getImsi2());
		devInfo.putString("ICCID", HardwareCommands.getIccid());
		devInfo.putString("ICCID2", HardwareCommands.getIccid2());
		// Dev firware version
		devInfo.putString("DEV_FW", getFirmwareVersion());
		// Dev hardware version
		devInfo.putString("DEV_HW", getHardwareVersion());
		// The rgb of color of the auxlcd
		devInfo.putString("AUX_LCD_RGB", HardwareCommands.getStringFromDevice("/sys/class/mf_misc/auxlcd/auxlcd_color_type"));
		// The size of the auxlcd
		devInfo.putString("AUX_LCD_SIZE", HardwareCommands.getStringFromDevice("/sys/class/mf_misc/auxlcd/auxlcd_resolution"));




		// The only return, and its value is never null, so in getDevInfo the null branch can be
		// reached only through an exception.
		return devInfo;
	}

	/**
	 * Returns the dev.fw system property, or an empty string when it is not set.
	 * getHardwareVersion does the same with dev.hw.
	 */
	public static String getFirmwareVersion() {
		return PropertyUtil.getProperty("dev.fw", "");
	}

	public static String getHardwareVersion() {
		return PropertyUtil.getProperty("dev.hw", "");
	}

	/**
	 * Synchronized so that two binder threads calling at the same moment cannot each create an
	 * engine.
	 */
	public synchronized static DeviceServiceEngineImpl getInstance() {

		if (instance == null) {
			instance = new DeviceServiceEngineImpl();
		}

		return instance;
	}

	/**
	 * Uses Build.MODEL unless it is empty or the literal "unknown". In that case it returns the
	 * dev.model property, which may itself be an empty string.
	 */
	public static String getModel() {
		String modelString = Build.MODEL;
		if (TextUtils.isEmpty(modelString) || TextUtils.equals("unknown", modelString)) {
			modelString = PropertyUtil.getProperty("dev.model", "");
		}

		return modelString;
	}
	
/**
 * Returns the first comma-separated field of dev.product_model, so "A,B" gives "A". If the
 * property is empty, or is just "," (split drops the trailing empty strings and leaves a
 * zero-length array), it falls back to Build.MODEL. ",B" gives an empty string.
 */
public static String getProductModel() {
    String modelFromProp = PropertyUtil.getProperty("dev.product_model", "");
    if (modelFromProp != null && !modelFromProp.equals("")) {
        String[] pms = modelFromProp.split(",");
        if (pms.length >= 1) {
            return pms[0];
        }
    }

    return Build.MODEL;
}


	/**
	 * Stores the context that the later context-based calls use. It is not checked for null.
	 */
	public void setContext(Context context) {

		this.context = context;

	}

	/**
	 * Only logs and always returns null. No authentication Bundle is produced.
	 */
	@Override
	public Bundle authDevice(String appName) throws RemoteException {

		Logger.debugLong(logTag, "===========authDevice=========");
		return null;
	}

	@Override
	public IAT24CxxCard getAT24CxxCard() throws RemoteException {
		return At24cxxCardImpl.getInstance();
	}



	@Override
	public Beeper getBeeper() throws RemoteException {
		Logger.debugLong(logTag, "===========getBeeper=========");
		return BeeperServiceImpl.getInstance();
	}

	/**
	 * The context is passed on every call, so it must be set before the first Bluetooth printer
	 * request.
	 */
	@Override
	public IBluetoothPrinterService getBluetoothPrinter() throws RemoteException {
		return BluetoothPrinterService.getInstance(this.context);
	}

	/**
	 * Returns null for a null reader. The reader is cast directly to IccCardReaderService, so it
	 * must be the local object returned by getIccCardReader. Any other implementation makes the
	 * cast throw ClassCastException.
	 */
	@Override
	public CPUCardHandler getCPUCardHandler(IccCardReader cardreader) throws RemoteException {
		Logger.debugLong(logTag, "===========getCPUCardHandler=========");
		if(cardreader == null) {
		    Logger.debugLong("getCPUCardHandler", "cardreader = null");
            return null;
        }
		return CpuCardServiceHandler.getInstance((IccCardReaderService) cardreader);
	}

	@Override
	public CPUTypeAHandler getCPUTypeAHandler() throws RemoteException {
		return CpuTypeAHandlerImpl.getInstance();
	}

	/**
	 * Always returns null; this engine offers no cash box driver.
	 */
	@Override
	public CashBoxDriver getCashBoxDriver() throws RemoteException {
		Logger.debugLong(logTag, "===========getCashBoxDriver=========");
		return null;
	}

	@Override
	public ICpuCard getCpuCard() throws RemoteException {
		return CpuCardImpl.getInstance();
	}

	@Override
	public ICpuRFCard getCpuRFCard() throws RemoteException {
		return CpuRFCardImpl.getInstance();
	}

	/**
	 * On the fast path it returns the cached Bundle. On the slow path it builds a new one and
	 * caches it only if the sn entry is non-null. The check is repeated under the lock, so when
	 * two threads race, the one that caches second gets the first thread's Bundle instead. If the
	 * build throws, it returns null.
	 */
	@Override
	public Bundle getDevInfo() throws RemoteException {
		Logger.infoString(logTag, "===========getDevInfo=========");
		// Reads the volatile field once into a local, so the check and the return use the same
		// value even if logout clears the field in between.
		Bundle bundle = deviceInfo;
		if (bundle != null) {
			Logger.infoString(logTag, "mDeviceInfo:" + bundle);
			return bundle;
		} else {
			try {
				Bundle devInfo = buildDevInfo();
				if (devInfo != null) {
					// cache the info only once it carries a serial number
					synchronized (this) {
						if (deviceInfo == null) {
							// If sn is null the fresh Bundle is still returned but not cached, so
							// every later call reads the hardware again until a serial number
							// shows up.
							if (devInfo.getString("sn") != null) {
								deviceInfo = devInfo;
								bundle = deviceInfo;
							}
						} else {
							bundle = deviceInfo;
						}
					}

					Logger.infoString(logTag, "devInfo:" + devInfo);
					// bundle is null only when sn was missing. In that case the uncached devInfo
					// goes back to the caller.
					return bundle != null ? bundle : devInfo;
				}
			} catch (Exception e) {
				Logger.errorString(logTag, "getDevInfo failed");
			}
			return null;
		}
	}

	@Override
	public IDukpt getDukpt() throws RemoteException {
		return DukptServiceImpl.getInstance();
	}

	@Override
	public EmulateCardHandler getEmulateCardHandler() throws RemoteException {
		return EmulateCardImpl.getInstance();
	}

	@Override
	public EmvHandler getEmvHandler() throws RemoteException {
		Logger.debugLong(logTag, "===========getEmvHandler=========");
		return  EmvHandlerServiceImpl.getInstance(context);
	}

	@Override
	public EmvRupayService getEmvRupayService() throws RemoteException {

		return EmvRupayServiceImpl.getInstance();
	}

	/**
	 * Passes the requested field name straight to HardwareCommands and returns its result
	 * unchanged.
	 */
	@Override
	public String getEncryptSn(String dataField) throws RemoteException {
		return HardwareCommands.getDevDataField(dataField);
	}

	@Override
	public IFelica getFelica() throws RemoteException {
		return FelicaImpl.getInstance();
	}

	@Override
	public Hsm getHsmDevice() throws RemoteException {
		return HsmServiceImpl.getInstance();
	}

	/**
	 * Valid slots run from 1 to 8 inclusive. Slot 0 or slot 9 returns null instead of a reader,
	 * and each valid slot gets its own IccCardReaderService instance.
	 */
	@Override
	public IccCardReader getIccCardReader(int slotId) throws RemoteException {
		Logger.debugLong(logTag, "===========getIccCardReader=========");

		if (slotId < 1 || slotId > 8) {
			return null;
		}
		return IccCardReaderService.getInstance(slotId);
	}

	/**
	 * Returns null for a null reader. Otherwise it casts reader.asBinder() to
	 * IccCardReaderService, which works when the reader is the local stub (a Stub's asBinder
	 * returns the object itself). A remote proxy makes the cast fail.
	 */
	@Override
    public IndustryCardHandler getIndustryCardHandler(IccCardReader reader) throws RemoteException {
		Logger.debugLong(logTag, "===========getIndustryCardHandler=========");
		if(reader == null){
            Logger.debugLong("getM1CardHandler:reader", "null");
            return null;
        }
        return IndustryCardImpl.getInstance((IccCardReaderService)reader.asBinder());
    }
	/**
	 * Sets the context on the shared scanner each time before returning it, so it always holds the
	 * latest context set on the engine.
	 */
	@Override
	public InnerScanner getInnerScanner() throws RemoteException {
		Logger.debugLong(logTag, "===========getInnerScanner=========");
		ScannerServiceImpl.getInstance().setContext(context);
		return ScannerServiceImpl.getInstance();
	}

	@Override
	public LEDDriver getLEDDriver() throws RemoteException {
		Logger.debugLong(logTag, "===========getLEDDriver=========");
		return LedServiceImpl.getInstance();
	}

	@Override
	public LogRecorder getLogRecorder() throws RemoteException {
		return LogRecorderImpl.getInstance();
	}

	/**
	 * The cardreader argument is ignored and null is passed on. The M0 EV1, NTag and SL4442
	 * handlers below do the same.
	 */
	@Override
	public M0CHandler getM0CCardHandler(IccCardReader cardreader) throws RemoteException {
		return M0cHandlerService.getInstance(null);
	}

	@Override
	public M0Ev1Handler getM0Ev1CardHandler(IccCardReader cardreader) throws RemoteException {
		return M0Ev1HandlerService.getInstance(null);
	}

	@Override
	public IM1Card getM1Card() throws RemoteException {
		return M1CardService.getInstance();
	}

	/**
	 * Takes the same null check and asBinder cast as getIndustryCardHandler, so only a local
	 * IccCardReaderService reader works.
	 */
	@Override
	public M1CardHandler getM1CardHandler(IccCardReader cardreader) throws RemoteException {
		Logger.debugLong(logTag, "===========getM1CardHandler=========");
		if(cardreader == null){
			Logger.debugLong("getM1CardHandler:reader", "null");
			return null;
		}
		return M1CardHandlerService.getInstance((IccCardReaderService)cardreader.asBinder());
	}

	@Override
	public IMFULCCard getMFULCCard() throws RemoteException {
		return MfulcCardService.getInstance();
	}

	@Override
	public IMFULEv1Card getMFULEV1Card() throws RemoteException {
		return MfulEv1CardService.getInstance();
	}

	@Override
	public MagCardReader getMagCardReader() throws RemoteException {
		Logger.debugLong(logTag, "===========getMagCardReader=========");
		return MagCardReaderService.getInstance();
	}

	/**
	 * Takes the engine's own context. getMultipleAppPrinter and getSerialPortDriver use
	 * DeviceService.serviceContext instead.
	 */
	@Override
	public IMdbService getMdbService() throws RemoteException {
		return MdbServiceImpl.getInstance(this.context);
	}

	/**
	 * Always returns null; no modem driver is provided.
	 */
	@Override
	public ModemDriver getModemDriver() throws RemoteException {
		Logger.debugLong(logTag, "===========getModemDriver=========");
		return null;
	}

	@Override
	public MultipleAppPrinter getMultipleAppPrinter() throws RemoteException {

		return MultiAppPrinterImpl.getInstance(DeviceService.serviceContext);
	}

	@Override
	public INTAG215Card getNTAG215Card() throws RemoteException {
		return Ntag215CardImpl.getInstance();
	}

	@Override
	public NTagCard getNTagCardHandler(IccCardReader cardreader) throws RemoteException {
		return NTagCardImpl.getInstance(null);
	}

	/**
	 * Like getInnerScanner, it refreshes the shared handler's context before returning it.
	 */
	@Override
	public NetWorkHandler getNetWorkHandler() throws RemoteException {
		Logger.debugLong(logTag, "===========getNetWorkHandler=========");
		NetWorkService.getInstance().setContext(context);
		return NetWorkService.getInstance();
	}

	@Override
	public IPSAM getPSAM() throws RemoteException {
		return PsamCardImpl.getInstance();
	}

	@Override
	public IPed getPed() throws RemoteException {
		return PedImpl.getInstance();
	}

	@Override
	public PinPad getPinPad() throws RemoteException {
		Logger.debugLong(logTag, "===========getPinPad=========");
		return PinPadServiceImpl.getInstance();
	}

	@Override
	public Printer getPrinter() throws RemoteException {
		Logger.debugLong(logTag, "===========getPrinter=========");
		return PrinterService.getInstance(context);
	}

	@Override
	public SL4442Card getSL4442CardHandler(IccCardReader cardreader) throws RemoteException {
		return SL4442CardImpl.getInstance(null);
	}

	@Override
	public ISLE4442Card getSLE4442Card() throws RemoteException {
		return Sle4442CardImpl.getInstance();
	}

	@Override
	public SecureArea getSecureAreaHandler() throws RemoteException {
		return SecureAreaImpl.getInstance();
	}

	/**
	 * Unlike the other getters, this builds a new UsbSerialPortImpl on every call from the given
	 * description.
	 */
	@Override
	public SerialPort getSerialPort(String desc) throws RemoteException {
		return new UsbSerialPortImpl(desc);
	}

	/**
	 * The index goes straight to SerialPortDriverImpl, which decides what values it accepts.
	 */
	@Override
	public SerialPortDriver getSerialPortDriver(int index) throws RemoteException {
		Logger.debugLong(logTag, "===========getSerialPortDriver=========");
		return SerialPortDriverImpl.getInstance(DeviceService.serviceContext,index);
	}

	@Override
	public TpmManager getTpmManager() throws RemoteException {
		return TpmManagerImpl.getInstance();
	}

	/**
	 * Returns silently for a null, empty or whitespace-only path. With hidden install enabled, API
	 * 33 and above use testUpgradeByPath and older APIs use installWithPm. With it disabled,
	 * installHidden is used. runActivityName and appName are only logged, and no result is
	 * returned to the caller.
	 */
	@Override
	public void installApp(String appFliePath, String runActivityName, String appName) throws RemoteException {
		Logger.debugLong(logTag, "===========installApp=========");
		Logger.warnString("appFliePath", appFliePath);
		Logger.warnString("runActivityName", runActivityName);
		Logger.warnString("appName", appName);

		if (TextUtils.isEmpty(appFliePath) || TextUtils.isEmpty(appFliePath.trim())) {
			return;
		}

		Logger.warnString("installApp appFliePath+runActivityName", appFliePath);
        if (ApkInstaller.isHideInstallEnabled()) {
            if (Build.VERSION.SDK_INT >= 33) {
                ApkInstaller.testUpgradeByPath(context, appFliePath);
            } else {
                File appApkFile = new File(appFliePath);
                ApkInstaller.installWithPm(context, appApkFile);
            }
        } else {
            File appApkFile = new File(appFliePath);
            ApkInstaller.installHidden(context, appApkFile);
        }
	}




	/**
	 * Returns 1 when appversion is null, busType is null, or appversion is not exactly 8
	 * characters long. So "12345678" is stored as the business id and the method returns 0, while
	 * "1234567" returns 1. Beyond the null check, busType is not read.
	 */
	@Override
	public int login(Bundle busType, String appversion) throws RemoteException {

		Logger.warnString("Business Id:", appversion);
		if (appversion == null || appversion.length() != 8 || busType == null) {

			return 1;

		} else {

			BusinessType.setBusinessId(appversion);

			// record log: date and version name
			String date = BytesUtil.formatNow("yyyy-MM-dd HH:mm");
			String versionName = AppUtil.getVersionName(App.getAppContext());
			Logger.warnString(logTag, "LoginAction:" + date + "," + versionName);

		}

		return 0;
	}

	/**
	 * Resets the hidden-title setting and drops the cached device info, so the next getDevInfo
	 * reads the hardware again.
	 */
	@Override
	public void logout() throws RemoteException {
		Logger.infoString(logTag, "===========logout=========");

		AppUtil.setHiddenTitle(this.context,0);

		deviceInfo = null;

	}

	/**
	 * Sizes the buffer from available() and fills it with a single read call. Any exception, such
	 * as a missing file, prints the trace and returns null.
	 */
	@Override
	public byte[] readFile(String absolutePath) throws RemoteException {
		Log.i(logTag, "readFile: " + absolutePath);
		try {
			FileInputStream fileInputStream = new FileInputStream(absolutePath);
			byte[] buffer = new byte[fileInputStream.available()];
			fileInputStream.read(buffer);
			fileInputStream.close();
			return buffer;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Only logs; the status argument is not used.
	 */
	@Override
	public void setIMEStatus(int status) throws RemoteException {
		Logger.debugLong(logTag, "===========setIMEStatus=========");

	}

	/**
	 * Handles keys in the fixed order of the code. When both keys of a pair are true, the later
	 * one in that order wins. Returns -1 for a null bundle or any exception, -2 for a kiosk
	 * request without a package, and 0 otherwise. The aux LCD, NFC status, segment LCD, POS menu,
	 * power-save and menu password keys return at once, so no later key in the same bundle is
	 * handled.
	 */
	@Override
	public int setProperties(Bundle properties) throws RemoteException {

		Logger.infoString(logTag, "===========setProperties=========");

		if (properties == null) {
			return -1;
		} else {
			try {

				Logger.infoString(logTag, BundleUtil.bundleToString(properties));

				// -1 means the key is absent for every integer setting here, so a caller can never
				// pass -1 as a real value.
				if (properties.getInt("SETTING_SIM_SLOT", -1) != -1) {
					HardwareCommands.setFlag43(properties.getInt("SETTING_SIM_SLOT", -1));
				}

				if (properties.getInt("SETTING_WIFI_OPEN", -1) != -1) {
					HardwareCommands.setFlag42(properties.getInt("SETTING_WIFI_OPEN", -1));
				}

				// If both full-key flags are true, On runs first and then Off, so the mode ends up
				// off.
				if (properties.getBoolean("ENABLE_FULL_KEY_MODE", false)) {
					HardwareCommands.queryFlag45On();
				}

				if (properties.getBoolean("DISABLE_FULL_KEY_MODE", false)) {
					HardwareCommands.queryFlag45Off();
				}

				if (properties.getBoolean("FORCE_SLEEP", false)) {
					HardwareCommands.queryFlag54();
				}

				if (properties.getInt("SLEEP_TIME", -1) != -1) {
					HardwareCommands.setFlag55(properties.getInt("SLEEP_TIME", -1));
				}

				if (properties.getBoolean("REBOOT", false)) {
					HardwareCommands.sendReboot();
				}

				if (properties.getBoolean("POWER_OFF", false)) {
					HardwareCommands.sendShutdown();
				}

				if (properties.getBoolean("ENABLE_HOME", false)) {
					HardwareCommands.enableKeys();
				}

				if (properties.getBoolean("DISABLE_HOME", false)) {
					HardwareCommands.disableKeys();
				}

				if (properties.getBoolean("ENABLE_STATUS_BAR", false)) {
					HardwareCommands.collapseStatusBar();
				}

				if (properties.getBoolean("DISABLE_STATUS_BAR", false)) {
					HardwareCommands.expandStatusBar();
				}

				// The package name is turned into bytes with the platform default charset.
				// AUTO_START_APP_DISABLE below clears the setting by passing null.
				if (properties.getBoolean("AUTO_START_APP_ENABLE", false)) {
					HardwareCommands.autoStartApp(properties.getString("AUTO_START_APP_PACKAGE", "").getBytes());
				}

				if (properties.getBoolean("AUTO_START_APP_DISABLE", false)) {
					HardwareCommands.autoStartApp(null);
				}

				// Disable is handled before enable, so a bundle with both ends in kiosk mode
				// enabled. An empty package returns -2 at once and skips every later key. When no
				// password is given, a fixed default is used.
				if (properties.getBoolean("KIOSK_MODE_DISABLE", false)) {
					String packageName = properties.getString("KIOSK_MODE_PACKAGE", "");
					String password = properties.getString("KIOSK_MODE_PASSWORD", "123456");
					if (packageName.isEmpty()) {
						Logger.errorString(logTag, "package name is empty");
						return -2;
					}
					HardwareCommands.setKioskMode(false, packageName, password);
				}

				if (properties.getBoolean("KIOSK_MODE_ENABLE", false)) {
					String packageName = properties.getString("KIOSK_MODE_PACKAGE", "");
					if (packageName.isEmpty()) {
						Logger.errorString(logTag, "package name is empty");
						return -2;
					}
					HardwareCommands.setKioskMode(true, packageName,
							properties.getString("KIOSK_MODE_PASSWORD", "123456"));
				}

				// The activity defaults to the package name plus ".MainActivity", so "a.b" becomes
				// "a.b.MainActivity". setDefault defaults to true, and an empty package is not
				// rejected here.
				if (properties.getBoolean("SET_LAUNCHER", false)) {
					String packageName = properties.getString("SET_LAUNCHER_PACKAGE", "");
					String activityName = properties.getString("SET_LAUNCHER_ACTIVITY", packageName + ".MainActivity");
					boolean setDefault = properties.getBoolean("SET_LAUNCHER_DEFAULT", true);
					HardwareCommands.setLauncherConfig(packageName, activityName, setDefault);
				}

				// Set the status of the navigation bar.
				if (properties.getBoolean("DISABLE_NAVI_BAR", false)) {
					HardwareCommands.setNavigationBarVisible(false);
				}

				if (properties.getBoolean("ENABLE_NAVI_BAR", false)) {
					HardwareCommands.setNavigationBarVisible(true);
				}

				// Control the aux lcd
				if (properties.getBoolean("LIGHT_AUXLCD", false)) {
					// The four aux LCD keys are checked in the order LIGHT, SHOW, FLUSH, CLOSE.
					// Only the first one that is true runs, and its boolean result maps to 0 or
					// -1.
					return AuxLcdTool.backlightOn() ? 0 : -1;
				}

				if (properties.getBoolean("SHOW_AUXLCD", false)) {
					// A missing bitmap returns -1. A parcelable that is not a Bitmap makes the
					// cast throw, and the outer catch turns that into -1 as well.
					Parcelable parcelable = properties.getParcelable("AUXLCD_BITMAP");
					if (parcelable == null) {
						return -1;
					}
					return AuxLcdTool.flushBitmap((Bitmap) parcelable) ? 0 : -1;
				}

				if (properties.getBoolean("FLUSH_AUXLCD", false)) {
					return AuxLcdTool.fillWhite() ? 0 : -1;
				}

				if (properties.getBoolean("CLOSE_AUXLCD", false)) {
					return AuxLcdTool.backlightOff() ? 0 : -1;
				}

				if (properties.getBoolean("SYSTEM_NFC_ENABLE", false)) {
					HardwareCommands.setFlag80(true);
				}
				if (properties.getBoolean("SYSTEM_NFC_DISABLE", false)) {
					HardwareCommands.setFlag80(false);
				}
				if (properties.getBoolean("SYSTEM_NFC_STATUS", false)) {
					// The hardware status value becomes the return code itself, so callers see
					// that status here instead of 0 or -1.
					return HardwareCommands.getStatus79();
				}

				// Set a password for running app
				if (properties.getBoolean("SET_APP_PASSWORD", false)) {
					HardwareCommands.setApplicationPassword(properties.getString("SET_APP_PASSWORD_PACKAGE", ""),
							properties.getString("SET_APP_PASSWORD_PASSWORD", ""));
				}

				// Set the power button enable or disable
				if (properties.getBoolean("POWER_BUTTON_DISABLE", false)) {
					HardwareCommands.setFlag82(false);
				}
				if (properties.getBoolean("POWER_BUTTON_ENABLE", false)) {
					HardwareCommands.setFlag82(true);
				}

				// Enable or disable GPS.
				if (properties.getBoolean("SYSTEM_GPS_DISABLE", false)) {
					HardwareCommands.setSecureFlag(false);
				}
				if (properties.getBoolean("SYSTEM_GPS_ENABLE", false)) {
					HardwareCommands.setSecureFlag(true);
				}

				// grant permissions to a package
				if (properties.getBoolean("GRANT_PERMISSION", false)) {
					// getStringArray returns null when the list key is absent, and that null is
					// passed on unchanged.
					HardwareCommands.grantPermission(properties.getString("GRANT_PERMISSION_PACKAGENAME", ""),
							properties.getStringArray("GRANT_PERMISSION_PERMISSIONLIST"));
				}

				if (properties.getBoolean("SET_NAVI_BAR_KEY", false)) {
					// Each navigation key defaults to true, so a key is hidden only when the
					// caller sets it to false.
					HardwareCommands.setNaviBarItemsVisible(properties.getBoolean("SET_NAVI_BAR_KEY_BACK", true),
							properties.getBoolean("SET_NAVI_BAR_KEY_HOME", true),
							properties.getBoolean("SET_NAVI_BAR_KEY_RECENT", true));
				}

				// enable/disable screen brightness automatic
				if (properties.getBoolean("SCREEN_BRIGHTNESS_MODE_AUTOMATIC", false)){
					HardwareCommands.setFlag84(true);
				}
				if (properties.getBoolean("SCREEN_BRIGHTNESS_MODE_MANUAL", false)){
					HardwareCommands.setFlag84(false);
				}

				// set fixed brightness. no need to enable "Manual Mode" before set brightness
				//BRIGHTNESS_VALUE from 0~255
				if (properties.getBoolean("SCREEN_BRIGHTNESS", false)){
					// Only values from 0 to 255 are applied, and the brightness mode is switched
					// to manual before the level is written. A value of 128 does both, while 300
					// or a missing value (-1) changes nothing and still leads to a return of 0.
					int bValue = properties.getInt("SCREEN_BRIGHTNESS_VALUE", -1);
					if(bValue >= 0 && bValue <= 255) {
						HardwareCommands.setFlag84(false); // set to manual,
						HardwareCommands.setFlag85(bValue); // set fixed light level
					}
				}
				if (properties.getBoolean("MOBILE_DATA_DISABLE", false)) {
					HardwareCommands.setFlag86(false);
				}
				if (properties.getBoolean("MOBILE_DATA_ENABLE", false)) {
					HardwareCommands.setFlag86(true);
				}
				if (properties.getBoolean("KEYBOARD_LIGHT_ON", false)) {
					HardwareCommands.setBootFlag(true);
				}
				if (properties.getBoolean("KEYBOARD_LIGHT_OFF", false)) {
					HardwareCommands.setBootFlag(false);
				}
				if (properties.getBoolean("STATUS_BAR_HIDE_CONTENT_ENABLE", false)) {
					HardwareCommands.hideStatusContent();
				}
				if (properties.getBoolean("STATUS_BAR_HIDE_CONTENT_DISABLE", false)) {
					HardwareCommands.showStatusContent();
				}

				// Non-empty text returns the segment LCD result directly. Empty text falls through
				// to the keys after it.
				if (properties.getBoolean("SET_SEGMENT_CODE_LCD", false)) {
					String text = properties.getString("SET_SEGMENT_CODE_LCD_TEXT", "");
					if(!TextUtils.isEmpty(text)) {
						return HardwareCommands.setLcdSegmentCode(text.getBytes());
					}
				}

				if (properties.getBoolean("SET_POS_MENU", false)) {
					// The result is returned directly. If POS_MENU_MAP holds some other
					// Serializable type, the cast throws and the method returns -1.
					return HardwareCommands.setDisablePosMenu((HashMap<String,Boolean>) properties.getSerializable("POS_MENU_MAP"));
				}
				// Both this and SET_SETTING_MENU_PASSWORD return 0 after applying, so
				// SET_OOM_ADJUSTER_WHITE in the same bundle is not reached.
				if (properties.getBoolean("SET_APP_POWER_SAVE_WHITE", false)) {
					PowerSaveWhitelist.applyWhitelist(properties);
					return 0;
				}
				if (properties.getBoolean("SET_SETTING_MENU_PASSWORD", false)) {
					WhitelistPasswordSetter.applySettings(properties);
					return 0;
				}
				if (properties.getBoolean("SET_OOM_ADJUSTER_WHITE", false)) {
					OomWhiteListUtil.applyWhiteList(properties);
				}

			} catch (Exception e) {
				e.printStackTrace();
				// Any exception from the steps above stops processing, so the settings applied
				// before the failure stay in effect.
				return -1;
			}

		}
		return 0;

	}

	/**
	 * Expects at least 14 characters of digits laid out as four for the year, then two each for
	 * month, day, hour, minute and second. A shorter or null value is ignored. A non-digit makes
	 * parseInt throw, which is caught, and nothing is sent. The clock itself is not set here; the
	 * fields go out as integer extras in a broadcast.
	 */
	@Override
	public void setSystemClock(String systemTime) throws RemoteException {
		Logger.debugLong(logTag, "===========setSystemClock=========");
		if (systemTime != null && systemTime.trim().length() >= 14) {

			Logger.warnString("updateSysTime", systemTime);

			try {

				int year = Integer.parseInt(systemTime.substring(0, 4));
				int month = Integer.parseInt(systemTime.substring(4, 6));
				int day = Integer.parseInt(systemTime.substring(6, 8));
				int hour = Integer.parseInt(systemTime.substring(8, 10));
				int minute = Integer.parseInt(systemTime.substring(10, 12));
				int second = Integer.parseInt(systemTime.substring(12, 14));

				Intent intent = new Intent("com.dorvafen.synctime");

				intent.putExtra("year", year);
				intent.putExtra("month", month);
				intent.putExtra("day", day);
				intent.putExtra("hour", hour);
				intent.putExtra("minute", minute);
				intent.putExtra("second", second);

				// Uses the engine context, so setContext must have run before this point.
				context.sendBroadcast(intent);

			} catch (Exception e) {
				e.printStackTrace();

			}
		}
	}

	/**
	 * Reports the result of an uninstall started by uninstallApp. The engine field is set by hand,
	 * and only broadcasts for pendingUninstallPackage are acted on.
	 */
	public class UninstallBroadcastReceiver extends BroadcastReceiver {
		DeviceServiceEngineImpl engine;

		@Override
		public void onReceive(Context context, Intent intent) {
			// For ACTION_PACKAGE_REMOVED the data is a package URI, so its scheme-specific part is
			// the package name: "package:a.b" gives "a.b".
			Uri packageUri = intent.getData();
			String packageName = packageUri.getSchemeSpecificPart();
			if (TextUtils.equals(engine.pendingUninstallPackage, packageName)) {
				if (engine.uninstallListener != null) {
					// If the extra is absent the default is true, so a plain removal broadcast
					// counts as a success and reports 0. An explicit false reports -199.
					boolean bSuccess = intent.getBooleanExtra(Intent.EXTRA_INSTALL_RESULT, true);
					Logger.debugLong(engine.logTag, "UninstallBroadcastReceiver---"
							+ intent.getStringExtra("packageName") + "," + ((bSuccess) ? "succ" : "fail"));
					try {
						if (bSuccess) {
							engine.uninstallListener.onUninstallAppResult(0);
						} else {
							engine.uninstallListener.onUninstallAppResult(-199);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Cleared after the first matching broadcast, so a later broadcast for the same
				// package does not report again.
				engine.uninstallListener = null;
			}
		}
	}

	/**
	 * A package that is not installed, or is a system app, gets -199 at once with no uninstall
	 * attempt. Otherwise it starts the delete activity, stores the listener and package, and
	 * registers a new receiver for package removals. The result arrives later through
	 * UninstallBroadcastReceiver, not as a return value.
	 */
	@Override
	public void uninstallApp(String packageName, OnUninstallAppListener listener) throws RemoteException {
		Logger.infoString(logTag, "------uninstallApp------");

		if (!AppUtil.isPackageInstalled(context, packageName) || AppUtil.isSystemApp(context, packageName)) {
			try {

				listener.onUninstallAppResult(-199);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return;
		}

		Logger.debugLong(logTag, "===========uninstallApp=========");

		Intent intent = new Intent("android.intent.action.DELETE.HIDE");
		intent.setData(Uri.parse("package:".concat(packageName)));
		// NEW_TASK is needed because the activity is started from a service context and not from
		// an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		DeviceService.serviceContext.startActivity(intent);
		uninstallListener = listener;
		pendingUninstallPackage = packageName;
		UninstallBroadcastReceiver receiver = new UninstallBroadcastReceiver();
		receiver.engine = this;
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
		// Removal broadcasts carry a package URI as data, and a filter with no data scheme does
		// not match intents that have data, so this line is what lets the receiver fire.
		filter.addDataScheme("package");
		context.registerReceiver(receiver, filter);
	}

}
