/*
 * Enumerates three network host choices, DEVELOP, DEBUG and PUBLISH, as plain constants.
 */
package com.lanlevio.app.server.net;

/**
 * 网络配置对应的网络Host
 */
public enum NetworkHost {
    DEVELOP, DEBUG, PUBLISH
}
