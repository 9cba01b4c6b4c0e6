/*
 * Binder IPC contract for the single call a location service makes back to a registered client,
 * asking it for a location. The stub checks the descriptor and dispatches that one code to
 * requestLocation, while the proxy parcels the call for a client in another process, mirroring the
 * service interface's machinery.
 */
package com.elnorex.phonelocation;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ILocationServiceCallback extends IInterface {

    void requestLocation() throws RemoteException;

    abstract class LocationServiceCallbackStub extends Binder implements ILocationServiceCallback {
        /**
         * This differs from the service descriptor, so a callback binder cannot be mistaken for
         * the service in queryLocalInterface or enforceInterface.
         */
        private static final String DESCRIPTOR = "com.elnorex.phonelocation.ILocationServiceCallback";
        static final int TRANSACTION_requestLocation = 1;

        public LocationServiceCallbackStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ILocationServiceCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                // A client in the same process gets its own object back, and requestLocation runs
                // as a direct call.
                if ((iin != null) && (iin instanceof ILocationServiceCallback)) {
                    return (ILocationServiceCallback) iin;
                }
                return new LocationServiceCallbackProxy(obj);
            }
        }

        public static ILocationServiceCallback getDefaultImpl() {
            return LocationServiceCallbackProxy.sDefaultImpl;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_requestLocation:
                    // A token mismatch throws before requestLocation is invoked.
                    data.enforceInterface(DESCRIPTOR);
                    requestLocation();
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class LocationServiceCallbackProxy implements ILocationServiceCallback {
            public static ILocationServiceCallback sDefaultImpl;
            private IBinder remote;

            LocationServiceCallbackProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void requestLocation() throws RemoteException {
                // Recycled in finally so the pooled parcels are returned even when transact
                // throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = remote.transact(LocationServiceCallbackStub.TRANSACTION_requestLocation, _data, _reply, 0);
                    // When the client does not handle the code and a default implementation is
                    // set, the call goes to that implementation instead and the reply is not read.
                    if (!_status && LocationServiceCallbackStub.getDefaultImpl() != null) {
                        LocationServiceCallbackStub.getDefaultImpl().requestLocation();
                        return;
                    }
                    // Rethrows an exception the client recorded in its reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
