/*
 * Holds one chat entry: the sender's name, the text, the time, whether the user sent it, and its
 * status. ChatMessage extends it and sets self from UserType.
 */
package com.sytarix.app.Model;

public class Message {
    String fromName;
    String message;
    String time;
    /**
     * False until set, so an entry is counted as someone else's unless it is marked.
     */
    boolean self;
    /**
     * Null until setMessageStatus is called.
     */
    Status messageStatus;

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean isSelf() {
        return self;
    }

    public void setSelf(boolean self) {
        this.self = self;
    }

    public Status getMessageStatus() {
        return messageStatus;
    }

    public void setMessageStatus(Status messageStatus) {
        this.messageStatus = messageStatus;
    }
}
