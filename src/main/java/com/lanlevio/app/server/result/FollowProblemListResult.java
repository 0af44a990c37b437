/*
 * Holds one page of followed questions; each item wraps its question, so it is read as
 * getResult().get(i).getProblem().
 */
package com.lanlevio.app.server.result;

import com.lanlevio.app.server.entry.Problem;

import java.io.Serializable;
import java.util.List;

/**
 * Paged followed questions: res.arraylist.result[].problem.
 */
public class FollowProblemListResult extends ResponseResult implements Serializable {
    private Res res;

    public Res getRes() {
        return res;
    }

    public static class Res implements Serializable {
        private Data arraylist;

        public Data getArraylist() {
            return arraylist;
        }

        /**
         * Paging numbers come from BasePageResult and sit next to result.
         */
        public static class Data extends BasePageResult implements Serializable {
            private List<FollowProblem> result;

            public List<FollowProblem> getResult() {
                return result;
            }

            /**
             * Wrapper for one item in the list; the question sits one level down under the key
             * problem, not directly in the list.
             */
            public static class FollowProblem implements Serializable {
                private Problem problem;

                public Problem getProblem() {
                    return problem;
                }
            }
        }
    }
}
