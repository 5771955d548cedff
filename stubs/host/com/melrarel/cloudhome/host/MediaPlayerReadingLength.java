// Host part (Robolectric), not the app's: Robolectric's MediaPlayer plays a data source only when its
// length was registered beforehand. Here a file handed to it by Uri has its length read from the file,
// as a phone's player reads it: the recordings the cameras write (stubs/java/com/ivyio/sdk/IvyMedia)
// are AVIs, whose main header gives the time of a frame and the number of frames. What it can't read
// stays unknown, and the player refuses it as before. Installed in src/test/resources/robolectric.properties.
package com.melrarel.cloudhome.host;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpCookie;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.Map;

@Implements(MediaPlayer.class)
public class MediaPlayerReadingLength extends ShadowMediaPlayer {

    @Implementation
    @Override
    protected void setDataSource(Context context, Uri uri, Map<String, String> headers, List<HttpCookie> cookies)
            throws IOException {
        DataSource source = DataSource.toDataSource(context, uri, headers, cookies);
        if (getMediaInfo(source) == null) {
            int length = -1;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                length = aviLength(in);
            } catch (IOException | RuntimeException e) {
                // not a file here, or none the player reads: its length stays unknown
            }
            if (length >= 0) {
                addMediaInfo(source, new MediaInfo(length, 0));
            }
        }
        super.setDataSource(context, uri, headers, cookies);
    }

    /** Milliseconds of an AVI (RIFF "AVI ", its first list "hdrl" opening with "avih"), or -1. */
    private static int aviLength(InputStream in) throws IOException {
        byte[] head = new byte[56];
        new DataInputStream(in).readFully(head);
        String riff = new String(head, 0, 4), avi = new String(head, 8, 4), avih = new String(head, 24, 4);
        if (!riff.equals("RIFF") || !avi.equals("AVI ") || !avih.equals("avih")) {
            return -1;
        }
        ByteBuffer b = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
        long microsPerFrame = b.getInt(32) & 0xffffffffL, frames = b.getInt(48) & 0xffffffffL;
        return (int) Math.min(Integer.MAX_VALUE, microsPerFrame * frames / 1000);
    }
}
