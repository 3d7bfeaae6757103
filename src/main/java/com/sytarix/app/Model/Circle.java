/*
 * Serializable holder for one circle's details, all kept as strings, plus a selection flag, with
 * plain getters and setters over package-private fields.
 */
package com.sytarix.app.Model;

import java.io.Serializable;

public class Circle implements Serializable {

    String nameCircle;
    String circleId;
    String codeCircle;
    String tokenId;
    /**
     * Kept as a string exactly as supplied; nothing here parses it into a number.
     */
    String member_count;
    String circle_owner,group_owner;
    /**
     * ApiModel.createCircle reads this flag. True sends nameCircle as the name of a new circle,
     * and false sends nameCircle as the code of a circle to join.
     */
    boolean isSelected;

    public String getNameCircle() {
        return nameCircle;
    }

    public void setNameCircle(String name) {
        this.nameCircle = name;
    }

    public String getCircleId() {
        return circleId;
    }

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    public String getCodeCircle() {
        return codeCircle;
    }

    public void setCodeCircle(String codeCircle) {
        this.codeCircle = codeCircle;
    }

    public String getTokenId() {
        return tokenId;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getMember_count() {
        return member_count;
    }

    public void setMember_count(String member_count) {
        this.member_count = member_count;
    }

    public String getCircle_owner() {
        return circle_owner;
    }

    public void setCircle_owner(String circle_owner) {
        this.circle_owner = circle_owner;
    }

    public String getGroup_owner() {
        return group_owner;
    }

    public void setGroup_owner(String group_owner) {
        this.group_owner = group_owner;
    }
}
