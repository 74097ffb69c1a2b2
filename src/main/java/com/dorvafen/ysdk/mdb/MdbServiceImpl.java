/*
 * Serves client SDK calls that arrive over AIDL, from one lazily built singleton that owns an
 * M66Protocol encoder and an MdbManager link. Outbound calls pass checkReady, validate their
 * arguments, build a packet, send it through manager.send and turn the reply's responseCode into 0
 * on success, -1 on a state or device failure and -2 on bad arguments. Inbound frames reach the
 * listener set in initialize. They flow through handlePacket and dispatchTlvs to a per-tag
 * handler, which forwards them to the client callback stored by registerKeyEvent or registerRecv.
 * Callbacks are read under a shared read lock and replaced under the write lock.
 */
package com.dorvafen.ysdk.mdb;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import app.codec.BytesUtil;

import com.dorvafen.yapi.device.mdb.IKeyEventCallback;
import com.dorvafen.yapi.device.mdb.IMdbService;
import com.dorvafen.yapi.device.mdb.IRecvCallback;
import com.dorvafen.ysdk.Logger;
import com.dorvafen.ysdk.protocol.M66Protocol;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Mdb服务实现类 - 供客户端SDK调用
 *
 * 该类实现了IMdbService接口，为客户端提供服务实现。
 * 客户端通过AIDL绑定获取IMdbService.Stub实例来调用这些服务。
 */
public class MdbServiceImpl extends IMdbService.Stub {

    private static final String TAG = "MdbServiceImpl";

    /**
     * Encoder for outgoing command packets; it is created in initialize, and every command method
     * checks it for null before building a packet.
     */
    private volatile M66Protocol protocol;

    // 回调接口
    private volatile IKeyEventCallback keyEventCallback;      // 按键事件回调 (Tag 0x3207)
    /**
     * Set by registerRecv and read by handleRecvTlv; it is set to null when a delivery throws
     * RemoteException, so a client whose binder has failed is not called again.
     */
    private volatile IRecvCallback recvCallback;               // MDB数据接收回调 (Tag 0x3200)

    // 功能: 回调接口读写锁 - 读操作允许并发,写操作互斥
    // 使用readLock()保护读操作(回调调用),writeLock()保护写操作(回调注册)
    private final ReadWriteLock callbackLock = new ReentrantReadWriteLock();

    // 单例实例
    private static volatile MdbServiceImpl instance;
    /**
     * Application context saved by attachContext and handed by initialize to
     * MdbManager.getInstance; it stays null if only null contexts were ever passed.
     */
    private Context appContext;
    /**
     * Obtained in initialize; it carries outbound packets through send and delivers inbound frames
     * to the listener from registerManagerCallbacks.
     */
    private volatile MdbManager manager;
    /**
     * Set true only at the end of a successful initialize, so checkReady rejects calls until
     * protocol, manager and listener are all in place.
     */
    private final AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Set true when initialize fails and cleared when initialize runs again; while it is set,
     * onResponse drops frames, checkReady rejects calls and getInstance re-runs initialization.
     */
    private final AtomicBoolean destroyed = new AtomicBoolean(false);
    /**
     * Guards creation and re-initialization in getInstance; it is a different monitor from the one
     * the synchronized initialize method uses.
     */
    private static final Object instanceLock = new Object();

    // 私有构造函数，防止外部实例化
    private MdbServiceImpl() {
        // 构造函数不做初始化操作
    }

