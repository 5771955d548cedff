// Stand-in for PLDroidPlayer's PLOnInfoListener (com.pili.pldroid.player, served by no registry).
package com.pili.pldroid.player;

public interface PLOnInfoListener {
    void onInfo(int what, int extra, Object extraData);
}
