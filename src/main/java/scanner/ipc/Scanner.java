/*
 * Client-side binder interface to the scanner service: open and close the scanner, query its state
 * and parameters, and register a DecodeListener for results. asInterface picks either the
 * service's own object, when it lives in this process, or a Proxy that turns each call into a
 * binder transaction. Each Proxy method writes the interface token and then its arguments,
 * transacts with its own code, reads any remote exception and then the reply, and recycles both
 * parcels in finally.
 */
package scanner.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface Scanner extends IInterface {


    public abstract class Stub extends Binder implements Scanner {
        /**
         * Returns null for a null binder. A local object is used directly only if it is registered
         * under the scanner descriptor and implements Scanner; otherwise the binder is wrapped, so
         * each call costs a transaction.
         */
        public static Scanner asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface("com.dorvafen.scanner.IScanner");
            if (localInterface != null && (localInterface instanceof Scanner)) {
                return (Scanner) localInterface;
            }
            return new Stub.Proxy(binder);
        }

        private static class Proxy implements Scanner {
            /**
             * Fallback used only when transact returns false; while it is null, the method goes on
             * to read the reply as usual.
             */
            public static Scanner sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public boolean isReady() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;
                try {
                    data.writeInterfaceToken("com.dorvafen.scanner.IScanner");
                    // readException rethrows an exception that the service sent back, before the
                    // int is read; any nonzero int means ready and zero means not.
                    if (!this.mRemote.transact(6, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().isReady();
                    }
                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setDecodeListener(int id, DecodeListener decodeListener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.dorvafen.scanner.IScanner");
                    data.writeInt(id);
                    data.writeStrongBinder(decodeListener != null ? decodeListener.asBinder() : null);
                    if (!this.mRemote.transact(5, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setDecodeListener(id, decodeListener);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean close() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;
                try {
                    data.writeInterfaceToken("com.dorvafen.scanner.IScanner");
                    if (!this.mRemote.transact(9, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().close();
                    }
                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isBusy() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;
                try {
                    data.writeInterfaceToken("com.dorvafen.scanner.IScanner");
                    if (!this.mRemote.transact(11, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().isBusy();
                    }
                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean open(int type) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;
                try {
                    data.writeInterfaceToken("com.dorvafen.scanner.IScanner");
                    data.writeInt(type);
                    if (!this.mRemote.transact(8, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().open(type);
                    }
                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getParameter(int param, int arg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.dorvafen.scanner.IScanner");
                    data.writeInt(param);
                    data.writeInt(arg);
                    if (!this.mRemote.transact(12, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getParameter(param, arg);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * Returns Proxy's shared fallback implementation, or null when none is set.
         */
        public static Scanner getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    boolean close() throws RemoteException;

    int getParameter(int param, int arg) throws RemoteException;

    boolean isBusy() throws RemoteException;

    boolean isReady() throws RemoteException;

    boolean open(int type) throws RemoteException;

    void setDecodeListener(int id, DecodeListener decodeListener) throws RemoteException;
}
