/*
 * Manages one classic Bluetooth link. It scans for nearby devices, pairs with a device and opens
 * an RFCOMM socket on a background thread, then runs a read thread that joins incoming bytes into
 * length-prefixed frames. sendAndWait blocks the caller until the read thread hands over the next
 * valid frame or the timeout passes. The two threads share responseLock, waitingResponse and
 * response for this handoff. Frames, connection results and read errors are also posted to the
 * registered BluetoothCallback on the main thread. Sending before a connection completes returns
 * null.
 */
package com.dorvafen.ysdk.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dorvafen.ysdk.Logger;
import com.dorvafen.ysdk.bluetooth.pairing.BluetoothPairer;
import com.dorvafen.ysdk.bluetooth.pairing.PairingUtils;
import com.dorvafen.ysdk.protocol.M66Protocol;
import app.codec.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class BluetoothManager {

   
    /**
     * onDeviceFound fires once per new address-and-name pair in a scan, and onResponse receives
     * only frames that parsed. disconnect calls onConnectionStateChanged(false, null) on the
     * caller's thread, not through the main looper.
     */
    public interface BluetoothCallback {
        void onDeviceFound(BluetoothDeviceInfo device);
        void onDiscoveryFinished();
        void onConnectionStateChanged(boolean connected, String message);
        void onResponse(M66Protocol.Frame response);
        void onError(String error);
    }


    /**
     * Passed to createRfcommSocketToServiceRecord in connectDevice, so the remote device must
     * offer a service record with this UUID.
     */
    private static final UUID SERIAL_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"); 


    /**
     * Created lazily by getInstance; until then peekInstance returns null.
     */
    private static BluetoothManager instance;
   

    private BluetoothSocket socket;
    private OutputStream outputStream;
    private InputStream inputStream;
    private Thread readThread;
    /**
     * Set to true only after both streams are open. It is cleared by disconnect or by a read
     * failure, which ends readLoop and makes sendAndWait return null at once.
     */
    private boolean connected = false;

    /**
     * Guards response and waitingResponse. sendAndWait waits on this monitor; dispatchResponse and
     * a read failure notify it.
     */
    private final Object responseLock = new Object();
    private M66Protocol.Frame response = null;
    /**
     * True only while a sender is blocked. Frames that arrive while it is false are still posted
     * to onResponse but are not stored in response.
     */
    private boolean waitingResponse = false;
    private List<BluetoothDeviceInfo> devices;
    private BluetoothCallback listener;
    private Context context;

    //数据缓冲区
    private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    /**
     * Time of the previous chunk, used by onDataReceived to drop stale partial frames.
     */
    private long lastReceiveTime = 0;

    private BluetoothAdapter bluetoothAdapter;
    private BluetoothPairer pairingHelper;
    /**
     * connectDevice waits on this monitor for up to 5 s when pairDevice returns false. It is
     * exposed through getConnectLock, and a notify on it ends that wait early.
     */
    private final static Object LOCK = new Object();

    private BluetoothManager(Context context) {
        new M66Protocol();
        // Keeps only the application context, so the singleton does not hold on to a short-lived
        // context such as an Activity.
        this.context = context.getApplicationContext();
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        devices = new ArrayList<>();
        pairingHelper = new BluetoothPairer(context);

    }


    /**
     * 获取单例实例
     */
    public static synchronized BluetoothManager getInstance(Context context) {
        // Only the first call's context is used; later calls get the same instance whatever
        // context they pass.
        if (instance == null) {
            instance = new BluetoothManager(context);
        }
        return instance;
    }

    /**
     * 获取已创建的实例（不会创建新实例）
     */
    public static BluetoothManager peekInstance() {
        return instance;
    }

    /**
     * 配对未完成时连接前等待所用的锁
     */
    public static Object getConnectLock(){
        return LOCK;
    }



    /**
     * 蓝牙发现广播接收器
     */
    private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            
            // A found device is added only if no entry with the same address and name exists, so
            // repeated broadcasts for one device report it once per scan.
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null) {
                    BluetoothDeviceInfo deviceInfo = new BluetoothDeviceInfo(device);
                    if (!containsDevice(deviceInfo)) {
                        devices.add(deviceInfo);
                        if (listener != null) {
                            listener.onDeviceFound(deviceInfo);
                        }
                    }
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                if (listener != null) {
                    listener.onDiscoveryFinished();
                }
            }
        }
    };
    
    /**
     * 检查设备列表是否包含指定设备
     */
    private boolean containsDevice(BluetoothDeviceInfo device) {
        for (BluetoothDeviceInfo d : devices) {
            // Two entries count as the same device only when both the address and the name are
            // equal.
            if (d.getAddress().equals(device.getAddress()) && d.getName().equals(device.getName())) {
                return true;
            }
        }
        return false;
    }

    public void setListener(BluetoothCallback listener) {
        this.listener = listener;
    }
    /**
     * 开始搜索蓝牙设备
     */
    public void startDiscovery() {
        // With no adapter, or with the adapter off, this reports through onError instead of
        // throwing, and the receiver is not registered.
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            if (listener != null) {
                listener.onError("蓝牙未启用");
            }
            return;
        }
        
        // 注册广播接收器
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        context.registerReceiver(discoveryReceiver, filter);
        
        // 清空设备列表
        devices.clear();
        
        // 如果正在搜索，先取消
        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
        
        // 开始搜索
        bluetoothAdapter.startDiscovery();
    }
    
    /**
     * 取消注册广播接收器
     */
    public void unregisterDiscoveryReceiver() {
        if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered.
        // Catching it lets this method be called any number of times, even before startDiscovery.
        try {
            context.unregisterReceiver(discoveryReceiver);
        } catch (IllegalArgumentException e) {
            // 广播接收器未注册
        }
    }

    /**
     * 连接到指定设备
     */
    public void connect2(BluetoothDeviceInfo device) {
        // Returns at once. The outcome arrives later through onConnectionStateChanged or onError.
        BluetoothDevice bluetoothDevice = device.getDevice();
        // 在后台线程中执行连接
        new Thread(() -> connectDevice(device)).start();
    }

    /**
     * Runs on the thread started by connect2, so blocking is allowed here: pairing, the optional 5
     * s wait and socket.connect all happen on this thread.
     */
    private void connectDevice(BluetoothDeviceInfo deviceInfo) {
        try {
            //如果设备未配对进行配对
            boolean paired = pairingHelper.pairDevice(deviceInfo.getAddress(), PairingUtils.generatePairCode(deviceInfo.getAddress()));
            // false from pairDevice means pairing has not finished. The thread waits up to 5 s on
            // LOCK and then tries to connect regardless. An interrupt during the wait lands in the
            // catch below as a connection failure.
            if(!paired) {
                synchronized (LOCK) {
                    LOCK.wait(5000L);
                }
            }
            // 取消设备搜索
            if (bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
            }

            // 创建RFCOMM socket连接
            socket = deviceInfo.getDevice().createRfcommSocketToServiceRecord(SERIAL_UUID); 
            
            // 连接设备
            socket.connect();

            // 获取流
            outputStream = socket.getOutputStream();
            inputStream = socket.getInputStream();
            // Must be set before startReadThread, because readLoop exits immediately while
            // connected is false.
            connected = true;
            // 启动读取线程
            startReadThread();
            // 在主线程通知连接成功
            new Handler(Looper.getMainLooper()).post(() -> notifyConnected(deviceInfo));
        } catch (Exception e) {
            // Any failure lands here and connected stays false. This covers pairing errors, an
            // interrupted wait and socket.connect errors.
            Logger.debugLong(TAG, "连接失败");
            // 在主线程通知连接失败
            new Handler(Looper.getMainLooper()).post(() -> notifyConnectFailed(e));
        }
    }


    private void startReadThread() {
        // A new read thread is started for each successful connection; disconnect interrupts it.
        readThread = new Thread(() -> readLoop());
        readThread.start();
    }


    /**
     * 读取循环
     */
    private void readLoop() {
        // tmpBuffer is reused for every read. onDataReceived copies the bytes into buffer before
        // the next read overwrites them.
        byte[] tmpBuffer = new byte[1024];
        while (connected && !Thread.currentThread().isInterrupted()) {
            try {
                // Closing the socket, as disconnect does, makes this read throw, which ends the
                // loop.
                int len = inputStream.read(tmpBuffer);
                if (len > 0) {
                    byte[] validData = ByteUtils.subBytes(tmpBuffer, 0, len);
                    Log.e(TAG, "接收数据: " + ByteUtils.toHexString(validData));
                    onDataReceived(tmpBuffer, len);
                }
            } catch (IOException e) {
                // Only an unexpected failure is reported. disconnect clears connected before
                // closing the streams, so the exception it causes ends the loop quietly.
                if (connected) {
                    Log.e(TAG, "读取数据失败");
                    connected = false;
                    try {
                        socket.close();
                    } catch (IOException closeError) {
                        Log.e(TAG, "断开连接时出错");
                    }
                    // Wakes a blocked sender with a null response, so it returns now instead of
                    // waiting out its timeout.
                    synchronized (responseLock) {
                        if (waitingResponse) {
                            response = null;
                            responseLock.notify();
                        }
                    }
                    // 在主线程通知读取失败
                    new Handler(Looper.getMainLooper()).post(() -> notifyReadFailed(e));
                }
                break;
            }
        }
    }


    /**
     * 发送数据并等待响应
     */
    public M66Protocol.Frame sendData(byte[] data) {
        Logger.infoString(TAG, "发送数据: " + ByteUtils.toHexString(data));
        // Uses a fixed 5000 ms timeout.
        return sendAndWait(data, 5000);
    }
    
    /**
     * 发送数据并等待响应
     * @param data 数据包
     * @param timeout 超时时间(ms)
     * @return 响应帧
     */
    public M66Protocol.Frame sendAndWait(byte[] data, int timeout) {
        // Returns null when not connected, on timeout, on interrupt, on a write error, and when
        // the reply fails to parse.
        if (!connected) {
            Log.e(TAG, "设备未连接");
            return null;
        }
        
        // Non-positive timeouts fall back to 5000 ms, because wait(0) would block with no limit.
        if (timeout <= 0) {
            timeout = 5000;
        }
        
        try {
            // waitingResponse is set and response cleared before the write. A reply decoded right
            // after the write is therefore stored rather than dropped.
            synchronized (responseLock) {
                waitingResponse = true;
                response = null;
            }
            
            //发送数据包
            outputStream.write(data);
            outputStream.flush();

            Log.i(TAG, "数据发送完成，等待响应...");
            //等待响应
            synchronized (responseLock) {
                try {
                    // The null check covers a reply that arrived between the write and this block;
                    // in that case the wait is skipped. A timeout leaves response null, so null is
                    // returned.
                    if (response == null) {
                        responseLock.wait(timeout);
                    }
                    waitingResponse = false;
                    return response;
                } catch (InterruptedException e) {
                    waitingResponse = false;
                    Log.e(TAG, "等待响应被中断");
                    return null;
                }
            }
        } catch (IOException e) {
            // Clearing the flag after a failed write stops later frames from being stored as a
            // reply nobody will read.
            synchronized (responseLock) {
                waitingResponse = false;
            }
            Log.e(TAG, "发送数据失败: " + e.getMessage());
            return null;
        }
    }

    /**
     * 处理接收到的数据
     */
    private synchronized void onDataReceived(byte[] data, int len) {
        try {
            //超时或超过最大大小时重置缓冲区
            long currentTime = System.currentTimeMillis();
            // If more than 100 ms have passed since the previous chunk, any partial frame in the
            // buffer is dropped before appending. A frame must therefore arrive in chunks no more
            // than 100 ms apart. The 64 KiB cap bounds the buffer when no frame ever completes.
            if (currentTime - lastReceiveTime > 100 || buffer.size() > 64 * 1024) {
                buffer.reset();
                Log.d(TAG, "重置数据缓冲区");
            }
            buffer.write(data, 0, len);
            lastReceiveTime = currentTime;
            // 解析数据包
            parseBuffer();
        } catch (Exception e) {
            Log.e(TAG, "处理接收数据时出错: " + e.getMessage());
            // A failure while appending or parsing discards everything buffered, so the next frame
            // starts from an empty buffer.
            buffer.reset();
        }
    }

    /**
     * A fresh M66Protocol parses each packet from offset 0. A parse error gives null, which
     * dispatchResponse still hands to a waiting sender.
     */
    private M66Protocol.Frame parseResponse(byte[] responseBuffer) {
        try {
            return new M66Protocol().parseFrame(responseBuffer, 0);
        } catch (Exception e) {
            Log.e(TAG, "解析M66数据包失败: " + e.getMessage());
            return null;
        }
    }

    /**
     * Example: for the 12-byte packet 4D 46 00 06 11 22 33 44 55 66 02 L, the XOR of 00 through 02
     * is 0x73, so L must be 0x73 for the check to pass.
     */
    private boolean checkLrc(byte[] data) {
        if (data.length < 2) return false;
        
        //计算LRC（从STX到ETX，不包含STX和LRC本身）
        byte lrc = 0;
        for (int i = 2; i < data.length - 1; i++) {
            lrc ^= data[i];
        }
        
        //获取数据包中的LRC（最后一个字节）
        byte lrcReceived = data[data.length - 1];
        boolean isValid = lrc == lrcReceived;
        
        if (!isValid) {
            Log.w(TAG, "LRC校验失败 - 计算值: 0x" + String.format("%02X", lrc & 0xFF) + 
                         ", 接收值: 0x" + String.format("%02X", lrcReceived & 0xFF));
        }
        
        return isValid;
    }
    private static final String TAG = "BluetoothManager";
    /**
     * 解析缓冲区中的数据包
     */
    private void parseBuffer() {
        // Works on a snapshot copy. processedIndex only moves forward, and only the bytes from
        // processedIndex onward are written back at the end.
        byte[] data = buffer.toByteArray();
        int processedIndex = 0;
        
        //最小M66包长度: STX(2) + 长度(2) + DATA(至少6) + ETX(1) + LRC(1) = 12字节
        if (data.length < 12) {
            return;
        }

        while (processedIndex < data.length) {
            try {
                //至少需要足够的数据来读取STX和长度字段
                if (data.length - processedIndex < 4) { // 至少需要STX(2) + 长度(2)
                    break;
                }

                // 查找STX (0x4D 0x46 - "MF")
                int startIndex = processedIndex;
                boolean foundStx = false;
                // Scans forward from processedIndex for the two STX bytes; any bytes before the
                // match are treated as noise.
                for (int i = processedIndex; i <= data.length - 2; i++) {
                    if ((data[i] & 0xFF) == 0x4D && (data[i+1] & 0xFF) == 0x46) { // "MF"
                        startIndex = i;
                        foundStx = true;
                        break;
                    }
                }

                if (!foundStx) {
                    // 找不到STX，丢弃当前缓冲区
                    Log.w(TAG, "未找到STX标识，丢弃缓冲区数据");
                    // With no STX anywhere, the whole buffer is emptied. A trailing 0x4D whose
                    // 0x46 has not arrived yet is dropped as well, because the scan needs both
                    // bytes.
                    processedIndex = data.length;
                    break;
                }

                // 跳过无效数据
                if (startIndex > processedIndex) {
                    Log.w(TAG, "跳过 " + (startIndex - processedIndex) + " 字节无效数据");
                    processedIndex = startIndex;
                }

                // 确保有足够空间读取STX(2) + 长度(2)
                if (data.length - processedIndex < 4) {
                    break;
                }

                // 读取数据长度(2字节BCD码)，位于STX之后
                int dataLenPos = processedIndex + 2;
                int highByte = data[dataLenPos] & 0xFF;   // 高字节
                int lowByte = data[processedIndex + 3] & 0xFF;    // 低字节
                
                // BCD转数字
                int dataLen = ((highByte >> 4) & 0x0F) * 1000 +  // 千位数字
                              ((highByte & 0x0F) * 100) +     // 百位数字
                              ((lowByte >> 4) & 0x0F) * 10 +       // 十位数字
                              (lowByte & 0x0F);             // 个位数字
                              
                // 输出更详细的调试信息
                Log.d(TAG, "解析数据长度: " + dataLen + " (原始字节: " + 
                      String.format("0x%02X%02X", highByte, lowByte) + ")");

                // 检查数据长度是否在合理范围内 (长度字段范围是6-65532)
                if (dataLen < 6 || dataLen > 65532) {
                    // A length outside 6..65532 marks this STX as a false match. Advancing one
                    // byte resumes the search from the byte after the 0x4D.
                    Log.w(TAG, "无效的数据长度: " + dataLen);
                    processedIndex++;
                    continue;
                }

                // 计算完整数据包长度
                // 总长度 = STX(2) + 长度字段(2) + 数据部分(dataLen) + ETX(1) + LRC(1)
                int packetLen = 2 + 2 + dataLen + 1 + 1;
                
                // 检查是否收到了完整数据包
                if (data.length - processedIndex < packetLen) {
                    // An incomplete frame stops parsing with processedIndex at its STX. The frame
                    // stays at the head of the buffer and is completed by later reads.
                    Log.d(TAG, "数据包不完整，当前长度: " + (data.length - processedIndex) + 
                                    ", 需要长度: " + packetLen);
                    break;
                }

                // 检查ETX的位置 (在STX和长度字段之后的数据部分之后)
                int etxPosition = processedIndex + 2 + 2 + dataLen; // STX(2) + 长度字段(2) + 数据部分(dataLen)
                // The ETX must be 0x02 in the byte right after the data. A mismatch is handled
                // like a bad length, rescanning from one byte later.
                byte etx = data[etxPosition];
                if ((etx & 0xFF) != 0x02) {
                    Log.w(TAG, "ETX验证失败，期望0x02，实际: 0x" + String.format("%02X", etx & 0xFF));
                    processedIndex++;
                    continue;
                }

                //提取完整的数据包
                byte[] validPacket = new byte[packetLen];
                System.arraycopy(data, processedIndex, validPacket, 0, packetLen);

                //验证LRC
                if (checkLrc(validPacket)) {
                    dispatchResponse(validPacket);
                } else {
                    Log.w(TAG, "LRC校验失败");
                }

                processedIndex += packetLen;
            } catch (Exception e) {
                Log.e(TAG, "解析数据包时出错: " + e.getMessage());
                // An unexpected error, such as an index out of range, skips one byte instead of
                // aborting the whole buffer.
                processedIndex++;
            }
        }

        // 更新缓冲区（只保留未处理的数据）
        if (processedIndex > 0) {
            byte[] remaining = new byte[data.length - processedIndex];
            System.arraycopy(data, processedIndex, remaining, 0, remaining.length);
            buffer.reset();
            try {
                buffer.write(remaining);
            } catch (IOException e) {
                Log.e(TAG, "重写缓冲区数据时出错: " + e.getMessage());
            }
        }
    }

    private void dispatchResponse(byte[] packet) {
        // The frame goes both to a waiting sendAndWait caller and, through a main-thread post, to
        // onResponse. A frame that arrives while nobody waits is only posted.
        M66Protocol.Frame frame = parseResponse(packet);
        synchronized (responseLock) {
            if (waitingResponse) {
                response = frame;
                responseLock.notify();
            }
        }
        // 在主线程通知响应
        new Handler(Looper.getMainLooper()).post(() -> notifyReceived(frame));
    }

    /**
     * 通知连接成功
     */
    private void notifyConnected(BluetoothDeviceInfo device) {
        if (listener != null) {
            listener.onConnectionStateChanged(true, device.getName());
        }
    }

    /**
     * 通知连接失败
     */
    private void notifyConnectFailed(Exception e) {
        if (listener != null) {
            listener.onError("连接失败: " + e.getMessage());
        }
    }

    /**
     * 通知接收到数据
     */
    private void notifyReceived(M66Protocol.Frame protocol) {
        // Null frames from failed parses never reach onResponse.
        if (listener != null && protocol != null) {
            listener.onResponse(protocol);
        }
    }

    /**
     * 通知读取失败
     */
    private void notifyReadFailed(IOException e) {
        if (listener != null) {
            listener.onError("读取数据失败: " + e.getMessage());
        }
    }

    /**
     * 断开连接
     */
    public void disconnect() {
        // Cleared first so that readLoop, whose read fails once the streams close, exits without
        // reporting a read error.
        connected = false;
        try {
            if (readThread != null) {
                readThread.interrupt();
            }
            if (outputStream != null) {
                outputStream.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "断开连接时出错");
        }
        // Unlike the other notifications, this one runs on the calling thread. It fires even when
        // no connection existed.
        if (listener != null) {
            listener.onConnectionStateChanged(false, null);
        }
    }

    /**
     * 获取已发现的设备列表
     */
    public List<BluetoothDeviceInfo> getDiscoveredDevices() {
        // Returns a copy, so callers cannot change the list that the discovery receiver appends
        // to.
        return new ArrayList<>(devices);
    }
    
    /**
     * 获取已绑定的设备列表
     */
    public List<BluetoothDeviceInfo> getBondedDevices() {
        List<BluetoothDeviceInfo> bonded = new ArrayList<>();
        if (bluetoothAdapter != null) {
            // Lists every device bonded to the adapter, not only scanned ones. The result is empty
            // when there is no adapter.
            Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
            for (BluetoothDevice device : bondedDevices) {
                bonded.add(new BluetoothDeviceInfo(device));
            }
        }
        return bonded;
    }

    /**
     * 检查是否支持蓝牙
     */
    public boolean isSupported() {
        return bluetoothAdapter != null;
    }

    /**
     * 检查蓝牙是否启用
     */
    public boolean isEnabled() {
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }
    
    /**
     * 检查是否已连接
     */
    public boolean isConnected() {
        return connected;
    }
}
