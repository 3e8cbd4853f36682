/*
 * Holder with a single mutable field. The id stays null until setSessionId is called.
 */
package com.sollavio.apple.home.bean;

/**
 * The image captcha last loaded: its session id pairs the typed code with the captcha the server
 * issued.
 */
public class ImgCodeBean {
    private String sessionId;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
