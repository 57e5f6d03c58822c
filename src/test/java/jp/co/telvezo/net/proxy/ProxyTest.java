/*
 * Tests proxy lookup under Robolectric. ProxyChangeListener passes proxy-change broadcasts to a
 * callback between start and stop. ProxyUtils reads a proxy from the http.proxy* Java system
 * properties, and also from the Wi-Fi configuration that matches the current connection. The Wi-Fi
 * cases use a WifiConfiguration subclass that carries the field names Android used before 5.0, put
 * into the shadow WifiManager's table of configured networks. System properties are process-wide,
 * so each test's settings are cleared afterwards.
 */
package jp.co.telvezo.net.proxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Proxy;
import android.net.ProxyInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class ProxyTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** WifiConfiguration's proxy fields as Android held them before 5.0. */
    enum ProxySettings { NONE, STATIC }

    static class OldProxyProperties {
        String mHost;
        int mPort;
        String mExclusionList;
    }

    static class OldLinkProperties {
        OldProxyProperties mHttpProxy = new OldProxyProperties();
    }

    /**
     * Carries the pre-5.0 fields on a current WifiConfiguration. readProxyConfiguration finds the
     * proxy through them, and returns null for a plain WifiConfiguration, as the last test shows.
     */
    static class OldWifiConfiguration extends WifiConfiguration {
        ProxySettings proxySettings = ProxySettings.STATIC;
        OldLinkProperties linkProperties = new OldLinkProperties();

        OldWifiConfiguration(int networkId, String ssid, String host, int port, String exclusionList) {
            this.networkId = networkId;
            this.SSID = ssid;
            linkProperties.mHttpProxy.mHost = host;
            linkProperties.mHttpProxy.mPort = port;
            linkProperties.mHttpProxy.mExclusionList = exclusionList;
        }
    }

    /**
     * Builds the connection info that configurations are matched against: a network id and an
     * unquoted SSID.
     */
    private static WifiInfo wifiInfo(int networkId, String ssid) {
        WifiInfo info = new WifiInfo.Builder().setNetworkId(networkId)
                .setSsid(ssid.getBytes(StandardCharsets.UTF_8)).build();
        // setSupplicantState is reached by reflection to mark the connection COMPLETED.
        ReflectionHelpers.callInstanceMethod(info, "setSupplicantState",
                ClassParameter.from(SupplicantState.class, SupplicantState.COMPLETED));
        return info;
    }

    /**
     * Without this, proxy properties set by one test would stay visible to later tests in the same
     * JVM.
     */
    @After
    public void clearSystemProxy() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("http.nonProxyHosts");
    }

    @Test
    public void listenerReceivesProxyChangeBroadcasts() {
        final List<ProxyProperties> received = new ArrayList<>();
        ProxyChangeListener listener = new ProxyChangeListener(context);
        // A null callback is refused; start then succeeds once and returns false while already
        // started.
        assertThrows(IllegalArgumentException.class, () -> listener.start(null));
        assertTrue(listener.start(received::add));
        assertFalse(listener.start(received::add));

        Intent intent = new Intent("android.intent.action.PROXY_CHANGE");
        intent.putExtra(Proxy.EXTRA_PROXY_INFO, ProxyInfo.buildDirectProxy("proxy.example", 8080));
        context.sendBroadcast(intent);
        // Runs the main looper so the queued broadcast is delivered to the receiver.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
        // the platform's old proxy class is absent on this Android version: the empty one
        assertNull(received.get(0).getHost());

        // stop likewise succeeds only once, and afterwards the same broadcast adds nothing to
        // received.
        assertTrue(listener.stop());
        assertFalse(listener.stop());
        context.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());

        // The private helper trims each entry and drops empty ones: " a.com, ,b.com" gives a.com
        // and b.com.
        String[] exclusions = ReflectionHelpers.callInstanceMethod(listener, "extractProxyExclusionList",
                ClassParameter.from(String.class, " a.com, ,b.com"));
        assertArrayEquals(new String[] {"a.com", "b.com"}, exclusions);
    }

    @Test
    public void systemProxyComesFromTheJavaProperties() {
        // No proxy is reported until both host and port are set, and a port that is not a number,
        // such as 80a, counts as unset.
        assertNull(ProxyUtils.getSystemHttpProxyConfiguration(context).getHost());
        System.setProperty("http.proxyHost", "proxy.example");
        assertNull(ProxyUtils.getSystemHttpProxyConfiguration(context).getHost());
        System.setProperty("http.proxyPort", "80a");
        assertNull(ProxyUtils.getSystemHttpProxyConfiguration(context).getHost());

        System.setProperty("http.proxyPort", "3128");
        ProxyProperties proxy = ProxyUtils.getSystemHttpProxyConfiguration(context);
        assertEquals("proxy.example", proxy.getHost());
        assertEquals(3128, proxy.getPort());
        // Without http.nonProxyHosts the exclusion list is empty, not null.
        assertEquals(0, proxy.getExclusionList().length);
        // The property is split on '|': "a.com|*.b.com" gives two entries, with the wildcard kept.
        System.setProperty("http.nonProxyHosts", "a.com|*.b.com");
        assertArrayEquals(new String[] {"a.com", "*.b.com"},
                ProxyUtils.getSystemHttpProxyConfiguration(context).getExclusionList());
    }

    @Test
    public void currentWifiProxyIsReadFromTheActiveConfiguration() {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // With Wi-Fi off the result is null.
        wifi.setWifiEnabled(false);
        assertNull(ProxyUtils.getCurrentHttpProxyConfiguration(context));

        wifi.setWifiEnabled(true);
        shadowOf(wifi).setConnectionInfo(wifiInfo(3, "home"));
        // The shadow keeps configured networks in this internal map, so adding to it makes the
        // network look configured.
        Map<Integer, WifiConfiguration> networks = ReflectionHelpers.getField(shadowOf(wifi), "networkIdToConfiguredNetworks");
        // Network id 3 matches the connection info set just above.
        networks.put(3, new OldWifiConfiguration(3, "\"home\"", "proxy.example", 8080, "a.com, b.com,*.c.org"));

        ProxyConfiguration proxy = ProxyUtils.getCurrentHttpProxyConfiguration(context);
        assertEquals("proxy.example", proxy.getHost());
        // The port comes back as an Integer object, so an unset port can be null, as a later test
        // shows.
        assertEquals(Integer.valueOf(8080), proxy.getPort());
        // " b.com" has a space, so it is no valid host
        assertEquals(Arrays.asList("a.com", "*.c.org"), proxy.getExclusionList());
    }

    @Test
    public void matchPrefersNetworkIdAndSsidThenNetworkId() {
        // Two configurations share network id 3, so only the SSID can tell other from home.
        WifiConfiguration office = new OldWifiConfiguration(1, "\"office\"", "a.example", 80, null);
        WifiConfiguration other = new OldWifiConfiguration(3, "\"other\"", "b.example", 80, null);
        WifiConfiguration home = new OldWifiConfiguration(3, "\"home\"", "c.example", 80, null);
        List<WifiConfiguration> configs = Arrays.asList(office, other, home);

        assertSame(home, ProxyUtils.matchWifiConfiguration(configs, wifiInfo(3, "home")));
        // No configuration has the SSID cafe, so the match falls back to network id 1 alone.
        assertSame(office, ProxyUtils.matchWifiConfiguration(configs, wifiInfo(1, "cafe")));
        // No configuration has network id 2, and the SSID alone is not enough to pick home.
        assertNull(ProxyUtils.matchWifiConfiguration(configs, wifiInfo(2, "home")));
        // Null arguments are refused with an exception rather than a null result.
        assertThrows(IllegalArgumentException.class, () -> ProxyUtils.matchWifiConfiguration(null, wifiInfo(1, "home")));
        assertThrows(IllegalArgumentException.class,
                () -> ProxyUtils.matchWifiConfiguration(Collections.emptyList(), null));
    }

    @Test
    public void readsStaticNoneAndUnreadableConfigurations() {
        // NONE yields an empty configuration rather than null, unlike the unreadable cases below.
        OldWifiConfiguration none = new OldWifiConfiguration(1, "\"home\"", null, 0, null);
        none.proxySettings = ProxySettings.NONE;
        ProxyConfiguration empty = ProxyUtils.readProxyConfiguration(none);
        assertNull(empty.getHost());
        assertNull(empty.getPort());
        assertTrue(empty.getExclusionList().isEmpty());

        // Port 0, a host with a space and a missing mHttpProxy each make the result null, while
        // port 80 with a valid host succeeds.
        assertNull(ProxyUtils.readProxyConfiguration(new OldWifiConfiguration(1, "\"home\"", "proxy.example", 0, "")));
        assertNull(ProxyUtils.readProxyConfiguration(new OldWifiConfiguration(1, "\"home\"", "bad host", 80, "")));
        assertEquals("proxy.example", ProxyUtils.readProxyConfiguration(
                new OldWifiConfiguration(1, "\"home\"", "proxy.example", 80, "")).getHost());
        OldWifiConfiguration noProxy = new OldWifiConfiguration(1, "\"home\"", "proxy.example", 80, "");
        noProxy.linkProperties.mHttpProxy = null;
        assertNull(ProxyUtils.readProxyConfiguration(noProxy));
        // A WifiConfiguration without the old fields gives null too.
        assertNull(ProxyUtils.readProxyConfiguration(new WifiConfiguration()));
    }
}
