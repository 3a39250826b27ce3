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

    public String getTargetUrl() {
        return targetUrl;
    }

    public String getType() {
        return type;
    }

    public String getTopicId() {
        return topicId;
    }

    public String getTopicType() {
        return topicType;
    }
}
