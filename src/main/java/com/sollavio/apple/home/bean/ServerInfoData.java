/*
 * Mutable entry in a server line list. selected is a public flag that a list can toggle, and only
 * value has a getter.
 */
package com.sollavio.apple.home.bean;

/**
 * One call-back server line: name shown in the list, value sent as server.
 */
public class ServerInfoData {
    public String name;
    public String value;
    public boolean selected;

    public ServerInfoData(String name, String value, boolean selected) {
        this.name = name;
        this.value = value;
        this.selected = selected;
    }

    public String getValue() {
        return value;
    }
}
