/*
 * Binder IPC contract for a location service: callers register or unregister a callback and start
 * or stop requests. The stub receives transactions, checks the descriptor token and dispatches
 * each code to the abstract methods a service implements. asInterface hands in-process callers the
 * local object and wraps remote binders in a proxy that marshals each call into parcels. Callbacks
 * travel as binders and are rebuilt on the receiving side through the callback interface's stub.
 */
package com.elnorex.phonelocation;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ILocationService extends IInterface {
    void registerCallback(ILocationServiceCallback cb) throws RemoteException;

    void startRequest() throws RemoteException;

    void stopRequest() throws RemoteException;

    void unregisterCallback(ILocationServiceCallback cb) throws RemoteException;

    abstract class LocationServiceStub extends Binder implements ILocationService {
        /**
         * Every proxy call writes this string as its interface token and the stub's
         * enforceInterface checks it, so both ends must use the same value.
         */
        private static final String DESCRIPTOR = "com.elnorex.phonelocation.ILocationService";
        /**
         * These codes are the wire contract shared by proxy and stub, and their numbers do not
         * follow the order in which the methods are declared.
         */
        static final int TRANSACTION_registerCallback = 1;
        static final int TRANSACTION_unregisterCallback = 2;
        static final int TRANSACTION_startRequest = 3;
        static final int TRANSACTION_stopRequest = 4;

        public LocationServiceStub() {
            // Binding this object to the descriptor lets queryLocalInterface return it, which is
            // how asInterface detects a same-process caller.
            attachInterface(this, DESCRIPTOR);
        }

        public static ILocationService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                if ((iin != null) && (iin instanceof ILocationService)) {
                    return (ILocationService) iin;
                }
                // A remote binder, or a local one of another type, is wrapped so that calls are
                // parceled and sent with transact.
                return new LocationServiceProxy(obj);
            }
        }

        public static ILocationService getDefaultImpl() {
            // Returns the proxy's static fallback, which is null while that field is unset.
            return LocationServiceProxy.sDefaultImpl;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Descriptor queries from the framework are answered without reading a token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_registerCallback:
                    data.enforceInterface(DESCRIPTOR);
                    // The callback arrives as a binder and is rebuilt by the callback stub's
                    // asInterface; a null binder yields a null callback.
                    registerCallback(ILocationServiceCallback.LocationServiceCallbackStub.asInterface(data.readStrongBinder()));
                    // The no-exception marker is what the proxy's readException expects to find at
                    // the start of the reply.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unregisterCallback:
                    data.enforceInterface(DESCRIPTOR);
                    unregisterCallback(ILocationServiceCallback.LocationServiceCallbackStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_startRequest:
                    data.enforceInterface(DESCRIPTOR);
                    startRequest();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_stopRequest:
                    data.enforceInterface(DESCRIPTOR);
                    stopRequest();
                    reply.writeNoException();
                    return true;
                default:
                    // Codes not listed here go to Binder's own handling, which returns false for
                    // codes it does not know.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class LocationServiceProxy implements ILocationService {
            public static ILocationService sDefaultImpl;
            private IBinder remote;

            LocationServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void registerCallback(ILocationServiceCallback cb) throws RemoteException {
                // Both parcels come from the pool and are recycled in finally, even when transact
                // throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((cb != null) ? cb.asBinder() : null);
                    // Flag 0 makes the call synchronous: transact returns once the other side has
                    // written the reply.
                    boolean _status = remote.transact(LocationServiceStub.TRANSACTION_registerCallback, _data, _reply, 0);
                    // False means the code was not handled there; if a default implementation is
                    // set, the call is replayed on it and the reply is left unread.
                    if (!_status && LocationServiceStub.getDefaultImpl() != null) {
                        LocationServiceStub.getDefaultImpl().registerCallback(cb);
                        return;
                    }
                    // Rethrows an exception recorded by the remote side, or returns quietly after
                    // the no-exception marker.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void startRequest() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = remote.transact(LocationServiceStub.TRANSACTION_startRequest, _data, _reply, 0);
                    if (!_status && LocationServiceStub.getDefaultImpl() != null) {
                        LocationServiceStub.getDefaultImpl().startRequest();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void stopRequest() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = remote.transact(LocationServiceStub.TRANSACTION_stopRequest, _data, _reply, 0);
                    if (!_status && LocationServiceStub.getDefaultImpl() != null) {
                        LocationServiceStub.getDefaultImpl().stopRequest();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterCallback(ILocationServiceCallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((cb != null) ? cb.asBinder() : null);
                    boolean _status = remote.transact(LocationServiceStub.TRANSACTION_unregisterCallback, _data, _reply, 0);
                    if (!_status && LocationServiceStub.getDefaultImpl() != null) {
                        LocationServiceStub.getDefaultImpl().unregisterCallback(cb);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
