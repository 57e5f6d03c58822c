/*
 * Delivers one-way Binder notifications keyed by an int handle: creation, destruction, a change
 * from prev to next, and an incoming message string. A caller turns a binder into this interface
 * with Stub.asInterface. That gives back the receiver directly when it is in the same process, and
 * otherwise a Proxy. The Proxy writes the interface token, then the handle and any further
 * arguments, and sends the Parcel without waiting. Stub.onTransact in the receiving process
 * verifies the token, reads the values in the same order and calls the handler. Default gives
 * do-nothing handlers.
 */
package jp.co.telvezo.ore1.host.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IHostTextchatCallback extends IInterface {

    /**
     * Identifies this interface on the wire. The Proxy writes it first in every Parcel and
     * onTransact throws on a different token, so both processes need the same string.
     */
    String DESCRIPTOR = "jp.co.telvezo.ore1.host.service.IHostTextchatCallback";

    void onCreate(int handle) throws RemoteException;

    void onDestroy(int handle) throws RemoteException;

    void onStateChanged(int handle, int prev, int next) throws RemoteException;

    void onMessage(int handle, String msg) throws RemoteException;

    abstract class Stub extends Binder implements IHostTextchatCallback {

        /**
         * Each code is tied to its method by number and must match the peer. In this Stub, code 4
         * is read as a handle followed by a string and passed to onMessage.
         */
        static final int TRANSACTION_onCreate = 1;
        static final int TRANSACTION_onDestroy = 2;
        static final int TRANSACTION_onStateChanged = 3;
        static final int TRANSACTION_onMessage = 4;

        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface find this object, so
            // asInterface returns it directly instead of a Proxy for callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder yields null. A local binder yields the receiver itself, whose handlers
         * then run on the caller's thread. Any other binder is wrapped in a new Proxy.
         */
        public static IHostTextchatCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IHostTextchatCallback))) {
                return ((IHostTextchatCallback) iin);
            }
            return new IHostTextchatCallback.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            java.lang.String descriptor = DESCRIPTOR;
            // Only user call codes are token-checked; system codes such as INTERFACE_TRANSACTION
            // skip enforceInterface.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            switch (code) {
                // Handles the peer's descriptor query by writing the string into reply and returns
                // before the method switch.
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
                case TRANSACTION_onStateChanged: {
                    int arg0 = data.readInt();
                    int arg1 = data.readInt();
                    int arg2 = data.readInt();
                    this.onStateChanged(arg0, arg1, arg2);
                    break;
                }
                // The message is read after the handle, as the Proxy wrote it; a null msg from the
                // caller arrives here as null.
                case TRANSACTION_onMessage: {
                    int arg0 = data.readInt();
                    String arg1 = data.readString();
                    this.onMessage(arg0, arg1);
                    break;
                }
                default: {
                    // Codes other than 1 to 4 go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
            return true;
        }

        /**
         * Forwards each call to the remote binder as a single one-way transaction and keeps no
         * state besides mRemote.
         */
        private static class Proxy implements IHostTextchatCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the same IBinder that was passed to asInterface, not the Proxy wrapper.
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }


            @Override
            public void onCreate(int handle) throws RemoteException {
                // Parcel.obtain takes a parcel from the pool, and the finally block returns it
                // with recycle even if transact throws.
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(handle);
                    // FLAG_ONEWAY with a null reply returns without waiting; failures inside the
                    // receiver's handler are not reported back to this caller.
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
            public void onMessage(int handle, String msg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(handle);
                    // writeString accepts null, so msg needs no check before sending.
                    _data.writeString(msg);
                    mRemote.transact(Stub.TRANSACTION_onMessage, _data, null, Binder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }

    /**
     * Handlers that return immediately, with asBinder giving null, so an instance has no binder to
     * hand to another process.
     */
    class Default implements IHostTextchatCallback {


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
        public void onMessage(int handle, String msg) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

}
