/*
 * Finds the HTTP proxy in effect, by two routes. The Wi-Fi route locates the configuration of the
 * connected network and reads its proxy by reflection on non-public WifiConfiguration fields.
 * Reflection failures are wrapped in ReflectionException, which readProxyConfiguration catches and
 * turns into null. The system route reads JVM http.proxy properties on API 14 and up, or the
 * deprecated android.net.Proxy getters below that, and returns an empty ProxyProperties when
 * nothing is set. Failures are mostly reported on System.err rather than thrown.
 */
package jp.co.telvezo.net.proxy;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Proxy;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ProxyUtils {

    /**
     * Returns null, after printing why, when the API level is below 12, Wi-Fi is off, connection
     * info is missing, the supplicant state is not COMPLETED, no configured network matches, or
     * the proxy cannot be read. A setting other than a static proxy gives an empty
     * ProxyConfiguration instead.
     */
    @SuppressWarnings("deprecation")
    public static ProxyConfiguration getCurrentHttpProxyConfiguration(
            final Context context) {

        if (Build.VERSION_CODES.HONEYCOMB_MR1 <= Build.VERSION.SDK_INT) {

            final WifiManager wm = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            if (!wm.isWifiEnabled()) {
                System.err.println("Wi-Fi is not enabled");
                return null;
            }
            final WifiInfo info = wm.getConnectionInfo();
            if (info == null) {
                System.err.println("not found WifiInfo");
                return null;
            }
            final SupplicantState state = info.getSupplicantState();
            // Only a completed association and authentication counts; any intermediate supplicant
            // state returns null.
            if (state != SupplicantState.COMPLETED) {
                System.err.println("not found completed WifiInfo");
                return null;
            }
            // If this returns null, matchWifiConfiguration throws IllegalArgumentException, which
            // is not caught here.
            final List<WifiConfiguration> configs = wm
                    .getConfiguredNetworks();
            final WifiConfiguration activeConfig = matchWifiConfiguration(
                    configs, info);
            if (activeConfig == null) {
                System.err.println("not found active Wi-Fi configration");
                return null;
            }

            return readProxyConfiguration(activeConfig);
        } else {
            System.err.println("Proxy is not supported");
            return null;
        }
    }

    /**
     * アクティブな接続先設定を取得する。<br>
     * <br>
     * アクティブな接続先設定の特定は以下の優先順序で行う。 <br>
     * 1.ネットワークID、SSIDが共に一致する <br>
     * 2.ネットワークIDが一致する <br>
     * 3.該当する設定なしとし、nullを返す <br>
     *
     * @param configs
     * @param info
     * @return アクティブな接続先設定を返す。該当する設定がなければnullを返す。
     */
    public static WifiConfiguration matchWifiConfiguration(
            List<WifiConfiguration> configs, WifiInfo info) {
        // Both arguments are required; a null argument throws instead of returning null.
        if (configs == null) {
            throw new IllegalArgumentException("configs must be not null.");
        }
        if (info == null) {
            throw new IllegalArgumentException("info must be not null.");
        }

        // First pass needs both to match. With A (id 3, SSID "x") listed before B (id 3, SSID "y")
        // and a connection with id 3 and SSID "y", this returns B, where the id-only pass would
        // pick A.
        for (WifiConfiguration config : configs) {
            if (info.getNetworkId() == config.networkId
                    && info.getSSID().equals(config.SSID)) {
                return config;
            }
        }
        // Fallback when the SSID differs: the first config with the same network id wins.
        for (WifiConfiguration config : configs) {
            if (info.getNetworkId() == config.networkId) {
                return config;
            }
        }
        return null;
    }

    /**
     * WifiConfigurationからプロキシ設定を読み取る。<br>
     * <br>
     * プロキシ設定が読み取れない場合はエラーを表示してnullを返す。
     *
     * @param config
     * @return プロキシ設定を返す。読み取れなければnull。
     */
    public static ProxyConfiguration readProxyConfiguration(
            WifiConfiguration config) {
        // Only ReflectionException is caught. A null return therefore means a missing, null or
        // wrongly typed field, or a rejected configuration from the implementation.
        try {
            return readProxyConfigurationImpl(config);
        } catch (ReflectionException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Unchecked wrapper so the reflection helpers fail through one type without throws clauses;
     * the original exception is kept as the cause.
     */
    public static class ReflectionException extends RuntimeException {

        public ReflectionException(Throwable throwable) {
            super(throwable);
        }
    }

    /**
     * linkProperties.mHttpProxy のフィールドをリフレクションで読み取る。
     *
     * @param config
     * @return
     */
    private static ProxyConfiguration readProxyConfigurationImpl(
            WifiConfiguration config) {
        // Any other setting yields an empty ProxyConfiguration rather than null, so callers can
        // tell a network without a static proxy from an unreadable one.
        if ( !hasStaticProxySetting(config) ) {
            return new ProxyConfiguration();
        }

        // Each hop must exist and be non-null; otherwise ReflectionException propagates to
        // readProxyConfiguration.
        final Object linkProperties = getNotNullFieldValue(config,
                "linkProperties");
        final Object httpProxy = getNotNullFieldValue(linkProperties,
                "mHttpProxy");
        final Object host = getTypedFieldValue(httpProxy, "mHost", String.class);
        // A primitive int field comes back boxed from Field.get, so checking against Integer.class
        // accepts it.
        final Object port = getTypedFieldValue(httpProxy, "mPort",
                Integer.class);
        // A null exclusion list fails the not-null check, so this path needs the field set even
        // when empty.
        final Object exclusionList = getTypedFieldValue(httpProxy,
                "mExclusionList", String.class);

        try {
            // The casts cannot fail because getTypedFieldValue already checked each type; only the
            // constructor can throw here.
            return new ProxyConfiguration((String) host, (Integer) port,
                    parseProxyExclusionList((String) exclusionList));
        } catch (IllegalArgumentException e) {
            // プロキシ設定を作成できなかった場合はnullを返す。
        	System.err.println("Invalid proxy configuration");
            System.err.println("  host: " + host);
            System.err.println("  port: " + port);
            System.err.println("  exclusionList: " + exclusionList);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * proxySettings フィールドが STATIC かどうかを返す。
     *
     * @param config
     * @return
     */
    private static boolean hasStaticProxySetting(WifiConfiguration config) {
        String proxySetting = readProxySetting(config);
        // Compares the field's toString, so an enum constant named STATIC matches. A null field
        // has already thrown ReflectionException in readProxySetting.
        return proxySetting.equals("STATIC");
    }

    private static String readProxySetting(WifiConfiguration config) {
        final Object proxySettings = getNotNullFieldValue(config,
                "proxySettings");
        return proxySettings.toString();
    }

    private static List<String> parseProxyExclusionList(
            String exclusionListString) {
        final List<String> ret = new ArrayList<String>();
        if ( !TextUtils.isEmpty(exclusionListString) ) {
            // Unlike ProxyChangeListener, pieces are not trimmed, so "a.com, b.com" checks "
            // b.com" with its leading space.
            for (String exclusion : exclusionListString.split(",")) {
                if (ProxyConfiguration.isValidHost(exclusion)) {
                    ret.add(exclusion);
                }
            }
        }
        return ret;
    }

    /**
     * Looks on the runtime class only: getDeclaredField does not search superclasses, so a field
     * declared in a parent class ends in ReflectionException. setAccessible lets private fields be
     * read.
     */
    public static Object getFieldValue(Object object, String fieldName) {
        try {
            final Field field = object.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(object);
        } catch (NoSuchFieldException e) {
            throw new ReflectionException(e);
        } catch (IllegalArgumentException e) {
            throw new ReflectionException(e);
        } catch (IllegalAccessException e) {
            throw new ReflectionException(e);
        }
    }

    /**
     * Treats a null value as a failure, wrapping a NullPointerException that names the field.
     */
    public static Object getNotNullFieldValue(Object object, String fieldName) {
        final Object fieldValue = getFieldValue(object, fieldName);
        if (fieldValue == null) {
            final Throwable e = new NullPointerException(fieldName + " is null");
            throw new ReflectionException(e);
        }
        return fieldValue;
    }

    /**
     * Adds a type check on top of the null check. A String field checked against Integer.class
     * throws a wrapped NoSuchFieldException saying it is not a java.lang.Integer.
     */
    public static Object getTypedFieldValue(Object object, String fieldName,
                                            Class<?> type) {
        final Object fieldValue = getNotNullFieldValue(object, fieldName);
        if ( !type.isInstance(fieldValue) ) {
            final Throwable e = new NoSuchFieldException(fieldName + " is not a "
                    + type.getName());
            throw new ReflectionException(e);
        }
        return fieldValue;
    }

    /**
     * システム共通のProxy(AP接続時以外から利用できるProxy)を返す
     *
     * @param context
     * @return
     */
    public static ProxyProperties getSystemHttpProxyConfiguration(Context context) {
        // API 14 or later reads JVM system properties; earlier levels fall back to the
        // Context-based android.net.Proxy getters.
        if (Build.VERSION_CODES.ICE_CREAM_SANDWICH <= Build.VERSION.SDK_INT) {
            return getProxyServerIceCreamSandwich();
        } else {
            return getProxyServerDefault(context);
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private static ProxyProperties getProxyServerIceCreamSandwich() {
        String host = System.getProperty("http.proxyHost");
        // A null or empty host, or later a missing port, means no proxy and yields an empty
        // ProxyProperties.
        if (host == null || host.isEmpty()) {
            return new ProxyProperties();
        }

        String portStr = System.getProperty("http.proxyPort");
        if (portStr == null || portStr.isEmpty()) {
            return new ProxyProperties();
        }

        int port = -1;
        try {
            // "8080" parses to 8080; a non-numeric value prints a trace and also yields the empty
            // result.
            port = Integer.parseInt(portStr);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return new ProxyProperties();
        }

        String nonProxyHosts = System.getProperty("http.nonProxyHosts");
        String[] ignoreList = {};
        if (nonProxyHosts != null && !nonProxyHosts.isEmpty()) {
            // split takes a regex, so the pipe is escaped; "localhost|intranet" gives two entries,
            // while a missing property leaves the list empty.
            ignoreList = nonProxyHosts.split("\\|");
        }

        return new ProxyProperties(host, port, ignoreList);
    }

    @SuppressWarnings("deprecation")
    private static ProxyProperties getProxyServerDefault(final Context context) {
        // A null host means no proxy and yields an empty ProxyProperties without reading the port.
        final String host = Proxy.getHost(context);
        if (host == null) {
            return new ProxyProperties();
        }
        // The port is passed on as Proxy.getPort returns it, with no range check here.
        final int port = Proxy.getPort(context);
        return new ProxyProperties(host, port);
    }
}
