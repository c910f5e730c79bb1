/*
 * Mirrors the nested upload answer as plain beans with getters and setters, one class for each
 * JSON level.
 */
package com.sk.weichat.bean;

import java.util.List;

/**
 * The upload answer: {"data":{"images":[{"originalUrl":"..."}]}}.
 */
public class UploadFileResult {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        /**
         * Each entry carries a single field, originalUrl, and the getters return null for anything
         * never set.
         */
        private List<Sources> images;

        public List<Sources> getImages() {
            return images;
        }

        public void setImages(List<Sources> images) {
            this.images = images;
        }
    }

    public static class Sources {
        private String originalUrl;

        public String getOriginalUrl() {
            return originalUrl;
        }

        public void setOriginalUrl(String originalUrl) {
            this.originalUrl = originalUrl;
        }
    }
}
