/*
 * Defines a one-method Binder callback through which a printing service reports a result code to
 * the caller that asked for the print. Stub is extended on the receiving side and turns incoming
 * transactions into onPrintResult calls. Proxy is what asInterface returns for a remote binder,
 * and it marshals the code into a transaction. MultipleAppPrinter passes instances of this type as
 * binders in its printStr and printImage calls.
 */
package com.dorvafen.yapi.device.printer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface OnPrintListener extends IInterface {
    /**
     * 打印回调
     */
    void onPrintResult(int code) throws RemoteException;

    public static abstract class Stub extends Binder implements OnPrintListener {
        private static final String DESCRIPTOR = "com.dorvafen.yapi.device.printer.OnPrintListener";
        static final int TRANSACTION_onPrintResult = 1;

        public Stub() {
            this.attachInterface(this, "com.dorvafen.yapi.device.printer.OnPrintListener");
        }

        public static OnPrintListener asInterface(IBinder obj) {
            // Null binders map to null, local stubs are returned directly, and remote ones are
            // wrapped in a new Proxy.
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.dorvafen.yapi.device.printer.OnPrintListener");
                return (OnPrintListener) ((iin != null && iin instanceof OnPrintListener) ? (OnPrintListener) iin : new Stub.Proxy(obj));
            }
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * The result code is the only argument. The no-exception marker is written so that the
         * Proxy's readException succeeds, and an unrecognized code goes to Binder's default
         * handling.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onPrintResult:
                    data.enforceInterface("com.dorvafen.yapi.device.printer.OnPrintListener");
                    int resultCode = data.readInt();
                    this.onPrintResult(resultCode);
                    reply.writeNoException();
                    return true;
                case 1598968902:
                    reply.writeString("com.dorvafen.yapi.device.printer.OnPrintListener");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static OnPrintListener getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }

        /**
         * Keeps only the first non-null implementation; any later call returns false.
         */
        public static boolean setDefaultImpl(OnPrintListener impl) {
            if (Stub.Proxy.sDefaultImpl == null && impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        private static class Proxy implements OnPrintListener {
            public static OnPrintListener sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.dorvafen.yapi.device.printer.OnPrintListener";
            }

            public void onPrintResult(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.dorvafen.yapi.device.printer.OnPrintListener");
                    data.writeInt(code);
                    // transact is called with flags 0, so the call waits for the receiver to
                    // finish. The reply is checked for an exception unless transact returned false
                    // and a default implementation is registered, in which case that
                    // implementation receives the code.
                    if (this.mRemote.transact(TRANSACTION_onPrintResult, data, reply, 0) || null == Stub.getDefaultImpl()) {
                        reply.readException();
                        return;
                    }

                    Stub.getDefaultImpl().onPrintResult(code);
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }
        }
    }

    /**
     * Callback that ignores the result code and has no binder.
     */
    class Default implements OnPrintListener {
        public Default() {
        }

        public void onPrintResult(int code) {
        }

        public IBinder asBinder() {
            return null;
        }
    }
}
