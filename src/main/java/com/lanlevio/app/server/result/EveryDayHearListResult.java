/*
 * Holds a single listening entry from res.everymusic: a title, a name, an image address and the
 * stories it contains.
 */
package com.lanlevio.app.server.result;

import com.lanlevio.app.server.entry.Story;

import java.io.Serializable;
import java.util.List;

/**
 * Today's listening: res.everymusic.
 */
public class EveryDayHearListResult extends ResponseResult implements Serializable {
    private Res res;

    public Res getRes() {
        return res;
    }

    public static class Res implements Serializable {
        /**
         * One object, not a list; getEverymusic() returns null when nothing sets it.
         */
        private Data everymusic;

        public Data getEverymusic() {
            return everymusic;
        }

        /**
         * Not paged: Data has no page fields, and storyList holds every story at once. Each field
         * stays null when it is not set.
         */
        public static class Data implements Serializable {
            private String title;
            private String name;
            private String image;
            private List<Story> storyList;

            public String getTitle() {
                return title;
            }

            public String getName() {
                return name;
            }

            public String getImage() {
                return image;
            }

            public List<Story> getStoryList() {
                return storyList;
            }
        }
    }
}
