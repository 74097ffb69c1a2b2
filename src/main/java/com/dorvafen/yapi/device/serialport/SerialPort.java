/*
 * Defines a Binder interface for opening a serial port with line settings, moving bytes in and out
 * with timeouts, clearing pending input and closing it again. A caller gets an instance through
 * Stub.asInterface. That returns the local object when the binder lives in the same process, and
 * otherwise a Proxy that packs the arguments into a Parcel, sends them under a transaction code
 * and unpacks the reply. On the serving side a subclass of Stub implements the methods, and
 * onTransact unpacks each Parcel in the same order the Proxy wrote it. When a remote transact
 * returns false, the Proxy falls back to a process-wide default set once through setDefaultImpl.
 */
package com.dorvafen.yapi.device.serialport;

public interface SerialPort extends android.os.IInterface {
    /**
     * Server-side base: a service extends this class, implements the interface methods and hands
     * the object out as an IBinder, so incoming transactions reach onTransact below.
     */
    public static abstract class Stub extends android.os.Binder implements com.dorvafen.yapi.device.serialport.SerialPort {
        private static final java.lang.String DESCRIPTOR = "com.dorvafen.yapi.device.serialport.SerialPort";

        /**
         * These transaction codes are shared by Stub.onTransact and Proxy, and a Proxy and the
         * Stub it calls must agree on each number; renumbering only one side routes calls to the
         * wrong method.
         */
        static final int TRANSACTION_clearInputBuffer = 5;

        static final int TRANSACTION_close = 2;

        static final int TRANSACTION_openAndInit = 1;

        static final int TRANSACTION_read = 3;

        static final int TRANSACTION_write = 4;

        public Stub() {
            // Registers this object under the descriptor so queryLocalInterface on the same binder
            // returns it, which is what lets asInterface skip the Proxy for in-process callers.
            this.attachInterface(this, "com.dorvafen.yapi.device.serialport.SerialPort");
        }

        /**
         * Returns null for a null binder, and the binder's own object when it was created in this
         * process and implements SerialPort. Otherwise it wraps the binder in a new Proxy, so each
         * call on a remote binder builds a fresh Proxy.
         */
        public static com.dorvafen.yapi.device.serialport.SerialPort asInterface(android.os.IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            android.os.IInterface queryLocalInterface = iBinder.queryLocalInterface("com.dorvafen.yapi.device.serialport.SerialPort");
            if (queryLocalInterface == null || !(queryLocalInterface instanceof com.dorvafen.yapi.device.serialport.SerialPort)) {
                return new com.dorvafen.yapi.device.serialport.SerialPort.Stub.Proxy(iBinder);
            }
            return (com.dorvafen.yapi.device.serialport.SerialPort) queryLocalInterface;
        }

        public static com.dorvafen.yapi.device.serialport.SerialPort getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }

        /**
         * Stores the fallback only once: it returns false and changes nothing if a default is
         * already stored or the argument is null. The value lives in Proxy.sDefaultImpl and is
         * shared by every Proxy in the process.
         */
        public static boolean setDefaultImpl(com.dorvafen.yapi.device.serialport.SerialPort serialPort) {
            if (Stub.Proxy.sDefaultImpl != null || serialPort == null) {
                return false;
            }
            Stub.Proxy.sDefaultImpl = serialPort;
            return true;
        }

        public android.os.IBinder asBinder() {
            return this;
        }

