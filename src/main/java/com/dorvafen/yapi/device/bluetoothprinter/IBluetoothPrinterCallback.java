/*
 * Delivers five kinds of callback (device found, discovery finished, connection state, received
 * text and error) to a listener in another process over Binder. The listener extends Stub and
 * implements the callbacks. The sender wraps the listener's IBinder with Stub.asInterface and
 * calls the returned Proxy. Each Proxy method writes the interface token and its arguments into a
 * Parcel under a fixed transaction code. Stub.onTransact switches on that code and reads the
 * arguments back in the same order. Booleans travel as ints, and a static default implementation,
 * set once, stands in when the receiver leaves a code unhandled.
 */
package com.dorvafen.yapi.device.bluetoothprinter;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBluetoothPrinterCallback extends IInterface {

    void onDeviceFound(String name, String mac, boolean isPaired) throws RemoteException;

    void onDiscoveryFinished() throws RemoteException;

    void onConnectionStateChanged(boolean success, String mac) throws RemoteException;

    void onDataReceived(String text) throws RemoteException;

    void onError(int code, String message) throws RemoteException;

    abstract class Stub extends Binder implements IBluetoothPrinterCallback {
        private static final String DESCRIPTOR = "com.dorvafen.yapi.device.bluetoothprinter.IBluetoothPrinterCallback";
        /**
         * These codes name the five callbacks on the wire, and Proxy and onTransact must map each
         * method to the same number. A code the receiver does not map falls through to
         * super.onTransact, which reports it unhandled.
         */
        static final int TRANSACTION_onDeviceFound = 1;
        static final int TRANSACTION_onDiscoveryFinished = 2;
        static final int TRANSACTION_onConnectionStateChanged = 3;
        static final int TRANSACTION_onDataReceived = 4;
        static final int TRANSACTION_onError = 5;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. If the binder belongs to a Stub in this process, that object
         * is returned as-is, so calls skip parceling entirely. Any other binder gets a fresh Proxy
         * on each call.
         */
        public static IBluetoothPrinterCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
                return (iInterface != null && iInterface instanceof IBluetoothPrinterCallback) ? (IBluetoothPrinterCallback) iInterface : new Proxy(obj);
            }
        }

        public static IBluetoothPrinterCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * The fallback is stored only if none is set yet and the argument is non-null. The result
         * tells the caller whether its object was taken.
         */
        public static boolean setDefaultImpl(IBluetoothPrinterCallback bluetoothPrinter) {
            if (Proxy.sDefaultImpl == null && bluetoothPrinter != null) {
                Proxy.sDefaultImpl = bluetoothPrinter;
                return true;
            } else {
                return false;
            }
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * This runs on the receiving side for each incoming call. It returns true once a known
         * code is handled; anything else goes to Binder's own handling.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onDeviceFound:
                    // A parcel whose leading token is not this interface's descriptor is rejected
                    // with SecurityException before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are read in the Proxy's write order: name, then mac, then the
                    // paired flag, where any nonzero int counts as true. For onDeviceFound("P1",
                    // "00:11", true) the parcel holds the token, "P1", "00:11", 1.
                    this.onDeviceFound(data.readString(), data.readString(), data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onDiscoveryFinished:
                    data.enforceInterface(DESCRIPTOR);
                    this.onDiscoveryFinished();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onConnectionStateChanged:
                    data.enforceInterface(DESCRIPTOR);
                    // Here the int comes first and the string second, the same order
                    // onConnectionStateChanged writes them in.
                    this.onConnectionStateChanged(data.readInt() != 0, data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onDataReceived:
                    data.enforceInterface(DESCRIPTOR);
                    this.onDataReceived(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onError:
                    data.enforceInterface(DESCRIPTOR);
                    this.onError(data.readInt(), data.readString());
                    // writeNoException marks the reply as successful, so the caller's
                    // readException returns without throwing.
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IBluetoothPrinterCallback {
            private IBinder mRemote;
            /**
             * Every Proxy of this interface in the process shares this one field, and within this
             * interface only setDefaultImpl assigns it.
             */
            public static IBluetoothPrinterCallback sDefaultImpl;

            Proxy(IBinder obj) {
                this.mRemote = obj;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void onDeviceFound(String deviceName, String mac, boolean isPaired) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(deviceName);
                    _data.writeString(mac);
                    // true is sent as 1 and false as 0, which onTransact turns back into a boolean
                    // with != 0.
                    _data.writeInt(isPaired ? 1 : 0);
                    // Flags 0 makes this a blocking call that waits for the reply. A false result
                    // means the receiver did not handle the code; the call then runs on the
                    // default implementation if one exists. Otherwise readException throws any
                    // exception the receiver wrote.
                    if (this.mRemote.transact(Stub.TRANSACTION_onDeviceFound, _data, _reply, 0) || getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        getDefaultImpl().onDeviceFound(deviceName, mac, isPaired);
                    }
                } finally {
                    // Both parcels come from the pool through obtain, so they are returned here
                    // even when transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onDiscoveryFinished() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token is sent, because this callback has no arguments.
                    if (this.mRemote.transact(Stub.TRANSACTION_onDiscoveryFinished, _data, _reply, 0) || getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        getDefaultImpl().onDiscoveryFinished();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onConnectionStateChanged(boolean success, String mac) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(success ? 1 : 0);
                    _data.writeString(mac);
                    if (this.mRemote.transact(Stub.TRANSACTION_onConnectionStateChanged, _data, _reply, 0) || getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        getDefaultImpl().onConnectionStateChanged(success, mac);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onDataReceived(String text) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(text);
                    // Parcel's string methods carry a null text through as null.
                    if (this.mRemote.transact(Stub.TRANSACTION_onDataReceived, _data, _reply, 0) || getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        getDefaultImpl().onDataReceived(text);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onError(int code, String message) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Code goes before message, the order onTransact reads them in for
                    // TRANSACTION_onError.
                    _data.writeInt(code);
                    _data.writeString(message);
                    if (this.mRemote.transact(Stub.TRANSACTION_onError, _data, _reply, 0) || getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        getDefaultImpl().onError(code, message);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * Every callback is empty and asBinder returns null, so this listener reacts to nothing and
     * has no Binder of its own.
     */
    class Default implements IBluetoothPrinterCallback {
        public IBinder asBinder() {
            return null;
        }

        public void onDeviceFound(String deviceName, String mac, boolean isPaired) {
        }

        public void onDiscoveryFinished() {
        }

        public void onConnectionStateChanged(boolean success, String mac) {
        }

        public void onDataReceived(String text) {
        }

        public void onError(int code, String message) {
        }
    }
}
