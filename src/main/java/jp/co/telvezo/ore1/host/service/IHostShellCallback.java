/*
 * Defines six one-way Binder notifications, each keyed by an int handle: creation, destruction, a
 * change from prev to next, a command execution, and a process being opened and closed. A caller
 * turns a binder into this interface with Stub.asInterface. That gives back the receiver itself
 * when it lives in the same process, and otherwise a Proxy that flattens each call into a Parcel.
 * The Proxy writes the interface token and then the arguments in a fixed order. Stub.onTransact on
 * the receiving side checks the token, reads the arguments back in that same order and calls the
 * matching method. Default supplies handlers that do nothing.
 */
package jp.co.telvezo.ore1.host.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IHostShellCallback extends IInterface {
    /**
     * The Proxy writes this string first in every parcel, and enforceInterface checks it on
     * receipt. Both processes must use the identical string, or every call is rejected.
     */
    String DESCRIPTOR = "jp.co.telvezo.ore1.host.service.IHostShellCallback";

    void onCreate(int handle) throws RemoteException;

    void onDestroy(int handle) throws RemoteException;

    void onStateChanged(int handle, int prev, int next) throws RemoteException;

    void onExecute(int handle, String cmdName) throws RemoteException;

    void onProcessOpen(int handle, String cmdName) throws RemoteException;

    void onProcessClose(int handle) throws RemoteException;

    abstract class Stub extends Binder implements IHostShellCallback {

        /**
         * These codes are the wire identity of each method and equal FIRST_CALL_TRANSACTION (1)
         * plus the method's position. Renumbering or reordering them without changing the peer
         * process the same way would make it dispatch calls to the wrong handler.
         */
        static final int TRANSACTION_onCreate = 1;
        static final int TRANSACTION_onDestroy = 2;
        static final int TRANSACTION_onStateChanged = 3;
        static final int TRANSACTION_onExecute = 4;
        static final int TRANSACTION_onProcessOpen = 5;
        static final int TRANSACTION_onProcessClose = 6;


        public Stub() {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface in
            // asInterface find it, so callers in the same process skip the Parcel round trip.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the object itself when the binder is local, and
         * otherwise a new Proxy around the binder. With a local result the handlers run directly
         * on the caller's thread; with a Proxy result each call goes through Binder.
         */
        public static IHostShellCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IHostShellCallback))) {
                return ((IHostShellCallback) iin);
            }
            return new IHostShellCallback.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            java.lang.String descriptor = DESCRIPTOR;
            // Only user call codes carry an interface token, so system codes such as
            // INTERFACE_TRANSACTION pass without the check. A mismatched token makes
            // enforceInterface throw before any argument is read.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            switch (code) {
                // Answers the peer's descriptor query by writing into reply. This is the one code
                // here that uses the reply parcel; the one-way calls below get none.
                case IBinder.INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                default: {
                    break;
                }
            }
            // Each case reads its arguments in exactly the order the Proxy wrote them; for
            // example, onStateChanged takes three ints as handle, prev, next. A changed order on
            // either side silently swaps values instead of failing.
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
                case TRANSACTION_onStateChanged: {
                    int arg0 = data.readInt();
                    int arg1 = data.readInt();
                    int arg2 = data.readInt();
                    this.onStateChanged(arg0, arg1, arg2);
                    break;
                }
                case TRANSACTION_onExecute: {
                    int arg0 = data.readInt();
                    // readString yields null when the sender wrote a null cmdName, so a null
                    // command name reaches the handler as null.
                    String arg1 = data.readString();
                    this.onExecute(arg0, arg1);
                    break;
                }
                case TRANSACTION_onProcessOpen: {
                    int arg0 = data.readInt();
                    String arg1 = data.readString();
                    this.onProcessOpen(arg0, arg1);
                    break;
                }
                case TRANSACTION_onProcessClose: {
                    int arg0 = data.readInt();
                    this.onProcessClose(arg0);
                    break;
                }
                default: {
                    // Codes this interface does not define fall through to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
            // Returning true tells Binder the code was handled; nothing is written to reply for
            // these one-way calls.
            return true;
        }

        /**
         * Stands in for a receiver in another process and turns each method call into one Binder
         * transaction on mRemote; it holds no other state.
         */
        private static class Proxy implements IHostShellCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped remote binder rather than the Proxy, so callers comparing
                // binders compare the remote object.
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }


            @Override
            public void onCreate(int handle) throws RemoteException {
                // The finally block recycles the parcel even when transact throws, so each call
                // returns its parcel to the pool.
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(handle);
                    // FLAG_ONEWAY with a null reply lets the call return without waiting for the
                    // receiver, so an exception thrown inside the receiver's handler never comes
                    // back here. A RemoteException can still come from the transport itself.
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

            @Override
            public void onExecute(int handle, String cmdName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(handle);
                    // The string follows the handle, matching the read order in the onExecute case
                    // of onTransact; writeString also accepts null.
                    _data.writeString(cmdName);
                    mRemote.transact(Stub.TRANSACTION_onExecute, _data, null, Binder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onProcessOpen(int handle, String cmdName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(handle);
                    _data.writeString(cmdName);
                    mRemote.transact(Stub.TRANSACTION_onProcessOpen, _data, null, Binder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onProcessClose(int handle) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(handle);
                    mRemote.transact(Stub.TRANSACTION_onProcessClose, _data, null, Binder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }

    /**
     * Each handler returns at once and asBinder returns null, so an instance has no binder of its
     * own to pass to another process.
     */
    class Default implements IHostShellCallback {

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
        public void onExecute(int handle, String cmdName) throws RemoteException {
        }

        @Override
        public void onProcessOpen(int handle, String cmdName) throws RemoteException {
        }

        @Override
        public void onProcessClose(int handle) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

}
