/*
 * Defines a callback that hands a byte array and a length from one process to another over Binder.
 * A receiver subclasses Stub and implements onRecv, and a sender gets an IRecvCallback through
 * Stub.asInterface: the Stub itself when it is in the same process, otherwise a Proxy that writes
 * the array and then the length under transaction code 1. Stub.onTransact reads both back in that
 * order and calls onRecv.
 */
package com.dorvafen.yapi.device.mdb;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRecvCallback extends IInterface {
    void onRecv(byte[] msg, int len) throws RemoteException;

    /**
     * Its onRecv discards the data and its asBinder is null, so it cannot be handed to another
     * process as a binder.
     */
    public static class Default implements IRecvCallback {
        @Override
        public void onRecv(byte[] msg, int len) {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    abstract class Stub extends Binder implements IRecvCallback {
        private static final String DESCRIPTOR = "com.dorvafen.yapi.device.mdb.IRecvCallback";
        /**
         * Proxy.onRecv sends this code and the onTransact switch matches it, so both processes
         * must use the same number.
         */
        static final int TRANSACTION_onRecv = 1;

        public static IRecvCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Keeps only the first non-null impl; later calls and null return false without replacing
         * it.
         */
        public static boolean setDefaultImpl(IRecvCallback impl) {
            if (Proxy.sDefaultImpl == null && impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public Stub() {
            // Attaching under the descriptor lets asInterface return this object to callers in the
            // same process without a Proxy.
            this.attachInterface(this, "com.dorvafen.yapi.device.mdb.IRecvCallback");
        }

        public static IRecvCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.dorvafen.yapi.device.mdb.IRecvCallback");
                return (IRecvCallback) (iin != null && iin instanceof IRecvCallback ? (IRecvCallback) iin : new Proxy(obj));
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onRecv:
                    data.enforceInterface("com.dorvafen.yapi.device.mdb.IRecvCallback");
                    // createByteArray returns null if the sender wrote a null array; len is its
                    // own int, read after the array, and is not taken from the array size.
                    byte[] _arg0 = data.createByteArray();
                    int _arg1 = data.readInt();
                    this.onRecv(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("com.dorvafen.yapi.device.mdb.IRecvCallback");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IRecvCallback {
            public static IRecvCallback sDefaultImpl;

            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.dorvafen.yapi.device.mdb.IRecvCallback";
            }

            @Override
            public void onRecv(byte[] msg, int len) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.dorvafen.yapi.device.mdb.IRecvCallback");
                    _data.writeByteArray(msg);
                    _data.writeInt(len);
                    // Flags 0 make the call wait for the reply; when transact returns false and a
                    // fallback is set, the data goes to the fallback instead of the reply being
                    // read.
                    boolean _status = this.mRemote.transact(TRANSACTION_onRecv, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onRecv(msg, len);
                    } else {
                        _reply.readException();
                    }
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }
        }
    }
}
