/*
 * Watches for the system proxy-change broadcast and hands each change to a caller's listener as a
 * ProxyProperties. start registers at most one receiver with the stored context, and stop
 * unregisters it. When a broadcast arrives, the extra key is read by reflection from
 * android.net.Proxy, and the value, an android.net.ProxyProperties object, is read by reflectively
 * calling getHost, getPort and getExclusionList. A reflection failure normally yields an empty
 * ProxyProperties rather than an exception.
 */
package jp.co.telvezo.net.proxy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * プロキシの設置変更を受け取るためのリスナーを提供する。
 */
public class ProxyChangeListener {

    /**
     * Called from onReceive, which registerReceiver without a Handler runs on the main thread;
     * prop is never null and falls back to an empty ProxyProperties.
     */
    public interface IProxyChangeListener {

        void onProxyChanged(final ProxyProperties prop);
    }

    private final Context mContext;
    /**
     * Non-null exactly while a receiver is registered; start and stop use it as the started flag.
     */
    private ProxyChangeReceiver mReceiver = null;

    public ProxyChangeListener(final Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context must be not null.");
        }
        mContext = context;
    }

    public boolean start(IProxyChangeListener listener) {
        // The receiver is built before the started check, so a null listener throws
        // IllegalArgumentException even when already started.
        final ProxyChangeReceiver receiver = new ProxyChangeReceiver(listener);
        // A second start without stop returns false and keeps the first listener.
        if (mReceiver != null) {
            return false;
        }
        final IntentFilter filter = new IntentFilter("android.intent.action.PROXY_CHANGE");
        // Registration happens before mReceiver is set, so if registerReceiver throws, the object
        // stays stopped.
        mContext.registerReceiver(receiver, filter);
        mReceiver = receiver;
        return true;
    }

    public boolean stop(){
        if (mReceiver == null) {
            return false;
        }
        // Unregisters the same instance start registered, as unregisterReceiver requires.
        mContext.unregisterReceiver(mReceiver);
        mReceiver = null;
        return true;
    }

    private class ProxyChangeReceiver extends BroadcastReceiver {

        private final IProxyChangeListener mListener;

        public ProxyChangeReceiver(final IProxyChangeListener listener) {
            if (listener == null) {
                throw new IllegalArgumentException("listener must be not null.");
            }
            mListener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any other action reaching this receiver is ignored and the listener is not called.
            if ("android.intent.action.PROXY_CHANGE".equals(intent.getAction())) {
                final ProxyProperties props = extractProxyProperties(intent);
                mListener.onProxyChanged(props);
            }
        }
    };

    private ProxyProperties extractProxyProperties(final Intent intent) {
        if (intent != null) {
            final String extraName = getExtraName();
            // The key comes from getExtraName; a missing extra leads to the empty ProxyProperties
            // below.
            final Object props = intent.getExtras().get(extraName);
            if (props != null) {
                return parseProxyProperties(props);
            }
        }
        return new ProxyProperties();
    }

    private ProxyProperties parseProxyProperties(final Object props) {
        try {
            // The class is looked up by name because it is not public SDK API; if it is absent,
            // ClassNotFoundException leads to the empty result.
            final Class<?> proxyPropertiesClass = Class.forName("android.net.ProxyProperties");

            final Method getHostMethod = proxyPropertiesClass.getDeclaredMethod("getHost");
            final Method getPortMethod = proxyPropertiesClass.getDeclaredMethod("getPort");
            final Method getExclusionListMethod = proxyPropertiesClass.getDeclaredMethod("getExclusionList");

            final String host = (String) getHostMethod.invoke(props);
            // The Integer from invoke is unboxed here, so a null port throws NullPointerException,
            // which is caught below.
            final int port = (Integer) getPortMethod.invoke(props);
            final String exclusionList = (String) getExclusionListMethod.invoke(props);
            // A null or empty exclusion list selects the two-argument constructor.
            if (TextUtils.isEmpty(exclusionList)) {
                return new ProxyProperties(host, port);
            } else {
                return new ProxyProperties(host, port, extractProxyExclusionList(exclusionList));
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (java.lang.IllegalArgumentException e) {
        }
        return new ProxyProperties();
    }

    /**
     * Splits on commas and trims each piece, so "a.com, b.com" becomes "a.com" and "b.com" before
     * ProxyProperties.isValidHost filters them.
     */
    private String[] extractProxyExclusionList(final String exclusionList) {
        final List<String> ret = new ArrayList<String>();
        if ( !TextUtils.isEmpty(exclusionList) ) {
            for (final String exclusion : exclusionList.split(",")) {
                final String trimmedExclusion = exclusion.trim();
                if ( ProxyProperties.isValidHost(trimmedExclusion) ) {
                    ret.add(trimmedExclusion);
                }
            }
        }
        // An input that is empty or filtered out entirely gives a zero-length array, never null.
        return ret.toArray(new String[ret.size()]);
    }

    /**
     * Reads the static EXTRA_PROXY_INFO constant by reflection, passing null as the target because
     * the field is static; any failure prints a trace and returns null.
     */
    private String getExtraName() {
        try {
            final Class<?> c = Class.forName("android.net.Proxy");
            final Field f = c.getDeclaredField("EXTRA_PROXY_INFO");
            return (String) f.get(null);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return null;
    }
}
