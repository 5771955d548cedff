/*
 * Read-only user profile holding a nickname, an account name and a numeric gender code; there are
 * no setters, so values come only from the parsed answer.
 */
package com.melrarel.cloudhome.entity;

import java.io.Serializable;

/**
 * user.get_user_info. gender 2 is female, anything else male.
 */
public class UserInfo implements Serializable {

    private String nickname;
    private String username;
    private int gender;

    public String getNickname() {
        return nickname;
    }

    public String getUsername() {
        return username;
    }

    public int getGender() {
        return gender;
    }
}
