/*
 * Binder callback interface through which the scanner service reports frames, text messages and
 * decode results. Stub turns each incoming transaction, by its code, into a call to one of the
 * three methods, so implementers only override those methods.
 */
package scanner.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface DecodeListener extends IInterface {

    public abstract class Stub extends Binder implements DecodeListener {
        public Stub() {
            attachInterface(this, "com.dorvafen.scanner.DecodeListener");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Codes 1, 2 and 3 map to onFrame, onMessage and onResult once the interface token is
         * checked. The descriptor query code answers with the descriptor string, and any other
         * code goes to Binder's default handling. Arguments are read in the order the sender wrote
         * them, so reordering a read breaks the call.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != 1) {
                if (code != 2) {
                    if (code != 3) {
                        if (code != 1598968902) {
                            return super.onTransact(code, data, reply, flags);
                        }
                        reply.writeString("com.dorvafen.scanner.DecodeListener");
                        return true;
                    }
                    data.enforceInterface("com.dorvafen.scanner.DecodeListener");
                    onResult(data.readString(), data.readByte(), data.readByte(), data.readByte(), data.readInt(), data.createByteArray());
                } else {
                    data.enforceInterface("com.dorvafen.scanner.DecodeListener");
                    onMessage(data.readString());
                }
            } else {
                data.enforceInterface("com.dorvafen.scanner.DecodeListener");
                onFrame(data.readInt(), data.readInt(), data.createByteArray());
            }
            reply.writeNoException();
            return true;
        }
    }

    void onFrame(int width, int height, byte[] frame);

    void onMessage(String message);

    void onResult(String text, byte symbology, byte modifier, byte status, int length, byte[] rawData);
}
