/*
 * Carries a page of Dynamic entries through the same three-level path as the other list results:
 * the outer result holds Res, Res holds Data as arraylist, and Data holds the list.
 */
package com.lanlevio.app.server.result;

import com.lanlevio.app.server.entry.Dynamic;

import java.io.Serializable;
import java.util.List;

public class DynamicListResult extends ResponseResult implements Serializable {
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
         * Paging values come from BasePageResult, while this class only adds the Dynamic list,
         * which is null if never set.
         */
        public static class Data extends BasePageResult {
            private List<Dynamic> result;

            public List<Dynamic> getResult() {
                return result;
            }

            public void setResult(List<Dynamic> result) {
                this.result = result;
            }
        }
    }
}
