// Stand-in for JPush's JPluginPlatformInterface (cn.jpush.android, served by no registry): the
// hook for phone makers' push channels, which this stand-in has none of.
package cn.jpush.android.api;

import android.app.Activity;
import android.content.Context;

public class JPluginPlatformInterface {

    public JPluginPlatformInterface(Context context) {
    }

    public void onStart(Activity activity) {
    }

    public void onStop(Activity activity) {
    }
}
