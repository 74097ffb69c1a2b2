/*
 * Defines a Binder callback interface through which a card-reading side reports card-detection
 * events: a found magnetic-stripe card with its data, a found IC card, a found RF card, a failed
 * swipe, a timeout, a cancel, or an integer error code. A receiver extends Stub and implements the
 * seven callbacks, and Stub.onTransact unpacks each incoming Parcel, checks the interface token
 * and calls the matching method. A sender gets an ICheckCardListener from asInterface. In the same
 * process it receives the local object; otherwise it receives a Proxy, whose methods write the
 * token and arguments, make a blocking transact and rethrow any exception carried in the reply. A
 * Proxy uses a process-wide fallback set once through setDefaultImpl, and only when transact
 * returns false.
 */
package com.dorvafen.yapi.emv;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.dorvafen.yapi.device.reader.mag.MagCardInfoEntity;

/**
 * 检卡回调接口
 */
public interface ICheckCardListener extends IInterface {
    void onCanceled() throws RemoteException;

    /**
     * The code arrives as a raw int; no code values are defined in this interface.
     */
    void onError(int errcode) throws RemoteException;

    void onFindICCard() throws RemoteException;

    /**
     * The argument may be null: Proxy writes a 0/1 presence flag before the entity, and Stub reads
     * that flag back, so a null sent by the caller arrives as null.
     */
    void onFindMagCard(MagCardInfoEntity magCardInfoEntity) throws RemoteException;

    void onFindRFCard() throws RemoteException;

    void onSwipeCardFail() throws RemoteException;

