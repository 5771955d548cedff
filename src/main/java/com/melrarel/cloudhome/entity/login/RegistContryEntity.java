package com.melrarel.cloudhome.entity.login;

import java.io.Serializable;

/**
 * One entry of the registration country list; its fields are not read by the app.
 */
public class RegistContryEntity implements Serializable {
}
