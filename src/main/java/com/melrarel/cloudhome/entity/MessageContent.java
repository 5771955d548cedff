package com.melrarel.cloudhome.entity;

import java.util.List;

/**
 * The JSON in an alarm's content: its rich-media pictures, fetched from
 * rich_media/security_get with type res[0], mediaId id and index pre.
 */
public class MessageContent {

    private MediaDTO media;

    public MediaDTO getMedia() {
        return media;
    }

    public static class MediaDTO {
        private String id;
        private int pre;
        private List<String> res;

        public String getId() {
            return id;
        }

        public int getPre() {
            return pre;
        }

        public List<String> getRes() {
            return res;
        }
    }
}
