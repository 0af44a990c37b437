/*
 * Wraps a page of Story entries as res.arraylist.result, with each level reached through its own
 * getter.
 */
package com.lanlevio.app.server.result;

import com.lanlevio.app.server.entry.Story;

import java.io.Serializable;
import java.util.List;

public class StoryListResult extends ResponseResult implements Serializable {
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
         * This class adds only the Story list to the paging values inherited from BasePageResult,
         * and each unset level is null.
         */
        public static class Data extends BasePageResult {
            private List<Story> result;

            public List<Story> getResult() {
                return result;
            }

            public void setResult(List<Story> result) {
                this.result = result;
            }
        }
    }
}
