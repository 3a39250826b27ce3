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

    public void setPlayer(PlayerBean player) {
        this.player = player;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getReply() {
        return reply;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }

    public List<ImageBean> getPreview() {
        return preview;
    }

    public void setPreview(List<ImageBean> preview) {
        this.preview = preview;
    }
}
