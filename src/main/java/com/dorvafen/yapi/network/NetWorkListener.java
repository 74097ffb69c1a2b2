/*
 * Defines the Binder callback that delivers the results of network operations: an int result for
 * open, ping and close, and an int plus an optional Bundle for a Wi-Fi scan. The process that
 * implements the callbacks subclasses Stub. The side holding only a binder gets a Proxy from
 * asInterface, which parcels each call and runs its numbered transaction. onTransact reads
 * arguments in the order Proxy writes them and ends each handled call with writeNoException. If
 * the remote does not handle a transaction and a default is set, Proxy forwards the call to that
 * default.
 */
package com.dorvafen.yapi.network;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface NetWorkListener extends IInterface
{

    void onCloseResult(int result) throws RemoteException;

    void onOpenResult(int result) throws RemoteException;

    void onPingResult(int result) throws RemoteException;

    void onScanWifiResult(int result, Bundle bundle) throws RemoteException;


    public static abstract class Stub extends Binder implements NetWorkListener
    {
        private static final String DESCRIPTOR = "com.dorvafen.yapi.network.NetWorkListener";

        /**
         * Codes 1 to 4 are also written as literals in onTransact and Proxy. The numbering is not
         * in declaration order: onOpenResult is 1 and onCloseResult is 4.
         */
        static final int TRANSACTION_onCloseResult = 4;
        static final int TRANSACTION_onOpenResult = 1;
        static final int TRANSACTION_onPingResult = 2;
        static final int TRANSACTION_onScanWifiResult = 3;

        public Stub()
        {
            attachInterface(this, "com.dorvafen.yapi.network.NetWorkListener");
        }

        /**
         * Null stays null, an in-process implementation is returned directly, and anything else is
         * wrapped in a Proxy around the binder.
         */
        public static NetWorkListener asInterface(IBinder iBinder)
        {
            if (iBinder == null) {
                return null;
            }
            IInterface localInterface = iBinder.queryLocalInterface("com.dorvafen.yapi.network.NetWorkListener");
            if (localInterface == null || !(localInterface instanceof NetWorkListener)) {
                return new Proxy(iBinder);
            }
            return (NetWorkListener) localInterface;
        }

        public static NetWorkListener getDefaultImpl(){
            return Proxy.sDefaultImpl;
        }

        /**
         * Keeps only the first non-null listener; a second call returns false and changes nothing.
         */
        public static boolean setDefaultImpl(NetWorkListener netWorkListener){
            if (Proxy.sDefaultImpl == null && netWorkListener != null) {
                Proxy.sDefaultImpl = netWorkListener;
                return true;
            }
            return false;
        }


        public IBinder asBinder()
        {
            return this;
        }


        /**
         * Each handled branch only unpacks and calls, then falls through to a shared
         * writeNoException and true. Unknown codes other than the descriptor query return Binder's
         * default result and skip that shared tail.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != 1) {
                if (code != 2) {
                    if (code != 3) {
                        if (code != 4) {
                            // 1598968902 is INTERFACE_TRANSACTION ('_NTF')
                            if (code != 1598968902) {
                                return super.onTransact(code, data, reply, flags);
                            }
                            reply.writeString("com.dorvafen.yapi.network.NetWorkListener");
                            return true;
                        }
                        data.enforceInterface("com.dorvafen.yapi.network.NetWorkListener");
                        onCloseResult(data.readInt());
                    } else {
                        data.enforceInterface("com.dorvafen.yapi.network.NetWorkListener");
                        // Two ints are read in a row: the result, then the Bundle flag. A nonzero
                        // flag means a Bundle follows, and zero gives null. For example,
                        // Proxy.onScanWifiResult(5, null) writes 5 then 0, which arrives as result
                        // 5 with a null bundle.
                        onScanWifiResult(data.readInt(), data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                    }
                } else {
                    data.enforceInterface("com.dorvafen.yapi.network.NetWorkListener");
                    onPingResult(data.readInt());
                }
            } else {
                data.enforceInterface("com.dorvafen.yapi.network.NetWorkListener");
                onOpenResult(data.readInt());
            }
            reply.writeNoException();
            return true;
        }

        /**
         * sDefaultImpl is static, so every Proxy of this interface in the process shares the same
         * default.
         */
        private static class Proxy implements NetWorkListener {
            public static NetWorkListener sDefaultImpl;
            private IBinder mRemote;

            public IBinder asBinder() {
                return mRemote;
            }

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void onOpenResult(int result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(result);
                    // transact returns false when the remote did not handle code 1. In that case,
                    // if a default is set, the default receives the same result; otherwise
                    // readException rethrows whatever the remote reported.
                    if (mRemote.transact(1, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        getDefaultImpl().onOpenResult(result);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onPingResult(int result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(result);
                    if (mRemote.transact(2, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        getDefaultImpl().onPingResult(result);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }


            public void onScanWifiResult(int result, Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(result);
                    // The flag written here must come before the Bundle, matching the order
                    // onTransact reads them.
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (this.mRemote.transact(3, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        getDefaultImpl().onScanWifiResult(result, bundle);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onCloseResult(int result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(result);
                    if (mRemote.transact(4, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        getDefaultImpl().onCloseResult(result);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Callbacks that ignore their results. asBinder returns null because the object has no binder
     * of its own.
     */
    class Default implements NetWorkListener {
        public void onCloseResult(int result){

        }

        public void onOpenResult(int result){

        }

        public void onPingResult(int result){

        }

        public void onScanWifiResult(int result, Bundle bundle){

        }

        public IBinder asBinder(){
            return null;
        }
    }
}