        /**
         * Each case first checks the interface token the Proxy wrote, then reads the arguments in
         * the Proxy's write order, calls the method and writes a no-exception header followed by
         * any result. Returning true tells Binder the code was handled.
         */
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            byte[] buffer = null;
            int result;
            switch (code) {
                case TRANSACTION_openAndInit /*1*/:
                    data.enforceInterface("com.dorvafen.yapi.device.serialport.SerialPort");
                    // The four ints are read left to right as Java evaluates arguments, so they
                    // arrive as baud rate, data bits, parity and stop bits, matching the Proxy's
                    // write order.
                    result = openAndInit(data.readInt(), data.readInt(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                case TRANSACTION_close /*2*/:
                    data.enforceInterface("com.dorvafen.yapi.device.serialport.SerialPort");
                    result = close();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                case TRANSACTION_read /*3*/:
                    data.enforceInterface("com.dorvafen.yapi.device.serialport.SerialPort");
                    // The Proxy sends only the buffer's length, or -1 for a null buffer, never its
                    // contents. A fresh array of that size is allocated here, so 64 gives a new
                    // byte[64], while a negative value leaves buffer null.
                    result = data.readInt();
                    if (result >= 0) {
                        buffer = new byte[result];
                    }
                    result = read(buffer, data.readInt(), data.readLong());
                    reply.writeNoException();
                    reply.writeInt(result);
                    // The filled array is written after the result int, so the Proxy must read the
                    // int before the array.
                    reply.writeByteArray(buffer);
                    return true;
                case TRANSACTION_write /*4*/:
                    data.enforceInterface("com.dorvafen.yapi.device.serialport.SerialPort");
                    // Unlike read, write receives the whole array content; createByteArray builds
                    // a new array from it before the length and timeout are read.
                    result = write(data.createByteArray(), data.readInt(), data.readLong());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                case TRANSACTION_clearInputBuffer /*5*/:
                    data.enforceInterface("com.dorvafen.yapi.device.serialport.SerialPort");
                    // Nothing follows the header because clearInputBuffer returns void.
                    clearInputBuffer();
                    reply.writeNoException();
                    return true;
                // For this reserved code the reply holds only the descriptor string, with no
                // interface check and no exception header.
                case 1598968902:
                    reply.writeString("com.dorvafen.yapi.device.serialport.SerialPort");
                    return true;
                default:
                    // Codes not listed here go to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements com.dorvafen.yapi.device.serialport.SerialPort {
            /**
             * Process-wide fallback that is consulted only when transact returns false; it is
             * written only through Stub.setDefaultImpl.
             */
            public static com.dorvafen.yapi.device.serialport.SerialPort sDefaultImpl;

            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                this.mRemote = remote;
            }

            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public void clearInputBuffer() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.dorvafen.yapi.device.serialport.SerialPort");
                    // A false return from transact means the remote side did not handle the code,
                    // and only then, if a default exists, is the call forwarded to it. Otherwise
                    // readException rethrows any exception the server reported.
                    if (!mRemote.transact(TRANSACTION_clearInputBuffer, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().clearInputBuffer();
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int close() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.dorvafen.yapi.device.serialport.SerialPort");
                    if (!mRemote.transact(TRANSACTION_close, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().close();
                    }
                    reply.readException();
                    // readException must run before readInt because the server writes the
                    // exception header first.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public java.lang.String getInterfaceDescriptor() {
                return "com.dorvafen.yapi.device.serialport.SerialPort";
            }

            public int openAndInit(int baudRate, int dataBits, int parity, int stopBits) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.dorvafen.yapi.device.serialport.SerialPort");
                    data.writeInt(baudRate);
                    data.writeInt(dataBits);
                    data.writeInt(parity);
                    data.writeInt(stopBits);
                    if (!mRemote.transact(TRANSACTION_openAndInit, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().openAndInit(baudRate, dataBits, parity, stopBits);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int read(byte[] buffer, int length, long timeout) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                int result;
                try {
                    data.writeInterfaceToken("com.dorvafen.yapi.device.serialport.SerialPort");
                    // Only the length crosses to the service; the service fills its own array of
                    // that length and sends it back.
                    if (buffer == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(buffer.length);
                    }
                    data.writeInt(length);
                    data.writeLong(timeout);
                    if (!mRemote.transact(TRANSACTION_read, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().read(buffer, length, timeout);
                    }
                    reply.readException();
                    result = reply.readInt();
                    // Copies the returned bytes into the caller's array, so the caller gets data
                    // in the buffer it passed as well as the int result.
                    reply.readByteArray(buffer);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            public int write(byte[] buffer, int length, long timeout) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.dorvafen.yapi.device.serialport.SerialPort");
                    // The full array is written even when length is smaller, and length travels
                    // separately for the service to use.
                    data.writeByteArray(buffer);
                    data.writeInt(length);
                    data.writeLong(timeout);
                    if (!mRemote.transact(TRANSACTION_write, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().write(buffer, length, timeout);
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

    /**
     * Do-nothing implementation: each method returns 0 or does nothing, and asBinder returns null.
     * It can be passed to setDefaultImpl or used as a base that overrides only some calls.
     */
    public static class Default implements com.dorvafen.yapi.device.serialport.SerialPort {
        public android.os.IBinder asBinder() {
            return null;
        }

        public void clearInputBuffer() {
        }

        public int close() {
            return 0;
        }

        public int openAndInit(int baudRate, int dataBits, int parity, int stopBits) {
            return 0;
        }

        public int read(byte[] buffer, int length, long timeout) {
            return 0;
        }

        public int write(byte[] buffer, int length, long timeout) {
            return 0;
        }
    }

    void clearInputBuffer() throws android.os.RemoteException;

    int close() throws android.os.RemoteException;

    int openAndInit(int baudRate, int dataBits, int parity, int stopBits) throws android.os.RemoteException;

    int read(byte[] buffer, int length, long timeout) throws android.os.RemoteException;

    int write(byte[] buffer, int length, long timeout) throws android.os.RemoteException;
}
