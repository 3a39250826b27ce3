/*
 * Holds one topic, floor or notice as parsed from JSON. A single class covers all of these kinds,
 * so a given item may leave some fields null.
 */
package com.ixviza.h5game.entity;

import java.util.List;

/**
 * A topic, or one floor (reply) of a topic, or a praise / comment notice about one.
 */
public class TopicBean {

    private String id;
    private String type;
    private String topicName;
    private String content;
    private String time;
    private PlayerBean player;
    private String reply;
    /**
     * With Gson, a missing preview array leaves this null, so callers should check it before
     * iterating.
     */
    private List<ImageBean> preview;
    /**
     * approve and approveStatus are text, so counts and flags are compared as strings.
     */
    private String approve;
    private String approveStatus;
    /**
     * reviewCount, reply, preview, topicId and floor have getters but no setters, so only parsing
     * fills them. The fields that do have setters can also be changed after parsing.
     */
    private String reviewCount;
    private String topicId;
    private String floor;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public PlayerBean getPlayer() {
        return player;
    }

    public void setPlayer(PlayerBean player) {
        this.player = player;
    }

    public String getReply() {
        return reply;
    }

    public List<ImageBean> getPreview() {
        return preview;
    }

    public String getApprove() {
        return approve;
    }

    public void setApprove(String approve) {
        this.approve = approve;
    }

    public String getApproveStatus() {
        return approveStatus;
    }

    public void setApproveStatus(String approveStatus) {
        this.approveStatus = approveStatus;
    }

    public String getReviewCount() {
        return reviewCount;
    }

    public String getTopicId() {
        return topicId;
    }

    public String getFloor() {
        return floor;
    }
}
