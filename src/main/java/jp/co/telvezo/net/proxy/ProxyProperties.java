/*
 * Holds a proxy host, port and exclusion array, and provides the host-name pattern check that
 * ProxyConfiguration also uses.
 */
package jp.co.telvezo.net.proxy;

import java.util.regex.Pattern;

/**
 * プロキシの設定 (ホスト, ポート, プロキシを使わないホストの一覧)。
 */
public class ProxyProperties {

    /**
     * ホスト名または IP アドレス。除外リストでは先頭の "*." も使える。
     */
    private static final Pattern HOST_PATTERN = Pattern.compile(
            "^(\\*\\.)?[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?(\\.[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?)*$");

    private final String mHost;
    private final int mPort;
    private final String[] mExclusionList;

    /**
     * プロキシなし
     */
    public ProxyProperties() {
        // No proxy is stored as a null host, port -1 and an empty exclusion array.
        this(null, -1, new String[0]);
    }

    public ProxyProperties(String host, int port) {
        this(host, port, new String[0]);
    }

    public ProxyProperties(String host, int port, String[] exclusionList) {
        mHost = host;
        mPort = port;
        mExclusionList = exclusionList;
    }

    /**
     * 除外リストに書けるホスト名か IP アドレスかどうか
     */
    public static boolean isValidHost(String host) {
        return host != null && HOST_PATTERN.matcher(host).matches();
    }

    public String getHost() {
        return mHost;
    }

    public int getPort() {
        return mPort;
    }

    public String[] getExclusionList() {
        return mExclusionList;
    }
}
