/*
 * Wraps a page of Answer entries as res.arraylist.result, with the same layout as the other Answer
 * list result. An explicit serialVersionUID keeps its serialized id fixed instead of computed from
 * the class shape.
 */
package com.lanlevio.app.server.result;

import com.lanlevio.app.server.entry.Answer;

import java.io.Serializable;
import java.util.List;

public class ProblemAnswerResult extends ResponseResult implements Serializable {
    private static final long serialVersionUID = -6787650464251166958L;
    private Res res;

    public Res getRes() {
        return res;
    }

    public void setRes(Res res) {
        this.res = res;
    }

    public static class Res implements Serializable {
        private Data arraylist;

        public Data getArraylist() {
            return arraylist;
        }

        public void setArraylist(Data arraylist) {
            this.arraylist = arraylist;
        }

        /**
         * This class adds the Answer list to the paging values inherited from BasePageResult, and
         * the list is null until setResult runs.
         */
        public static class Data extends BasePageResult {
            private List<Answer> result;

            public List<Answer> getResult() {
                return result;
            }

            public void setResult(List<Answer> result) {
                this.result = result;
            }
        }
    }
}
