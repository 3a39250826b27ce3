/*
 * Carries one player's profile both as parsed server data and as a row of the local player table,
 * through xUtils column annotations. The id column is the key and is not generated, so each row
 * keeps the server's id.
 */
package com.ixviza.h5game.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A player as the server sends it (Personal/entry, Personal/third). The logged-in player is the
 * one row of this table; pwd holds the MD5 password or, for third-party players, the openId.
 */
@Table(name = "player")
public class PlayerBean {

    @Column(name = "id", isId = true, autoGen = false)
    private String id;
    @Column(name = "name")
    private String name;
    @Column(name = "icon")
    private String icon;
    /**
     * phone has a getter but no setter, so it is filled only by parsing or by a database read.
     */
    @Column(name = "phone")
    private String phone;
    @Column(name = "pwd")
    private String pwd;
    @Column(name = "gender")
    private String gender;
    @Column(name = "sign")
    private String sign;
    /**
     * age, like every other field here, is stored as text rather than as a number.
     */
    @Column(name = "age")
    private String age;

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

    public String getPhone() {
        return phone;
    }

    public String getPwd() {
        return pwd;
    }

    /**
     * The setter stores whatever it is given, so any MD5 hashing named in the class comment has to
     * happen before this call.
     */
    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }
}
