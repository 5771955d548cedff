package com.melrarel.cloudhome.entity;

import java.io.Serializable;

/**
 * Answer of /cloudHome/getMsg; nothing calls that query, so no field is read.
 */
public class AppMessageEntity implements Serializable {
}
