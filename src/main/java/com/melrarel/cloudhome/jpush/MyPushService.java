/*
 * Subclasses the JPush common service without overriding anything, so all behaviour comes from
 * JCommonService.
 */
package com.melrarel.cloudhome.jpush;

import cn.jpush.android.service.JCommonService;

public class MyPushService extends JCommonService {
}
