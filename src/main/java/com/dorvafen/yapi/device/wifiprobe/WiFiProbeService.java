/*
 * Defines a Binder service with six calls: three pass an OnSwitchListener, two register or
 * unregister an OnTaskStaListener, and one takes no arguments. The client obtains a Proxy from
 * asInterface, and each Proxy method writes the interface token and, where present, the listener's
 * binder before sending a numbered transaction. On the serving side, Stub.onTransact matches the
 * number, rebuilds the listener with that listener type's asInterface and invokes the
 * implementation. No call returns data; replies carry just the exception marker. A fallback from
 * setDefaultImpl covers transactions the remote does not handle.
 */
package com.dorvafen.yapi.device.wifiprobe;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface WiFiProbeService extends IInterface {
    abstract class Stub extends Binder implements com.dorvafen.yapi.device.wifiprobe.WiFiProbeService {
        private static final java.lang.String DESCRIPTOR = "com.dorvafen.yapi.device.wifiprobe.WiFiProbeService";
        /**
         * The transaction codes are the wire contract: Proxy sends these numbers and onTransact
         * switches on the same literals, so renumbering one side alone would route calls to the
         * wrong method.
         */
        static final int TRANSACTION_closeWifiStaProbe = 2;
        static final int TRANSACTION_closeWifiStaProbeInfo = 3;
        static final int TRANSACTION_openWifiStaProbe = 1;
        static final int TRANSACTION_registerStaCallback = 4;
        static final int TRANSACTION_startGetStaProbeInfo = 6;
        static final int TRANSACTION_unregisterStaCallback = 5;

        /**
         * attachInterface records this object under the descriptor, which lets queryLocalInterface
         * find it for in-process callers.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. One in this process is returned as the Stub itself, and any
         * other is wrapped in a Proxy that marshals each call.
         */
        public static com.dorvafen.yapi.device.wifiprobe.WiFiProbeService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
                if (iInterface != null && iInterface instanceof com.dorvafen.yapi.device.wifiprobe.WiFiProbeService) {
                    return (com.dorvafen.yapi.device.wifiprobe.WiFiProbeService) iInterface;
                } else {
                    return new com.dorvafen.yapi.device.wifiprobe.WiFiProbeService.Stub.Proxy(obj);
                }
            }
        }

        public static com.dorvafen.yapi.device.wifiprobe.WiFiProbeService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Only the first non-null fallback is kept; the return value tells whether this call
         * installed it.
         */
        public static boolean setDefaultImpl(com.dorvafen.yapi.device.wifiprobe.WiFiProbeService sDefaultImpl) {
            if (Proxy.sDefaultImpl == null && sDefaultImpl != null) {
                Proxy.sDefaultImpl = sDefaultImpl;
                return true;
            } else {
                return false;
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code) {
                // Codes 1 to 6 match the TRANSACTION_ constants declared above.
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    // readStrongBinder gives null when the client sent no listener, and
                    // asInterface passes that on as null. Otherwise it yields a Proxy back to the
                    // client's listener or, in-process, the listener itself.
                    OnSwitchListener _arg0 = OnSwitchListener.Stub.asInterface(data.readStrongBinder());
                    this.openWifiStaProbe(_arg0);
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    OnSwitchListener _arg1 = OnSwitchListener.Stub.asInterface(data.readStrongBinder());
                    this.closeWifiStaProbe(_arg1);
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface(DESCRIPTOR);
                    OnSwitchListener _arg2 = OnSwitchListener.Stub.asInterface(data.readStrongBinder());
                    this.closeWifiStaProbeInfo(_arg2);
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface(DESCRIPTOR);
                    OnTaskStaListener _arg3 = OnTaskStaListener.Stub.asInterface(data.readStrongBinder());
                    this.registerStaCallback(_arg3);
                    reply.writeNoException();
                    return true;
                case 5:
                    data.enforceInterface(DESCRIPTOR);
                    OnTaskStaListener _arg4 = OnTaskStaListener.Stub.asInterface(data.readStrongBinder());
                    this.unregisterStaCallback(_arg4);
                    reply.writeNoException();
                    return true;
                // This call carries no arguments, so nothing else is read after the token check.
                case 6:
                    data.enforceInterface(DESCRIPTOR);
                    this.startGetStaProbeInfo();
                    reply.writeNoException();
                    return true;
                // For IBinder.INTERFACE_TRANSACTION, the descriptor is written in reply without
                // checking a token.
                case 1598968902:
                    reply.writeString(DESCRIPTOR);
                    return true;
                // Unknown codes go to Binder.onTransact, which handles the framework's own codes
                // and otherwise reports the call as not handled.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements com.dorvafen.yapi.device.wifiprobe.WiFiProbeService {
            /**
             * Because this field is static, one fallback is shared by every Proxy of this
             * interface in the process.
             */
            public static com.dorvafen.yapi.device.wifiprobe.WiFiProbeService sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public void closeWifiStaProbe(OnSwitchListener switchListener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null listener is sent as a null binder, which the server receives as a
                    // null listener.
                    _data.writeStrongBinder(switchListener != null ? switchListener.asBinder() : null);
                    // A false transact result means the remote did not handle code 2. A set
                    // fallback then receives the same listener; otherwise readException rethrows
                    // any exception the remote recorded.
                    if (!mRemote.transact(2, _data, _reply, 0) && WiFiProbeService.Stub.getDefaultImpl() != null) {
                        WiFiProbeService.Stub.getDefaultImpl().closeWifiStaProbe(switchListener);
                        return;
                    } else {
                        _reply.readException();
                        return;
                    }
                } finally {
                    // Parcels come from a pool and go back in finally on every path.
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void closeWifiStaProbeInfo(OnSwitchListener switchListener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(switchListener != null ? switchListener.asBinder() : null);
                    // Code 3 routes to closeWifiStaProbeInfo on the server; sending 2 here would
                    // call closeWifiStaProbe instead.
                    if (!mRemote.transact(3, _data, _reply, 0) && WiFiProbeService.Stub.getDefaultImpl() != null) {
                        WiFiProbeService.Stub.getDefaultImpl().closeWifiStaProbeInfo(switchListener);
                        return;
                    } else {
                        _reply.readException();
                        return;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void openWifiStaProbe(OnSwitchListener switchListener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(switchListener != null ? switchListener.asBinder() : null);
                    // TRANSACTION_openWifiStaProbe is 1, the code that onTransact dispatches to
                    // openWifiStaProbe.
                    if (!mRemote.transact(TRANSACTION_openWifiStaProbe, _data, _reply, 0) && WiFiProbeService.Stub.getDefaultImpl() != null) {
                        WiFiProbeService.Stub.getDefaultImpl().openWifiStaProbe(switchListener);
                        return;
                    } else {
                        _reply.readException();
                        return;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void registerStaCallback(OnTaskStaListener taskStaListener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Across processes, the service side gets a Proxy wrapping this binder rather
                    // than the listener object itself.
                    _data.writeStrongBinder(taskStaListener != null ? taskStaListener.asBinder() : null);
                    if (!mRemote.transact(TRANSACTION_registerStaCallback, _data, _reply, 0) && WiFiProbeService.Stub.getDefaultImpl() != null) {
                        WiFiProbeService.Stub.getDefaultImpl().registerStaCallback(taskStaListener);
                        return;
                    } else {
                        _reply.readException();
                        return;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void startGetStaProbeInfo() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the interface token is written, and onTransact case 6 reads nothing
                    // more.
                    if (!mRemote.transact(TRANSACTION_startGetStaProbeInfo, _data, _reply, 0) && WiFiProbeService.Stub.getDefaultImpl() != null) {
                        WiFiProbeService.Stub.getDefaultImpl().startGetStaProbeInfo();
                        return;
                    } else {
                        // readException rethrows an exception recorded by the server's
                        // implementation, so a failure there surfaces to this caller.
                        _reply.readException();
                        return;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void unregisterStaCallback(OnTaskStaListener taskStaListener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(taskStaListener != null ? taskStaListener.asBinder() : null);
                    // Code 5 dispatches to unregisterStaCallback; if a fallback is set, an
                    // unhandled call is forwarded to it with the same listener.
                    if (!mRemote.transact(TRANSACTION_unregisterStaCallback, _data, _reply, 0) && WiFiProbeService.Stub.getDefaultImpl() != null) {
                        WiFiProbeService.Stub.getDefaultImpl().unregisterStaCallback(taskStaListener);
                        return;
                    } else {
                        _reply.readException();
                        return;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }
        }
    }

    /**
     * Every method is a no-op and asBinder returns null, so it can be installed with
     * setDefaultImpl to absorb unhandled calls.
     */
    class Default implements com.dorvafen.yapi.device.wifiprobe.WiFiProbeService {
        public Default() {
        }

        public void openWifiStaProbe(OnSwitchListener switchListener) {
        }

        public void closeWifiStaProbe(OnSwitchListener switchListener) {
        }

        public void closeWifiStaProbeInfo(OnSwitchListener switchListener) {
        }

        public void registerStaCallback(OnTaskStaListener taskStaListener) {
        }

        public void unregisterStaCallback(OnTaskStaListener taskStaListener) {
        }

        public void startGetStaProbeInfo() {
        }

        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * Each method is bound to its call by its TRANSACTION_ code, not by where it is declared.
     */
    void closeWifiStaProbe(OnSwitchListener switchListener) throws RemoteException;

    void closeWifiStaProbeInfo(OnSwitchListener switchListener) throws RemoteException;

    void openWifiStaProbe(OnSwitchListener switchListener) throws RemoteException;

    void registerStaCallback(OnTaskStaListener taskStaListener) throws RemoteException;

    void startGetStaProbeInfo() throws RemoteException;

    void unregisterStaCallback(OnTaskStaListener taskStaListener) throws RemoteException;
}
