// Small replacement of the Sunmi scanner service's IScanInterface (AIDL), written for this project from the calls its
// code makes. The scanner itself is a device: ScannerStandIn plays its part.
package com.sunmi.scanner;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IScanInterface extends IInterface {

    /** Triggers a scan; the code arrives as a broadcast. */
    void scan() throws RemoteException;

    /** Stops a scan in progress. */
    void stop() throws RemoteException;

    abstract class Stub extends Binder implements IScanInterface {

        private static final String DESCRIPTOR = "com.sunmi.scanner.IScanInterface";
        private static final int TRANSACTION_SCAN = IBinder.FIRST_CALL_TRANSACTION;
        private static final int TRANSACTION_STOP = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The interface behind a binder: the local object itself, or a proxy that calls across processes. */
        public static IScanInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IScanInterface) {
                return (IScanInterface) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_SCAN:
                    data.enforceInterface(DESCRIPTOR);
                    scan();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_STOP:
                    data.enforceInterface(DESCRIPTOR);
                    stop();
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IScanInterface {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private void call(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void scan() throws RemoteException {
                call(TRANSACTION_SCAN);
            }

            @Override
            public void stop() throws RemoteException {
                call(TRANSACTION_STOP);
            }
        }
    }
}
