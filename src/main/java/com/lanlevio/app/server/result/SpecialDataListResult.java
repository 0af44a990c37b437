/*
 * Combines one Special object with a paged list of SelectInfo items, both under res.hashmap. Data
 * holds the two as specialTopic and infoPage, and the nested SpecialData type extends
 * BasePageResult so only the list side carries paging values. An explicit serialVersionUID keeps
 * the serialized id fixed.
 */
package com.lanlevio.app.server.result;

import com.lanlevio.app.server.entry.SelectInfo;
import com.lanlevio.app.server.entry.Special;

import java.io.Serializable;
import java.util.List;

public class SpecialDataListResult extends ResponseResult implements Serializable {
    private static final long serialVersionUID = -6787650464251166958L;
    private Res res;

    public Res getRes() {
        return res;
    }

    public void setRes(Res res) {
        this.res = res;
    }

    public static class Res implements Serializable {
        private Data hashmap;

        public Data getHashmap() {
            return hashmap;
        }

        public void setHashmap(Data hashmap) {
            this.hashmap = hashmap;
        }

        public static class Data implements Serializable {
            private Special specialTopic;
            /**
             * This field is independent of specialTopic, so either one may be null while the other
             * is set.
             */
            private SpecialData infoPage;

            public Special getSpecialTopic() {
                return specialTopic;
            }

            public void setSpecialTopic(Special specialTopic) {
                this.specialTopic = specialTopic;
            }

            public SpecialData getInfoPage() {
                return infoPage;
            }

            public void setInfoPage(SpecialData infoPage) {
                this.infoPage = infoPage;
            }

            public static final class SpecialData extends BasePageResult {
                /**
                 * SpecialData holds the page's SelectInfo items on top of the paging values
                 * inherited from BasePageResult.
                 */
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
}
