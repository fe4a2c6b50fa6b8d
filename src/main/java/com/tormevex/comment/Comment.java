/*
 * Holds one comment as the server sends it, filled by Gson from the datas field in CommentDataMan;
 * it has only getters, so its field names must match the JSON keys.
 */
package com.tormevex.comment;

public class Comment {
    /**
     * CommentDataMan compares this id to pick out new messages and joins it into the list of ids
     * for like counts.
     */
    private Long id;
    private String content;
    /**
     * Passed to TimeUtil.getDateStr to show the comment's date in the list.
     */
    private Long createTime;
    private String fromId;
    private String fromLabel;
    private String fromImgUrl;
    private String imgUrl;
    // "book" for a book review, "bookchapter" for a chapter note
    private String source;
    /**
     * A primitive, so Gson leaves it at 0 when the JSON lacks this key.
     */
    private int speakTime;
    private String speakUrl;
    private String targetId;
    private String targetTitle;
    private String targetSubtitle;
    private String targetImgUrl;

    public Long getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public String getFromId() {
        return fromId;
    }

    public String getFromLabel() {
        return fromLabel;
    }

    public String getFromImgUrl() {
        return fromImgUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getSource() {
        return source;
    }

    public int getSpeakTime() {
        return speakTime;
    }

    public String getSpeakUrl() {
        return speakUrl;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getTargetTitle() {
        return targetTitle;
    }

    public String getTargetSubtitle() {
        return targetSubtitle;
    }

    public String getTargetImgUrl() {
        return targetImgUrl;
    }
}
