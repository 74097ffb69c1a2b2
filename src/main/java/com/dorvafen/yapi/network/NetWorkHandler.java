/*
 * Defines a Binder service interface for network control: setting a configuration from a Bundle,
 * opening and closing a connection of a given int type, pinging a host, and scanning for Wi-Fi. A
 * client gets a Proxy from Stub.asInterface, which writes the descriptor token and the arguments
 * into a parcel and runs a numbered transaction. On the service side, Stub.onTransact reads them
 * back in the same order and calls the subclass's method. open, close, ping and scanWifi carry a
 * NetWorkListener as a strong binder, which the service side rebuilds with
 * NetWorkListener.Stub.asInterface. A static default, set once, takes over when the remote does
 * not handle a transaction.
 */
package com.dorvafen.yapi.network;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface NetWorkHandler extends IInterface
{

    boolean close(int type, NetWorkListener netWorkListener) throws RemoteException;

    boolean open(int type, NetWorkListener netWorkListener) throws RemoteException;

    void ping(String host, int value, NetWorkListener netWorkListener) throws RemoteException;

    void scanWifi(NetWorkListener netWorkListener) throws RemoteException;

    int setNetworkConfig(Bundle bundle) throws RemoteException;


    public static abstract class Stub extends Binder implements NetWorkHandler
    {
        private static final String DESCRIPTOR = "com.dorvafen.yapi.network.NetWorkHandler";

        /**
         * These codes match the literal numbers used in onTransact and in each Proxy method. A
         * change here has to be made in both places as well, or calls land on the wrong method.
         */
        static final int TRANSACTION_close = 3;
        static final int TRANSACTION_open = 2;
        static final int TRANSACTION_ping = 4;
        static final int TRANSACTION_scanWifi = 5;
        static final int TRANSACTION_setNetworkConfig = 1;


        public Stub()
        {
            attachInterface(this, "com.dorvafen.yapi.network.NetWorkHandler");
        }


        /**
         * A binder from this process that already implements NetWorkHandler is returned as is, so
         * its calls skip parceling; any other non-null binder is wrapped in a Proxy.
         */
        public static NetWorkHandler asInterface(IBinder iBinder)
        {
            if (iBinder == null) {
                return null;
            }
            IInterface localInterface = iBinder.queryLocalInterface("com.dorvafen.yapi.network.NetWorkHandler");
            if (localInterface == null || !(localInterface instanceof NetWorkHandler)) {
                return new Proxy(iBinder);
            }
            return (NetWorkHandler) localInterface;
        }

        public static NetWorkHandler getDefaultImpl(){
            return Proxy.sDefaultImpl;
        }

        /**
         * Installs the fallback that Proxy uses when transact returns false. The first non-null
         * argument wins, and every later call returns false.
         */
        public static boolean setDefaultImpl(NetWorkHandler netWorkHandler){
            if (Proxy.sDefaultImpl == null && netWorkHandler != null) {
                Proxy.sDefaultImpl = netWorkHandler;
                return true;
            }
            return false;
        }


        public IBinder asBinder()
        {
            return this;
        }


        /**
         * Dispatches on the transaction code: 1 is setNetworkConfig, 2 open, 3 close, 4 ping and 5
         * scanWifi. Any other code except the descriptor query goes to Binder's own handling.
         * result holds the int encoding of a boolean reply, 1 for true and 0 for false.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            int result = 0;

            if (code != 1) {
                if (code != 2) {
                    if (code != 3) {
                        if (code != 4) {
                            if (code != 5) {
                                // 1598968902 is INTERFACE_TRANSACTION ('_NTF')
                                if (code != 1598968902) {
                                    return super.onTransact(code, data, reply, flags);
                                }
                                reply.writeString("com.dorvafen.yapi.network.NetWorkHandler");
                                return true;
                            }
                            data.enforceInterface("com.dorvafen.yapi.network.NetWorkHandler");
                            // A null binder from the caller becomes a null listener here, because
                            // asInterface returns null for it.
                            scanWifi(NetWorkListener.Stub.asInterface(data.readStrongBinder()));
                            reply.writeNoException();
                            return true;
                        }
                        data.enforceInterface("com.dorvafen.yapi.network.NetWorkHandler");
                        // Arguments are read in the order Proxy.ping writes them: host string, int
                        // value, then the listener binder.
                        ping(data.readString(), data.readInt(), NetWorkListener.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    }
                    data.enforceInterface("com.dorvafen.yapi.network.NetWorkHandler");
                    boolean close = close(data.readInt(), NetWorkListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    // Booleans travel as ints. For example, close returning true leaves a reply of
                    // the no-exception header followed by 1, which Proxy.close turns back into
                    // true through readInt() != 0.
                    if (close) {
                        result = 1;
                    }
                    reply.writeInt(result);
                    return true;
                }
                data.enforceInterface("com.dorvafen.yapi.network.NetWorkHandler");
                boolean open = open(data.readInt(), NetWorkListener.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                if (open) {
                    result = 1;
                }
                reply.writeInt(result);
                return true;
            }
            data.enforceInterface("com.dorvafen.yapi.network.NetWorkHandler");
            // A leading int flag tells whether a Bundle follows: 0 means null, and any other value
            // means a Bundle is read from the rest of the parcel.
            int networkConfig = setNetworkConfig(data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
            reply.writeNoException();
            // The int from setNetworkConfig is passed back unchanged after the exception header.
            reply.writeInt(networkConfig);
            return true;
        }


        private static class Proxy implements NetWorkHandler
        {
            public static NetWorkHandler sDefaultImpl;
            private IBinder mRemote;


            public IBinder asBinder()
            {
                return this.mRemote;
            }


            Proxy(IBinder iBinder)
            {
                this.mRemote = iBinder;
            }


            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }


            public int setNetworkConfig(Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the flag that onTransact checks: 1 followed by the Bundle's contents
                    // for a non-null bundle, or 0 alone for null, so setNetworkConfig(null)
                    // arrives on the service as null.
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // On a handled transaction, readException first consumes the header and throws
                    // if the service reported an exception; only then is the int result read. The
                    // default is used only when transact returns false and a default is set.
                    if (this.mRemote.transact(1, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readInt();
                    } else {
                        return Stub.getDefaultImpl().setNetworkConfig(bundle);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }


            public boolean open(int type, NetWorkListener iNetWorkListener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(type);
                    // The listener crosses as its binder: a Stub passes itself, and a listener
                    // that is itself a Proxy passes its underlying remote binder.
                    IBinder iBinder = null;
                    if (iNetWorkListener != null) {
                        iBinder = iNetWorkListener.asBinder();
                    }
                    data.writeStrongBinder(iBinder);
                    // Same fallback rule as the other methods, with the condition written the
                    // other way round. The call goes to the default only when transact returns
                    // false and a default exists; otherwise the reply is read.
                    if (!this.mRemote.transact(2, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().open(type, iNetWorkListener);
                    }
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }


            public boolean close(int type, NetWorkListener iNetWorkListener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(type);
                    IBinder iBinder = null;
                    if (iNetWorkListener != null) {
                        iBinder = iNetWorkListener.asBinder();
                    }
                    data.writeStrongBinder(iBinder);
                    if (this.mRemote.transact(3, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readInt() != 0;
                    } else {
                        return Stub.getDefaultImpl().close(type, iNetWorkListener);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }


            public void ping(String host, int value, NetWorkListener iNetWorkListener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(host);
                    data.writeInt(value);
                    IBinder iBinder = null;
                    if (iNetWorkListener != null) {
                        iBinder = iNetWorkListener.asBinder();
                    }
                    data.writeStrongBinder(iBinder);
                    // ping and scanWifi return nothing, so a handled reply is only checked for an
                    // exception.
                    if (this.mRemote.transact(4, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().ping(host, value, iNetWorkListener);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }


            public void scanWifi(NetWorkListener iNetWorkListener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    IBinder iBinder = null;
                    if (iNetWorkListener != null) {
                        iBinder = iNetWorkListener.asBinder();
                    }
                    data.writeStrongBinder(iBinder);
                    if (this.mRemote.transact(5, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().scanWifi(iNetWorkListener);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Returns false, 0 or null and does nothing else; it can be passed to Stub.setDefaultImpl as
     * the fallback.
     */
    class Default implements NetWorkHandler {
        public boolean close(int type, NetWorkListener iNetWorkListener){
            return false;
        }

        public boolean open(int type, NetWorkListener iNetWorkListener){
            return false;
        }

        public void ping(String host, int value, NetWorkListener iNetWorkListener){

        }

        public void scanWifi(NetWorkListener iNetWorkListener){

        }

        public int setNetworkConfig(Bundle bundle){
            return 0;
        }

        public IBinder asBinder(){
            return null;
        }
    }
}
