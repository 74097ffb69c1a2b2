/*
 * Defines a one-method callback that carries a key code and an action between processes over
 * Binder. A receiver subclasses Stub and implements onKeyEvent. A sender gets an IKeyEventCallback
 * from Stub.asInterface, which returns the Stub itself in the same process or a Proxy that writes
 * both ints into a Parcel under transaction code 1. Stub.onTransact reads them back in the same
 * order and calls onKeyEvent.
 */
package com.dorvafen.yapi.device.mdb;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IKeyEventCallback extends IInterface {
    void onKeyEvent(int keyCode, int action) throws RemoteException;

    /**
     * Its onKeyEvent ignores its input and its asBinder returns null, so it has no binder that
     * could reach another process.
     */
    public static class Default implements IKeyEventCallback {
        @Override
        public void onKeyEvent(int keyCode, int action) {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    abstract class Stub extends Binder implements IKeyEventCallback {
        private static final String DESCRIPTOR = "com.dorvafen.yapi.device.mdb.IKeyEventCallback";
        /**
         * Proxy.onKeyEvent sends this code and the onTransact switch matches it, so both processes
         * must agree on the value.
         */
        static final int TRANSACTION_onKeyEvent = 1;

        public static IKeyEventCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Only the first non-null impl is stored; later calls and null arguments return false and
         * leave the fallback unchanged.
         */
        public static boolean setDefaultImpl(IKeyEventCallback impl) {
            if (Proxy.sDefaultImpl == null && impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public Stub() {
            // Registering under the descriptor lets queryLocalInterface in asInterface return this
            // object directly to callers in the same process.
            this.attachInterface(this, "com.dorvafen.yapi.device.mdb.IKeyEventCallback");
        }

        public static IKeyEventCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.dorvafen.yapi.device.mdb.IKeyEventCallback");
                return (IKeyEventCallback) (iin != null && iin instanceof IKeyEventCallback ? (IKeyEventCallback) iin : new Proxy(obj));
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onKeyEvent:
                    // A caller token that differs from this descriptor makes enforceInterface
                    // throw SecurityException; the two reads then take key and action in the order
                    // Proxy wrote them.
                    data.enforceInterface("com.dorvafen.yapi.device.mdb.IKeyEventCallback");
                    int key = data.readInt();
                    int evt = data.readInt();
                    this.onKeyEvent(key, evt);
                    reply.writeNoException();
                    return true;
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("com.dorvafen.yapi.device.mdb.IKeyEventCallback");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IKeyEventCallback {
            public static IKeyEventCallback sDefaultImpl;

            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.dorvafen.yapi.device.mdb.IKeyEventCallback";
            }

            @Override
            public void onKeyEvent(int key, int evt) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.dorvafen.yapi.device.mdb.IKeyEventCallback");
                    _data.writeInt(key);
                    _data.writeInt(evt);

                    // Flags 0 make this a blocking call that waits for the reply; a false result
                    // with a fallback set sends the event to the fallback instead.
                    boolean _status = this.mRemote.transact(TRANSACTION_onKeyEvent, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onKeyEvent(key, evt);
                    } else {
                        _reply.readException();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }
        }
    }
}
