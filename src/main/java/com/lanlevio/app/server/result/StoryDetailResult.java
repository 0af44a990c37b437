/*
 * Holds the reply for a single story, reached as getRes().getStory(), with total inherited from
 * ResponseResult.
 */
package com.lanlevio.app.server.result;

import com.lanlevio.app.server.entry.Story;

import java.io.Serializable;

/**
 * res.story.
 */
public class StoryDetailResult extends ResponseResult implements Serializable {
    /**
     * Null until set from the body's res, so check it before reading the story.
     */
    private Res res;

    public Res getRes() {
        return res;
    }

    public static class Res implements Serializable {
        private Story story;

        public Story getStory() {
            return story;
        }
    }
}
