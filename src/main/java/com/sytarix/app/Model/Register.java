package com.sytarix.app.Model;

/**
 * Carries the sign-up input from RegisterActivity to ApiModel.register.
 */
public class Register {
    String email;
    String mobile;
    /**
     * Left null on the first step; RegisterActivity reads null as a request for a code.
     */
    String code;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
