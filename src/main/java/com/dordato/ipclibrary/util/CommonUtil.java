package com.dordato.ipclibrary.util;

import android.graphics.Bitmap;

import com.dordato.ipclibrary.common.Logs;
import com.dordato.ipclibrary.model.DevAbility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CommonUtil {
    /**
     * The model number carries the platform in its hundreds: 313xx models are MStar 313E, 315xx
     * models MStar 315DM.
     */
    public static boolean is313EPlatform(DevAbility ability) {
        return ability != null && ability.model / 100 == 313;
    }

    /**
     * 315DM models with a 4 MP sensor (sensorType 4 and up) get the 400W definitions.
     */
    public static boolean is315DMPlatform(DevAbility ability, int sensorType) {
        return ability != null && ability.model / 100 == 315 && sensorType >= 4;
    }

    /**
     * The channel mask of a channel number: 2 to the power of channel.
     */
    public static int powerMethod(int channel) {
        return 1 << channel;
    }

    public static boolean saveBmp2file(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            Logs.e("saveBmp2file " + path + ": " + e.getMessage());
            return false;
        }
    }
}
