package com.lanlevio.app.server.net;

/**
 * Addresses on the configured server.
 */
public class ServerAddressManager {

    /** The image shared when the shared item has none. */
    public static String SHARE_DEFAULT_LOGO_URL = NetworkInterface.ins().getServerDomain() + "/static/logo.png";
}
