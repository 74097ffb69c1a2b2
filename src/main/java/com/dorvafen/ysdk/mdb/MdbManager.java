/*
 * Reads bytes from a serial port on a background thread, cuts them into framed packets, and
 * delivers each checked packet both to a sender blocked waiting for a reply and to a listener on
 * the main thread. connect opens the port and starts the reader. readLoop passes each chunk to
 * onDataReceived, which buffers it and calls processBuffer to find frames made of "MF", a BCD
 * length, the message, ETX 0x02 and an XOR check byte. handleFrame parses each frame and hands it
 * through the lock, response and waitingResponse slot to sendAndWaitResponse, which writes a
 * command and waits for that handoff. running, readerThread and connectCount are guarded by this
 * instance's monitor, which lets disconnect and a later connect share or replace the reader.
 */
package com.dorvafen.ysdk.mdb;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.codec.ByteUtils;

import com.dorvafen.ysdk.Logger;
import com.dorvafen.ysdk.protocol.M66Protocol;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class MdbManager {
    private static final String TAG = "MdbManager";
    /**
     * The single shared instance, created lazily by getInstance.
     */
    private static MdbManager instance;
    private Thread readerThread;
    private boolean running = false;
    /**
     * Counts successful connects. readLoop takes a snapshot of it to tell whether a connect
     * happened while its read was failing.
     */
    private int connectCount = 0;
    private Callback listener;
    /**
     * Monitor for the handoff between the reader thread and a sender blocked in
     * sendAndWaitResponse. response and waitingResponse are only touched while holding it.
     */
    private final Object lock = new Object();
    private M66Protocol.Frame response = null;
    private boolean waitingResponse = false;
    /**
     * Holds bytes not yet cut into frames across reads. It is used only by onDataReceived and
     * processBuffer, which run under this instance's monitor.
     */
    private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    /**
     * Milliseconds of the last received chunk. It starts at 0, so the first chunk always resets
     * the still-empty buffer.
     */
    private long lastReceiveTime = 0;
    private MdbManager(Context context) {
        new M66Protocol();
        context.getApplicationContext();
    }
    
    /**
     * The context only matters on the first call. Later calls return the existing instance
     * whatever context they pass.
     */
    public static synchronized MdbManager getInstance(Context context) {
        if (instance == null) {
            instance = new MdbManager(context);
        }
        return instance;
    }

    /**
     * Runs on the reader thread. A waiting sender gets the parsed frame even when parsing failed
     * and it is null, so a malformed packet ends the wait early with null. The listener only ever
     * gets non-null frames, posted to the main thread.
     */
    private void handleFrame(byte[] data) {
        M66Protocol.Frame frame = parseResponse(data);
        synchronized(lock) {
            if (waitingResponse) {
                response = frame;
                lock.notify();
            }
        }
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> notifyResponse(frame));
    }

    /**
     * Runs on the main thread through the lambda posted by handleFrame.
     */
    private void notifyResponse(M66Protocol.Frame frame) {
        if (listener != null && frame != null) {
            listener.onResponse(frame);
        }
    }
    private void notifyReadError(Exception e) {
        if (listener != null) {
            listener.onError("读取数据失败: " + e.getMessage());
        }
    }
    /**
     * Body of the reader thread. It loops until running is cleared or a read throws, and it sets
     * readerThread to null on both exit paths so that connect knows to start a new reader.
     */
    private void readLoop() {
        byte[] readBuffer = new byte[1024];
        int seenConnects;
        while (true) {
            synchronized (this) {
                // A reconnect keeps this reader, so a stale interrupt from disconnect is cleared.
                if (!running) {
                    readerThread = null;
                    break;
                }
                Thread.interrupted();
                // If connect increments the count after this snapshot, the catch below sees the
                // difference and starts a replacement reader instead of leaving the new connection
                // without one.
                seenConnects = connectCount;
            }
            try {
                // SerialPortUtil.read fills readBuffer here and returns the byte count.
                int len = SerialPortUtil.read(readBuffer, 1024);
                if (len > 0) {
                    Log.e(TAG, "接收数据: " + ByteUtils.toHexString(ByteUtils.copyOfRange(readBuffer, 0, len)));
                    onDataReceived(readBuffer, len);
                }
            } catch (Exception e) {
                // A failure after disconnect counts as a normal stop: there is no error callback
                // and no wake-up of a waiting sender.
                if (running) {
                    Log.e(TAG, "读取数据失败");
                    // 通知等待的线程数据接收失败
                    synchronized(lock) {
                        if (waitingResponse) {
                            // Wakes the sender at once with null instead of letting it wait out
                            // its timeout.
                            response = null;
                            lock.notify();
                        }
                    }
                    // 通知触发异常回调
                    final Exception error = e;
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(() -> notifyReadError(error));
                }
                synchronized (this) {
                    readerThread = null;
                    // A connect made while this read was failing kept this reader, so it gets a
                    // fresh one here.
                    if (running && connectCount != seenConnects) {
                        // Called while holding this monitor, so the new thread's first check of
                        // running waits until this block ends.
                        startReader();
                    }
                }
                break;
            }
        }
    }
    
    /**
     * Creates a new protocol object for each frame. Any exception from parseFrame becomes null,
     * and handleFrame passes that null on.
     */
    private M66Protocol.Frame parseResponse(byte[] data) {
        try {
            M66Protocol protocol = new M66Protocol();
            return protocol.parseFrame(data, 0);
        } catch (Exception e) {
            Log.e(TAG, "解析M66数据包失败: " + e.getMessage());
            return null;
        }
    }
    /**
     * Synchronized on the same monitor as the connection state, so the buffer is never touched by
     * two threads at once.
     */
    private synchronized void onDataReceived(byte[] data, int length) {
        try {
            // 添加数据时间戳判断
            long currentTime = System.currentTimeMillis();
            // 如果距离上次接收数据超过100ms，清空缓冲区
            if (currentTime - lastReceiveTime > 100 || buffer.size() > 65536) {
                buffer.reset();
                Log.d(TAG, "重置数据缓冲区");
            }
            // 追加新数据到缓冲区
            buffer.write(data, 0, length);
            lastReceiveTime = currentTime;
            
            Logger.debugLong(TAG, "当前缓冲区大小: " + buffer.size());
            
            // 处理缓冲区数据
            processBuffer();
        } catch (Exception e) {
            Log.e(TAG, "处理接收数据时出错: " + e.getMessage());
            buffer.reset(); // 发生错误时清空缓冲区
        }
    }
    
    /**
     * Cuts as many whole frames as possible from the buffered bytes, starting at index 0, and
     * keeps the unconsumed tail for the next call. A frame is "MF", two BCD length bytes,
     * messageLen message bytes, ETX 0x02 and one LRC byte.
     */
    private void processBuffer() {
        byte[] allData = buffer.toByteArray();
        
        // 检查是否有足够的数据处理
        if (allData.length < 12) {
            Logger.debugLong(TAG, "数据包头部不完整，等待更多数据，当前长度: " + allData.length);
            return;
        }
        
        Logger.debugLong(TAG, "开始处理缓冲区数据，总长度: " + allData.length);
        
        int position = 0;
        int processedPackets = 0;
        
        while (position < allData.length) {
            try {
                // 如果剩余数据太少，无法处理任何数据包
                if (allData.length - position < 4) {
                    Logger.debugLong(TAG, "剩余数据不足4字节，等待更多数据");
                    break;
                }
                
                // 查找STX标识 (MF)
                int stxPos = -1;
                // The search stops at length - 2 so that i + 1 stays in range.
                for (int i = position; i <= allData.length - 2; i++) {
                    if ((allData[i] & 0xFF) == 0x4D && (allData[i + 1] & 0xFF) == 0x46) {
                        stxPos = i;
                        Logger.debugLong(TAG, "找到STX标识，位置: " + stxPos);
                        break;
                    }
                }
                
                // 如果没找到STX，跳出循环
                if (stxPos == -1) {
                    Log.w(TAG, "未找到STX标识，丢弃剩余缓冲区数据，长度: " + (allData.length - position));
                    position = allData.length; // 清空剩余数据
                    break;
                }
                
                // 如果STX位置不在预期起始位置，说明有数据被丢弃
                if (stxPos > position) {
                    Log.w(TAG, "跳过 " + (stxPos - position) + " 字节无效数据");
                    position = stxPos;
                }
                
                // 再次检查是否有足够的数据解析数据包长度
                if (allData.length - position < 4) {
                    Logger.debugLong(TAG, "数据长度字段不完整，等待更多数据");
                    break;
                }
                
                // MessageLen是MF后2字节（BCD编码）
                int high = (allData[position + 2] & 0xFF);
                int low = (allData[position + 3] & 0xFF);
                int messageLen = ((high >> 4) & 0x0F) * 1000 + (high & 0x0F) * 100 +
                        ((low >> 4) & 0x0F) * 10 + (low & 0x0F);
                
                Logger.debugLong(TAG, "解析数据长度: " + messageLen + " (原始字节: " + 
                               String.format("0x%02X%02X", high, low) + ")");
                
                // 检查长度是否合理
                if (messageLen < 6 || messageLen > 65530) {
                    Log.w(TAG, "无效的数据长度: " + messageLen + "，跳过当前字节");
                    position++; // 跳过当前字节
                    continue;
                }
                
                // 计算总数据包长度
                int frameLen = 4 + messageLen + 1 + 1;
                
                // 检查是否有足够的数据
                if (allData.length - position < frameLen) {
                    Logger.debugLong(TAG, "数据包不完整，当前长度: " + (allData.length - position) + 
                                   ", 需要长度: " + frameLen + "，等待更多数据");
                    // Breaking leaves position at this STX, so the partial frame stays in the
                    // buffer for the next read.
                    break;
                }
                
                // 检查ETX标识
                int etxPos = position + 4 + messageLen;
                if (etxPos >= allData.length || (allData[etxPos] & 0xFF) != 0x02) {
                    Log.w(TAG, "ETX验证失败，期望0x02，实际: 0x" + 
                           String.format("%02X", (etxPos < allData.length ? allData[etxPos] & 0xFF : 0)) + 
                           "，跳过当前字节");
                    position++; // 跳过当前字节
                    continue;
                }
                
                // 提取完整数据包
                byte[] frame = new byte[frameLen];
                System.arraycopy(allData, position, frame, 0, frameLen);
                
                // 验证LRC校验
                if (verifyLrc(frame)) {
                    processedPackets++;
                    Logger.debugLong(TAG, "处理第 " + processedPackets + " 个数据包，长度: " + frameLen);
                    Logger.debugLong(TAG, "数据包内容: " + ByteUtils.toHexString(frame));
                    
                    // 处理有效的数据包
                    handleFrame(frame);
                    
                    // 移动到下一个数据包
                    position += frameLen;
                } else {
                    Log.w(TAG, "LRC校验失败，跳过当前数据包");
                    // A bad length or ETX skips one byte, but a failed check discards the whole
                    // frame length.
                    position += frameLen; // 跳过这个包
                }
            } catch (Exception e) {
                Log.e(TAG, "解析数据包时出错: " + e.getMessage());
                e.printStackTrace();
                position++; // 发生异常时跳过当前字节
            }
        }
        
        Logger.debugLong(TAG, "本次处理完成，共处理 " + processedPackets + " 个数据包，已处理字节数: " + position);
        
        // 如果处理了部分数据，保留未处理的部分
        if (position > 0) {
            // 计算剩余未处理的数据
            int remaining = allData.length - position;
            byte[] remainingData = new byte[remaining];
            
            if (remaining > 0) {
                System.arraycopy(allData, position, remainingData, 0, remaining);
                Logger.debugLong(TAG, "剩余未处理数据长度: " + remaining);
            }
            
            // 重置缓冲区并写入剩余数据
            buffer.reset();
            if (remaining > 0) {
                try {
                    buffer.write(remainingData);
                } catch (IOException e) {
                    Log.e(TAG, "重写缓冲区数据时出错: " + e.getMessage());
                }
            }

        }
    }
    
    /**
     * Both callers hold this monitor, so readerThread is set before any other thread can read it.
     */
    private void startReader() {
        readerThread = new Thread(this::readLoop);
        readerThread.start();
    }
    /**
     * 验证M66数据包的LRC校验值
     * @param frame 待验证的数据包
     * @return 如果校验通过返回true，否则返回false
     */
    private boolean verifyLrc(byte[] frame) {
        if (frame.length < 6) {  // 至少需要包含帧头和LRC
            Log.w(TAG, "数据包长度不足，无法进行LRC校验: " + frame.length);
            return false;
        }
        
        // 计算LRC: 从长度字段起到ETX（含）所有字节的异或
        byte lrc = 0;
        
        // 从第3个字节开始，到LRC之前(不包括LRC本身)
        for (int i = 2; i < frame.length - 1; i++) {
            lrc ^= frame[i];
        }
        
        // 获取接收到的LRC值
        byte receivedLrc = frame[frame.length - 1];
        
        boolean valid = (lrc == receivedLrc);
        if (!valid) {
            Log.w(TAG, "LRC校验失败");
            Log.w(TAG, "数据包: " + ByteUtils.toHexString(frame));
            Log.w(TAG, "计算LRC: 0x" + String.format("%02X", lrc & 0xFF));
            Log.w(TAG, "接收LRC: 0x" + String.format("%02X", receivedLrc & 0xFF));
            
            // 记录计算过程
            StringBuilder calcProcess = new StringBuilder("LRC计算过程: ");
            // Replays the same range, only to log each byte when the check fails.
            for (int i = 2; i < frame.length - 1; i++) {
                calcProcess.append(String.format("0x%02X", frame[i] & 0xFF));
                if (i < frame.length - 2) calcProcess.append(" XOR ");
            }
            calcProcess.append(" = 0x").append(String.format("%02X", lrc & 0xFF));
            Logger.debugLong(TAG, calcProcess.toString());
        }
        else {
            Logger.debugLong(TAG, "LRC校验通过");
        }
        return valid;
    }
    
    /**
     * 连接设备
     */
    public boolean connect(String devicePath) {
        // The port is opened before any state changes, so a failed open leaves running and the
        // reader as they were.
        if(SerialPortUtil.open(devicePath)){
            synchronized (this) {
                running = true;
                connectCount++;
                // A successful connect starts a reader thread unless one is still alive.
                if (readerThread == null) {
                    startReader();
                }
            }
            return true;
        }
        return false;
    }
    
    /**
     * 断开设备连接
     */
    public void disconnect() {
        Thread reader;
        synchronized (this) {
            // readerThread is not cleared here, because the reader clears it itself when it exits.
            // The interrupt happens outside the monitor.
            running = false;
            reader = readerThread;
        }
        try {
            if (reader != null) {
                reader.interrupt();
            }
        } catch (Exception e) {
            Log.e(TAG, "断开连接时出错");
        }
        SerialPortUtil.close();
        if (listener != null) {
            // Called on the caller's thread, not posted to the main thread like the other
            // callbacks.
            listener.onConnectionStateChanged(false, null);
        }
    }
    
    /**
     * 发送指令
     */
    public M66Protocol.Frame send(byte[] data) {

        Logger.infoString(TAG, "发送数据: " + ByteUtils.toHexString(data));
        // 默认超时时间5秒
        return sendAndWaitResponse(data, 5000);
    }

    /**
     * Blocks the caller for up to timeout ms. The reply can only come from the reader thread
     * through handleFrame. Returns null on a timeout, a read failure, or a reply frame that failed
     * to parse.
     */
    public M66Protocol.Frame sendAndWaitResponse(byte[] data, int timeout) {
        if (!running) {
            Log.e(TAG, "设备未连接");
            return null;
        }
        if (timeout <= 0) {
            timeout = 5000; // 默认超时5秒
        }
        
        try {
            synchronized(lock) {
                // The flag is set and the slot cleared before writing, so a reply that arrives
                // right after the write is kept rather than dropped.
                waitingResponse = true;
                response = null;
            }
            
            SerialPortUtil.write(data, data.length);
            Log.i(TAG, "数据发送完成，等待响应...");
            
            synchronized(lock) {
                try {
                    // The reply may already have arrived between the write and this block.
                    // Checking first avoids waiting out the full timeout for it.
                    if (response == null) {
                        lock.wait(timeout);
                    }
                    waitingResponse = false;
                    return response;
                } catch (InterruptedException e) {
                    waitingResponse = false;
                    Log.e(TAG, "等待响应被中断");
                    return null;
                }
            }
        } catch (Exception e) {
            // Reached when the write throws. The flag is cleared so that a late frame is not
            // stored for a request that has already failed.
            synchronized(lock) {
                waitingResponse = false;
            }
            Log.e(TAG, "发送数据失败: " + e.getMessage());
        }
        return null;
    }
    
    /**
     * 设置监听器
     */
    public void setListener(Callback listener) {
        this.listener = listener;
    }
    
    /**
     * 事件回调接口
     */
    public interface Callback {
        void onError(String msg);
        void onResponse(M66Protocol.Frame frame);
        void onConnectionStateChanged(boolean connected, String msg);
    }
}
