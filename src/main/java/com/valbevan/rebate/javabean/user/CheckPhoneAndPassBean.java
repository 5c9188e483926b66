package com.valbevan.rebate.javabean.user;

/** 1 when the account has a phone / a password set. */
public class CheckPhoneAndPassBean {

    private int mobilephone;
    private int pwd;

    public int getMobilephone() {
        return mobilephone;
    }

    public void setMobilephone(int mobilephone) {
        this.mobilephone = mobilephone;
    }

    public int getPwd() {
        return pwd;
    }

    public void setPwd(int pwd) {
        this.pwd = pwd;
    }
}
