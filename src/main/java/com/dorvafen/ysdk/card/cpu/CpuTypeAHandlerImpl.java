/*
 * Wraps HardwareCommands' type A RF calls as a lazily created singleton. open passes a timeout
 * that is logged as milliseconds, exchangeCmd relays a frame and copies the reply out, and close
 * shuts the reader.
 */
package com.dorvafen.ysdk.card.cpu;

import app.codec.BytesUtil;
import app.codec.ByteUtils;
import app.codec.HardwareCommands;

import com.dorvafen.yapi.card.cpu.CPUTypeAHandler;
import com.dorvafen.ysdk.Logger;

public class CpuTypeAHandlerImpl extends CPUTypeAHandler.Stub{

	private static CPUTypeAHandler instance = null;
	private static final String logTag = CpuTypeAHandlerImpl.class.getSimpleName();
	
	public static synchronized CPUTypeAHandler getInstance(){
		if(instance == null){
			instance = new CpuTypeAHandlerImpl();
		}
		
		return instance;
	}

	@Override
	public void close() {
		Logger.debugLong(logTag, "------close------");
		HardwareCommands.rfidTypeAClose();
	}

	@Override
	public int exchangeCmd(byte[] result, byte[] cmd, int len) {
		Logger.debugLong(logTag, "------exchangeCmd------");
		
		// cmd and len go to the driver unchecked. A null reply gives -1; otherwise the reply is
		// copied into result and its length is returned.
		byte[] response = HardwareCommands.rfidTypeAExchange(cmd, len);
        if(response != null){
        	BytesUtil.copyAll(result, response);
        	Logger.debugLong(logTag,"result:" + ByteUtils.toHexString(response));
        	return response.length;
        }
        return -1;
	}

	@Override
	public int open(int timeout) {
		Logger.debugLong(logTag, "------open------");
		Logger.debugLong(logTag, "millisecond:" + timeout);
		
		int retInt = HardwareCommands.rfidTypeAOpen(timeout);
		// Any nonzero driver status is collapsed to -1.
		if(retInt != 0){
			return -1;
		}
		return 0;
	}

}