    void onTimeout() throws RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements ICheckCardListener {
        /**
         * Serves as the token that every Proxy call writes and enforceInterface checks, and as the
         * key for attachInterface and queryLocalInterface, so both ends must use exactly this
         * string.
         */
        private static final String DESCRIPTOR = "com.dorvafen.yapi.emv.ICheckCardListener";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registering this object under DESCRIPTOR makes queryLocalInterface on this binder
            // return it, which lets asInterface skip the proxy when caller and receiver share a
            // process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.dorvafen.yapi.emv.ICheckCardListener interface,
         * generating a proxy if needed.
         */
        public static ICheckCardListener asInterface(android.os.IBinder obj) {
            // A null binder yields null rather than a Proxy wrapped around nothing.
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // When a local object is registered under the descriptor, calls go straight to it with
            // no parceling and no transact.
            if (((iin != null) && (iin instanceof ICheckCardListener))) {
                return ((ICheckCardListener) iin);
            }
            // A new Proxy is built on every call with no caching, so two calls on the same remote
            // binder return two Proxy objects that share one IBinder.
            return new ICheckCardListener.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            // The Stub is itself the binder; by contrast, Proxy.asBinder returns the remote
            // IBinder it wraps.
            return this;
        }

        /**
         * The first non-null value wins and cannot be replaced. For example, setDefaultImpl(a)
         * returns true, a later setDefaultImpl(b) returns false, and getDefaultImpl() still
         * returns a. Passing null always returns false and changes nothing.
         */
        public static boolean setDefaultImpl(ICheckCardListener impl) {
            if (ICheckCardListener.Stub.Proxy.sDefaultImpl != null) {
                return false;
            }
            if (impl != null) {
                ICheckCardListener.Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static ICheckCardListener getDefaultImpl() {
            // Reads the static field held on Proxy, so the one value is shared by every Proxy
            // instance.
            return ICheckCardListener.Stub.Proxy.sDefaultImpl;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            String descriptor = DESCRIPTOR;
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // This standard query is answered with the descriptor before any token check,
                    // so a peer can learn which interface this binder serves.
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_onFindMagCard: {
                    // Reads the token written by writeInterfaceToken and throws on a mismatch
                    // before any argument is read.
                    data.enforceInterface(descriptor);
                    MagCardInfoEntity _arg0;
                    // Reads the presence flag in the same order that Proxy.onFindMagCard wrote it.
                    // A non-zero flag means an entity follows and is built by its CREATOR; zero
                    // means null. Changing the order on either side would misread the parcel.
                    if ((0 != data.readInt())) {
                        _arg0 = MagCardInfoEntity.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onFindMagCard(_arg0);
                    // Marks success in the reply; the caller's readException consumes this header
                    // and returns normally.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onSwipeCardFail: {
                    data.enforceInterface(descriptor);
                    this.onSwipeCardFail();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onFindICCard: {
                    data.enforceInterface(descriptor);
                    this.onFindICCard();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onFindRFCard: {
                    data.enforceInterface(descriptor);
                    this.onFindRFCard();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onTimeout: {
                    data.enforceInterface(descriptor);
                    this.onTimeout();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onCanceled: {
                    data.enforceInterface(descriptor);
                    this.onCanceled();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onError: {
                    data.enforceInterface(descriptor);
                    int _arg0;
                    // Reads the single int that Proxy.onError writes right after the token.
                    _arg0 = data.readInt();
                    this.onError(_arg0);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Codes not listed here go to Binder.onTransact, which handles the framework's
                    // own codes and returns false for unknown ones.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Client-side implementation that turns each callback into a transaction on the wrapped
         * remote IBinder.
         */
        private static class Proxy implements ICheckCardListener {
            /**
             * A mutable static shared by all proxies; in this file it is written only by
             * setDefaultImpl.
             */
            public static ICheckCardListener sDefaultImpl;
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            /**
             * Not an override here; returns the same constant that is written as the interface
             * token.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onFindMagCard(MagCardInfoEntity magCardInfoEntity) throws android.os.RemoteException {
                // Both parcels are taken from the pool and recycled in the finally block, whether
                // transact returns or throws, and neither is touched after recycling.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the presence flag first, then the entity's fields with flags 0; Stub
                    // reads them back in this order.
                    if ((magCardInfoEntity != null)) {
                        _data.writeInt(1);
                        magCardInfoEntity.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flags 0 make this a two-way call, so the caller blocks until the receiver's
                    // onTransact returns. The status is false when the receiver did not handle the
                    // code.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onFindMagCard, _data, _reply, 0);
                    // The fallback runs only when transact returned false and a default exists; it
                    // returns early because the reply was never filled and must not be read.
                    if (!_status && ICheckCardListener.Stub.getDefaultImpl() != null) {
                        ICheckCardListener.Stub.getDefaultImpl().onFindMagCard(magCardInfoEntity);
                        return;
                    }
                    // Rethrows an exception that the receiver recorded in the reply; after
                    // writeNoException it returns without effect.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Follows the same parcel sequence as onFindMagCard with only the interface token as
             * payload; onFindICCard, onFindRFCard, onTimeout and onCanceled have the identical
             * shape.
             */
            @Override
            public void onSwipeCardFail() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onSwipeCardFail, _data, _reply, 0);
                    if (!_status && ICheckCardListener.Stub.getDefaultImpl() != null) {
                        ICheckCardListener.Stub.getDefaultImpl().onSwipeCardFail();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onFindICCard() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onFindICCard, _data, _reply, 0);
                    if (!_status && ICheckCardListener.Stub.getDefaultImpl() != null) {
                        ICheckCardListener.Stub.getDefaultImpl().onFindICCard();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onFindRFCard() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onFindRFCard, _data, _reply, 0);
                    if (!_status && ICheckCardListener.Stub.getDefaultImpl() != null) {
                        ICheckCardListener.Stub.getDefaultImpl().onFindRFCard();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onTimeout() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onTimeout, _data, _reply, 0);
                    if (!_status && ICheckCardListener.Stub.getDefaultImpl() != null) {
                        ICheckCardListener.Stub.getDefaultImpl().onTimeout();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onCanceled() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onCanceled, _data, _reply, 0);
                    if (!_status && ICheckCardListener.Stub.getDefaultImpl() != null) {
                        ICheckCardListener.Stub.getDefaultImpl().onCanceled();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onError(int errcode) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The code is written after the token and before transact, matching the order
                    // in which Stub reads it.
                    _data.writeInt(errcode);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onError, _data, _reply, 0);
                    if (!_status && ICheckCardListener.Stub.getDefaultImpl() != null) {
                        ICheckCardListener.Stub.getDefaultImpl().onError(errcode);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Codes count up from FIRST_CALL_TRANSACTION in this order, not in the order the interface
         * declares its methods. The onTransact switch and every Proxy method depend on these
         * constants, so both ends must share the same numbering; inserting or renumbering an entry
         * makes a peer with the old values invoke a different callback.
         */
        static final int TRANSACTION_onFindMagCard = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onSwipeCardFail = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onFindICCard = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_onFindRFCard = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_onTimeout = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_onCanceled = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_onError = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
    }

    /**
     * Default implementation that ignores every callback.
     */
    public static class Default implements ICheckCardListener {
        /**
         * Default is a do-nothing listener that can be handed to setDefaultImpl so that unhandled
         * transactions are dropped quietly; asBinder returns null because no binder backs it.
         */
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onCanceled() {
        }

        @Override
        public void onError(int errcode) {
        }

        @Override
        public void onFindICCard() {
        }

        @Override
        public void onFindMagCard(MagCardInfoEntity magCardInfoEntity) {
        }

        @Override
        public void onFindRFCard() {
        }

        @Override
        public void onSwipeCardFail() {
        }

        @Override
        public void onTimeout() {
        }
    }
}
