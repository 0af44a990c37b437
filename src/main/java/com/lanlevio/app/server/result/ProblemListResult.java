/*
 * Wraps a page of Problem entries as res.arraylist.result and also carries one extra count in a
 * nested Map object next to the list. Both sit on Data, which inherits its paging values from
 * BasePageResult.
 */
package com.lanlevio.app.server.result;

import com.lanlevio.app.server.entry.Problem;

import java.io.Serializable;
import java.util.List;

public class ProblemListResult extends ResponseResult implements Serializable {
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

        public static class Data extends BasePageResult {
            /**
             * Map here is the nested class declared below, not java.util.Map, and it holds one
             * count beside the Problem page. The field itself is null if the count object was
             * never set.
             */
            private Map map;
            private List<Problem> result;

            public Map getMap() {
                return map;
            }

            public void setMap(Map map) {
                this.map = map;
            }

            public List<Problem> getResult() {
                return result;
            }

            public void setResult(List<Problem> result) {
                this.result = result;
            }

            public static final class Map implements Serializable {
                /**
                 * This count is 0 when never set, the same as an explicit zero.
                 */
                private int adeptTopicCount;

                public int getAdeptTopicCount() {
                    return adeptTopicCount;
                }

                public void setAdeptTopicCount(int adeptTopicCount) {
                    this.adeptTopicCount = adeptTopicCount;
                }
            }
        }
    }
}
