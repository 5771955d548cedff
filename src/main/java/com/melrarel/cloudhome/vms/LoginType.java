/*
 * Holds a mutable integer login type that starts at 5 for every new instance.
 */
package com.melrarel.cloudhome.vms;

public class LoginType{

    private int loginType = 5;

    public LoginType() {

    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }
}
