/*
 * Declares two stop-bit constants, 1 and 2, inside a Binder interface that has no methods of its
 * own. Its Stub and Proxy carry only descriptor handling, so a remote StopBit object can answer
 * the descriptor query and nothing else.
 */
package com.dorvafen.yapi.device.serialport;

public interface StopBit extends android.os.IInterface {
    /**
     * Each constant's value equals its stop-bit count, so STOP_2 is 2.
     */
    int STOP_1 = 1;

    int STOP_2 = 2;

    public static abstract class Stub extends android.os.Binder implements com.dorvafen.yapi.device.serialport.StopBit {
        private static final java.lang.String DESCRIPTOR = "com.dorvafen.yapi.device.serialport.StopBit";

        public Stub() {
            this.attachInterface(this, "com.dorvafen.yapi.device.serialport.StopBit");
        }

        /**
         * Works like the other stubs' lookup: null gives null, an in-process StopBit is returned
         * as is, and anything else becomes a Proxy whose only calls are asBinder and
         * getInterfaceDescriptor.
         */
        public static com.dorvafen.yapi.device.serialport.StopBit asInterface(android.os.IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            android.os.IInterface queryLocalInterface = iBinder.queryLocalInterface("com.dorvafen.yapi.device.serialport.StopBit");
            if (queryLocalInterface == null || !(queryLocalInterface instanceof com.dorvafen.yapi.device.serialport.StopBit)) {
                return new com.dorvafen.yapi.device.serialport.StopBit.Stub.Proxy(iBinder);
            }
            return (com.dorvafen.yapi.device.serialport.StopBit) queryLocalInterface;
        }

        public static com.dorvafen.yapi.device.serialport.StopBit getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }

        /**
         * Keeps the first non-null default only, and later calls return false. No Proxy method
         * reads it because the interface declares no calls.
         */
        public static boolean setDefaultImpl(com.dorvafen.yapi.device.serialport.StopBit stopBit) {
            if (Stub.Proxy.sDefaultImpl != null || stopBit == null) {
                return false;
            }
            Stub.Proxy.sDefaultImpl = stopBit;
            return true;
        }

        public android.os.IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            // Every code other than the descriptor query goes to Binder's own handling.
            if (code != 1598968902) {
                return super.onTransact(code, data, reply, flags);
            }
            reply.writeString("com.dorvafen.yapi.device.serialport.StopBit");
            return true;
        }

        private static class Proxy implements com.dorvafen.yapi.device.serialport.StopBit {
            public static com.dorvafen.yapi.device.serialport.StopBit sDefaultImpl;

            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                this.mRemote = remote;
            }

            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return "com.dorvafen.yapi.device.serialport.StopBit";
            }
        }
    }

    /**
     * Returns null from asBinder, so this implementation is backed by no binder.
     */
    public static class Default implements com.dorvafen.yapi.device.serialport.StopBit {
        public android.os.IBinder asBinder() {
            return null;
        }
    }
}
