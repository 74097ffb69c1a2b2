/*
 * Pairs with a device by MAC address and answers its pairing request automatically with a supplied
 * PIN. pairDevice registers a BroadcastReceiver for pairing-request and bond-state broadcasts,
 * filtered inside onReceive to that one device, then starts bonding through PairingUtils. The
 * receiver sets the PIN and confirms PIN-variant requests. When bonding succeeds, or drops from
 * bonding back to none, it notifies BluetoothManager's connect lock and unregisters itself. At
 * most one receiver is registered at a time, and registering again replaces the previous one.
 */
package com.dorvafen.ysdk.bluetooth.pairing;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.dorvafen.ysdk.bluetooth.BluetoothManager;

public class BluetoothPairer {
    private Context context;
    private BluetoothAdapter adapter;
    /**
     * The currently registered pairing receiver, or null. It is only replaced or cleared inside
     * the synchronized register and unregister methods.
     */
    private BroadcastReceiver receiver;
    
    public BluetoothPairer(Context context) {
        this.context = context;
        this.adapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * 注销配对广播接收器
     */
    private synchronized void unregisterPairingReceiver(BroadcastReceiver which) {
        // The identity check means a stale receiver asking to unregister has no effect once a
        // newer receiver has replaced it; the newer one stays registered.
        if (receiver != null && receiver == which) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * 注册广播接收器用于监听配对请求
     */
    private synchronized void registerPairingReceiver(final BluetoothDevice device, final String pin) {
        // Unregisters the previous receiver so only one stays live, and none keeps answering for
        // an earlier device.
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
        
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                BluetoothDevice targetDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                
                // These broadcasts are system-wide, so events for any other device are ignored.
                if (targetDevice != null && targetDevice.equals(device)) {
                    // For a pairing request the receiver aborts the ordered broadcast, so later
                    // receivers do not handle it, then sets the PIN through reflection. Any
                    // exception is logged and not rethrown.
                    if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
                        // 处理配对请求
                        try {
                            // 中断广播传播
                            abortBroadcast();
                            
                            // 设置PIN码
                            boolean setPinSuccess = PairingUtils.setPin(targetDevice, pin);
                            Log.d("BluetoothAutoPairing", "设置PIN码结果: " + setPinSuccess);
                            
                            // 获取配对类型
                            int pairingVariant = intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, -1);
                            Log.d("BluetoothAutoPairing", "配对类型: " + pairingVariant);
                            
                            // PIN码配对类型时自动确认
                            if (pairingVariant == BluetoothDevice.PAIRING_VARIANT_PIN) {
                                // Confirmation is sent only for PAIRING_VARIANT_PIN. A missing
                                // variant extra reads as -1 and skips it.
                                targetDevice.setPairingConfirmation(true);
                            }
                            
                        } catch (Exception e) {
                            Log.e("BluetoothAutoPairing", "配对过程出错", e);
                        }
                    } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                        // 处理绑定状态变化
                        int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                        // Both extras default to BluetoothDevice.ERROR, which matches neither
                        // branch below, so such a broadcast leaves the receiver registered.
                        int previousBondState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR);
                        
                        if (bondState == BluetoothDevice.BOND_BONDED) {
                            Log.i("BluetoothAutoPairing", "配对成功");
                            // notify wakes one thread waiting on the connect lock. Success and
                            // failure wake it the same way, so the woken thread is not told which
                            // occurred.
                            synchronized (BluetoothManager.getConnectLock()) {
                                BluetoothManager.getConnectLock().notify();
                            }
                            unregisterPairingReceiver(this);
                        } else if (bondState == BluetoothDevice.BOND_NONE && previousBondState == BluetoothDevice.BOND_BONDING) {
                            Log.i("BluetoothAutoPairing", "配对失败");
                            synchronized (BluetoothManager.getConnectLock()) {
                                BluetoothManager.getConnectLock().notify();
                            }
                            unregisterPairingReceiver(this);
                        }
                    }
                }
            }
        };
        
        // 注册广播接收器
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        
        context.registerReceiver(receiver, filter);
    }

    /**
     * 自动配对指定设备
     * @param deviceAddress 设备MAC地址
     * @param pin PIN码
     */
    public boolean pairDevice(String deviceAddress, String pin) {
        // Returns true only when the device is already bonded. Otherwise it returns false,
        // including right after bonding starts, and the result arrives later through the connect
        // lock.
        if (adapter == null || !adapter.isEnabled()) {
            Log.e("BluetoothAutoPairing", "蓝牙不可用");
            return false;
        }
        
        BluetoothDevice device = adapter.getRemoteDevice(deviceAddress);
        if (device == null) {
            Log.e("BluetoothAutoPairing", "找不到设备");
            return false;
        }
        
        // 注册广播接收器
        registerPairingReceiver(device, pin);
        
        // 检查设备绑定状态
        int bondState = device.getBondState();
        // The receiver was registered before this point, so broadcasts caused by createBond below
        // cannot be missed.
        switch (bondState) {
            case BluetoothDevice.BOND_NONE:
                // 未配对，开始配对
                PairingUtils.createBond(device);
                return false;
            case BluetoothDevice.BOND_BONDED:
                // 已配对，无需再次配对
                Log.i("BluetoothAutoPairing", "设备已配对");
                // Nothing is left to wait for, so the receiver registered just above is removed at
                // once.
                unregisterPairingReceiver(receiver);
                return true;
            // Bonding is already in progress: the receiver stays registered and reacts to its
            // outcome.
            case BluetoothDevice.BOND_BONDING:
                // 正在配对中
                return false;
            default:
                return false;
        }
    }

    
}
