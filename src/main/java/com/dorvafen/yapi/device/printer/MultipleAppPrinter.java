/*
 * Defines a Binder IPC contract for a printer service. Its calls print a list of text entities,
 * print a bitmap, build a QR bitmap, set tag paper and locate a tag; results come back as ints or
 * a Bitmap, and print completion goes through an OnPrintListener. Stub runs on the service side:
 * onTransact unpacks each transaction code and calls the abstract methods. Proxy runs on the
 * client side and packs the same arguments, in the same order, before calling transact.
 * asInterface chooses between a local object and a new Proxy.
 */
package com.dorvafen.yapi.device.printer;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface MultipleAppPrinter extends IInterface {

    /**
     * Returns an int result from the service; the listener travels as a binder so the service can
     * call it back.
     */
    int printStr(List<MulPrintStrEntity> list, OnPrintListener listener, Bundle bundle) throws RemoteException;

    int printImage(Bitmap bm, OnPrintListener listener, Bundle bundle) throws RemoteException;

    /**
     * The image radius and bundle reach the service unchanged; a null result means no bitmap came
     * back.
     */
    Bitmap generateQrBitmap(String content, int imageRadius, Bundle bundle) throws RemoteException;

    int setTagPaper(int value) throws RemoteException;

    int tagLocate() throws RemoteException;

    public static abstract class Stub extends Binder implements MultipleAppPrinter {
        private static final String DESCRIPTOR = "com.dorvafen.yapi.device.printer.MultipleAppPrinter";
        /**
         * Transaction codes 1 to 5, one per interface method; Stub and Proxy must use the same
         * code for each method.
         */
        static final int TRANSACTION_printStr = 1;
        static final int TRANSACTION_printImage = 2;
        static final int TRANSACTION_generateQrBitmap = 3;
        static final int TRANSACTION_setTagPaper = 4;
        static final int TRANSACTION_tagLocate = 5;

        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface find it when
            // caller and service share a process.
            this.attachInterface(this, "com.dorvafen.yapi.device.printer.MultipleAppPrinter");
        }

        /**
         * Returns null for a null binder, the object itself when it lives in this process, and
         * otherwise a Proxy that marshals calls over the binder.
         */
        public static MultipleAppPrinter asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.dorvafen.yapi.device.printer.MultipleAppPrinter");
                return (MultipleAppPrinter) ((iin != null && iin instanceof MultipleAppPrinter) ? (MultipleAppPrinter) iin : new Stub.Proxy(obj));
            }
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case checks the interface token the Proxy wrote and reads the arguments in the
         * order the Proxy wrote them. It then calls the implementation and writes a no-exception
         * marker followed by the result. Returning true tells Binder the code was handled; unknown
         * codes go to Binder's own handling.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            Bundle bundle;
            switch (code) {
                case TRANSACTION_printStr:
                    data.enforceInterface("com.dorvafen.yapi.device.printer.MultipleAppPrinter");
                    List<MulPrintStrEntity> list = data.createTypedArrayList(MulPrintStrEntity.CREATOR);
                    OnPrintListener listener = OnPrintListener.Stub.asInterface(data.readStrongBinder());
                    // A leading int flag says whether a Bundle follows: nonzero means present, 0
                    // means the caller passed null.
                    if (0 != data.readInt()) {
                        bundle = (Bundle) Bundle.CREATOR.createFromParcel(data);
                    } else {
                        bundle = null;
                    }

                    int strResult = this.printStr(list, listener, bundle);
                    reply.writeNoException();
                    reply.writeInt(strResult);
                    return true;
                case TRANSACTION_printImage:
                    data.enforceInterface("com.dorvafen.yapi.device.printer.MultipleAppPrinter");
                    Bitmap bitmap = null;
                    // The bitmap uses the same presence flag scheme, and the Proxy writes it
                    // before the listener.
                    if (0 != data.readInt()) {
                        bitmap = (Bitmap) Bitmap.CREATOR.createFromParcel(data);
                    }

                    OnPrintListener imageListener = OnPrintListener.Stub.asInterface(data.readStrongBinder());
                    Bundle imageBundle = null;
                    if (0 != data.readInt()) {
                        imageBundle = (Bundle) Bundle.CREATOR.createFromParcel(data);
                    }

                    int imageResult = this.printImage(bitmap, imageListener, imageBundle);
                    reply.writeNoException();
                    reply.writeInt(imageResult);
                    return true;
                case TRANSACTION_generateQrBitmap:
                    data.enforceInterface("com.dorvafen.yapi.device.printer.MultipleAppPrinter");
                    String content = data.readString();
                    int imageRadius = data.readInt();
                    Bundle qrBundle = null;
                    if (0 != data.readInt()) {
                        qrBundle = (Bundle) Bundle.CREATOR.createFromParcel(data);
                    }

                    Bitmap qrBitmap = this.generateQrBitmap(content, imageRadius, qrBundle);
                    reply.writeNoException();
                    // The reply uses the same flag scheme, 1 followed by the bitmap or 0 for null,
                    // which Proxy.generateQrBitmap reads back.
                    if (qrBitmap != null) {
                        reply.writeInt(1);
                        qrBitmap.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }

                    return true;
                case TRANSACTION_setTagPaper:
                    data.enforceInterface("com.dorvafen.yapi.device.printer.MultipleAppPrinter");
                    int value = data.readInt();
                    int tagPaperResult = this.setTagPaper(value);
                    reply.writeNoException();
                    reply.writeInt(tagPaperResult);
                    return true;
                case TRANSACTION_tagLocate:
                    data.enforceInterface("com.dorvafen.yapi.device.printer.MultipleAppPrinter");
                    int locateResult = this.tagLocate();
                    reply.writeNoException();
                    reply.writeInt(locateResult);
                    return true;
                // For this fixed code the Stub replies with this interface's descriptor string and
                // does not check the interface token.
                case 1598968902:
                    reply.writeString("com.dorvafen.yapi.device.printer.MultipleAppPrinter");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static MultipleAppPrinter getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }

        /**
         * Keeps only the first non-null implementation; later calls, and calls with null, return
         * false and change nothing.
         */
        public static boolean setDefaultImpl(MultipleAppPrinter impl) {
            if (Stub.Proxy.sDefaultImpl == null && impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        /**
         * Client-side marshaller. Each method obtains a data Parcel and a reply Parcel, writes the
         * interface token and then the arguments, and sends them with transact. Both parcels are
         * recycled in finally, even when an exception is thrown.
         */
        private static class Proxy implements MultipleAppPrinter {
            /**
             * Static, so every Proxy of this interface shares it; it is set only through
             * Stub.setDefaultImpl.
             */
            public static MultipleAppPrinter sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.dorvafen.yapi.device.printer.MultipleAppPrinter";
            }

            public int printStr(List<MulPrintStrEntity> list, OnPrintListener listener, Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                int result;
                try {
                    data.writeInterfaceToken("com.dorvafen.yapi.device.printer.MultipleAppPrinter");
                    data.writeTypedList(list);
                    // A null listener is sent as a null binder, which Stub.asInterface turns back
                    // into a null listener on the service side.
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    // The reply is read when transact reports the call as handled or when no
                    // default implementation exists; readException rethrows any exception the
                    // service wrote. Only when transact returns false and a default implementation
                    // is registered does the call run locally instead.
                    if (this.mRemote.transact(TRANSACTION_printStr, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        result = reply.readInt();
                        return result;
                    }

                    result = Stub.getDefaultImpl().printStr(list, listener, bundle);
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            public int printImage(Bitmap bm, OnPrintListener listener, Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                int result;
                try {
                    data.writeInterfaceToken("com.dorvafen.yapi.device.printer.MultipleAppPrinter");
                    // The bitmap presence flag is written before the listener, matching the read
                    // order in the printImage case of onTransact.
                    if (bm != null) {
                        data.writeInt(1);
                        bm.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    if (this.mRemote.transact(TRANSACTION_printImage, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        result = reply.readInt();
                        return result;
                    }

                    result = Stub.getDefaultImpl().printImage(bm, listener, bundle);
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            public Bitmap generateQrBitmap(String content, int imageRadius, Bundle param) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                Bitmap _result;
                try {
                    data.writeInterfaceToken("com.dorvafen.yapi.device.printer.MultipleAppPrinter");
                    data.writeString(content);
                    data.writeInt(imageRadius);
                    if (param != null) {
                        data.writeInt(1);
                        param.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    // Same fallback rule as the other methods with the condition inverted: a false
                    // transact plus a registered default implementation sends the call there, and
                    // otherwise the reply is read.
                    if (!this.mRemote.transact(TRANSACTION_generateQrBitmap, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        _result = Stub.getDefaultImpl().generateQrBitmap(content, imageRadius, param);
                        return _result;
                    }

                    reply.readException();
                    // Reads the presence flag the Stub wrote; 0 yields a null bitmap.
                    if (0 != reply.readInt()) {
                        _result = (Bitmap) Bitmap.CREATOR.createFromParcel(reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return _result;
            }

            public int setTagPaper(int value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                int result;
                try {
                    data.writeInterfaceToken("com.dorvafen.yapi.device.printer.MultipleAppPrinter");
                    // The single argument follows the interface token directly.
                    data.writeInt(value);
                    if (this.mRemote.transact(TRANSACTION_setTagPaper, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        result = reply.readInt();
                        return result;
                    }

                    result = Stub.getDefaultImpl().setTagPaper(value);
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            public int tagLocate() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                int result;
                try {
                    data.writeInterfaceToken("com.dorvafen.yapi.device.printer.MultipleAppPrinter");
                    // Only the interface token is sent, because this call has no arguments.
                    if (this.mRemote.transact(TRANSACTION_tagLocate, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        result = reply.readInt();
                        return result;
                    }

                    result = Stub.getDefaultImpl().tagLocate();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }
        }
    }

    /**
     * Implementation whose methods do nothing: each int method returns 0, and both
     * generateQrBitmap and asBinder return null.
     */
    class Default implements MultipleAppPrinter {
        public Default() {
        }

        public int printStr(List<MulPrintStrEntity> list, OnPrintListener listener, Bundle bundle) {
            return 0;
        }

        public int printImage(Bitmap bm, OnPrintListener listener, Bundle bundle) {
            return 0;
        }

        public Bitmap generateQrBitmap(String content, int imageRadius, Bundle param) {
            return null;
        }

        public int setTagPaper(int value) {
            return 0;
        }

        public int tagLocate() {
            return 0;
        }

        public IBinder asBinder() {
            return null;
        }
    }
}
