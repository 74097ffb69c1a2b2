/*
 * Defines a Binder interface for a serial port driver that connects by a device string, sends and
 * receives bytes, disconnects and clears its buffer. Stub.asInterface gives callers either the
 * in-process object or a Proxy that marshals each call into a Parcel under one of five transaction
 * codes. On the serving side, Stub.onTransact unmarshals the arguments in the same order and
 * dispatches to the subclass. Proxy calls fall back to a single process-wide default when the
 * remote transact returns false. Its codes differ from SerialPort's for similar operations; send
 * is 2 while SerialPort's write is 4, so the two interfaces do not match on the wire.
 */
package com.dorvafen.yapi.device.serialport;

public interface SerialPortDriver extends android.os.IInterface {
    /**
     * Base for the service side: the implementing class extends it, and every incoming Parcel is
     * dispatched through onTransact to the abstract interface methods.
     */
    public static abstract class Stub extends android.os.Binder implements com.dorvafen.yapi.device.serialport.SerialPortDriver {
        private static final java.lang.String DESCRIPTOR = "com.dorvafen.yapi.device.serialport.SerialPortDriver";

        /**
         * Proxy and Stub must use identical numbers for each call; a mismatch silently invokes a
         * different method on the service.
         */
        static final int TRANSACTION_clrBuffer = 5;

        static final int TRANSACTION_connect = 1;

        static final int TRANSACTION_disconnect = 4;

        static final int TRANSACTION_recv = 3;

        static final int TRANSACTION_send = 2;

        public Stub() {
            // Attaching under the descriptor lets queryLocalInterface find this object, so
            // in-process callers get it directly instead of a Proxy.
            this.attachInterface(this, "com.dorvafen.yapi.device.serialport.SerialPortDriver");
        }

        /**
         * A null binder gives null, and a local SerialPortDriver is returned as is. Anything else,
         * including a local object of another type under this descriptor, is wrapped in a new
         * Proxy.
         */
        public static com.dorvafen.yapi.device.serialport.SerialPortDriver asInterface(android.os.IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            android.os.IInterface queryLocalInterface = iBinder.queryLocalInterface("com.dorvafen.yapi.device.serialport.SerialPortDriver");
            if (queryLocalInterface == null || !(queryLocalInterface instanceof com.dorvafen.yapi.device.serialport.SerialPortDriver)) {
                return new com.dorvafen.yapi.device.serialport.SerialPortDriver.Stub.Proxy(iBinder);
            }
            return (com.dorvafen.yapi.device.serialport.SerialPortDriver) queryLocalInterface;
        }

        public static com.dorvafen.yapi.device.serialport.SerialPortDriver getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }

        /**
         * Only the first non-null argument is stored; once set, the default cannot be replaced and
         * later calls return false.
         */
        public static boolean setDefaultImpl(com.dorvafen.yapi.device.serialport.SerialPortDriver serialPortDriver) {
            if (Stub.Proxy.sDefaultImpl != null || serialPortDriver == null) {
                return false;
            }
            Stub.Proxy.sDefaultImpl = serialPortDriver;
            return true;
        }

        public android.os.IBinder asBinder() {
            return this;
        }

