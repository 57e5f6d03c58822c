/*
 * Defines one-way Binder notifications keyed by an int handle: creation, destruction, a visibility
 * flag change, an update carrying a period value, and an event code. Stub.asInterface returns the
 * receiver itself for a binder in the same process and a Proxy otherwise. The Proxy writes the
 * interface token and the arguments into a Parcel and sends it without waiting for a reply.
 * Stub.onTransact on the receiving side checks the token, reads the arguments in the same order
 * and calls the matching method. The boolean travels as an int, 1 or 0, because both sides
 * exchange it with writeInt and readInt.
 */
package jp.co.telvezo.ore1.host.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IHostTimerCallback extends IInterface {
    /**
     * The Proxy writes this token first in every parcel and onTransact rejects any other, so the
     * peer process must use this exact string.
     */
    static final String DESCRIPTOR = "jp.co.telvezo.ore1.host.service.IHostTimerCallback";

    void onCreate(int handle) throws RemoteException;

    void onDestroy(int handle) throws RemoteException;

    void onVisibleChanged(int handle, boolean visibled) throws RemoteException;

    void onUpdated(int handle, int period) throws RemoteException;

    void onNotifyEvent(int handle, int event) throws RemoteException;


    abstract class Stub extends Binder implements IHostTimerCallback {

        /**
         * Codes 1 to 5 bind each method to its position; reordering them on one side only would
         * deliver calls to the wrong handler.
         */
        static final int TRANSACTION_onCreate = 1;
        static final int TRANSACTION_onDestroy = 2;
        static final int TRANSACTION_onVisibleChanged = 3;
        static final int TRANSACTION_onUpdated = 4;
        static final int TRANSACTION_onNotifyEvent = 5;

        public Stub() {
            // Attaching under DESCRIPTOR lets queryLocalInterface return this object, so
            // in-process callers get it directly instead of a Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null gives null, a local binder gives the receiver itself with handlers running on the
         * caller's thread, and any other binder is wrapped in a new Proxy.
         */
        public static IHostTimerCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IHostTimerCallback))) {
                return ((IHostTimerCallback) iin);
            }
            return new IHostTimerCallback.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            java.lang.String descriptor = DESCRIPTOR;
            // Only user call codes are token-checked, so INTERFACE_TRANSACTION and other system
            // codes pass straight through.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            switch (code) {
                // Writes the descriptor into reply for a peer asking which interface this is, then
                // returns without reaching the method switch.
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
                case TRANSACTION_onVisibleChanged: {
                    int arg0 = data.readInt();
                    // Any nonzero int counts as true, so a peer that sends 2 is read as true just
                    // like 1, and only 0 gives false.
                    boolean arg1 = (0 != data.readInt());
                    this.onVisibleChanged(arg0, arg1);
                    break;
                }
                case TRANSACTION_onUpdated: {
                    int arg0 = data.readInt();
                    // onUpdated and onNotifyEvent both read two ints, handle then value, so only
                    // the transaction code tells them apart. Swapping their codes would route
                    // updates to the event handler with no error.
                    int arg1 = data.readInt();
                    this.onUpdated(arg0, arg1);
                    break;
                }
                case TRANSACTION_onNotifyEvent: {
                    int arg0 = data.readInt();
                    int arg1 = data.readInt();
                    this.onNotifyEvent(arg0, arg1);
                    break;
                }
                default: {
                    // Codes other than 1 to 5 are handed to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
            return true;
        }

        /**
         * Turns each call into one one-way transaction on mRemote; it keeps no other state.
         */
        private static class Proxy implements IHostTimerCallback {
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
                // The parcel is recycled in finally, returning it to the pool even when transact
                // throws.
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(handle);
                    // FLAG_ONEWAY with a null reply lets the call return without waiting; problems
                    // in the receiver's handler are not reported back here.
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
            public void onVisibleChanged(int handle, boolean visibled) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(handle);
                    // The flag becomes 1 for true and 0 for false, matching the nonzero test in
                    // onTransact.
                    _data.writeInt((visibled) ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_onVisibleChanged, _data, null, Binder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onUpdated(int handle, int period) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(handle);
                    _data.writeInt(period);
                    mRemote.transact(Stub.TRANSACTION_onUpdated, _data, null, Binder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * The second int is sent as eventCode and arrives at onNotifyEvent in the position the
             * interface names event.
             */
            @Override
            public void onNotifyEvent(int handle, int eventCode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(handle);
                    _data.writeInt(eventCode);
                    mRemote.transact(Stub.TRANSACTION_onNotifyEvent, _data, null, Binder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }

    /**
     * Handlers that ignore every notification, with asBinder returning null, so an instance has no
     * binder of its own.
     */
    class Default implements IHostTimerCallback {

        @Override
        public void onCreate(int handle) throws RemoteException {
        }

        @Override
        public void onDestroy(int handle) throws RemoteException {
        }

        @Override
        public void onVisibleChanged(int handle, boolean visibled) throws RemoteException {
        }

        @Override
        public void onUpdated(int handle, int period) throws RemoteException {
        }

        @Override
        public void onNotifyEvent(int handle, int eventCode) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

}
