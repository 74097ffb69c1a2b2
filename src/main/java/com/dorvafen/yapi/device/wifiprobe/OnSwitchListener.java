/*
 * Delivers a callback carrying an int and a String from one process to another over Binder.
 * WiFiProbeService's onTransact uses asInterface to turn the binder passed in each of its open and
 * close calls into this type. A Proxy call to swich writes the int and then the string, and the
 * receiving Stub reads them back in that order before invoking its own swich. The reply carries no
 * value, just the exception marker that readException checks.
 */
package com.dorvafen.yapi.device.wifiprobe;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface OnSwitchListener extends IInterface {
    abstract class Stub extends Binder implements com.dorvafen.yapi.device.wifiprobe.OnSwitchListener {
        /**
         * This must equal the token that Proxy writes. onTransact repeats it as literal strings,
         * so changing it means updating all three places.
         */
        private static final java.lang.String DESCRIPTOR = "com.dorvafen.yapi.device.wifiprobe.OnSwitchListener";
        static final int TRANSACTION_swich = 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static com.dorvafen.yapi.device.wifiprobe.OnSwitchListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
                // A listener in the same process is returned directly, so swich runs as an
                // ordinary method call without Parcels.
                if (iInterface != null && iInterface instanceof com.dorvafen.yapi.device.wifiprobe.OnSwitchListener) {
                    return (com.dorvafen.yapi.device.wifiprobe.OnSwitchListener) iInterface;
                } else {
                    return new Proxy(binder);
                }
            }
        }

        public static com.dorvafen.yapi.device.wifiprobe.OnSwitchListener getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Only the first non-null fallback is accepted; a later call leaves it in place and
         * returns false.
         */
        public static boolean setDefaultImpl(com.dorvafen.yapi.device.wifiprobe.OnSwitchListener sDefaultImpl) {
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
            if (code != TRANSACTION_swich) {
                // 1598968902 is IBinder.INTERFACE_TRANSACTION; any other unknown code goes to
                // Binder's default handling.
                if (code != 1598968902) {
                    return super.onTransact(code, data, reply, flags);
                } else {
                    reply.writeString("com.dorvafen.yapi.device.wifiprobe.OnSwitchListener");
                    return true;
                }
            } else {
                data.enforceInterface("com.dorvafen.yapi.device.wifiprobe.OnSwitchListener");
                // Arguments are read in the order Proxy.swich wrote them: the int first, then the
                // string, which may be null.
                int _arg0 = data.readInt();
                java.lang.String _arg1 = data.readString();
                this.swich(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
        }

        private static class Proxy implements com.dorvafen.yapi.device.wifiprobe.OnSwitchListener {
            public static com.dorvafen.yapi.device.wifiprobe.OnSwitchListener sDefaultImpl;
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

            public void swich(int time, String error) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(time);
                    _data.writeString(error);
                    // If the remote did not handle the code and a fallback is set, the fallback
                    // receives the same arguments. Otherwise readException rethrows any exception
                    // the remote recorded.
                    if (!mRemote.transact(TRANSACTION_swich, _data, _reply, 0) && OnSwitchListener.Stub.getDefaultImpl() != null) {
                        OnSwitchListener.Stub.getDefaultImpl().swich(time, error);
                        return;
                    } else {
                        _reply.readException();
                        return;
                    }
                } finally {
                    // Pooled Parcels are released in finally, so a thrown RemoteException does not
                    // leave them unreturned.
                    _reply.recycle();
                    _data.recycle();
                }

            }
        }
    }

    /**
     * No-op listener with no binder, usable as the fallback for setDefaultImpl.
     */
    class Default implements com.dorvafen.yapi.device.wifiprobe.OnSwitchListener {
        public Default() {
        }

        public void swich(int time, String error) {
        }

        public IBinder asBinder() {
            return null;
        }
    }

    void swich(int time, String error) throws RemoteException;
}
