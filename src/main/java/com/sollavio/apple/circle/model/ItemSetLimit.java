/*
 * Holds plain serializable data for one user: names, avatar, ids and three integer flags, with no
 * behaviour.
 */
package com.sollavio.apple.circle.model;

import java.io.Serializable;

public class ItemSetLimit implements Serializable {
    public String uid;
    public String nickName;
    public String remark;
    public String avatar;
    public String id;
    public String fid;
    public int notpl;
    public int notseeme;
    public int notseeyou;


}
