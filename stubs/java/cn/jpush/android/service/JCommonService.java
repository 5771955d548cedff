// Stand-in for JPush's JCommonService (cn.jpush.android, served by no registry): the service the
// manifest names for the push connection; with no push server it only exists.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
