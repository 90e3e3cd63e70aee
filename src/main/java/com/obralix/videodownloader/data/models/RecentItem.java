/*
 * Plain holder for a title and link with a Long id and a creation time, all nullable, with
 * getters, setters and a readable string form.
 */
package com.obralix.videodownloader.data.models;

public class RecentItem {
    /**
     * Package-private, unlike the other fields, so classes in this package can set it directly.
     */
    Long recentId;
    private String title;
    private String link;
    private Long createdAt;

    public RecentItem(Long recentId, String title, String link, Long createdAt) {
        this.recentId = recentId;
        this.title = title;
        this.link = link;
        this.createdAt = createdAt;
    }

    public RecentItem() {
    }

    public Long getRecentId() {
        return recentId;
    }

    public void setRecentId(Long recentId) {
        this.recentId = recentId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public Long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Long createAt) {
        this.createdAt = createAt;
    }

    /**
     * Prints each field as stored, so null values appear as the text null; the creation time is
     * labelled createAt, not createdAt.
     */
    @Override
    public String toString() {
        return "Recent{" +
                "id=" + recentId +
                ", title='" + title + '\'' +
                ", link='" + link + '\'' +
                ", createAt=" + createdAt +
                '}';
    }
}
