// Stand-in for PLDroidPlayer's PLOnPreparedListener (com.pili.pldroid.player, served by no registry).
package com.pili.pldroid.player;

public interface PLOnPreparedListener {
    void onPrepared(int preparedTime);
}
