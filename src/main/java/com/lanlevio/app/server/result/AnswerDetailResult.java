/*
 * Holds the reply for a single answer, reached as getRes().getAnswer(), with total inherited from
 * ResponseResult.
 */
package com.lanlevio.app.server.result;

import com.lanlevio.app.server.entry.Answer;

import java.io.Serializable;

/**
 * res.answer.
 */
public class AnswerDetailResult extends ResponseResult implements Serializable {
    /**
     * Null until set from the body's res, so check it before reading the answer.
     */
    private Res res;

    public Res getRes() {
        return res;
    }

    public static class Res implements Serializable {
        private Answer answer;

        public Answer getAnswer() {
            return answer;
        }
    }
}
