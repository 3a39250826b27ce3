package com.ixviza.h5game.entity;

import java.util.List;

/**
 * One entry of Topic/reply: the floor first, then the comments on it.
 */
public class TopicReplyBean {

    private PlayerBean player;
    private String time;
    private String reply;
    private List<ImageBean> preview;

    public PlayerBean getPlayer() {
        return player;
    }

    public String getTime() {
        return time;
    }

    public String getReply() {
        return reply;
    }

    public List<ImageBean> getPreview() {
        return preview;
    }
}
