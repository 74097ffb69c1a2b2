/*
 * Defines a Binder interface for a device service with eight int-returning operations: connect
 * with a parameter string, disconnect, send bytes, set and read GPIO pins, set an LED, and
 * register IRecvCallback and IKeyEventCallback listeners. Stub.asInterface gives callers in
 * another process a Proxy, which writes the interface token and arguments into a Parcel, sends
 * them under the method's transaction code and reads an exception header and an int from the
 * reply. Stub.onTransact on the service side reads the same fields in the same order, calls the
 * matching method and writes its result back. Callbacks travel as binders the service can later
 * call.
 */
package com.dorvafen.yapi.device.mdb;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMdbService extends IInterface {
    int connect(String params) throws RemoteException;

    int disconnect() throws RemoteException;

    int send(byte[] msg, int len) throws RemoteException;

    int registerRecv(IRecvCallback iRecvCallback) throws RemoteException;

    int setGpio(int pinNum, int pinValue) throws RemoteException;

    int getGpio(int pinNum) throws RemoteException;

    int setLed(int i, int j) throws RemoteException;

    int registerKeyEvent(IKeyEventCallback iKeyEventCallback) throws RemoteException;

    /**
     * Every method returns 0 and asBinder returns null; an instance can be passed to
     * setDefaultImpl as the fallback for transactions the remote side does not handle.
     */
    public static class Default implements IMdbService {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public int connect(String params) {
            return 0;
        }

        @Override
        public int disconnect() {
            return 0;
        }

        @Override
        public int send(byte[] msg, int len) {
            return 0;
        }

        @Override
        public int registerRecv(IRecvCallback iRecvCallback) {
            return 0;
        }

        @Override
        public int setGpio(int pinNum, int pinValue) {return 0; }

        @Override
        public int getGpio(int pinNum) {return 0; }

        @Override
        public int setLed(int i, int j) {return 0; }

        @Override
        public int registerKeyEvent(IKeyEventCallback iKeyEventCallback) {return 0; }
    }

    abstract class Stub extends Binder implements IMdbService {
        private static final String DESCRIPTOR = "com.dorvafen.yapi.device.mdb.IMdbService";
        /**
         * Codes 1 to 8 name the methods on the wire: each Proxy method sends one and onTransact
         * switches on it, so a code cannot change on one side alone. For example getGpio sends 6,
         * which lands in the getGpio case.
         */
        static final int TRANSACTION_connect = 1;
        static final int TRANSACTION_disconnect = 2;
        static final int TRANSACTION_getGpio = 6;
        static final int TRANSACTION_registerKeyEvent = 8;
        static final int TRANSACTION_registerRecv = 4;
        static final int TRANSACTION_send = 3;
        static final int TRANSACTION_setGpio = 5;
        static final int TRANSACTION_setLed = 7;

        public static IMdbService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Stores the fallback only once: the first non-null impl wins, and any later call or null
         * argument returns false without replacing it.
         */
        public static boolean setDefaultImpl(IMdbService impl) {
            if (Proxy.sDefaultImpl == null && impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public Stub() {
            // Attaching under the descriptor makes queryLocalInterface return this Stub, so
            // in-process callers of asInterface skip parceling entirely.
            this.attachInterface(this, "com.dorvafen.yapi.device.mdb.IMdbService");
        }

        /**
         * A null binder gives null, a binder attached in this process gives the Stub itself, and
         * any other binder is wrapped in a new Proxy on each call.
         */
        public static IMdbService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.dorvafen.yapi.device.mdb.IMdbService");
                return (IMdbService) (iin != null && iin instanceof IMdbService ? (IMdbService) iin : new Proxy(obj));
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Each case fills _result from the abstract method and writes it after the exception
            // header, matching the Proxy's readException then readInt.
            int _result;
            switch (code) {
                case TRANSACTION_connect:
                    // The descriptor literal is repeated in every token write, check and lookup;
                    // all copies must stay equal or enforceInterface throws SecurityException and
                    // the call fails.
                    data.enforceInterface("com.dorvafen.yapi.device.mdb.IMdbService");
                    String params = data.readString();
                    _result = connect(params);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                case TRANSACTION_disconnect:
                    data.enforceInterface("com.dorvafen.yapi.device.mdb.IMdbService");
                    _result = disconnect();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                case TRANSACTION_send:
                    data.enforceInterface("com.dorvafen.yapi.device.mdb.IMdbService");
                    // createByteArray returns null when the sender wrote a null array; len arrives
                    // as its own int and is not taken from the array size.
                    byte[] _arg0 = data.createByteArray();
                    int _arg1 = data.readInt();
                    _result = send(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                case TRANSACTION_registerRecv:
                    data.enforceInterface("com.dorvafen.yapi.device.mdb.IMdbService");
                    // readStrongBinder yields the client's callback binder, and asInterface wraps
                    // it so the service's later calls travel back to the client's process; a null
                    // binder becomes a null callback.
                    IRecvCallback _arg2 = com.dorvafen.yapi.device.mdb.IRecvCallback.Stub.asInterface(data.readStrongBinder());
                    _result = registerRecv(_arg2);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                case TRANSACTION_setGpio:
                    data.enforceInterface("com.dorvafen.yapi.device.mdb.IMdbService");
                    int arg0 = data.readInt();
                    int arg1 = data.readInt();
                    _result = setGpio(arg0, arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                case TRANSACTION_getGpio:
                    data.enforceInterface("com.dorvafen.yapi.device.mdb.IMdbService");
                    int arg2 = data.readInt();
                    _result = getGpio(arg2);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                case TRANSACTION_setLed:
                    data.enforceInterface("com.dorvafen.yapi.device.mdb.IMdbService");
                    int arg3 = data.readInt();
                    int arg4 = data.readInt();
                    _result = setLed(arg3, arg4);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                // Handled like registerRecv, but the binder is wrapped through
                // IKeyEventCallback.Stub so the service receives a key-event listener.
                case TRANSACTION_registerKeyEvent:
                    data.enforceInterface("com.dorvafen.yapi.device.mdb.IMdbService");
                    IKeyEventCallback _arg5 = com.dorvafen.yapi.device.mdb.IKeyEventCallback.Stub.asInterface(data.readStrongBinder());
                    _result = registerKeyEvent(_arg5);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                // Answers the descriptor query that Binder uses to identify which interface this
                // object implements.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("com.dorvafen.yapi.device.mdb.IMdbService");
                    return true;
                // Unknown codes go to Binder's own handling, which covers its built-in
                // transactions and reports the rest as unhandled.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IMdbService {
            /**
             * Shared by every Proxy of this interface and written only through
             * Stub.setDefaultImpl; each Proxy method falls back to it when transact returns false.
             */
            public static IMdbService sDefaultImpl;

            /**
             * Binder of the service process; every method sends its transaction through it, and
             * asBinder returns it so the proxy can be passed on as a binder.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.dorvafen.yapi.device.mdb.IMdbService";
            }

            @Override
            public int connect(String params) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int _ret;
                try {
                    _data.writeInterfaceToken("com.dorvafen.yapi.device.mdb.IMdbService");
                    _data.writeString(params);
                    // Flags 0 make the call block until the service replies; a false result means
                    // the remote side did not handle the code, and the fallback answers instead if
                    // one is set.
                    boolean _status = this.mRemote.transact(TRANSACTION_connect, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().connect(params);
                    }

                    // Rethrows any exception the service reported through its reply header before
                    // the int result is read; reading in the other order would misparse the reply.
                    _reply.readException();
                    _ret = _reply.readInt();
                } finally {
                    // Runs on every exit, including the early return from the fallback, so both
                    // pooled parcels go back to the pool.
                    _reply.recycle();
                    _data.recycle();
                }
                return _ret;
           }

            @Override
            public int disconnect() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int _ret;
                try {
                    _data.writeInterfaceToken("com.dorvafen.yapi.device.mdb.IMdbService");
                    boolean _status = this.mRemote.transact(TRANSACTION_disconnect, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().disconnect();
                    }

                    _reply.readException();
                    _ret = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _ret;
            }

            @Override
            public int send(byte[] msg, int len) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int _ret;
                try {
                    _data.writeInterfaceToken("com.dorvafen.yapi.device.mdb.IMdbService");
                    // The array goes first and len second, the same order in which onTransact
                    // calls createByteArray and readInt.
                    _data.writeByteArray(msg);
                    _data.writeInt(len);
                    boolean _status = this.mRemote.transact(TRANSACTION_send, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().send(msg, len);
                    }

                    _reply.readException();
                    _ret = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _ret;
            }


            @Override
            public int registerRecv(IRecvCallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int _ret;
                try {
                    _data.writeInterfaceToken("com.dorvafen.yapi.device.mdb.IMdbService");
                    // A Stub subclass passes itself as the binder; a null callback or a Default,
                    // whose asBinder is null, arrives at the service as null.
                    _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    boolean _status = this.mRemote.transact(TRANSACTION_registerRecv, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().registerRecv(cb);
                    }

                    _reply.readException();
                    _ret = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _ret;
            }

            @Override
            public int setGpio(int arg1, int arg2) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _ret;

                try {
                    _data.writeInterfaceToken("com.dorvafen.yapi.device.mdb.IMdbService");
                    // For example setGpio(12, 1) writes 12 then 1, and onTransact reads arg0 as 12
                    // and arg1 as 1 before calling setGpio(12, 1).
                    _data.writeInt(arg1);
                    _data.writeInt(arg2);

                    boolean _status = this.mRemote.transact(TRANSACTION_setGpio, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().setGpio(arg1, arg2);
                    }

                    _reply.readException();
                    _ret = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _ret;
            }

            @Override
            public int getGpio(int arg1) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _ret;

                try {
                    _data.writeInterfaceToken("com.dorvafen.yapi.device.mdb.IMdbService");
                    _data.writeInt(arg1);

                    boolean _status = this.mRemote.transact(TRANSACTION_getGpio, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getGpio(arg1);
                    }

                    _reply.readException();
                    _ret = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _ret;
            }

            @Override
            public int setLed(int arg1, int arg2) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _ret;

                try {
                    _data.writeInterfaceToken("com.dorvafen.yapi.device.mdb.IMdbService");
                    _data.writeInt(arg1);
                    _data.writeInt(arg2);

                    boolean _status = this.mRemote.transact(TRANSACTION_setLed, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().setLed(arg1, arg2);
                    }

                    _reply.readException();
                    _ret = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _ret;
            }

            @Override
            public int registerKeyEvent(IKeyEventCallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int ret;

                try {
                    _data.writeInterfaceToken("com.dorvafen.yapi.device.mdb.IMdbService");
                    // Same binder rule as registerRecv: the service sees null for a null callback
                    // or one without a binder.
                    _data.writeStrongBinder(cb != null ? cb.asBinder(): null);
                    boolean _status = this.mRemote.transact(TRANSACTION_registerKeyEvent, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().registerKeyEvent(cb);
                    }
                    _reply.readException();
                    ret = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return ret;
            }
        }
    }
}
