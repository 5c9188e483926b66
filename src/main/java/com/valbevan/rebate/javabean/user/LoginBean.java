/*
 * Holds the userId and token that RebateApplication.login parses from the answer's data object; a
 * key absent there leaves its field null.
 */
package com.valbevan.rebate.javabean.user;

public class LoginBean {

    private String userId;
    private String token;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
