/*
 * Read-only holder of the three values authorization returns: the user's open id, the access token
 * and the refresh token used to renew it.
 */
package com.melrarel.cloudhome.entity.login;

import java.io.Serializable;

/**
 * The tokens of oauth.authorize.
 */
public class LoginEntity implements Serializable {

    private String openId;
    private String accessToken;
    private String refreshToken;

    public String getOpenId() {
        return openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
