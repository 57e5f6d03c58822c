/*
 * Checks that each host callback AIDL interface carries its calls across a Binder transaction.
 * Each test implements a Stub that records its calls as strings. It wraps the stub with remote, so
 * Stub.asInterface must build a proxy, makes every call through that proxy and compares the
 * recorded list. It ends by sending an unknown transaction code, which the stub must refuse.
 */
package jp.co.telvezo.ore1.host.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Calls through Stub.asInterface of a binder that is not local reach the receiving Stub.
 */
@RunWith(RobolectricTestRunner.class)
public class HostCallbacksTest {

    /**
     * Shared by the stubs of one test; JUnit makes a fresh instance, and so an empty list, for
     * each test.
     */
    private final List<String> calls = new ArrayList<>();

    /** A binder of another process: no local interface, its transactions reach the stub. */
    private static IBinder remote(final Binder stub) {
        // No interface is attached to this Binder, so its queryLocalInterface gives null and
        // asInterface cannot return the stub directly.
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Passes the parcels on untouched, so the stub unmarshals exactly what the proxy
                // wrote.
                return stub.transact(code, data, reply, flags);
            }
        };
    }

    /**
     * Sends a call with a valid interface token but a code no method uses, and expects transact to
     * return false.
     */
    private static void assertRefusesUnknownCode(IBinder binder, String descriptor) throws RemoteException {
        Parcel data = Parcel.obtain();
        // With the right token written, a refusal can only come from the unknown code.
        data.writeInterfaceToken(descriptor);
        data.writeInt(1);
        // The call is one-way, so no reply parcel is needed; a Binder returns false for a code its
        // onTransact does not handle.
        assertFalse(binder.transact(IBinder.FIRST_CALL_TRANSACTION + 99, data, null, IBinder.FLAG_ONEWAY));
        data.recycle();
    }

    @Test
    public void shellCallbacksArrive() throws Exception {
        // Each method records its name and arguments, so the list shows exactly what reached the
        // stub.
        IHostShellCallback.Stub stub = new IHostShellCallback.Stub() {
            @Override public void onCreate(int handle) { calls.add("create " + handle); }
            @Override public void onDestroy(int handle) { calls.add("destroy " + handle); }
            @Override public void onStateChanged(int handle, int prev, int next) { calls.add("state " + handle + " " + prev + " " + next); }
            @Override public void onExecute(int handle, String cmdName) { calls.add("execute " + handle + " " + cmdName); }
            @Override public void onProcessOpen(int handle, String cmdName) { calls.add("open " + handle + " " + cmdName); }
            @Override public void onProcessClose(int handle) { calls.add("close " + handle); }
        };
        IBinder binder = remote(stub);
        IHostShellCallback callback = IHostShellCallback.Stub.asInterface(binder);
        // The result is a proxy, not the stub, so the calls below go through parcels.
        assertNotSame(stub, callback);
        callback.onCreate(1);
        callback.onDestroy(2);
        callback.onStateChanged(3, 4, 5);
        callback.onExecute(6, "ls -l");
        // A null string arrives as null and is recorded as "null".
        callback.onExecute(7, null);
        callback.onProcessOpen(8, "sh");
        callback.onProcessClose(9);
        // Each call arrived once, in the order it was made, with its arguments unchanged.
        assertEquals(Arrays.asList("create 1", "destroy 2", "state 3 4 5", "execute 6 ls -l", "execute 7 null",
                "open 8 sh", "close 9"), calls);
        assertRefusesUnknownCode(binder, IHostShellCallback.DESCRIPTOR);
    }

    @Test
    public void sysInfoCallbacksArrive() throws Exception {
        IHostSysInfoCallback.Stub stub = new IHostSysInfoCallback.Stub() {
            @Override public void onCreate(int handle) { calls.add("create " + handle); }
            @Override public void onDestroy(int handle) { calls.add("destroy " + handle); }
            @Override public void onStateChanged(int handle, int prev, int next) { calls.add("state " + handle + " " + prev + " " + next); }
        };
        IBinder binder = remote(stub);
        IHostSysInfoCallback callback = IHostSysInfoCallback.Stub.asInterface(binder);
        callback.onCreate(1);
        callback.onDestroy(2);
        // A negative int crosses unchanged.
        callback.onStateChanged(3, -4, 5);
        assertEquals(Arrays.asList("create 1", "destroy 2", "state 3 -4 5"), calls);
        assertRefusesUnknownCode(binder, IHostSysInfoCallback.DESCRIPTOR);
    }

    @Test
    public void textchatCallbacksArrive() throws Exception {
        IHostTextchatCallback.Stub stub = new IHostTextchatCallback.Stub() {
            @Override public void onCreate(int handle) { calls.add("create " + handle); }
            @Override public void onDestroy(int handle) { calls.add("destroy " + handle); }
            @Override public void onStateChanged(int handle, int prev, int next) { calls.add("state " + handle + " " + prev + " " + next); }
            @Override public void onMessage(int handle, String msg) { calls.add("message " + handle + " " + msg); }
        };
        IBinder binder = remote(stub);
        IHostTextchatCallback callback = IHostTextchatCallback.Stub.asInterface(binder);
        callback.onCreate(1);
        callback.onDestroy(2);
        callback.onStateChanged(3, 4, 5);
        // Non-ASCII text survives the parcel, and null arrives as null.
        callback.onMessage(6, "こんにちは");
        callback.onMessage(7, null);
        assertEquals(Arrays.asList("create 1", "destroy 2", "state 3 4 5", "message 6 こんにちは", "message 7 null"), calls);
        assertRefusesUnknownCode(binder, IHostTextchatCallback.DESCRIPTOR);
    }

    @Test
    public void timerCallbacksArrive() throws Exception {
        IHostTimerCallback.Stub stub = new IHostTimerCallback.Stub() {
            @Override public void onCreate(int handle) { calls.add("create " + handle); }
            @Override public void onDestroy(int handle) { calls.add("destroy " + handle); }
            @Override public void onVisibleChanged(int handle, boolean visibled) { calls.add("visible " + handle + " " + visibled); }
            @Override public void onUpdated(int handle, int period) { calls.add("updated " + handle + " " + period); }
            @Override public void onNotifyEvent(int handle, int event) { calls.add("event " + handle + " " + event); }
        };
        IBinder binder = remote(stub);
        IHostTimerCallback callback = IHostTimerCallback.Stub.asInterface(binder);
        callback.onCreate(1);
        callback.onDestroy(2);
        // Both boolean values are sent, and each arrives as sent.
        callback.onVisibleChanged(3, true);
        callback.onVisibleChanged(4, false);
        callback.onUpdated(5, 1000);
        callback.onNotifyEvent(6, 7);
        assertEquals(Arrays.asList("create 1", "destroy 2", "visible 3 true", "visible 4 false", "updated 5 1000",
                "event 6 7"), calls);
        assertRefusesUnknownCode(binder, IHostTimerCallback.DESCRIPTOR);
    }
}
