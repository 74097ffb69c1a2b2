/*
 * Exposes AT24Cxx memory-card operations as a lazily created singleton service stub. Each method
 * logs its arguments and hands them to one DeviceCommands call, returning that call's int result
 * unchanged. Only read and write check their input, and they return -1 for a null buffer before
 * any device call is made. The class holds no state besides the instance, so it enforces no order
 * among open, setType, setPin, read, write and close.
 */
package com.dorvafen.ysdk.card.at24cxx;

import app.codec.ByteUtils;

import com.dorvafen.yapi.card.at24cxx.IAT24CxxCard;
import com.dorvafen.ysdk.Logger;
import com.dorvafen.ysdk.device.DeviceCommands;

public class At24cxxCardImpl extends IAT24CxxCard.Stub{

	private static At24cxxCardImpl instance = null;
	
	/**
	 * Synchronized so that concurrent first callers cannot each create an instance; later calls
	 * return the same object.
	 */
	public static synchronized At24cxxCardImpl getInstance(){
		if(instance == null){
			instance = new At24cxxCardImpl();
		}
		
		return instance;
	}
	
	
	private At24cxxCardImpl() {
	}

	@Override
	public int close() {
		Logger.infoString("AT24CxxCardImpl", "------close------");
		
		return DeviceCommands.queryCode2();
	}

	@Override
	public int getPin() {
		Logger.infoString("AT24CxxCardImpl", "------getPin------");
		return DeviceCommands.queryCode8();
	}

	@Override
	public int getType() {
		Logger.infoString("AT24CxxCardImpl", "------getType------");
		return DeviceCommands.queryCode6();
	}

	@Override
	public int open() {
		Logger.infoString("AT24CxxCardImpl", "------open------");
		return DeviceCommands.queryCode1();
	}

	@Override
	public int read(int addr, int len, byte[] rdata) {
		Logger.infoString("AT24CxxCardImpl", "------read------");
		Logger.infoString("AT24CxxCardImpl", "addr: " + addr);
		Logger.infoString("AT24CxxCardImpl", "len: " + len);
		
	   // A null buffer is rejected with -1, while addr and len are passed through without any
	   // range check.
	   if(rdata == null){
			Logger.errorString("AT24CxxCardImpl", "result is null!");
			return -1;
		}
		
		return DeviceCommands.writeFrame(addr, len, rdata);
	}

	@Override
	public int setPin(int addrPin) {
		Logger.infoString("AT24CxxCardImpl", "------setPin------");
		Logger.infoString("AT24CxxCardImpl", "addrPin: " + addrPin);
		
		return DeviceCommands.queryCode7(addrPin);
	}

	@Override
	public int setType(int type) {
		Logger.infoString("AT24CxxCardImpl", "------setType------");
		Logger.infoString("AT24CxxCardImpl", "type: " + type);
		
		return DeviceCommands.queryCode5(type);
	}

	@Override
	public int write(int addr, byte[] wdata, int len) {
		Logger.infoString("AT24CxxCardImpl", "------write------");
		Logger.infoString("AT24CxxCardImpl", "------read------");
		Logger.infoString("AT24CxxCardImpl", "addr: " + addr);
		Logger.infoString("AT24CxxCardImpl", "len: " + len);
		
		if(wdata == null){
			Logger.errorString("AT24CxxCardImpl", "data is null!");
			return -1;
		}
		// The hex dump comes after the null check, so it only ever formats a real array.
		Logger.infoString("AT24CxxCardImpl", "data: " + ByteUtils.toHexString(wdata));

		return DeviceCommands.writeCode4(addr, len, wdata);
	}

}
