/*
 * Holds the question the server returns after one is published, reached as getRes().getProblem().
 */
package com.lanlevio.app.server.result;

import com.lanlevio.app.server.entry.Problem;

import java.io.Serializable;

/**
 * res.problem.
 */
public class PublishProblemResult extends ResponseResult implements Serializable {
    /**
     * Null until set from the body's res, so check it before reading the question.
     */
    private Res res;

    public Res getRes() {
        return res;
    }

    public static class Res implements Serializable {
        private Problem problem;

        public Problem getProblem() {
            return problem;
        }
    }
}
