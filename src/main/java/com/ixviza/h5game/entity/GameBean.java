package com.ixviza.h5game.entity;

import java.util.List;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A game. type "1" is an online game, anything else a local one; collect is "1" when the
 * player collected it. Games played while logged out are kept in this table by game id.
 */
@Table(name = "game")
public class GameBean {

    @Column(name = "id", isId = true, autoGen = false)
    private String id;
    @Column(name = "name")
    private String name;
    @Column(name = "icon")
    private String icon;
    @Column(name = "category")
    private String category;
    @Column(name = "intro")
    private String intro;
    @Column(name = "description")
    private String description;
    @Column(name = "url")
    private String url;
    @Column(name = "type")
    private String type;
    private String collect;
    private List<PlayerBean> player;
    private List<ImageBean> preview;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getCategory() {
        return category;
    }

    public String getIntro() {
        return intro;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    public String getCollect() {
        return collect;
    }

    public List<PlayerBean> getPlayer() {
        return player;
    }

    public List<ImageBean> getPreview() {
        return preview;
    }
}
