/*
 * Passes a callback with two strings and a long between processes over Binder. WiFiProbeService's
 * registerStaCallback and unregisterStaCallback carry such listeners as binders, and its
 * onTransact converts them back with asInterface. A Proxy call to getWiFiProbeOfSta writes the two
 * strings and the long in order. The receiving Stub reads them back in the same order and invokes
 * the implementation, replying with just an exception marker.
 */
package com.dorvafen.yapi.device.wifiprobe;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface OnTaskStaListener extends IInterface {
    abstract class Stub extends Binder implements com.dorvafen.yapi.device.wifiprobe.OnTaskStaListener {
        /**
         * Written as the interface token and checked in onTransact; if the token does not match,
         * enforceInterface rejects the call.
         */
        private static final java.lang.String DESCRIPTOR = "com.dorvafen.yapi.device.wifiprobe.OnTaskStaListener";
        static final int TRANSACTION_getWiFiProbeOfSta = 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A listener in this process is returned as itself, and any
         * other is wrapped in a Proxy that talks through the binder.
         */
        public static com.dorvafen.yapi.device.wifiprobe.OnTaskStaListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
                if (iInterface != null && iInterface instanceof com.dorvafen.yapi.device.wifiprobe.OnTaskStaListener) {
                    return (com.dorvafen.yapi.device.wifiprobe.OnTaskStaListener) iInterface;
                } else {
                    return new Proxy(obj);
                }
            }
        }

        public static com.dorvafen.yapi.device.wifiprobe.OnTaskStaListener getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * The fallback is write-once: a null argument or any later call is refused with false.
         */
        public static boolean setDefaultImpl(com.dorvafen.yapi.device.wifiprobe.OnTaskStaListener sDefaultImpl) {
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
            if (code != TRANSACTION_getWiFiProbeOfSta) {
                // 1598968902 is IBinder.INTERFACE_TRANSACTION and is answered with the descriptor;
                // other codes go to Binder's own handling.
                if (code != 1598968902) {
                    return super.onTransact(code, data, reply, flags);
                } else {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
            } else {
                data.enforceInterface(DESCRIPTOR);
                // Reads must mirror the Proxy's write order of string, string, long; swapping them
                // would misassign the values or misread the Parcel.
                java.lang.String _arg0 = data.readString();
                java.lang.String _arg1 = data.readString();
                long _arg2 = data.readLong();
                this.getWiFiProbeOfSta(_arg0, _arg1, _arg2);
                reply.writeNoException();
                return true;
            }
        }

        private static class Proxy implements com.dorvafen.yapi.device.wifiprobe.OnTaskStaListener {
            public static com.dorvafen.yapi.device.wifiprobe.OnTaskStaListener sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void getWiFiProbeOfSta(String mac, String extra, long rssi) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(mac);
                    _data.writeString(extra);
                    _data.writeLong(rssi);
                    // When transact returns false because the remote did not handle the code, a
                    // set fallback gets the call with the same values. Otherwise readException
                    // surfaces any remote failure.
                    if (!mRemote.transact(TRANSACTION_getWiFiProbeOfSta, _data, _reply, 0) && OnTaskStaListener.Stub.getDefaultImpl() != null) {
                        OnTaskStaListener.Stub.getDefaultImpl().getWiFiProbeOfSta(mac, extra, rssi);
                        return;
                    } else {
                        _reply.readException();
                        return;
                    }
                } finally {
                    // Both Parcels go back to the pool in finally, reply first, whether or not the
                    // call threw.
                    _reply.recycle();
                    _data.recycle();
                }

            }
        }
    }

    /**
     * Does nothing and returns no binder, so it can be installed with setDefaultImpl.
     */
    class Default implements com.dorvafen.yapi.device.wifiprobe.OnTaskStaListener {
        public Default() {
        }

        public void getWiFiProbeOfSta(String mac, String extra, long rssi) {
        }

        public IBinder asBinder() {
            return null;
        }
    }

    void getWiFiProbeOfSta(String mac, String extra, long rssi) throws RemoteException;
}
