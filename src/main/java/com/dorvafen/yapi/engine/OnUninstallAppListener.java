/*
 * Defines a Binder callback that carries one int uninstall result between processes. Stub is the
 * receiving side: a subclass implements onUninstallAppResult, and onTransact unpacks the incoming
 * parcel and calls it. Proxy is the sending side, which asInterface returns for a remote binder;
 * it writes the descriptor token and the int, then runs transaction 1. If the remote does not
 * handle that transaction and a process-wide default has been set with setDefaultImpl, Proxy calls
 * the default instead. Default is a no-op implementation that can serve as that fallback.
 */
package com.dorvafen.yapi.engine;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface OnUninstallAppListener extends IInterface
{

    void onUninstallAppResult(int result) throws RemoteException;


    public static abstract class Stub extends Binder implements OnUninstallAppListener
    {
        private static final String DESCRIPTOR = "com.dorvafen.yapi.engine.OnUninstallAppListener";

        static final int TRANSACTION_onUninstallAppResult = 1;


        public Stub()
        {
            attachInterface(this, "com.dorvafen.yapi.engine.OnUninstallAppListener");
        }


        /**
         * Returns null for a null binder. A binder in this process that already implements the
         * interface is returned as is. Any other binder is wrapped in a new Proxy that marshals
         * calls over it.
         */
        public static OnUninstallAppListener asInterface(IBinder iBinder)
        {
            if (iBinder == null) {
                return null;
            }
            IInterface localInterface = iBinder.queryLocalInterface("com.dorvafen.yapi.engine.OnUninstallAppListener");
            if (localInterface == null || !(localInterface instanceof OnUninstallAppListener)) {
                return new Proxy(iBinder);
            }
            return (OnUninstallAppListener) localInterface;
        }

        public static OnUninstallAppListener getDefaultImpl(){
            return Proxy.sDefaultImpl;
        }

        /**
         * Only the first non-null value is kept; later calls, or a null argument, leave it
         * unchanged and return false.
         */
        public static boolean setDefaultImpl(OnUninstallAppListener onUninstallAppListener){
            if (Proxy.sDefaultImpl == null && onUninstallAppListener != null) {
                Proxy.sDefaultImpl = onUninstallAppListener;
                return true;
            }
            return false;
        }

        public IBinder asBinder()
        {
            return this;
        }


        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != 1) {
                // 1598968902 is INTERFACE_TRANSACTION ('_NTF')
                if (code != 1598968902) {
                    return super.onTransact(code, data, reply, flags);
                }
                reply.writeString("com.dorvafen.yapi.engine.OnUninstallAppListener");
                return true;
            }
            // The token check must come before reading the int, because Proxy writes the token
            // first and the int second.
            data.enforceInterface("com.dorvafen.yapi.engine.OnUninstallAppListener");
            onUninstallAppResult(data.readInt());
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements OnUninstallAppListener {
            public static OnUninstallAppListener sDefaultImpl;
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

            public void onUninstallAppResult(int result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(result);
                    // transact returns false when the remote did not handle code 1. Only then, and
                    // only if a default is installed, does the call go to the default. Otherwise
                    // readException rethrows any exception the remote recorded in the reply.
                    if (mRemote.transact(1, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    } else {
                        getDefaultImpl().onUninstallAppResult(result);
                        return;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    class Default implements OnUninstallAppListener {

        public void onUninstallAppResult(int result){

        }

        public IBinder asBinder(){
            return null;
        }
    }
}
