/*
 * Plain serializable holder for one message record: twelve private String fields, each with a
 * getter and setter pair, and no parsing or validation. Fields start as null and keep whatever the
 * setters are given.
 */
package com.elvifen.eduapp.models;

import java.io.Serializable;

public class Msger implements Serializable{

    /**
     * Fixed serialization version; changing it makes previously serialized Msger data fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -5382159263989620793L;
    private String msg_id;
    private String add_userid;
    private String add_user_name;
    /**
     * msg_type and msg_time are stored as raw strings; no format or allowed value is checked.
     */
    private String msg_type;
    private String msg_time;
    private String sex;
    private String photo;
    private String text;
    private String img;
    private String embed;
    private String myid;
    private String herid;

    public String getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }

    public String getAdd_userid() {
        return add_userid;
    }

    public void setAdd_userid(String add_userid) {
        this.add_userid = add_userid;
    }

    public String getAdd_user_name() {
        return add_user_name;
    }

    public void setAdd_user_name(String add_user_name) {
        this.add_user_name = add_user_name;
    }

    public String getMsg_type() {
        return msg_type;
    }

    public void setMsg_type(String msg_type) {
        this.msg_type = msg_type;
    }

    public String getMsg_time() {
        return msg_time;
    }

    public void setMsg_time(String msg_time) {
        this.msg_time = msg_time;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getEmbed() {
        return embed;
    }

    public void setEmbed(String embed) {
        this.embed = embed;
    }

    /**
     * Static accessor for the serialization version constant; it reads no instance state.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public String getMyid() {
        return myid;
    }

    public void setMyid(String myid) {
        this.myid = myid;
    }

    public String getHerid() {
        return herid;
    }

    public void setHerid(String herid) {
        this.herid = herid;
    }
}
