/*
 * Holds a DRM token string together with the content id it belongs to; unlike the other classes
 * here, it is not Serializable.
 */
package com.ixraren.ottplayer.entity.play;

public class DRMToken {
    public String token;
    public String contentId;

    public DRMToken() {}

    public String getContentId() {
        return contentId;
    }

    public String getToken() {
        return token;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        // Wraps both values in single quotes, so a null value prints as token='null'.
        return "DRMToken{" +
                "token='" + token + '\'' +
                ", contentId='" + contentId + '\'' +
                '}';
    }
}