    /**
     * 获取MdbService单例实例
     */
    public static MdbServiceImpl getInstance(Context context) {
        // Double-checked creation: the unlocked read of the volatile field skips the lock once an
        // instance exists, and the second check inside the lock stops two racing threads from each
        // building one.
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    // The instance is published before attachContext and initialize finish, so a
                    // caller that reads it in that window sees initialized as false and gets -1
                    // from checkReady.
                    instance = new MdbServiceImpl();
                    instance.attachContext(context);
                    instance.initialize();
                }
            }
        } else if (instance.destroyed.get()) {
            // 如果实例存在但已被销毁,重新初始化
            synchronized (instanceLock) {
                // Rechecked under the lock so only one thread re-initializes a destroyed instance;
                // the stored context is replaced only when the new one is non-null.
                if (instance.destroyed.get()) {
                    Log.d(TAG, "Re-initializing destroyed service instance");
                    instance.attachContext(context);
                    instance.initialize();
                }
            }
        }
        return instance;
    }

    /**
     * 处理按键事件数据（Tag 0x3207）
     *
     * @param tlv TLV数据单元，包含状态和键码
     */
    private void handleKeyEventTlv(M66Protocol.Tlv tlv) {
        // 功能: 参数校验 - 检查tlv.value不为空且长度恰为8字节（状态4字节 + 键码4字节）
        if (tlv.value == null || tlv.length != 8) {
            Log.w(TAG, "Invalid key event data, expected 8 bytes, got: " +
                (tlv.value != null ? tlv.value.length : "null"));
            return;
        }

        // Worked example: value bytes 01 00 00 00 05 00 00 00 give status 1 from bytes 0–3 and key
        // code 5 from bytes 4–7, both read little-endian. Any exception during parsing or delivery
        // lands in the outer catch, and the event is dropped.
        try {
            // 功能: 提取状态值 - 从TLV数据解析小端格式的int
            int status = BytesUtil.bytesToIntLittleEndian(tlv.value, 0);

            // 功能: 提取键码值 - 从TLV数据解析小端格式的int（按键代码）
            int keyValue = BytesUtil.bytesToIntLittleEndian(tlv.value, 4);

            // 功能: 读锁回调 - 使用readLock()保护，允许多个读操作并发执行
            callbackLock.readLock().lock();
            try {
                // The field is copied to a local once, so the null check and the call see the same
                // reference.
                IKeyEventCallback callback = keyEventCallback;
                if (callback != null) {
                    // 功能: 回调触发 - 调用客户端的onKeyEvent()回调
                    try {
                        callback.onKeyEvent(status, keyValue);
                        Log.d(TAG, "Key event delivered: status=" + status + ", code=" + keyValue);
                    } catch (RemoteException e) {
                        // 功能: RemoteException处理 - 跨进程通信异常，清除失效的回调引用
                        Log.e(TAG, "Failed to deliver key event to callback", e);
                        // After this, later key events take the no-callback branch until the
                        // client registers again.
                        keyEventCallback = null;  // 清除失效的回调
                    } catch (Exception e) {
                        // 功能: 其他异常处理 - 捕获其他未预期的异常
                        Log.e(TAG, "Unexpected error in key event callback", e);
                    }
                } else {
                    // Events that arrive before registerKeyEvent, or after the callback was
                    // cleared, are logged and dropped rather than queued.
                    Log.w(TAG, "No key event callback registered");
                }
            } finally {
                // 功能: 释放读锁 - 确保读锁被正确释放
                callbackLock.readLock().unlock();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error parsing key event data", e);
        }
    }

    /**
     * 处理MDB数据接收（Tag 0x3200）
     *
     * @param tlv TLV数据单元
     */
    private void handleRecvTlv(M66Protocol.Tlv tlv) {
        // 功能: 参数校验 - 检查tlv.value不为空且长度大于0
        if (tlv.value == null || tlv.value.length == 0) {
            // Null or zero-length payloads are dropped before the lock is taken, so the client
            // never receives an empty onRecv.
            Log.w(TAG, "Empty MDB data received");
            return;
        }

        // 功能: 读锁回调 - 使用readLock()保护，允许多个读操作并发执行
        callbackLock.readLock().lock();
        try {
            IRecvCallback callback = recvCallback;
            if (callback != null) {
                // 功能: 回调触发 - 调用客户端的onRecv()回调
                try {
                    // The TLV value array is passed as is, with its own length as the count.
                    callback.onRecv(tlv.value, tlv.value.length);
                    Log.d(TAG, "MDB data delivered to callback, length: " + tlv.value.length);
                } catch (RemoteException e) {
                    // 功能: RemoteException处理 - 跨进程通信异常，清除失效的回调引用
                    Log.e(TAG, "Failed to deliver MDB data to callback", e);
                    // Cleared so that later MDB data falls to the no-callback branch until
                    // registerRecv is called again.
                    recvCallback = null;  // 清除失效的回调
                } catch (Exception e) {
                    // 功能: 其他异常处理 - 捕获其他未预期的异常
                    Log.e(TAG, "Unexpected error in MDB data callback", e);
                }
            } else {
                // Data is not buffered for a later registration.
                Log.w(TAG, "No MDB data callback registered");
            }
        } finally {
            // 功能: 释放读锁 - 确保读锁被正确释放
            callbackLock.readLock().unlock();
        }
    }

    /**
     * 处理TLV数据包
     *
     * 分发TLV数据到对应的处理方法
     *
     * @param frame 解析后的数据包
     */
    private void dispatchTlvs(M66Protocol.Frame frame) {
        // 功能: 命令过滤 - 只处理命令码为0x900A（有符号short为-28662）的MDB命令数据包
        if (frame == null || frame.command != -28662) {
            // Null frames and frames with any command other than -28662 (0x900A read as a signed
            // short) are ignored without logging.
            return;
        }
        // Each TLV is handled in its own try, so one failing tag does not stop the rest of the
        // frame from being dispatched.
        for (M66Protocol.Tlv tlv : frame.tlvs) {
            try {
                // 功能: Tag分发 - 遍历所有TLV并根据Tag分发给对应的处理方法
                switch (tlv.tag) {
                    // Tags are matched as decimal ints: 12807 equals 0x3207 and 12800 equals
                    // 0x3200.
                    case 12807:
                        // 功能: 按键事件路由 - Tag 0x3207 → 按键事件回调
                        handleKeyEventTlv(tlv);
                        break;

                    case 12800:
                        // 功能: MDB数据路由 - Tag 0x3200 → MDB数据回调
                        handleRecvTlv(tlv);
                        break;

                    default:
                        // Unrecognized tags are only logged, and dispatch continues with the next
                        // TLV.
                        Log.d(TAG, "Unknown TLV tag: " + tlv.tag);
                        break;
                }
            } catch (Exception e) {
                Log.e(TAG, "Error processing TLV tag " + tlv.tag, e);
            }
        }
    }

    /**
     * Outer guard so that nothing thrown while dispatching propagates back into the MdbManager
     * that invoked onResponse.
     */
    private void handlePacket(M66Protocol.Frame frame) {
        try {
            dispatchTlvs(frame);
        } catch (Exception e) {
            Log.e(TAG, "Error handling packet", e);
        }
    }

    /**
     * 注册MdbManager回调接口
     *
     * 功能: 关联Manager回调 - 将MdbServiceImpl注册为MdbManager的监听器
     * 用途: 使Service能够接收Manager传递的响应数据和状态通知
     */
    private void registerManagerCallbacks() {
        // Does nothing when manager is null, which would leave inbound frames undelivered;
        // initialize assigns manager just before calling this.
        if (manager != null) {
            // 功能: 设置监听器回调 - 接收MDB数据响应和连接状态变化通知
            manager.setListener(new MdbManager.Callback() {
                @Override
                public void onResponse(M66Protocol.Frame frame) {
                    // 功能: 数据包处理 - 在destroyed后忽略新的数据包
                    // 防止服务已销毁后仍然处理数据包
                    if (frame != null && !destroyed.get()) {
                        handlePacket(frame);
                    }
                }

                @Override
                public void onError(String error) {
                    // 功能: 错误处理 - 记录MDB模块的错误信息
                    Log.e(TAG, "MDB Manager error: " + error);
                }

                // Connection changes are only logged; they do not alter the initialized or
                // destroyed flags.
                @Override
                public void onConnectionStateChanged(boolean connected, String deviceName) {
                    // 功能: 状态变化记录 - 记录MDB连接状态变化信息
                    Log.d(TAG, "Connection state changed: " + connected + ", device: " + deviceName);
                }
            });
        }
    }

    /**
     * 验证GPIO参数
     *
     * @param number GPIO编号
     * @param value 电平值
     * @return 参数是否有效
     */
    private boolean checkGpioArgs(int number, int value) {
        // The index must be non-negative, with no upper bound checked here, and the value must be
        // exactly 0 or 1. For example, (3, 2) fails on the value, and (-1, 5) logs only the index
        // error because the first failing check wins.
        String errorMsg = null;

        if (number < 0) {
            errorMsg = "Invalid GPIO index: " + number;
        } else if (value < 0 || value > 1) {
            errorMsg = "Invalid GPIO value: " + value;
        } else {
            return true;
        }

        Log.e(TAG, errorMsg);
        return false;
    }

    /**
     * 验证LED参数
     *
     * @param index LED索引
     * @param status LED状态
     * @return 参数是否有效
     */
    private boolean checkLedArgs(int index, int status) {
        // Same rule as the GPIO check: index at least 0, status 0 or 1, and only the first failing
        // check is logged.
        String errorMsg = null;

        if (index < 0) {
            errorMsg = "Invalid LED index: " + index;
        } else if (status < 0 || status > 1) {
            errorMsg = "Invalid LED status: " + status;
        } else {
            return true;
        }

        Log.e(TAG, errorMsg);
        return false;
    }

    /**
     * 验证发送数据参数
     *
     * @param data 发送数据
     * @param length 数据长度
     * @return 参数是否有效
     */
    private boolean checkSendArgs(byte[] data, int length) {
        // Checks run in order: null data, then a negative length, then a length past the array
        // end. A length of 0 with any non-null array passes.
        String errorMsg = null;

        if (data == null) {
            errorMsg = "Send data is null";
        } else if (length < 0) {
            errorMsg = "Invalid length: " + length;
        } else if (length > data.length) {
            errorMsg = "Length exceeds data size: " + length + " > " + data.length;
        } else {
            return true;
        }

        Log.e(TAG, errorMsg);
        return false;
    }

    /**
     * 检查MdbServiceImpl是否就绪
     *
     * @return 是否可以执行操作
     */
    private boolean checkReady() {
        // The destroyed flag is checked before initialized, so after a failed initialization the
        // log says "destroyed" rather than "not initialized".
        String errorMsg = null;

        if (destroyed.get()) {
            errorMsg = "Service has been destroyed";
        } else if (!initialized.get()) {
            errorMsg = "Service not initialized";
        } else {
            return true;
        }

        Log.e(TAG, errorMsg);
        return false;
    }

    /**
     * 初始化MdbService
     *
     * 功能: 初始化所有依赖模块 - 下位机协议、MDB管理器和回调设置
     * 用途: 在获取单例实例时调用，完成运行前的准备工作
     */
    public synchronized void initialize() {
        // 功能: 检查初始化状态 - 防止重复初始化
        if (initialized.get() && !destroyed.get()) {
            Log.w(TAG, "Service already initialized");
            return;
        }

        // 功能: 重置销毁标志 - 如果之前被销毁过，需要重置
        if (destroyed.get()) {
            Log.d(TAG, "Resetting destroyed service for re-initialization");
            // Cleared before the attempt so a retry starts clean; the catch below sets it again if
            // this attempt also fails.
            destroyed.set(false);
        }

        // Order matters: manager must be assigned before registerManagerCallbacks, which skips
        // registration when it is null. The initialized flag is set last, so checkReady rejects
        // calls until every step has succeeded.
        try {
            // 功能: 初始化下位机协议 - 创建协议对象，用于MDB命令编码
            protocol = new M66Protocol();

            // 功能: 初始化MDB管理器 - 获取MDB管理实例，管理MDB命令的发送和响应接收
            manager = MdbManager.getInstance(appContext);

            // 功能: 注册回调 - 设置MdbManager的监听器，以接收MDB数据和状态变化
            registerManagerCallbacks();

            // 功能: 设置初始化标志 - 标记服务已完全初始化，可以接受客户端请求
            initialized.set(true);
            Log.d(TAG, "MdbService initialized successfully");
        } catch (Exception e) {
            // 功能: 异常处理 - 初始化失败时标记服务为未初始化且已销毁
            Log.e(TAG, "Failed to initialize MdbService", e);
            // With initialized false and destroyed true, outbound calls return -1, and the next
            // getInstance call retries initialization.
            initialized.set(false);
            destroyed.set(true);
        }
    }

    /**
     * 设置应用上下文
     *
     * 功能: 保存应用上下文 - 用于后续操作中不会导致Activity泄漏
     */
    public void attachContext(Context context) {
        // 功能: 保存应用上下文 - 使用ApplicationContext避免Activity泄漏
        if (context != null) {
            // The application context outlives any Activity that was passed in; a null argument
            // leaves the previously stored context unchanged.
            this.appContext = context.getApplicationContext();
        }
    }

    /**
     * 连接到设备
     *
     * 功能: 建立与MDB模块的连接 - 连接到指定的MDB设备
     */
    @Override
    public int connect(String deviceName) {
        Logger.infoString(TAG, "------connect------");
        // 功能: 检查服务是否就绪 - 验证服务已初始化且未被销毁
        if (!checkReady()) {
            return -1;
        }

        // 功能: 参数验证 - 检查设备名称不为空
        if (deviceName == null || deviceName.trim().isEmpty()) {
            // Names that are blank after trimming, such as "  ", return -2, the same code used
            // when the manager refuses the connection.
            Log.e(TAG, "Invalid device name");
            return -2;
        }

        try {
            // 功能: 连接设备 - 调用MdbManager建立与指定设备的连接
            if (manager != null) {
                boolean success = manager.connect(deviceName);
                // A false result from the manager maps to -2, while an exception or a missing
                // manager maps to -1.
                return success ? 0 : -2;
            }
            Log.e(TAG, "MdbManager not initialized");
            return -1;
        } catch (Exception e) {
            // 功能: 异常处理 - 捕获连接过程中的任何异常
            Log.e(TAG, "Connect failed", e);
            return -1;
        }
    }

    /**
     * 断开连接
     *
     * 功能: 断开与MDB模块的连接 - 关闭与设备的连接
     */
    @Override
    public int disconnect() {
        Logger.infoString(TAG, "------disconnect------");
        // Unlike the other operations, this skips checkReady and reports 0 even when manager is
        // null; only an exception from the manager yields -1.
        try {
            // 功能: 断开连接 - 调用MdbManager关闭与设备的连接
            if (manager != null) {
                manager.disconnect();
                Log.d(TAG, "Disconnected successfully");
            }
            return 0;
        } catch (Exception e) {
            // 功能: 异常处理 - 捕获断开过程中的任何异常
            Log.e(TAG, "Disconnect failed", e);
            return -1;
        }
    }

    /**
     * 获取GPIO状态
     *
     * 功能: 读取指定GPIO端口的状态
     */
    @Override
    public int getGpio(int number) {
        Logger.infoString(TAG, "------getGpio------");
        if (!checkReady()) {
            return -1;
        }

        // Only the index is checked because a read takes no level; a negative index returns -2.
        if (number < 0) {
            Log.e(TAG, "Invalid GPIO index: " + number);
            return -2;
        }

        try {
            if (protocol != null && manager != null) {
                // 功能: 构建GPIO查询命令 - 创建用于查询GPIO状态的命令
                byte[] packet = protocol.buildIndexCommand(number);
                if (packet == null) {
                    Log.e(TAG, "Failed to create GPIO get packet");
                    return -1;
                }

                // 功能: 发送GPIO查询命令 - 发送命令并接收响应
                M66Protocol.Frame response = manager.send(packet);

                // The reply frame from manager.send is checked for null and then for a non-zero
                // responseCode before its TLVs are read.
                if (response == null) {
                    Log.e(TAG, "No response for GPIO get");
                    return -1;
                }

                // 功能: 检查响应代码 - 验证命令执行成功
                if (response.responseCode != 0) {
                    Log.e(TAG, "Get GPIO failed with code: " + response.responseCode);
                    return -1;
                }

                // 功能: 解析GPIO数据 - 从响应中提取GPIO值（Tag 0x3206）
                for (M66Protocol.Tlv tlv : response.tlvs) {
                    // The first 0x3206 TLV wins: its first four bytes are read little-endian and
                    // returned directly, so 01 00 00 00 returns 1. An exception on one TLV is
                    // logged, and the loop moves on to the next one.
                    try {
                        switch (tlv.tag) {
                            case 12806:
                                // 功能: 提取GPIO值 - 从TLV数据中解析小端格式的int值
                                int gpioValue = BytesUtil.bytesToIntLittleEndian(tlv.value, 0);
                                Log.d(TAG, "GPIO " + number + " read successfully");
                                return gpioValue;

                            default:
                                Log.d(TAG, "Unknown TLV tag: " + tlv.tag);
                                break;
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Error processing TLV tag " + tlv.tag, e);
                    }
                }

                // 功能: 无有效数据响应 - 返回错误
                return -1;
            }
            Log.e(TAG, "Protocol or manager not initialized");
            return -1;
        } catch (Exception e) {
            // 功能: 异常处理 - 捕获GPIO查询过程中的异常
            Log.e(TAG, "Get GPIO operation failed", e);
            return -1;
        }
    }

    /**
     * 注册按键事件回调
     *
     * 功能: 注册或注销按键事件回调接口 - 监听按键事件通知
     * 用途: 客户端SDK通过此方法订阅按键事件，当按键发生时会收到通知
     */
    @Override
    public int registerKeyEvent(IKeyEventCallback callback) {
        Logger.infoString(TAG, "------registerKeyEvent------");
        if (!checkReady()) {
            return -1;
        }

        // 功能: 写锁保护回调设置 - 使用writeLock()保护，确保回调注册的原子性
        callbackLock.writeLock().lock();
        // Passing null unregisters. The write lock waits until no handler holds the read lock, so
        // a replacement never lands in the middle of a delivery.
        try {
            // 功能: 注册回调引用 - 将客户端回调保存到内部字段
            keyEventCallback = callback;
            Log.d(TAG, "Key event callback " + (callback != null ? "registered" : "unregistered"));
            return 0;
        } finally {
            // 功能: 释放写锁 - 确保写锁被正确释放
            callbackLock.writeLock().unlock();
        }
    }

    /**
     * 注册接收数据回调
     *
     * 功能: 注册或注销MDB数据接收回调接口 - 监听MDB设备数据
     * 用途: 客户端SDK通过此方法订阅MDB数据，当MDB设备发送数据时会收到通知
     */
    @Override
    public int registerRecv(IRecvCallback callback) {
        Logger.infoString(TAG, "------registerRecv------");
        if (!checkReady()) {
            return -1;
        }

        // 功能: 写锁保护回调设置 - 使用writeLock()保护，确保回调注册的原子性
        callbackLock.writeLock().lock();
        // Same swap as the key callback: null clears it, and the write lock excludes any onRecv
        // delivery in progress.
        try {
            // 功能: 注册回调引用 - 将客户端回调保存到内部字段
            recvCallback = callback;
            Log.d(TAG, "Receive callback " + (callback != null ? "registered" : "unregistered"));
            return 0;
        } finally {
            // 功能: 释放写锁 - 确保写锁被正确释放
            callbackLock.writeLock().unlock();
        }
    }

    /**
     * 发送数据到MDB设备
     *
     * 功能: 向MDB设备发送数据 - 编码为协议包并发送到MDB设备
     * 用途: 与MDB设备交互的主要方法
     */
    @Override
    public int send(byte[] data, int length) {
        Logger.infoString(TAG, "------send------");
        if (!checkReady()) {
            return -1;
        }

        if (!checkSendArgs(data, length)) {
            return -2;
        }

        try {
            // When length is shorter than the array, only the prefix is encoded. For example, 10
            // bytes with length 4 copies bytes 0–3, length 0 sends an empty array, and a length
            // equal to the array size passes the original array without copying.
            if (protocol != null && manager != null) {
                // 功能: 构建文本命令包 - 只编码前length个字节
                byte[] packet = protocol.buildTextCommand(
                        length == data.length ? data : Arrays.copyOf(data, length));
                if (packet == null) {
                    Log.e(TAG, "Failed to create send packet");
                    return -1;
                }

                // 功能: 发送数据包 - 发送命令并接收响应
                M66Protocol.Frame response = manager.send(packet);

                if (response == null) {
                    Log.e(TAG, "No response received");
                    return -1;
                }

                // 功能: 检查响应代码 - 验证命令执行成功
                if (response.responseCode == 0) {
                    Log.d(TAG, "Data sent successfully, length: " + length);
                    return 0;
                } else {
                    Log.e(TAG, "Send failed with response code: " + response.responseCode);
                    return -1;
                }
            }
            Log.e(TAG, "Protocol or manager not initialized");
            return -1;
        } catch (Exception e) {
            // 功能: 异常处理 - 捕获发送操作中的异常
            Log.e(TAG, "Send operation failed", e);
            return -1;
        }
    }

    /**
     * 设置GPIO状态
     *
     * 功能: 控制指定GPIO端口的电平输出
     */
    @Override
    public int setGpio(int number, int level) {
        Logger.infoString(TAG, "------setGpio------");
        if (!checkReady()) {
            return -1;
        }

        // checkGpioArgs limits the level to 0 or 1, so any other level returns -2 without
        // contacting the device.
        if (!checkGpioArgs(number, level)) {
            return -2;
        }

        try {
            if (protocol != null && manager != null) {
                // 功能: 构建GPIO设置命令 - 创建用于设置GPIO输出的命令
                byte[] packet = protocol.buildRangeCommand(number, level);
                if (packet == null) {
                    Log.e(TAG, "Failed to create GPIO packet");
                    return -1;
                }

                // 功能: 发送GPIO命令 - 发送命令并接收响应
                M66Protocol.Frame response = manager.send(packet);

                if (response == null) {
                    Log.e(TAG, "No response for GPIO set");
                    return -1;
                }

                // 功能: 检查响应代码 - 验证命令执行成功
                if (response.responseCode == 0) {
                    Log.d(TAG, "GPIO " + number + " set to " + level + " successfully");
                    return 0;
                } else {
                    Log.e(TAG, "Set GPIO failed with code: " + response.responseCode);
                    return -1;
                }
            }
            Log.e(TAG, "Protocol or manager not initialized");
            return -1;
        } catch (Exception e) {
            // 功能: 异常处理 - 捕获GPIO设置过程中的异常
            Log.e(TAG, "Set GPIO operation failed", e);
            return -1;
        }
    }

    /**
     * 设置LED状态
     *
     * 功能: 控制指定LED灯的亮灭状态
     */
    @Override
    public int setLed(int index, int status) {
        Logger.infoString(TAG, "------setLed------");
        if (!checkReady()) {
            return -1;
        }

        // An index below 0 or a status outside 0..1 returns -2 before any packet is built.
        if (!checkLedArgs(index, status)) {
            return -2;
        }

        try {
            // Mirrors setGpio: the packet is built with buildPositionCommand and sent, and only
            // responseCode 0 counts as success.
            if (protocol != null && manager != null) {
                // 功能: 构建LED控制命令 - 创建用于LED控制的命令帧
                byte[] packet = protocol.buildPositionCommand(index, status);
                if (packet == null) {
                    Log.e(TAG, "Failed to create LED packet");
                    return -1;
                }

                // 功能: 发送LED命令 - 发送命令并接收响应
                M66Protocol.Frame response = manager.send(packet);

                if (response == null) {
                    Log.e(TAG, "No response for LED set");
                    return -1;
                }

                // 功能: 检查响应代码 - 验证命令执行成功
                if (response.responseCode == 0) {
                    Log.d(TAG, "LED " + index + " set to " + status + " successfully");
                    return 0;
                } else {
                    Log.e(TAG, "Set LED failed with code: " + response.responseCode);
                    return -1;
                }
            }
            Log.e(TAG, "Protocol or manager not initialized");
            return -1;
        } catch (Exception e) {
            // 功能: 异常处理 - 捕获LED控制过程中的异常
            Log.e(TAG, "Set LED operation failed", e);
            return -1;
        }
    }

}
