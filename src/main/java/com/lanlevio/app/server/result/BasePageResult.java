package com.lanlevio.app.server.result;

import java.io.Serializable;

/**
 * Paging of a list page; currentPageNo runs from 1 to totalPageCount.
 */
public class BasePageResult implements Serializable {
    private int currentPageNo;
    private int totalPageCount;

    public int getCurrentPageNo() {
        return currentPageNo;
    }

    public int getTotalPageCount() {
        return totalPageCount;
    }
}
