// Stand-in for PLDroidPlayer's AVOptions (com.pili.pldroid.player, served by no registry): the
// player's integer options by name. PLVideoTextureView reads "timeout" (ms) for its connections.
package com.pili.pldroid.player;

import java.util.HashMap;
import java.util.Map;

public class AVOptions {
    private final Map<String, Integer> options = new HashMap<>();

    public void setInteger(String name, int value) {
        options.put(name, value);
    }

    public int getInteger(String name, int defaultValue) {
        Integer value = options.get(name);
        return value == null ? defaultValue : value;
    }
}
