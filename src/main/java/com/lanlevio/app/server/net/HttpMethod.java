/*
 * Enumerates the four request methods GET, POST, PUT and DELETE as plain constants.
 */
package com.lanlevio.app.server.net;

/**
 * 网络请求方式
 */
public enum HttpMethod {
    GET, POST, PUT, DELETE
}
