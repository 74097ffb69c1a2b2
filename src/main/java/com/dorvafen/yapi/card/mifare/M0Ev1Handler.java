/*
 * Defines a Binder IPC contract for a card-handling service: open and close return a boolean, and
 * eleven other calls each take an input byte array and fill a caller-supplied output byte array.
 * On the client side, Stub.asInterface returns either the service object itself, when it lives in
 * the same process, or a Proxy that packs each call into a Parcel and sends it with
 * IBinder.transact under a fixed numeric code. On the service side, Stub.onTransact reads the same
 * fields in the same order, runs the concrete implementation and writes the result back. Across
 * processes only the length of an output array is sent; the service fills a fresh array of that
 * length, and its bytes are copied back into the caller's array. A static default implementation,
 * settable once, can answer proxied calls when transact returns false.
 */
package com.dorvafen.yapi.card.mifare;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Implementations of this interface are either a Stub subclass (service side), a Proxy (client
 * side, remote) or Default (no-op fallback).
 */
public interface M0Ev1Handler extends IInterface {
    /**
     * open and close return the service's boolean result; over Binder it travels as an int, 1 for
     * true and 0 for false.
     */
    boolean close() throws RemoteException;

    boolean open() throws RemoteException;

    /**
     * Every method from here on follows one in/out convention: inbuf is read by the service and
     * outbuf is filled by it. Results come back only through outbuf, so the caller must size
     * outbuf before calling.
     */
    void auth(byte[] inbuf, byte[] outbuf) throws RemoteException;

    void getVersion(byte[] inbuf, byte[] outbuf) throws RemoteException;

    void increaseCount(byte[] inbuf, byte[] outbuf) throws RemoteException;

    void read(byte[] inbuf, byte[] outbuf) throws RemoteException;

    void readCount(byte[] inbuf, byte[] outbuf) throws RemoteException;

    void readFast(byte[] inbuf, byte[] outbuf) throws RemoteException;

    void readSign(byte[] inbuf, byte[] outbuf) throws RemoteException;

    void tearDetect(byte[] inbuf, byte[] outbuf) throws RemoteException;

    void VCSL(byte[] inbuf, byte[] outbuf) throws RemoteException;

    void write(byte[] inbuf, byte[] outbuf) throws RemoteException;

    void writeCompatible(byte[] inbuf, byte[] outbuf) throws RemoteException;

    /**
     * A concrete service subclasses Stub and implements the abstract interface methods; Stub
     * supplies the Binder plumbing that turns incoming transactions into those method calls.
     */
    abstract class Stub extends Binder implements M0Ev1Handler {
        /**
         * Interface token written first in every request and checked by enforceInterface; both
         * sides must use the identical string, and it is also the key that queryLocalInterface
         * looks up.
         */
        private static final String DESCRIPTOR = "com.dorvafen.yapi.card.mifare.M0Ev1Handler";
        /**
         * Transaction codes shared by both sides of the call. The Proxy methods pass these same
         * numbers as literals rather than through the constants, so a code changed here must also
         * be changed there or calls reach the wrong method. The numbers do not follow declaration
         * order.
         */
        static final int TRANSACTION_auth = 10;
        static final int TRANSACTION_close = 2;
        static final int TRANSACTION_getVersion = 3;
        static final int TRANSACTION_increaseCount = 9;
        static final int TRANSACTION_open = 1;
        static final int TRANSACTION_read = 4;
        static final int TRANSACTION_readCount = 8;
        static final int TRANSACTION_readFast = 5;
        static final int TRANSACTION_readSign = 11;
        static final int TRANSACTION_tearDetect = 12;
        static final int TRANSACTION_VCSL = 13;
        static final int TRANSACTION_write = 6;
        static final int TRANSACTION_writeCompatible = 7;

