/*
 * Reports the course of a firmware upgrade (start, progress as current of total, completion with a
 * success flag, error with message and code, and cancellation) to a listener in another process
 * over Binder. The listener extends Stub. The sender turns the listener's IBinder into an
 * IFirmwareUpdateCallback with Stub.asInterface and calls the Proxy, which writes the interface
 * token and arguments into a Parcel under a transaction code from 1 to 5. Stub.onTransact verifies
 * the token, reads the arguments back in write order and calls the matching method. If the
 * receiver leaves a code unhandled, a static default implementation, when set, gets the call.
 */
package com.dorvafen.yapi.device.bluetoothprinter;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IFirmwareUpdateCallback extends IInterface {

    void onUpgradeStarted() throws RemoteException;

    void onUpgradeProgress(int current, int total) throws RemoteException;

    void onUpgradeCompleted(boolean success) throws RemoteException;

    void onUpgradeError(String message, int code) throws RemoteException;

    void onUpgradeCancelled() throws RemoteException;

    abstract class Stub extends Binder implements IFirmwareUpdateCallback {
        private static final String DESCRIPTOR = "com.dorvafen.yapi.device.bluetoothprinter.IFirmwareUpdateCallback";
        /**
         * Proxy and onTransact must agree on all five numbers. An unknown code reaches
         * super.onTransact and comes back as unhandled.
         */
        static final int TRANSACTION_onUpgradeStarted = 1;
        static final int TRANSACTION_onUpgradeProgress = 2;
        static final int TRANSACTION_onUpgradeCompleted = 3;
        static final int TRANSACTION_onUpgradeError = 4;
        static final int TRANSACTION_onUpgradeCancelled = 5;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * When obj is a Stub in the same process, queryLocalInterface yields it, and calls go
         * straight to its methods on the caller's thread with no parceling. A binder from another
         * process is wrapped in a new Proxy.
         */
        public static IFirmwareUpdateCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
                return (iInterface != null && iInterface instanceof IFirmwareUpdateCallback) ? (IFirmwareUpdateCallback) iInterface : new Proxy(obj);
            }
        }

        public static IFirmwareUpdateCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * The first non-null argument wins. Later calls and null arguments return false and leave
         * the stored fallback unchanged.
         */
        public static boolean setDefaultImpl(IFirmwareUpdateCallback firmwareUpdateCallback) {
            if (Proxy.sDefaultImpl == null && firmwareUpdateCallback != null) {
                Proxy.sDefaultImpl = firmwareUpdateCallback;
                return true;
            } else {
                return false;
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // This answers the descriptor query without a token check, so callers can learn
                // which interface the binder implements.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onUpgradeStarted:
                    data.enforceInterface(DESCRIPTOR);
                    this.onUpgradeStarted();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onUpgradeProgress:
                    data.enforceInterface(DESCRIPTOR);
                    // The two ints are read in write order: onUpgradeProgress(3, 10) sends 3 then
                    // 10, and the listener receives current 3 and total 10.
                    this.onUpgradeProgress(data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onUpgradeCompleted:
                    data.enforceInterface(DESCRIPTOR);
                    // Only 0 means false; the Proxy writes 1 for true.
                    this.onUpgradeCompleted(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onUpgradeError:
                    data.enforceInterface(DESCRIPTOR);
                    // The string comes first and the int second, the reverse of
                    // IBluetoothPrinterCallback's onError layout. This must stay in step with the
                    // Proxy's onUpgradeError.
                    this.onUpgradeError(data.readString(), data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onUpgradeCancelled:
                    data.enforceInterface(DESCRIPTOR);
                    this.onUpgradeCancelled();
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IFirmwareUpdateCallback {
            private IBinder mRemote;
            /**
             * There is one fallback per interface, shared by every Proxy here and read through
             * Stub.getDefaultImpl.
             */
            public static IFirmwareUpdateCallback sDefaultImpl;

            Proxy(IBinder obj) {
                this.mRemote = obj;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void onUpgradeStarted() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // There are no arguments, so the parcel carries only the token. A false result
                    // from transact means the listener left the code unhandled. A set default
                    // implementation then runs locally; otherwise readException surfaces any
                    // exception the listener recorded.
                    if (this.mRemote.transact(Stub.TRANSACTION_onUpgradeStarted, _data, _reply, 0) || getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        getDefaultImpl().onUpgradeStarted();
                    }
                } finally {
                    // Recycling here returns both pooled parcels whether transact succeeds,
                    // reports the code unhandled, or throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onUpgradeProgress(int progress, int total) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(progress);
                    _data.writeInt(total);
                    // The same two values go to the default implementation, so a local fallback
                    // sees the same progress and total a remote listener would.
                    if (this.mRemote.transact(Stub.TRANSACTION_onUpgradeProgress, _data, _reply, 0) || getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        getDefaultImpl().onUpgradeProgress(progress, total);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onUpgradeCompleted(boolean success) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The flag is written as 1 or 0 because onTransact decodes it with != 0.
                    _data.writeInt(success ? 1 : 0);
                    if (this.mRemote.transact(Stub.TRANSACTION_onUpgradeCompleted, _data, _reply, 0) || getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        getDefaultImpl().onUpgradeCompleted(success);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onUpgradeError(String errorInfo, int code) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(errorInfo);
                    // The code is written after the message to match the read order in onTransact.
                    _data.writeInt(code);
                    if (this.mRemote.transact(Stub.TRANSACTION_onUpgradeError, _data, _reply, 0) || getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        getDefaultImpl().onUpgradeError(errorInfo, code);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onUpgradeCancelled() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A RemoteException from transact skips both branches, and the finally block
                    // still recycles the parcels.
                    if (this.mRemote.transact(Stub.TRANSACTION_onUpgradeCancelled, _data, _reply, 0) || getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        getDefaultImpl().onUpgradeCancelled();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * Empty callbacks and a null asBinder make a listener that reacts to nothing and has no Binder
     * of its own.
     */
    class Default implements IFirmwareUpdateCallback {
        public IBinder asBinder() {
            return null;
        }

        public void onUpgradeStarted() {
        }

        public void onUpgradeProgress(int current, int total) {
        }

        public void onUpgradeCompleted(boolean success) {
        }

        public void onUpgradeError(String errorInfo, int code) {
        }

        public void onUpgradeCancelled() {
        }
    }
}
