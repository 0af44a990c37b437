/*
 * Holds the reply for a single topic, reached as getRes().getTopic(), with total inherited from
 * ResponseResult.
 */
package com.lanlevio.app.server.result;

import com.lanlevio.app.server.entry.Topic;

import java.io.Serializable;

/**
 * res.topic.
 */
public class TopicDetailResult extends ResponseResult implements Serializable {
    /**
     * Null until set from the body's res, so check it before reading the topic.
     */
    private Res res;

    public Res getRes() {
        return res;
    }

    public static class Res implements Serializable {
        private Topic topic;

        public Topic getTopic() {
            return topic;
        }
    }
}
