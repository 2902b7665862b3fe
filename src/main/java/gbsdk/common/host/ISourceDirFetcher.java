/*
 * Hand-written Binder contract with one call: a client sends FIRST_CALL_TRANSACTION with the
 * interface token, and Stub.onTransact replies with the string that fetchSourceDir returns.
 */
package gbsdk.common.host;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** Binder interface (AIDL-style, written by hand): the APK path of the app that serves it. */
public interface ISourceDirFetcher extends IInterface {
    String fetchSourceDir() throws RemoteException;

    abstract class Stub extends Binder implements ISourceDirFetcher {
        private static final String DESCRIPTOR = "gbsdk.common.host.ISourceDirFetcher";
        static final int TRANSACTION_fetchSourceDir = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registers this object under DESCRIPTOR, so a same-process queryLocalInterface
            // returns it directly instead of a proxy.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_fetchSourceDir) {
                // Throws SecurityException before any work when the caller's parcel does not start
                // with the matching token.
                data.enforceInterface(DESCRIPTOR);
                String result = fetchSourceDir();
                // The reply is read in this order: the no-exception header first, then the string.
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }
}
