/*
 * Wraps a page of SelectInfo items, not Problem objects, as res.arraylist.result. An explicit
 * serialVersionUID keeps the serialized id fixed rather than computed from the class shape.
 */
package com.lanlevio.app.server.result;

import com.lanlevio.app.server.entry.SelectInfo;

import java.io.Serializable;
import java.util.List;

public class TopicProblemListResult extends ResponseResult implements Serializable {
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
         * The list holds SelectInfo, the same item type used by the home and special results, and
         * it carries paging values inherited from BasePageResult.
         */
        public static class Data extends BasePageResult {
            private List<SelectInfo> result;

            public List<SelectInfo> getResult() {
                return result;
            }

            public void setResult(List<SelectInfo> result) {
                this.result = result;
            }
        }
    }
}
