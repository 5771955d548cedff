// Host part (Robolectric), not the app's: Robolectric's SystemClock.sleep only moves its clock on,
// without waiting, so the library's polling threads (decoders, event pollers: SystemClock.sleep in
// a loop) spin and run the clock far ahead of the screens' timers (a live view then hits its 30 s
// no-frame timeout before the first frame). As on a device, the sleeping thread waits; the clock
// moves on as before. Installed in robolectric.properties.
package com.melrarel.cloudhome.host;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

@Implements(SystemClock.class)
public class SleepingSystemClock extends ShadowPausedSystemClock {
    @Implementation
    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        ShadowPausedSystemClock.sleep(millis);
    }
}
