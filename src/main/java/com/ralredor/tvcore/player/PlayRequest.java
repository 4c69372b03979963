/*
 * Holds a stream url and user agent, built through PlayRequestBuilder; fields the builder never
 * sets stay null, and the built request cannot be changed afterwards.
 */
package com.ralredor.tvcore.player;

public class PlayRequest {
    private String url;
    private String userAgent;

    public static class PlayRequestBuilder {
        private String url;
        private String userAgent;

        public PlayRequestBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public PlayRequestBuilder setUserAgent(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        /**
         * Copies the builder's current fields, so later builder calls do not change a request
         * already built.
         */
        public PlayRequest build() {
            return new PlayRequest(this);
        }
    }

    private PlayRequest(PlayRequestBuilder playRequestBuilder) {
        this.url = playRequestBuilder.url;
        this.userAgent = playRequestBuilder.userAgent;
    }

    public String getUrl() {
        return this.url;
    }

    public String getUserAgent() {
        return this.userAgent;
    }

    public static PlayRequestBuilder builder() {
        return new PlayRequestBuilder();
    }
}
