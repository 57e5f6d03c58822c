/*
 * Carries three one-way notifications keyed by an int handle across Android Binder: creation,
 * destruction, and a change from prev to next. Stub.asInterface hands a caller either the receiver
 * itself, when the binder is in the same process, or a Proxy that packs each call into a Parcel
 * headed by the interface token. Stub.onTransact on the receiving side checks that token, reads
 * the ints back in the order they were written and calls the matching method. Default provides
 * handlers that do nothing.
 */
package jp.co.telvezo.ore1.host.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IHostSysInfoCallback extends IInterface {
    /**
     * Must match the descriptor used by the peer process exactly. The Proxy writes it into every
     * call, and onTransact rejects a parcel whose token differs.
     */
    String DESCRIPTOR = "jp.co.telvezo.ore1.host.service.IHostSysInfoCallback";

    void onCreate(int handle) throws RemoteException;

    void onDestroy(int handle) throws RemoteException;

    void onStateChanged(int handle, int prev, int next) throws RemoteException;

    abstract class Stub extends Binder implements IHostSysInfoCallback {

        /**
         * Codes 1 to 3 are fixed by position and must agree with the peer. Inserting a new method
         * before onStateChanged would change its code and misroute calls from a peer still using
         * the old numbering.
         */
        static final int TRANSACTION_onCreate = 1;
        static final int TRANSACTION_onDestroy = 2;
        static final int TRANSACTION_onStateChanged = 3;

        public Stub() {
            // Attaching under DESCRIPTOR makes queryLocalInterface return this object, which is
            // how asInterface avoids a Proxy for in-process callers.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null; otherwise the local object is preferred over a Proxy. As a
         * result, in-process calls run synchronously on the calling thread rather than as one-way
         * transactions.
         */
        public static IHostSysInfoCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IHostSysInfoCallback))) {
                return ((IHostSysInfoCallback) iin);
            }
            return new IHostSysInfoCallback.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            java.lang.String descriptor = DESCRIPTOR;
            // Token checking is limited to user call codes, leaving system codes such as
            // INTERFACE_TRANSACTION unchecked.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            switch (code) {
                case IBinder.INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                default: {
                    break;
                }
            }
            switch (code) {
                case TRANSACTION_onCreate: {
                    int arg0 = data.readInt();
                    this.onCreate(arg0);
                    break;
                }
                case TRANSACTION_onDestroy: {
                    int arg0 = data.readInt();
                    this.onDestroy(arg0);
                    break;
                }
                // Three ints are read as handle, prev and next, the same sequence the Proxy
                // writes. A mismatch between the two sides would swap the values without any
                // error.
                case TRANSACTION_onStateChanged: {
                    int arg0 = data.readInt();
                    int arg1 = data.readInt();
                    int arg2 = data.readInt();
                    this.onStateChanged(arg0, arg1, arg2);
                    break;
                }
                default: {
                    // Codes outside 1 to 3 fall back to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
            return true;
        }

        private static class Proxy implements IHostSysInfoCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }


            @Override
            public void onCreate(int handle) throws RemoteException {
                // The parcel is recycled in finally, so it goes back to the pool whether or not
                // transact throws.
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(handle);
                    // FLAG_ONEWAY with no reply parcel means the caller does not block on the
                    // receiver and learns nothing about how the handler ran.
                    mRemote.transact(Stub.TRANSACTION_onCreate, _data, null, Binder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onDestroy(int handle) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(handle);
                    mRemote.transact(Stub.TRANSACTION_onDestroy, _data, null, Binder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onStateChanged(int handle, int prev, int next) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(handle);
                    _data.writeInt(prev);
                    _data.writeInt(next);
                    mRemote.transact(Stub.TRANSACTION_onStateChanged, _data, null, Binder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }

    /**
     * Every handler is empty and asBinder returns null, so this object has no Binder identity.
     */
    class Default implements IHostSysInfoCallback {

        @Override
        public void onCreate(int handle) throws RemoteException {
        }

        @Override
        public void onDestroy(int handle) throws RemoteException {
        }

        @Override
        public void onStateChanged(int handle, int prev, int next) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

}
