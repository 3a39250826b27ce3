package com.ixviza.h5game.entity;

/**
 * A picture: resUrl is its path on the server; targetUrl is what a tap opens (a game id, or the
 * full picture); type "2" marks a home picture that opens the topic topicId of type topicType.
 */
public class ImageBean {

    private String resUrl;
    private String targetUrl;
    private String type;
    private String topicId;
    private String topicType;

    public String getResUrl() {
        return resUrl;
    }

    public void setResUrl(String resUrl) {
        this.resUrl = resUrl;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getTopicType() {
        return topicType;
    }

    public void setTopicType(String topicType) {
        this.topicType = topicType;
    }
}
