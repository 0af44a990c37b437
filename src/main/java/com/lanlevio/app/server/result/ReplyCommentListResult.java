/*
 * Wraps a page of ReplyComment entries as res.arraylist.result. It sets an explicit
 * serialVersionUID so the serialized id stays fixed rather than being computed from the class
 * shape.
 */
package com.lanlevio.app.server.result;

import com.lanlevio.app.server.entry.ReplyComment;

import java.io.Serializable;
import java.util.List;

public class ReplyCommentListResult extends ResponseResult implements Serializable {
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
         * Data adds only the reply list to what BasePageResult provides, and any level left unset
         * returns null from its getter.
         */
        public static class Data extends BasePageResult {
            private List<ReplyComment> result;

            public List<ReplyComment> getResult() {
                return result;
            }

            public void setResult(List<ReplyComment> result) {
                this.result = result;
            }
        }
    }
}
