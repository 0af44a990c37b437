package com.lanlevio.app.server.result;

import java.io.Serializable;

/**
 * Top level of every response body; each result class adds its own res. total sits next to res.
 */
public class ResponseResult implements Serializable {
    private int total;

    public int getTotal() {
        return total;
    }
}
