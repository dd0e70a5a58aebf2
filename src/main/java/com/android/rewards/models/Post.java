/*
 * Post record that travels as a Serializable intent extra to the details screen and comes back as
 * its result. Only opened and viewCount change after construction. viewCount is kept as a decimal
 * string, which the details screen parses to add one.
 */
package com.android.rewards.models;

import java.io.Serializable;

public class Post implements Serializable {
    private final String postId, title, link, createdAt;
    private boolean opened;
    private String viewCount;

    public Post(String postId, String title, String link, String createdAt, boolean opened, String viewCount) {
        this.postId = postId;
        this.title = title;
        this.link = link;
        this.createdAt = createdAt;
        this.opened = opened;
        this.viewCount = viewCount;
    }

    public String getPostId() {
        return postId;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public boolean isOpened() {
        return opened;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
    }

    public String getViewCount() {
        return viewCount;
    }

    public void setViewCount(String viewCount) {
        this.viewCount = viewCount;
    }
}
