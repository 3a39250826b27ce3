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

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCollect() {
        return collect;
    }

    public void setCollect(String collect) {
        this.collect = collect;
    }

    public List<PlayerBean> getPlayer() {
        return player;
    }

    public void setPlayer(List<PlayerBean> player) {
        this.player = player;
    }

    public List<ImageBean> getPreview() {
        return preview;
    }

    public void setPreview(List<ImageBean> preview) {
        this.preview = preview;
    }
}
