/*
 * Static pairing helpers. setPin and createBond call BluetoothDevice methods through reflection
 * and turn any exception, or any result other than true, into false. generatePairCode derives a
 * four-character numeric code from an input string using MD5.
 */
package com.dorvafen.ysdk.bluetooth.pairing;

import android.bluetooth.BluetoothDevice;

import com.dorvafen.ysdk.device.LogUtil;
import com.dorvafen.ysdk.device.StringPadUtil;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PairingUtils {
	/**
	 * 设置蓝牙设备的配对PIN码
	 */
	public static boolean setPin(BluetoothDevice device, String pin) {
		boolean success = false;
		try {
			// getDeclaredMethod plus setAccessible reaches the method reflectively. pin.getBytes
			// uses the platform default charset.
			Method declaredMethod = BluetoothDevice.class.getDeclaredMethod("setPin", new Class[]{byte[].class});
			declaredMethod.setAccessible(true);
			Boolean bool = (Boolean) declaredMethod.invoke(device, new Object[]{pin.getBytes()});
			if (bool != null && bool.booleanValue()) {
				success = true;
			}
			return success;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 创建与指定蓝牙设备的绑定（配对）
	 */
	public static boolean createBond(BluetoothDevice device) {
		boolean success = false;
		try {
			Boolean bool = (Boolean) BluetoothDevice.class.getMethod("createBond", new Class[0]).invoke(device);
			if (bool != null && bool.booleanValue()) {
				success = true;
			}
			return success;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	///为数据生成4位数字配对码
	public static String generatePairCode(String data) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            String input = "<PAIR_CODE_SALT>";
            input += data;
            md.update(input.getBytes());
            byte[] digest = md.digest();

            // 取前4字节并转换为无符号int
            ByteBuffer buffer = ByteBuffer.wrap(digest, 0, 4);
            // The first four digest bytes are read little-endian as a signed int, and the
            // 0xFFFFFFFFL mask below reinterprets that int as unsigned. For example, bytes 01 00
            // 00 00 give 1, and FF FF FF FF gives 4294967295 rather than -1.
            int value = buffer.order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt();

            // 转换为unsigned int (0-4294967295) 但这里用于密码，取值0~9999
            String strcode = String.valueOf(value & 0xFFFFFFFFL);
            // Values of at most four digits go to StringPadUtil.padString with "0", width 4 and
            // "L". Longer values keep their leading four digits; for example, 3735928559 gives
            // "3735".
            if(strcode.length() <= 4) {
            	return StringPadUtil.padString(strcode,"0", 4, "L");
            }
            LogUtil.logDebug("BluetoothPairingHelper", "generatePairCode: "+data);
            return strcode.substring(0, 4);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("MD5 algorithm not available", e);
        }
    }
}
