/*
 * Carries a single beep(int) call across a Binder boundary. A service extends Stub and implements
 * beep. A client turns the service's IBinder into a Beeper with Stub.asInterface, which returns
 * the Stub itself when it lives in the caller's process and otherwise wraps it in a Proxy. Proxy
 * writes the interface token and the mode into a Parcel, and onTransact checks the token and reads
 * the mode back. A static default implementation, set once, takes the call when the receiver
 * leaves the code unhandled.
 */
package com.dorvafen.yapi.device.beeper;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface Beeper extends IInterface {

    void beep(int mode) throws RemoteException;

    abstract class Stub extends Binder implements Beeper {
        private static final String DESCRIPTOR = "com.dorvafen.yapi.device.beeper.Beeper";
        /**
         * Proxy and onTransact must use the same number. An unmatched code falls to
         * super.onTransact and is reported as unhandled.
         */
        static final int TRANSACTION_beep = 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static Beeper asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
                return (iInterface != null && iInterface instanceof Beeper) ? (Beeper)iInterface : new Proxy(obj);
            }
        }

        public static Beeper getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * This succeeds only once. It returns false when a default is already stored or the
         * argument is null, so later calls never replace the first.
         */
        public static boolean setDefaultImpl(Beeper beeper) {
            if (Proxy.sDefaultImpl == null && beeper != null) {
                Proxy.sDefaultImpl = beeper;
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
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_beep:
                    data.enforceInterface(DESCRIPTOR);
                    this.beep(data.readInt());
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements Beeper {
            private IBinder mRemote;
            public static Beeper sDefaultImpl;

            Proxy(IBinder obj) {
                this.mRemote = obj;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void beep(int mode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(mode);
                    // transact returns false when the receiving Stub does not recognise the code.
                    // Only then, and only with a default set, does the call run locally. Otherwise
                    // readException rethrows whatever the service recorded.
                    if (mRemote.transact(Stub.TRANSACTION_beep, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().beep(mode);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }
        }
    }

    class Default implements Beeper {
        public IBinder asBinder() {
            return null;
        }

        public void beep(int mode) {
        }
    }
}
