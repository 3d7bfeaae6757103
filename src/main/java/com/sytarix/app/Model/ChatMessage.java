package com.sytarix.app.Model;

/**
 * A message of one conversation as a push or a send produces it. It is a Message, so it can be shown
 * in the same list as the history.
 */
public class ChatMessage extends Message {
    String memberid;
    String circlecode;

    public void setName(String name) {
        setFromName(name);
    }

    public void setUserType(UserType userType) {
        setSelf(userType == UserType.SELF);
    }

    public void setMessageTime(String time) {
        setTime(time);
    }

    public void setMessageText(String text) {
        setMessage(text);
    }

    public String getMemberid() {
        return memberid;
    }

    public void setMemberid(String memberid) {
        this.memberid = memberid;
    }

    public String getCirclecode() {
        return circlecode;
    }

    public void setCirclecode(String circlecode) {
        this.circlecode = circlecode;
    }
}