        /**
         * Registers this object under DESCRIPTOR so that queryLocalInterface on it returns the
         * object itself, which lets asInterface skip the Proxy inside the same process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        private static class Proxy implements M0Ev1Handler {
            /**
             * Static fallback shared by every Proxy, set through Stub.setDefaultImpl. It is
             * consulted only when transact returns false.
             */
            public static M0Ev1Handler sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder binder) {
                this.mRemote = binder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            /**
             * Sends only the interface token. Example: the service returns true, onTransact writes
             * 1, and the nonzero test below yields true; any nonzero int maps to true.
             */
            public boolean open() throws RemoteException {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // A false return from transact, with a default implementation registered,
                    // sends the call to that implementation, and the reply Parcel is left unread.
                    if (!this.mRemote.transact(1, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        result = Stub.getDefaultImpl().open();
                        return result;
                    }
                    // Rethrows an exception the service side recorded in the reply. It must be
                    // read before the int because onTransact writes the no-exception marker ahead
                    // of the result.
                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    // Both Parcels go back to the pool on every exit path, including the early
                    // return and a thrown exception, so neither may be used after this point.
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Same wire shape as open, sent under code 2.
             */
            public boolean close() throws RemoteException {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (!this.mRemote.transact(2, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        result = Stub.getDefaultImpl().close();
                        return result;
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

            /**
             * Request layout, shared by every byte-array call: interface token, inbuf, then the
             * int length of outbuf. onTransact reads them in this exact order, so the two sides
             * must change together.
             */
            public void getVersion(byte[] inbuf, byte[] outbuf) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // A null inbuf is written as length -1, which createByteArray on the service
                    // side turns back into null.
                    data.writeByteArray(inbuf);
                    // Only the length of outbuf is sent, not its contents; -1 marks a null array.
                    // Example: a 16-byte outbuf sends 16, onTransact allocates a zero-filled
                    // byte[16], the service fills it, and those 16 bytes come back.
                    if (outbuf == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(outbuf.length);
                    }
                    // The test is inverted compared with open. The reply is parsed when transact
                    // returned true or when no default exists, and only a false transact with a
                    // registered default is delegated.
                    if (this.mRemote.transact(3, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        // Copies the returned bytes into the caller's own array.
                        // Parcel.readByteArray expects the returned length to equal outbuf.length
                        // and throws if it differs.
                        reply.readByteArray(outbuf);
                        return;
                    }
                    // The default implementation receives the caller's own arrays, so it fills
                    // outbuf in place.
                    Stub.getDefaultImpl().getVersion(inbuf, outbuf);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Same marshalling as getVersion, under code 10 (TRANSACTION_auth).
             */
            public void auth(byte[] inbuf, byte[] outbuf) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeByteArray(inbuf);
                    if (outbuf == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(outbuf.length);
                    }
                    if (this.mRemote.transact(10, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        reply.readByteArray(outbuf);
                        return;
                    }
                    Stub.getDefaultImpl().auth(inbuf, outbuf);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Same marshalling as getVersion, under code 4 (TRANSACTION_read).
             */
            public void read(byte[] inbuf, byte[] outbuf) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeByteArray(inbuf);
                    if (outbuf == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(outbuf.length);
                    }
                    if (this.mRemote.transact(4, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        reply.readByteArray(outbuf);
                        return;
                    }
                    Stub.getDefaultImpl().read(inbuf, outbuf);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 6 (TRANSACTION_write). As with every byte-array call, data for the service goes
             * in inbuf; outbuf only carries back what the service wrote.
             */
            public void write(byte[] inbuf, byte[] outbuf) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeByteArray(inbuf);
                    if (outbuf == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(outbuf.length);
                    }
                    if (this.mRemote.transact(6, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        reply.readByteArray(outbuf);
                        return;
                    }
                    Stub.getDefaultImpl().write(inbuf, outbuf);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 7 (TRANSACTION_writeCompatible); same request and reply layout as write.
             */
            public void writeCompatible(byte[] inbuf, byte[] outbuf) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeByteArray(inbuf);
                    if (outbuf == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(outbuf.length);
                    }
                    if (this.mRemote.transact(7, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        reply.readByteArray(outbuf);
                        return;
                    }
                    Stub.getDefaultImpl().writeCompatible(inbuf, outbuf);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 5 (TRANSACTION_readFast); same layout as the other byte-array calls.
             */
            public void readFast(byte[] inbuf, byte[] outbuf) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeByteArray(inbuf);
                    if (outbuf == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(outbuf.length);
                    }
                    if (this.mRemote.transact(5, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        reply.readByteArray(outbuf);
                        return;
                    }
                    Stub.getDefaultImpl().readFast(inbuf, outbuf);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 9 (TRANSACTION_increaseCount); the outcome reaches the caller only through
             * outbuf.
             */
            public void increaseCount(byte[] inbuf, byte[] outbuf) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeByteArray(inbuf);
                    if (outbuf == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(outbuf.length);
                    }
                    if (this.mRemote.transact(9, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        reply.readByteArray(outbuf);
                        return;
                    }
                    Stub.getDefaultImpl().increaseCount(inbuf, outbuf);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 8 (TRANSACTION_readCount); the returned bytes are copied into the caller's
             * outbuf.
             */
            public void readCount(byte[] inbuf, byte[] outbuf) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeByteArray(inbuf);
                    if (outbuf == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(outbuf.length);
                    }
                    if (this.mRemote.transact(8, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        reply.readByteArray(outbuf);
                        return;
                    }
                    Stub.getDefaultImpl().readCount(inbuf, outbuf);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 12 (TRANSACTION_tearDetect); same layout as the other byte-array calls.
             */
            public void tearDetect(byte[] inbuf, byte[] outbuf) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeByteArray(inbuf);
                    if (outbuf == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(outbuf.length);
                    }
                    if (this.mRemote.transact(12, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        reply.readByteArray(outbuf);
                        return;
                    }
                    Stub.getDefaultImpl().tearDetect(inbuf, outbuf);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 11 (TRANSACTION_readSign); same layout as the other byte-array calls.
             */
            public void readSign(byte[] inbuf, byte[] outbuf) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeByteArray(inbuf);
                    if (outbuf == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(outbuf.length);
                    }
                    if (this.mRemote.transact(11, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        reply.readByteArray(outbuf);
                        return;
                    }
                    Stub.getDefaultImpl().readSign(inbuf, outbuf);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 13 (TRANSACTION_VCSL), the highest code handled by onTransact.
             */
            public void VCSL(byte[] inbuf, byte[] outbuf) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeByteArray(inbuf);
                    if (outbuf == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(outbuf.length);
                    }
                    if (this.mRemote.transact(13, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        reply.readByteArray(outbuf);
                        return;
                    }
                    Stub.getDefaultImpl().VCSL(inbuf, outbuf);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * A null binder gives null. A binder in this process, attached by a Stub under DESCRIPTOR,
         * is returned as that object, so calls run directly with no Parcels and outbuf is filled
         * in place. Any other binder is wrapped in a new Proxy on each call.
         */
        public static M0Ev1Handler asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            // The instanceof test keeps an object that is registered under the same descriptor but
            // does not implement this interface from being cast.
            if (localInterface == null || !(localInterface instanceof M0Ev1Handler)) {
                return new Proxy(binder);
            }
            return (M0Ev1Handler) localInterface;
        }

        public static M0Ev1Handler getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Set-once: returns false and keeps the current value if a default is already set or impl
         * is null; otherwise stores impl for all Proxies and returns true.
         */
        public static boolean setDefaultImpl(M0Ev1Handler impl) {
            if (Proxy.sDefaultImpl != null || impl == null) {
                return false;
            }
            Proxy.sDefaultImpl = impl;
            return true;
        }

        /**
         * The Stub itself is the Binder, so it returns this.
         */
        public IBinder asBinder() {
            return this;
        }

        /**
         * Each handled case verifies the interface token, reads the arguments in the order the
         * Proxy wrote them, calls the subclass implementation, writes the no-exception marker
         * followed by the result, and returns true.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            byte[] inbuf;
            int outLength;
            byte[] outbuf;
            switch (code) {
                case TRANSACTION_open /*1*/:
                    // enforceInterface throws a SecurityException when the request's token differs
                    // from DESCRIPTOR, before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    boolean open = open();
                    reply.writeNoException();
                    // The boolean is encoded as 1 or 0; the Proxy treats any nonzero value as
                    // true.
                    reply.writeInt(open ? 1 : 0);
                    return true;
                case TRANSACTION_close /*2*/:
                    data.enforceInterface(DESCRIPTOR);
                    boolean close = close();
                    reply.writeNoException();
                    reply.writeInt(close ? 1 : 0);
                    return true;
                case TRANSACTION_getVersion /*3*/:
                    data.enforceInterface(DESCRIPTOR);
                    // createByteArray yields null when the Proxy wrote a null inbuf.
                    inbuf = data.createByteArray();
                    outLength = data.readInt();
                    // A negative length means the caller passed null, so the implementation
                    // receives null; zero gives an empty array. The array is zero-filled, so bytes
                    // the implementation does not set come back as zero.
                    outbuf = outLength < 0 ? null : new byte[outLength];
                    getVersion(inbuf, outbuf);
                    reply.writeNoException();
                    // Only the array passed to the implementation is sent back, and its length was
                    // fixed by the caller. Bytes the implementation places anywhere else never
                    // reach the caller.
                    reply.writeByteArray(outbuf);
                    return true;
                // The remaining byte-array cases repeat the getVersion steps exactly and differ
                // only in the method they call.
                case TRANSACTION_read /*4*/:
                    data.enforceInterface(DESCRIPTOR);
                    inbuf = data.createByteArray();
                    outLength = data.readInt();
                    outbuf = outLength < 0 ? null : new byte[outLength];
                    read(inbuf, outbuf);
                    reply.writeNoException();
                    reply.writeByteArray(outbuf);
                    return true;
                case TRANSACTION_readFast /*5*/:
                    data.enforceInterface(DESCRIPTOR);
                    inbuf = data.createByteArray();
                    outLength = data.readInt();
                    outbuf = outLength < 0 ? null : new byte[outLength];
                    readFast(inbuf, outbuf);
                    reply.writeNoException();
                    reply.writeByteArray(outbuf);
                    return true;
                case TRANSACTION_write /*6*/:
                    data.enforceInterface(DESCRIPTOR);
                    inbuf = data.createByteArray();
                    outLength = data.readInt();
                    outbuf = outLength < 0 ? null : new byte[outLength];
                    write(inbuf, outbuf);
                    reply.writeNoException();
                    reply.writeByteArray(outbuf);
                    return true;
                case TRANSACTION_writeCompatible /*7*/:
                    data.enforceInterface(DESCRIPTOR);
                    inbuf = data.createByteArray();
                    outLength = data.readInt();
                    outbuf = outLength < 0 ? null : new byte[outLength];
                    writeCompatible(inbuf, outbuf);
                    reply.writeNoException();
                    reply.writeByteArray(outbuf);
                    return true;
                case TRANSACTION_readCount /*8*/:
                    data.enforceInterface(DESCRIPTOR);
                    inbuf = data.createByteArray();
                    outLength = data.readInt();
                    outbuf = outLength < 0 ? null : new byte[outLength];
                    readCount(inbuf, outbuf);
                    reply.writeNoException();
                    reply.writeByteArray(outbuf);
                    return true;
                case TRANSACTION_increaseCount /*9*/:
                    data.enforceInterface(DESCRIPTOR);
                    inbuf = data.createByteArray();
                    outLength = data.readInt();
                    outbuf = outLength < 0 ? null : new byte[outLength];
                    increaseCount(inbuf, outbuf);
                    reply.writeNoException();
                    reply.writeByteArray(outbuf);
                    return true;
                case TRANSACTION_auth /*10*/:
                    data.enforceInterface(DESCRIPTOR);
                    inbuf = data.createByteArray();
                    outLength = data.readInt();
                    outbuf = outLength < 0 ? null : new byte[outLength];
                    auth(inbuf, outbuf);
                    reply.writeNoException();
                    reply.writeByteArray(outbuf);
                    return true;
                case TRANSACTION_readSign /*11*/:
                    data.enforceInterface(DESCRIPTOR);
                    inbuf = data.createByteArray();
                    outLength = data.readInt();
                    outbuf = outLength < 0 ? null : new byte[outLength];
                    readSign(inbuf, outbuf);
                    reply.writeNoException();
                    reply.writeByteArray(outbuf);
                    return true;
                case TRANSACTION_tearDetect /*12*/:
                    data.enforceInterface(DESCRIPTOR);
                    inbuf = data.createByteArray();
                    outLength = data.readInt();
                    outbuf = outLength < 0 ? null : new byte[outLength];
                    tearDetect(inbuf, outbuf);
                    reply.writeNoException();
                    reply.writeByteArray(outbuf);
                    return true;
                case TRANSACTION_VCSL /*13*/:
                    data.enforceInterface(DESCRIPTOR);
                    inbuf = data.createByteArray();
                    outLength = data.readInt();
                    outbuf = outLength < 0 ? null : new byte[outLength];
                    VCSL(inbuf, outbuf);
                    reply.writeNoException();
                    reply.writeByteArray(outbuf);
                    return true;
                // Answers this code with just the interface string, without checking the token and
                // without writing the no-exception marker.
                case 1598968902:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Codes not listed here go to Binder.onTransact.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    /**
     * No-op implementation: open and close return false, the byte-array calls leave outbuf
     * unchanged, and asBinder returns null, so it is not tied to any Binder. It suits
     * setDefaultImpl as a fallback.
     */
    class Default implements M0Ev1Handler {
        public void auth(byte[] inbuf, byte[] outbuf) {
        }

        public IBinder asBinder() {
            return null;
        }

        public boolean close() {
            return false;
        }

        public void getVersion(byte[] inbuf, byte[] outbuf) {
        }

        public void increaseCount(byte[] inbuf, byte[] outbuf) {
        }

        public boolean open() {
            return false;
        }

        public void read(byte[] inbuf, byte[] outbuf) {
        }

        public void readCount(byte[] inbuf, byte[] outbuf) {
        }

        public void readFast(byte[] inbuf, byte[] outbuf) {
        }

        public void readSign(byte[] inbuf, byte[] outbuf) {
        }

        public void tearDetect(byte[] inbuf, byte[] outbuf) {
        }

        public void VCSL(byte[] inbuf, byte[] outbuf) {
        }

        public void write(byte[] inbuf, byte[] outbuf) {
        }

        public void writeCompatible(byte[] inbuf, byte[] outbuf) {
        }
    }
}
