/*
 * Defines a Binder interface for a hardware service, together with the client-side code that
 * reaches that service from another process. A caller hands an IBinder to
 * MFServiceStub.asInterface. If the binder lives in the same process, asInterface returns the
 * object itself; otherwise it wraps the binder in Proxy. Each Proxy method writes the interface
 * token and then its arguments into a Parcel in a fixed order. It runs a blocking transact with
 * its own transaction code, rethrows any exception the service reported, and reads its result.
 * Some methods also copy reply data back into the caller's arrays or parcelable objects. Argument
 * order, argument types and transaction codes together form the wire contract with the service.
 */
package dorvafen.hardware;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the hardware service.
 */
public interface MFService extends android.os.IInterface
{
    /** Local-side IPC implementation stub class. */
    public static abstract class MFServiceStub extends android.os.Binder implements MFService
    {
        /**
         * Token written at the head of every request, and the key under which the stub registers
         * itself. Both queryLocalInterface and the receiving side match on this exact text, so it
         * has to be identical in client and service.
         */
        private static final java.lang.String DESCRIPTOR = "dorvafen.hardware.IMFService";
        /** Construct the stub and attach it to the interface. */
        public MFServiceStub()
        {
            // Registers this object under DESCRIPTOR so that queryLocalInterface on the same
            // binder returns it. Without this, asInterface would wrap even an in-process stub in a
            // Proxy and send every call through Parcels.
            this.attachInterface(this, DESCRIPTOR);
        }
        /**
         * Cast an IBinder object into an dorvafen.hardware.IMFService interface,
         * generating a proxy if needed.
         */
        public static dorvafen.hardware.MFService asInterface(android.os.IBinder obj)
        {
            // A null binder yields null rather than a Proxy, so callers must check the result
            // before using it.
            if ((obj == null)) {
                return null;
            }
            // Returns a non-null object only when the binder is a local object registered under
            // the same descriptor. For a binder from another process it returns null, and the code
            // falls through to the Proxy.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof test means a local object registered under this descriptor but not
            // implementing MFService is not cast; it falls through to the Proxy path instead.
            if (((iin != null) && (iin instanceof dorvafen.hardware.MFService))) {
                // Same-process case: calls go straight to the stub's own methods, with no Parcel
                // or transact involved.
                return ((dorvafen.hardware.MFService)iin);
            }
            // Remote case: every call on the returned object is marshalled into a Parcel and sent
            // through transact on obj.
            return new dorvafen.hardware.MFService.MFServiceStub.Proxy(obj);
        }
        /**
         * Client-side implementation holding only the remote binder. Each method obtains and
         * recycles its own Parcels, so no state is carried from one call to the next.
         */
        private static class Proxy implements dorvafen.hardware.MFService
        {
            /**
             * Target of every transact in this class and the value returned by asBinder; it is
             * assigned once, in the constructor.
             */
            private android.os.IBinder remote;
            /**
             * Proxy is private to MFServiceStub and is built by asInterface, which hands it a
             * binder already checked for null.
             */
            Proxy(android.os.IBinder remote)
            {
                this.remote = remote;
            }
            /**
             * Returns the wrapped remote binder, not this Proxy. Passing the result to asInterface
             * again therefore produces a fresh Proxy around the same binder.
             */
            public android.os.IBinder asBinder()
            {
                return remote;
            }
            /**
             * Template for the calls with no arguments that return a String. The request holds
             * only the interface token; the reply holds an exception header followed by one
             * string.
             */
            public java.lang.String getVersion() throws RemoteException
            {
                // Both Parcels come from the platform pool and go back to it in the finally block
                // below. Every exit path, including a RemoteException thrown by transact,
                // therefore returns them.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                java.lang.String _result;
                try {
                    // The token has to be the first thing written so the receiver can check it
                    // before reading any argument. Every method in this class writes it before its
                    // arguments.
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes this a two-way call: the thread blocks until the service has
                    // filled reply. The code TRANSACTION_version is FIRST_CALL_TRANSACTION + 1,
                    // which is 2, and it tells the receiver which operation to run.
                    remote.transact(MFServiceStub.TRANSACTION_version, data, reply, 0);
                    // Must run before any result is read, because the reply starts with an
                    // exception header. If the service threw, this rethrows the exception here and
                    // the string is not read.
                    reply.readException();
                    // Can be null if the service wrote a null string. The value is copied out
                    // before the finally block recycles reply.
                    _result = reply.readString();
                }
                finally {
                    // Recycling returns both Parcels to the pool, after which neither may be
                    // touched; that is why the result is read inside the try.
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }
            /**
             * Same layout as getVersion, with code 3 (1 + 2).
             */
            public java.lang.String getFirmware() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                java.lang.String _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(MFServiceStub.TRANSACTION_firmware, data, reply, 0);
                    reply.readException();
                    _result = reply.readString();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }
            /**
             * Same layout as getVersion, with code 4.
             */
            public java.lang.String getBuildInfo() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                java.lang.String _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(MFServiceStub.TRANSACTION_buildInfo, data, reply, 0);
                    reply.readException();
                    _result = reply.readString();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }
            /**
             * Same String-returning layout with code 5. Here the token is written as a literal
             * with the same text as DESCRIPTOR, so the two strings must be kept equal for the
             * token to match.
             */
            public java.lang.String getSerialNumber() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                java.lang.String _result;
                try {
                    data.writeInterfaceToken("dorvafen.hardware.IMFService");
                    remote.transact(MFServiceStub.TRANSACTION_getSerialNumber, data, reply, 0);
                    reply.readException();
                    _result = reply.readString();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
                
            }
            /**
             * String query with no arguments, code 6; the reply string may be null.
             */
            public java.lang.String getManufacturer() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                java.lang.String _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(MFServiceStub.TRANSACTION_getManufacturer, data, reply, 0);
                    reply.readException();
                    _result = reply.readString();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }
            /**
             * String query with no arguments, code 7.
             */
            public java.lang.String getChipId() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                java.lang.String _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(MFServiceStub.TRANSACTION_getChipId, data, reply, 0);
                    reply.readException();
                    _result = reply.readString();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }
            /**
             * String query with no arguments, code 8, the last of the consecutive codes that start
             * at 1.
             */
            public java.lang.String getHardwareId() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                java.lang.String _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(MFServiceStub.TRANSACTION_getHardwareId, data, reply, 0);
                    reply.readException();
                    _result = reply.readString();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }
            /**
             * Sends two bytes and returns the int the service writes after the exception header.
             * The code is 1 + 16 = 17, not the next number after getHardwareId's 8.
             */
            public int calcCheck(byte pin, byte cfg) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // pin is written before cfg, and the receiver reads by position, so swapping
                    // these two lines would swap the values on the service side.
                    data.writeByte(pin);
                    data.writeByte(cfg);
                    remote.transact(MFServiceStub.TRANSACTION_calcCheck, data, reply, 0);
                    reply.readException();
                    _result = reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }
            /**
             * Sends src followed by the on flag. The flag travels as an int because these calls
             * encode every boolean that way.
             */
            public boolean setPower(int src, boolean on) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(src);
                    // true is sent as 1 and false as 0.
                    data.writeInt(((on) ? (1) : (0)));
                    remote.transact(MFServiceStub.TRANSACTION_setPower, data, reply, 0);
                    reply.readException();
                    // Any nonzero int counts as true, so a reply of 1 or 5 both give true; only 0
                    // gives false.
                    _result = (0 != reply.readInt());
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }
            /**
             * Sends four flags as ints in the order val0 to val3. For example, val0=true,
             * val1=false, val2=false, val3=true puts 1, 0, 0, 1 after the token. The boolean
             * result is decoded as in setPower. The code is 11, one below setPower's 12.
             */
            public boolean configure(boolean val0, boolean val1, boolean val2, boolean val3) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(((val0) ? (1) : (0)));
                    data.writeInt(((val1) ? (1) : (0)));
                    data.writeInt(((val2) ? (1) : (0)));
                    data.writeInt(((val3) ? (1) : (0)));
                    remote.transact(MFServiceStub.TRANSACTION_configure, data, reply, 0);
                    reply.readException();
                    _result = (0 != reply.readInt());
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }
            /**
             * Sends two ints, slot then proto, and decodes a boolean from a nonzero reply int. The
             * code is 1 + 9 = 10.
             */
            public boolean selectSlot(int slot, int proto) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(slot);
                    data.writeInt(proto);
                    remote.transact(MFServiceStub.TRANSACTION_selectSlot, data, reply, 0);
                    reply.readException();
                    _result = (0 != reply.readInt());
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }
            /**
             * The reply for this call is laid out as: exception header, result int, presence int,
             * then the status object's fields when the presence int is nonzero.
             */
            public boolean queryStatus(dorvafen.hardware.MFReadStatus sta) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A presence int comes before the object: 1 followed by the output of
                    // writeToParcel, or 0 alone when sta is null. This tells the receiver whether
                    // fields follow.
                    if ((sta != null)) {
                        data.writeInt(1);
                        sta.writeToParcel(data, 0);
                    }
                    else {
                        data.writeInt(0);
                    }
                    remote.transact(MFServiceStub.TRANSACTION_queryStatus, data, reply, 0);
                    reply.readException();
                    // The result int must be read before the presence int, matching the order in
                    // which the reply is laid out.
                    _result = (0 != reply.readInt());
                    // When the presence int is zero, sta is left as it was. The return value does
                    // not depend on whether the object came back.
                    if ((0 != reply.readInt())) {
                        // The remainder of the reply is read by readFromParcel into the caller's own object, so
                        // the caller sees the change in place.
                        sta.readFromParcel(reply);
                    }
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }
            /**
             * Same request and reply layout as queryStatus, but with code 15 (1 + 14).
             */
            public boolean fetchStatus(dorvafen.hardware.MFReadStatus sta) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if ((sta != null)) {
                        data.writeInt(1);
                        sta.writeToParcel(data, 0);
                    }
                    else {
                        data.writeInt(0);
                    }
                    remote.transact(MFServiceStub.TRANSACTION_fetchStatus, data, reply, 0);
                    reply.readException();
                    _result = (0 != reply.readInt());
                    // As in queryStatus, sta is refilled in place only when the service marks the
                    // object as present.
                    if ((0 != reply.readInt())) {
                        sta.readFromParcel(reply);
                    }
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }
            /**
             * Request order is dataIn, mode, key, keyType. The reply carries an int result
             * followed by a byte array that is copied back into dataIn. The code is 18.
             */
            public int encryptData(byte[] dataIn, byte mode, byte[] key, int keyType) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // writeByteArray stores the length before the bytes and sends a null array as
                    // length -1, so the receiver can tell null apart from empty.
                    data.writeByteArray(dataIn);
                    data.writeByte(mode);
                    data.writeByteArray(key);
                    data.writeInt(keyType);
                    remote.transact(MFServiceStub.TRANSACTION_encryptData, data, reply, 0);
                    reply.readException();
                    _result = reply.readInt();
                    // Fills the caller's existing array instead of allocating a new one.
                    // Parcel.readByteArray(byte[]) requires the incoming length to equal
                    // dataIn.length and throws otherwise, so the service has to send back an array
                    // of the same size.
                    reply.readByteArray(dataIn);
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }
            /**
             * Sends one array, gets an int result back, then refills the same array in place. The
             * code is 1 + 42 = 43.
             */
            public int computeHash(byte[] dataIn) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeByteArray(dataIn);
                    remote.transact(MFServiceStub.TRANSACTION_computeHash, data, reply, 0);
                    reply.readException();
                    _result = reply.readInt();
                    // Read after the result int, which comes before the array in the reply. The
                    // same length-match rule as in encryptData applies.
                    reply.readByteArray(dataIn);
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }
            /**
             * Same layout as computeHash, with code 49.
             */
            public int processData(byte[] dataIn) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeByteArray(dataIn);
                    remote.transact(MFServiceStub.TRANSACTION_processData, data, reply, 0);
                    reply.readException();
                    _result = reply.readInt();
                    // The reply array must be exactly as long as dataIn, because readByteArray
                    // fills it in place.
                    reply.readByteArray(dataIn);
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }
            /**
             * Sends a single byte and decodes a boolean from the reply. The code is 1 + 32 = 33.
             */
            public boolean setMode(byte mode) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeByte(mode);
                    remote.transact(MFServiceStub.TRANSACTION_setMode, data, reply, 0);
                    reply.readException();
                    _result = (0 != reply.readInt());
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }
            /**
             * Sends src, the key bytes and blk, in that order. Only the boolean result is read
             * from the reply; key is not read back. The code is 35.
             */
            public boolean authenticate(int src, byte[] key, int blk) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(src);
                    data.writeByteArray(key);
                    data.writeInt(blk);
                    remote.transact(MFServiceStub.TRANSACTION_authenticate, data, reply, 0);
                    reply.readException();
                    _result = (0 != reply.readInt());
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }
            /**
             * Sends src, the array and blk in that order and decodes a boolean from the reply int.
             * The code is 1 + 35 = 36.
             */
            public boolean readBlock(int src, byte[] dataIn, int blk) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(src);
                    data.writeByteArray(dataIn);
                    data.writeInt(blk);
                    remote.transact(MFServiceStub.TRANSACTION_readBlock, data, reply, 0);
                    reply.readException();
                    _result = (0 != reply.readInt());
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }
            /**
             * Same request layout as readBlock, with code 37.
             */
            public boolean writeBlock(int src, byte[] dataIn, int blk) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(src);
                    data.writeByteArray(dataIn);
                    data.writeInt(blk);
                    remote.transact(MFServiceStub.TRANSACTION_writeBlock, data, reply, 0);
                    reply.readException();
                    _result = (0 != reply.readInt());
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }
            /**
             * Same request layout as readBlock, with code 38.
             */
            public boolean checkBlock(int src, byte[] dataIn, int blk) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(src);
                    data.writeByteArray(dataIn);
                    data.writeInt(blk);
                    remote.transact(MFServiceStub.TRANSACTION_checkBlock, data, reply, 0);
                    reply.readException();
                    _result = (0 != reply.readInt());
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }
            /**
             * Same request layout as readBlock, with code 39.
             */
            public boolean verifyBlock(int src, byte[] dataIn, int blk) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(src);
                    data.writeByteArray(dataIn);
                    data.writeInt(blk);
                    remote.transact(MFServiceStub.TRANSACTION_verifyBlock, data, reply, 0);
                    reply.readException();
                    _result = (0 != reply.readInt());
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }
            /**
             * Sends src, the array and len, and returns the service's int. No array is read back.
             * The code is 83.
             */
            public int writeData(int src, byte[] dataIn, int len) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(src);
                    data.writeByteArray(dataIn);
                    data.writeInt(len);
                    remote.transact(MFServiceStub.TRANSACTION_writeData, data, reply, 0);
                    reply.readException();
                    _result = reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }
            /**
             * Same request layout as writeData, but the array that follows the int result in the
             * reply is copied into dataIn. The third value travels as a plain int; the interface
             * declaration names it append. The code is 82.
             */
            public int readData(int src, byte[] dataIn, int blockSz) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(src);
                    data.writeByteArray(dataIn);
                    data.writeInt(blockSz);
                    remote.transact(MFServiceStub.TRANSACTION_readData, data, reply, 0);
                    reply.readException();
                    _result = reply.readInt();
                    // dataIn must already have the length of the array the service returns,
                    // because readByteArray fills it in place and rejects a size mismatch.
                    reply.readByteArray(dataIn);
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }
            /**
             * Sends one int and returns a String, which may be null. The code is 75.
             */
            public java.lang.String getInfo(int info) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                java.lang.String _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(info);
                    remote.transact(MFServiceStub.TRANSACTION_getInfo, data, reply, 0);
                    reply.readException();
                    _result = reply.readString();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }
            /**
             * writeString accepts null and marks it on the wire, so cfg may be null here. The code
             * is 74.
             */
            public java.lang.String getConfig(java.lang.String cfg) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                java.lang.String _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(cfg);
                    remote.transact(MFServiceStub.TRANSACTION_getConfig, data, reply, 0);
                    reply.readException();
                    _result = reply.readString();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }
            /**
             * The code is 1 + 0 = 1, the lowest in the list. The int flag goes out, and a nonzero
             * reply int means true.
             */
            public boolean checkFlag(int flag) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(flag);
                    remote.transact(MFServiceStub.TRANSACTION_checkFlag, data, reply, 0);
                    reply.readException();
                    _result = (0 != reply.readInt());
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
                
            }
            /**
             * Takes no arguments and decodes a boolean from the reply int. The code is 47.
             */
            public boolean isConnected() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(MFServiceStub.TRANSACTION_isConnected, data, reply, 0);
                    reply.readException();
                    _result = (0 != reply.readInt());
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }
            /**
             * Same shape as isConnected, with code 48.
             */
            public boolean isReady() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(MFServiceStub.TRANSACTION_isReady, data, reply, 0);
                    reply.readException();
                    _result = (0 != reply.readInt());
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }
            /**
             * Same shape as isConnected, with code 56.
             */
            public boolean isPresent() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(MFServiceStub.TRANSACTION_isPresent, data, reply, 0);
                    reply.readException();
                    _result = (0 != reply.readInt());
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }
            /**
             * String query with no arguments, code 41.
             */
            public java.lang.String getModel() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                java.lang.String _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(MFServiceStub.TRANSACTION_getModel, data, reply, 0);
                    reply.readException();
                    _result = reply.readString();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }
            /**
             * Sends arr with the same presence-int scheme as queryStatus, followed by type. The
             * reply gives the result, then a presence int, then the object's fields when that int
             * is nonzero. The code is 40.
             */
            public boolean getKeyData(dorvafen.hardware.MFGetKey arr, int type) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if ((arr != null)) {
                        data.writeInt(1);
                        arr.writeToParcel(data, 0);
                    }
                    else {
                        data.writeInt(0);
                    }
                    // type follows whatever arr.writeToParcel wrote, so the receiver can read it
                    // only after consuming the whole object. Both sides must therefore agree on
                    // that object's layout.
                    data.writeInt(type);
                    remote.transact(MFServiceStub.TRANSACTION_getKeyData, data, reply, 0);
                    reply.readException();
                    _result = (0 != reply.readInt());
                    // arr is refilled in place only when the service sets the presence int; the
                    // result was already read above.
                    if ((0 != reply.readInt())) {
                        arr.readFromParcel(reply);
                    }
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }
            /**
             * Takes no arguments and returns a boolean decoded from the reply int. The code is 63.
             */
            public boolean isBusy() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(MFServiceStub.TRANSACTION_isBusy, data, reply, 0);
                    reply.readException();
                    _result = (0 != reply.readInt());
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }
            /**
             * Sends dataIn, the String, dataIn2 and len in that order. Only dataIn is refilled
             * from the reply; dataIn2 keeps what was sent. The interface names these parameters
             * keyFile and mac, but names do not travel; only position and type do. The code is 62.
             */
            public int computeMac(byte[] dataIn, java.lang.String fname, byte[] dataIn2, int len) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeByteArray(dataIn);
                    data.writeString(fname);
                    data.writeByteArray(dataIn2);
                    data.writeInt(len);
                    remote.transact(MFServiceStub.TRANSACTION_computeMac, data, reply, 0);
                    reply.readException();
                    _result = reply.readInt();
                    // Filled in place after the int result, so the returned array must have
                    // dataIn's length.
                    reply.readByteArray(dataIn);
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }
            /**
             * Sends one int and returns one int. The code is 79.
             */
            public int queryState(int src) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(src);
                    remote.transact(MFServiceStub.TRANSACTION_queryState, data, reply, 0);
                    reply.readException();
                    _result = reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }
            /**
             * Sends the record first with the presence-int scheme, then slot. The code is 1 + 54 =
             * 55. The reply follows the same result, then presence, then fields order as
             * queryStatus.
             */
            public boolean writeRecord(dorvafen.hardware.MFLLstr rec, int slot) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if ((rec != null)) {
                        data.writeInt(1);
                        rec.writeToParcel(data, 0);
                    }
                    else {
                        data.writeInt(0);
                    }
                    // slot comes after the record's fields, so where it lands on the wire depends
                    // on how much rec.writeToParcel wrote.
                    data.writeInt(slot);
                    remote.transact(MFServiceStub.TRANSACTION_writeRecord, data, reply, 0);
                    reply.readException();
                    _result = (0 != reply.readInt());
                    // When the flag is set, the remaining reply is read by readFromParcel into the caller's
                    // record.
                    if ((0 != reply.readInt())) {
                        rec.readFromParcel(reply);
                    }
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }
            /**
             * Sends a String, which may be null, and returns the service's int. The code is 65.
             */
            public int findDevice(java.lang.String name) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(name);
                    remote.transact(MFServiceStub.TRANSACTION_findDevice, data, reply, 0);
                    reply.readException();
                    _result = reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }
            /**
             * Takes no arguments and returns an int. The code is 64, one below findDevice's 65.
             */
            public int getCount() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(MFServiceStub.TRANSACTION_getCount, data, reply, 0);
                    reply.readException();
                    _result = reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }
            /**
             * The request is the token, then the string, then intArg1 through intArg4 in argument
             * order. Since all four ints share a type, swapping two of them still compiles but
             * changes what the service receives. The code is 78.
             */
            public int initReader(java.lang.String name, int intArg1, int intArg2, int intArg3, int intArg4) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(name);
                    data.writeInt(intArg1);
                    data.writeInt(intArg2);
                    data.writeInt(intArg3);
                    data.writeInt(intArg4);
                    remote.transact(MFServiceStub.TRANSACTION_initReader, data, reply, 0);
                    reply.readException();
                    _result = reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }
            /**
             * Sends one int and reads one int back. The code is 1 + 87 = 88, the highest in the
             * list.
             */
            public int queryLevel(int src) throws RemoteException
            {
	    		Parcel data = Parcel.obtain();
	    		Parcel reply = Parcel.obtain();
	    		int _result;
	    		try {
	    			data.writeInterfaceToken(DESCRIPTOR);
	    			data.writeInt(src);
	    			remote.transact(MFServiceStub.TRANSACTION_queryLevel, data, reply, 0);
	    			reply.readException();
	    			_result = reply.readInt();		
	    		}
	    		finally {
	    			reply.recycle();
	    			data.recycle();
	    		}
	    		return _result;
            }
        }
        /* Transaction codes understood by the remote service. */
        static final int TRANSACTION_checkFlag = (IBinder.FIRST_CALL_TRANSACTION + 0);
        /**
         * Each code is FIRST_CALL_TRANSACTION, which is 1, plus an offset. The offsets are neither
         * consecutive nor in method order, but all forty listed here are distinct. A code selects
         * the operation on the wire, so a changed or reused value no longer matches the call the
         * service expects.
         */
        static final int TRANSACTION_version = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_firmware = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_buildInfo = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_getSerialNumber = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_getManufacturer = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_getChipId = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_getHardwareId = (IBinder.FIRST_CALL_TRANSACTION + 7);
        /**
         * calcCheck is 1 + 16 = 17, declared before codes 12, 10 and 11; each constant's value,
         * not its place in the list, is what goes on the wire.
         */
        static final int TRANSACTION_calcCheck = (IBinder.FIRST_CALL_TRANSACTION + 16);
        static final int TRANSACTION_setPower = (IBinder.FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_selectSlot = (IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_configure = (IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_queryStatus = (IBinder.FIRST_CALL_TRANSACTION + 13);
        static final int TRANSACTION_fetchStatus = (IBinder.FIRST_CALL_TRANSACTION + 14);
        /**
         * encryptData is 18, directly after calcCheck's 17; the next code in this list jumps to
         * 43.
         */
        static final int TRANSACTION_encryptData = (IBinder.FIRST_CALL_TRANSACTION + 17);
        static final int TRANSACTION_computeHash = (IBinder.FIRST_CALL_TRANSACTION + 42);
        static final int TRANSACTION_processData = (IBinder.FIRST_CALL_TRANSACTION + 48);
        static final int TRANSACTION_setMode = (IBinder.FIRST_CALL_TRANSACTION + 32);
        static final int TRANSACTION_authenticate = (IBinder.FIRST_CALL_TRANSACTION + 34);
        static final int TRANSACTION_readBlock = (IBinder.FIRST_CALL_TRANSACTION + 35);
        static final int TRANSACTION_writeBlock = (IBinder.FIRST_CALL_TRANSACTION + 36);
        static final int TRANSACTION_checkBlock = (IBinder.FIRST_CALL_TRANSACTION + 37);
        static final int TRANSACTION_verifyBlock = (IBinder.FIRST_CALL_TRANSACTION + 38);
        /**
         * writeData (83) is declared before readData (82). Their values, not their order in the
         * list, decide the wire codes.
         */
        static final int TRANSACTION_writeData = (IBinder.FIRST_CALL_TRANSACTION + 82);
        static final int TRANSACTION_readData = (IBinder.FIRST_CALL_TRANSACTION + 81);
        static final int TRANSACTION_getInfo = (IBinder.FIRST_CALL_TRANSACTION + 74);
        static final int TRANSACTION_getConfig = (IBinder.FIRST_CALL_TRANSACTION + 73);
        static final int TRANSACTION_isConnected = (IBinder.FIRST_CALL_TRANSACTION + 46);
        static final int TRANSACTION_isReady = (IBinder.FIRST_CALL_TRANSACTION + 47);
        static final int TRANSACTION_isPresent = (IBinder.FIRST_CALL_TRANSACTION + 55);
        static final int TRANSACTION_getModel = (IBinder.FIRST_CALL_TRANSACTION + 40);
        static final int TRANSACTION_getKeyData = (IBinder.FIRST_CALL_TRANSACTION + 39);
        static final int TRANSACTION_isBusy = (IBinder.FIRST_CALL_TRANSACTION + 62);
        static final int TRANSACTION_computeMac = (IBinder.FIRST_CALL_TRANSACTION + 61);
        static final int TRANSACTION_queryState = (IBinder.FIRST_CALL_TRANSACTION + 78);
        static final int TRANSACTION_writeRecord = (IBinder.FIRST_CALL_TRANSACTION + 54);
        static final int TRANSACTION_findDevice = (IBinder.FIRST_CALL_TRANSACTION + 64);
        static final int TRANSACTION_getCount = (IBinder.FIRST_CALL_TRANSACTION + 63);
        static final int TRANSACTION_initReader = (IBinder.FIRST_CALL_TRANSACTION + 77);
        static final int TRANSACTION_queryLevel = (IBinder.FIRST_CALL_TRANSACTION + 87);
    }
    /**
     * Operations reachable through the binder. Each one can throw RemoteException because the
     * Proxy forwards the call to another process, where the transaction can fail.
     */
    public java.lang.String getVersion() throws RemoteException;
    public java.lang.String getFirmware() throws RemoteException;
    public java.lang.String getBuildInfo() throws RemoteException;
    public java.lang.String getSerialNumber() throws RemoteException;
    public java.lang.String getManufacturer() throws RemoteException;
    public java.lang.String getChipId() throws RemoteException;
    public java.lang.String getHardwareId() throws RemoteException;
    /**
     * Both bytes are sent in parameter order, pin then cfg; the int returned is the one the
     * service writes after the exception header.
     */
    public int calcCheck(byte pin, byte cfg) throws RemoteException;
    public boolean setPower(int src, boolean on) throws RemoteException;
    public boolean configure(boolean val0, boolean val1, boolean val2, boolean val3) throws RemoteException;
    public boolean selectSlot(int slot, int proto) throws RemoteException;
    /**
     * The status object is written to the service and refilled from the reply.
     */
    public boolean queryStatus(dorvafen.hardware.MFReadStatus sta) throws RemoteException;
    /**
     * The status object is written to the service and refilled from the reply.
     */
    public boolean fetchStatus(dorvafen.hardware.MFReadStatus sta) throws RemoteException;
    /**
     * The first buffer is refilled from the reply.
     */
    public int encryptData(byte[] dataIn, byte mode, byte[] key, int keyType) throws RemoteException;
    /**
     * The buffer is refilled from the reply.
     */
    public int computeHash(byte[] dataIn) throws RemoteException;
    /**
     * The buffer is refilled from the reply.
     */
    public int processData(byte[] dataIn) throws RemoteException;
    public boolean setMode(byte mode) throws RemoteException;
    public boolean authenticate(int src, byte[] key, int blk) throws RemoteException;
    /**
     * Parameter names here (val0) differ from the Proxy's (dataIn). Names do not travel; only
     * argument order and type reach the service.
     */
    public boolean readBlock(int src, byte[] val0, int blk) throws RemoteException;
    public boolean writeBlock(int src, byte[] val0, int blk) throws RemoteException;
    public boolean checkBlock(int src, byte[] val0, int blk) throws RemoteException;
    public boolean verifyBlock(int src, byte[] val0, int blk) throws RemoteException;
    /**
     * The array is only sent and is not refilled; only the int result comes back.
     */
    public int writeData(int src, byte[] val0, int len) throws RemoteException;
    /**
     * The buffer is refilled from the reply.
     */
    public int readData(int src, byte[] val0, int append) throws RemoteException;
    /**
     * The int argument and the returned String both cross the binder unchanged; the String may be
     * null.
     */
    public java.lang.String getInfo(int info) throws RemoteException;
    public java.lang.String getConfig(java.lang.String cfg) throws RemoteException;
    /**
     * Returns true for any nonzero int the service writes back.
     */
    public boolean checkFlag(int flag) throws RemoteException;
    public boolean isConnected() throws RemoteException;
    public boolean isReady() throws RemoteException;
    public boolean isPresent() throws RemoteException;
    public java.lang.String getModel() throws RemoteException;
    /**
     * The key object is written to the service and refilled from the reply.
     */
    public boolean getKeyData(dorvafen.hardware.MFGetKey arr, int type) throws RemoteException;
    public boolean isBusy() throws RemoteException;
    /**
     * The first buffer is refilled from the reply.
     */
    public int computeMac(byte[] dataIn, java.lang.String keyFile, byte[] mac, int len) throws RemoteException;
    /**
     * Sends one int and returns the service's int unchanged.
     */
    public int queryState(int src) throws RemoteException;
    /**
     * The record is written to the service and refilled from the reply.
     */
    public boolean writeRecord(dorvafen.hardware.MFLLstr dataIn, int table) throws RemoteException;
    /**
     * name is sent as a String, which may be null.
     */
    public int findDevice(java.lang.String name) throws RemoteException;
    public int getCount() throws RemoteException;
    /**
     * The five values are written in parameter order, so reordering the parameters here also
     * requires changing the Proxy's write order.
     */
    public int initReader(java.lang.String name, int intArg1, int intArg2, int intArg3, int intArg4) throws RemoteException;
	/**
	 * Sends one int and returns one int; this call has the highest transaction code, 88.
	 */
	public int queryLevel(int src) throws RemoteException;
}