        /**
         * Each case verifies the interface token, reads arguments in the Proxy's write order, runs
         * the method and answers with a no-exception header followed by its int result where there
         * is one.
         */
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            byte[] buffer = null;
            int result;
            switch (code) {
                case TRANSACTION_connect /*1*/:
                    data.enforceInterface("com.dorvafen.yapi.device.serialport.SerialPortDriver");
                    // The device string is read as written by the Proxy, and a null string written
                    // there is read back as null.
                    result = connect(data.readString());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                case TRANSACTION_send /*2*/:
                    data.enforceInterface("com.dorvafen.yapi.device.serialport.SerialPortDriver");
                    // send carries the whole array plus a length, but no timeout, unlike recv.
                    result = send(data.createByteArray(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                case TRANSACTION_recv /*3*/:
                    data.enforceInterface("com.dorvafen.yapi.device.serialport.SerialPortDriver");
                    // The first int is the caller's buffer length, or -1 when the caller passed
                    // null. For example, a 128-byte buffer makes a new byte[128] here, which recv
                    // fills before it is sent back.
                    result = data.readInt();
                    if (result >= 0) {
                        buffer = new byte[result];
                    }
                    result = recv(buffer, data.readInt(), data.readLong());
                    reply.writeNoException();
                    reply.writeInt(result);
                    // The array follows the result so the Proxy can read the int first and then
                    // the bytes.
                    reply.writeByteArray(buffer);
                    return true;
                case TRANSACTION_disconnect /*4*/:
                    data.enforceInterface("com.dorvafen.yapi.device.serialport.SerialPortDriver");
                    result = disconnect();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                case TRANSACTION_clrBuffer /*5*/:
                    data.enforceInterface("com.dorvafen.yapi.device.serialport.SerialPortDriver");
                    // clrBuffer has no return value, so the reply carries only the header.
                    clrBuffer();
                    reply.writeNoException();
                    return true;
                // This reserved code is answered with the descriptor alone, before any token
                // check.
                case 1598968902:
                    reply.writeString("com.dorvafen.yapi.device.serialport.SerialPortDriver");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client-side wrapper around a remote binder. Each call obtains a pair of Parcels, writes
         * the token and arguments, performs a blocking transact and always recycles both Parcels
         * in finally.
         */
        private static class Proxy implements com.dorvafen.yapi.device.serialport.SerialPortDriver {
            /**
             * Shared by all Proxy instances in the process and set only via Stub.setDefaultImpl.
             */
            public static com.dorvafen.yapi.device.serialport.SerialPortDriver sDefaultImpl;

            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                this.mRemote = remote;
            }

            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public void clrBuffer() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.dorvafen.yapi.device.serialport.SerialPortDriver");
                    // The default is consulted only when transact reports the code unhandled and a
                    // default exists. Otherwise readException surfaces a server-side exception as
                    // a local one.
                    if (!mRemote.transact(TRANSACTION_clrBuffer, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().clrBuffer();
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int connect(java.lang.String device) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.dorvafen.yapi.device.serialport.SerialPortDriver");
                    data.writeString(device);
                    // The fallback receives the same device string the caller passed, not anything
                    // read from the reply.
                    if (!mRemote.transact(TRANSACTION_connect, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().connect(device);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int disconnect() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.dorvafen.yapi.device.serialport.SerialPortDriver");
                    if (!mRemote.transact(TRANSACTION_disconnect, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().disconnect();
                    }
                    reply.readException();
                    // The result is read after the exception header, mirroring the server's write
                    // order.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public java.lang.String getInterfaceDescriptor() {
                return "com.dorvafen.yapi.device.serialport.SerialPortDriver";
            }

            public int recv(byte[] buffer, int length, long timeout) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                int result;
                try {
                    data.writeInterfaceToken("com.dorvafen.yapi.device.serialport.SerialPortDriver");
                    // Null is encoded as -1 so the service knows not to allocate an array;
                    // otherwise only the size is sent, not the bytes.
                    if (buffer == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(buffer.length);
                    }
                    data.writeInt(length);
                    data.writeLong(timeout);
                    if (!mRemote.transact(TRANSACTION_recv, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().recv(buffer, length, timeout);
                    }
                    reply.readException();
                    result = reply.readInt();
                    // Fills the caller's buffer with the bytes the service returned, after the
                    // result count has been read.
                    reply.readByteArray(buffer);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            public int send(byte[] buffer, int length) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.dorvafen.yapi.device.serialport.SerialPortDriver");
                    // The whole array is marshalled regardless of length, which travels as a
                    // separate int after it.
                    data.writeByteArray(buffer);
                    data.writeInt(length);
                    if (!mRemote.transact(TRANSACTION_send, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().send(buffer, length);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    public static class Default implements com.dorvafen.yapi.device.serialport.SerialPortDriver {
        public android.os.IBinder asBinder() {
            return null;
        }

        public void clrBuffer() {
        }

        public int connect(java.lang.String device) {
            return 0;
        }

        public int disconnect() {
            return 0;
        }

        public int recv(byte[] buffer, int length, long timeout) {
            return 0;
        }

        public int send(byte[] buffer, int length) {
            return 0;
        }
    }

    void clrBuffer() throws android.os.RemoteException;

    int connect(java.lang.String device) throws android.os.RemoteException;

    int disconnect() throws android.os.RemoteException;

    int recv(byte[] buffer, int length, long timeout) throws android.os.RemoteException;

    int send(byte[] buffer, int length) throws android.os.RemoteException;
}
