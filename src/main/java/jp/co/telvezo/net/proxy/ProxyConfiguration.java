/*
 * Holds a proxy host, port and exclusion list, with null host and port meaning no proxy. The
 * three-argument constructor checks the host against ProxyProperties' pattern and the port against
 * 1..65535 before storing anything.
 */
package jp.co.telvezo.net.proxy;

import java.util.ArrayList;
import java.util.List;

/**
 * Wi-Fi ネットワークのプロキシ設定。
 */
public class ProxyConfiguration {

    private final String mHost;
    private final Integer mPort;
    private final List<String> mExclusionList;

    /**
     * プロキシなし
     */
    public ProxyConfiguration() {
        mHost = null;
        mPort = null;
        // With no proxy, host and port are null and the exclusion list is empty rather than null.
        mExclusionList = new ArrayList<String>();
    }

    /**
     * @throws IllegalArgumentException ホストが不正, ポートが null か 1..65535 の外
     */
    public ProxyConfiguration(String host, Integer port, List<String> exclusionList) {
        if (!isValidHost(host)) {
            throw new IllegalArgumentException("invalid host: " + host);
        }
        // The null check must come first, because port < 1 unboxes the Integer and would throw
        // NullPointerException on null.
        if (port == null || port < 1 || port > 65535) {
            throw new IllegalArgumentException("invalid port: " + port);
        }
        mHost = host;
        mPort = port;
        // The list is stored as given: its entries are not validated, and null is accepted.
        mExclusionList = exclusionList;
    }

    public static boolean isValidHost(String host) {
        return ProxyProperties.isValidHost(host);
    }

    public String getHost() {
        return mHost;
    }

    public Integer getPort() {
        return mPort;
    }

    public List<String> getExclusionList() {
        return mExclusionList;
    }
}
