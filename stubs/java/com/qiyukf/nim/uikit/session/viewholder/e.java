/*
 * Stand-in for the Qiyu customer service SDK (com.qiyukf, not served by any registry): the base of a
 * message item in the service screen, with the member names its subclasses use.
 */
package com.qiyukf.nim.uikit.session.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class e {

    protected Context a_3;
    protected View b_3;
    protected TextView e_4;
    protected Message f_3;

    /** The layout of the item. */
    protected abstract int d();

    /** Finds the views in b_3. */
    protected abstract void e();

    /** Binds f_3 to the views. */
    protected abstract void f();

    /** Inflates the item for message in parent and binds it. */
    public View bind(ViewGroup parent, Message message) {
        a_3 = parent.getContext();
        b_3 = LayoutInflater.from(a_3).inflate(d(), parent, false);
        f_3 = message;
        e();
        f();
        return b_3;
    }

    /** A message in the service screen. */
    public static class Message {

        private final Object attachment;

        public Message(Object attachment) {
            this.attachment = attachment;
        }

        public Object getAttachment() {
            return attachment;
        }
    }
}
