/*
 * Stand-in for the Qiyu customer service SDK (com.qiyukf, not served by any registry): the SDK's
 * internal state that its message items read.
 */
package com.qiyukf.unicorn;

import com.qiyukf.unicorn.api.UICustomization;
import com.qiyukf.unicorn.api.YSFUserInfo;

public final class Unicorn {

    private static final Unicorn INSTANCE = new Unicorn();

    public UICustomization uiCustomization;
    public YSFUserInfo userInfo;

    private Unicorn() {
    }

    public static Unicorn getInstance() {
        return INSTANCE;
    }
}
