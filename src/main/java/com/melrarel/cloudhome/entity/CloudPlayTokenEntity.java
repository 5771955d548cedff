/*
 * Serializable holder for two sign strings and an int expire value, with plain accessors.
 */
package com.melrarel.cloudhome.entity;

import java.io.Serializable;

public class CloudPlayTokenEntity implements Serializable  {

    private String sign;
    private String pushSign;
    private int expire;

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getPushSign() {
        return pushSign;
    }

    public void setPushSign(String pushSign) {
        this.pushSign = pushSign;
    }

    /**
     * Returns the int field widened to long, while setExpire still accepts only an int.
     */
    public long getExpire() {
        return expire;
    }

    public void setExpire(int expire) {
        this.expire = expire;
    }
}
