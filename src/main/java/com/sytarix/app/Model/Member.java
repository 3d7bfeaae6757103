/*
 * Holds one circle member's details, all as strings except battery, with plain getters and
 * setters. Because it is Serializable, a Member can be put in an Intent extra or a Bundle. Every
 * field it holds must stay serializable, which String and int are.
 */
package com.sytarix.app.Model;

import java.io.Serializable;

public class Member implements Serializable {
    String name;
    String phone;
    String photo;
    String location;
    /**
     * Coordinates are kept as strings, so a caller must parse them before using them as numbers.
     */
    String lat;
    String lng;
    String memberid;
    String gps_status;
    /**
     * The only numeric field: it reads 0 when never set, while the string fields read null.
     */
    int battery;
    String token;
    String message;
    String circlecode;
    String time;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getMemberid() {
        return memberid;
    }

    public void setMemberid(String memberid) {
        this.memberid = memberid;
    }

    public String getGps_status() {
        return gps_status;
    }

    public void setGps_status(String gps_status) {
        this.gps_status = gps_status;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCirclecode() {
        return circlecode;
    }

    public void setCirclecode(String circlecode) {
        this.circlecode = circlecode;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
