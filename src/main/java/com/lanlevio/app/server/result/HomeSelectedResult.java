/*
 * Groups three pieces of one response under res.hashmap: a plain list of SelectInfo items, a paged
 * list of entry Topic objects, and an int page number. Data is the only level that holds content,
 * while Res and the outer class only give the path to it. The nested Topic type extends
 * BasePageResult, so the topic list carries paging data and pageDiscover does not.
 */
package com.lanlevio.app.server.result;

import com.lanlevio.app.server.entry.SelectInfo;

import java.io.Serializable;
import java.util.List;

public class HomeSelectedResult extends ResponseResult implements Serializable {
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
            private List<SelectInfo> pageDiscover;
            private Topic pageTopic;
            /**
             * This defaults to 0 when never set, so a caller cannot tell a missing value from an
             * explicit 0.
             */
            private int pageNum;

            public List<SelectInfo> getPageDiscover() {
                return pageDiscover;
            }

            public void setPageDiscover(List<SelectInfo> pageDiscover) {
                this.pageDiscover = pageDiscover;
            }

            public Topic getPageTopic() {
                return pageTopic;
            }

            public void setPageTopic(Topic pageTopic) {
                this.pageTopic = pageTopic;
            }

            public int getPageNum() {
                return pageNum;
            }

            public void setPageNum(int pageNum) {
                this.pageNum = pageNum;
            }

            public static final class Topic extends BasePageResult {
                /**
                 * The enclosing class is itself named Topic, so the entry type must be written
                 * with its full package name here. The short name would refer to this nested class
                 * instead.
                 */
                private List<com.lanlevio.app.server.entry.Topic> result;

                public List<com.lanlevio.app.server.entry.Topic> getResult() {
                    return result;
                }

                public void setResult(List<com.lanlevio.app.server.entry.Topic> result) {
                    this.result = result;
                }
            }
        }
    }
}
