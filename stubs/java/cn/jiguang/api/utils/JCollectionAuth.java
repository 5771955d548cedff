// Stand-in for JCore's JCollectionAuth (cn.jiguang.api, the push vendor's SDK, served by no
// registry): the user's consent to data collection. The stand-in collects nothing.
package cn.jiguang.api.utils;

import android.content.Context;

public final class JCollectionAuth {

    private JCollectionAuth() {
    }

    public static void setAuth(Context context, boolean auth) {
    }
}
