/*
 * Holds one page of followed topics; each item wraps its topic, so it is read as
 * getResult().get(i).getTopic().
 */
package com.lanlevio.app.server.result;

import com.lanlevio.app.server.entry.Topic;

import java.io.Serializable;
import java.util.List;

/**
 * Paged followed topics: res.arraylist.result[].topic.
 */
public class FollowTopicListResult extends ResponseResult implements Serializable {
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
            private List<FollowTopic> result;

            public List<FollowTopic> getResult() {
                return result;
            }

            /**
             * Wrapper for one item in the list; the topic sits one level down under the key topic,
             * not directly in the list.
             */
            public static class FollowTopic implements Serializable {
                private Topic topic;

                public Topic getTopic() {
                    return topic;
                }
            }
        }
    }
}
