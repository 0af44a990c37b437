/*
 * Stand-in for the Qiyu customer service SDK (com.qiyukf, not served by any registry): the attachment
 * of an evaluation message; it keeps the chosen score.
 */
package com.qiyukf.unicorn.e.a.d;

import android.content.Context;

public class EvaluateAttachment {

    /** Labels of the scores 1 to 5. */
    public static final String[] LEVELS = {"非常不满意", "不满意", "一般", "满意", "非常满意"};

    private int score;

    public boolean isEvaluated() {
        return score > 0;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getTipText(Context context) {
        return "您对本次服务的评价：" + LEVELS[score - 1] + "，感谢您的反馈";
    }
}
