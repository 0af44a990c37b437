/*
 * Wraps a page of OfficialNotice entries along the path res.arraylist.result, where each level is
 * reached through its getter.
 */
package com.lanlevio.app.server.result;

import com.lanlevio.app.server.entry.OfficialNotice;

import java.io.Serializable;
import java.util.List;

public class OfficialNoticeListResult extends ResponseResult implements Serializable {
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
         * Data inherits its paging values from BasePageResult and adds only the notice list, so a
         * null Res or arraylist stops the chain before the list.
         */
        public static class Data extends BasePageResult {
            private List<OfficialNotice> result;

            public List<OfficialNotice> getResult() {
                return result;
            }

            public void setResult(List<OfficialNotice> result) {
                this.result = result;
            }
        }
    }
}
