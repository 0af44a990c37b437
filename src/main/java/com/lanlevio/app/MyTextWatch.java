/*
 * Holds only a nested TextWatcher adapter with empty callbacks. A listener extends it, overrides
 * just the callback it needs and inherits no-ops for the other two.
 */
package com.lanlevio.app;

import android.text.Editable;
import android.text.TextWatcher;

public class MyTextWatch {

    /**
     * A TextWatcher that does nothing; subclasses override what they need.
     */
    public static class MyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
