// Stand-in for PLDroidPlayer's PLOnErrorListener (com.pili.pldroid.player, served by no registry).
package com.pili.pldroid.player;

public interface PLOnErrorListener {
    boolean onError(int errorCode, Object extraData);
}
