/*
 * Carries one byte-array request and its byte-array reply across a Binder connection. The serving
 * side subclasses Stub, whose onTransact unpacks the array and calls tpmExchange. Callers get a
 * Proxy from asInterface, which writes the array into a Parcel and reads the reply array back. A
 * fallback set through setDefaultImpl answers Proxy calls that the remote side does not handle.
 */
package com.dorvafen.yapi.device.tpm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface TpmManager extends IInterface {
    abstract class Stub extends Binder implements com.dorvafen.yapi.device.tpm.TpmManager {
        /**
         * Proxy sends this as the interface token and onTransact checks it with enforceInterface,
         * so both ends must use the same string.
         */
        private static final java.lang.String DESCRIPTOR = "com.dorvafen.yapi.device.tpm.TpmManager";
        static final int TRANSACTION_tpmExchange = 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static com.dorvafen.yapi.device.tpm.TpmManager asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A binder that lives in this process yields the Stub itself, so the call skips Parcel
            // marshalling.
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof com.dorvafen.yapi.device.tpm.TpmManager) {
                return (com.dorvafen.yapi.device.tpm.TpmManager) iInterface;
            }
            return new com.dorvafen.yapi.device.tpm.TpmManager.Stub.Proxy(binder);
        }

        public static com.dorvafen.yapi.device.tpm.TpmManager getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }

        /**
         * The fallback can be set once: a later call or a null argument leaves it unchanged and
         * returns false.
         */
        public static boolean setDefaultImpl(com.dorvafen.yapi.device.tpm.TpmManager sDefaultImpl) {
            if (Stub.Proxy.sDefaultImpl == null && sDefaultImpl != null) {
                Stub.Proxy.sDefaultImpl = sDefaultImpl;
                return true;
            }
            return false;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != 1) {
                // 1598968902 is IBinder.INTERFACE_TRANSACTION, which is answered by writing the
                // descriptor.
                if (code != 1598968902) {
                    return super.onTransact(code, data, reply, flags);
                } else {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
            } else {
                data.enforceInterface(DESCRIPTOR);
                // The result, which may be null, is written after the no-exception marker,
                // matching the order in which Proxy reads the reply.
                byte[] result = this.tpmExchange(data.createByteArray());
                reply.writeNoException();
                reply.writeByteArray(result);
                return true;
            }
        }

        private static class Proxy implements com.dorvafen.yapi.device.tpm.TpmManager {
            public static com.dorvafen.yapi.device.tpm.TpmManager sDefaultImpl;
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

            public byte[] tpmExchange(byte[] data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(data);
                    // A false return means the remote did not handle the call; if a fallback is
                    // set, it answers using the original array.
                    if (!mRemote.transact(TRANSACTION_tpmExchange, _data, _reply, 0) && TpmManager.Stub.getDefaultImpl() != null) {
                        return TpmManager.Stub.getDefaultImpl().tpmExchange(data);
                    } else {
                        _reply.readException();
                        return _reply.createByteArray();
                    }
                } finally {
                    // Parcels from obtain go back to the pool in finally, even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }

            }
        }
    }

    /**
     * Inert fallback that returns null for any input and has no binder.
     */
    class Default implements com.dorvafen.yapi.device.tpm.TpmManager {
        public IBinder asBinder() {
            return null;
        }

        public byte[] tpmExchange(byte[] data) {
            return null;
        }
    }

    byte[] tpmExchange(byte[] data) throws RemoteException;
}
