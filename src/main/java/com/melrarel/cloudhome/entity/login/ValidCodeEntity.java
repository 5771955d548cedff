package com.melrarel.cloudhome.entity.login;

import java.io.Serializable;

/**
 * Answer of user/is_resetpwd_code_valid: yes when the code is still valid.
 */
public class ValidCodeEntity implements Serializable {

    private boolean yes;

    public boolean isYes() {
        return yes;
    }
}
