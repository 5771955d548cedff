// Stands in for the camera/NVR maker's native SDK (com.ivyio.sdk): the pictures, sound and files the
// devices produce. A device's picture is a function of its seed and the time (a coloured gradient with
// a moving bar). Its encoded frames carry what the picture needs (size, seed, time); keyFrame2Picture
// "decodes" a key frame into a JPEG made with Bitmap.compress. Record files are MJPEG AVIs.
package com.ivyio.sdk;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Every picture comes from render, which jpeg, rgba and i420 turn into JPEG, RGBA bytes or I420
 * planes. encode writes only a 21-byte header (magic, width, height, seed, pts, key flag) into a
 * zero-filled buffer of KEY_SIZE or DELTA_SIZE bytes, and decodeKeyFrame reads that header back,
 * rendering a JPEG only when the key flag is 1. writeAvi samples one JPEG per second, always at
 * least one even for an empty range, and throws IOException when its CancelCheck reports
 * cancellation.
 */
final class IvyMedia {
    static final int MAGIC = 0x49564631;
    static final int FPS = 10;
    static final int KEY_SIZE = 8000;
    static final int DELTA_SIZE = 1200;
    static final int AUDIO_MS = 40;
    /** Frame sizes of the main and the sub stream. */
    static final int[][] SIZES = {{320, 180}, {160, 90}};

    private IvyMedia() {
    }

    static int[] render(int w, int h, int seed, long ms) {
        int[] argb = new int[w * h];
        int r0 = 40 + (seed & 0x7f), g0 = 40 + ((seed >> 8) & 0x7f), b0 = 40 + ((seed >> 16) & 0x7f);
        int bar = (int) ((ms / 40) % w);
        for (int y = 0; y < h; y++) {
            int shade = 80 * y / h;
            for (int x = 0; x < w; x++) {
                boolean onBar = Math.abs(x - bar) < 3;
                int r = onBar ? 255 : (r0 + 60 * x / w) & 0xff;
                int g = onBar ? 255 : (g0 + shade) & 0xff;
                int b = onBar ? 255 : (b0 + (int) ((ms / 1000) % 60)) & 0xff;
                argb[y * w + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return argb;
    }

    static byte[] jpeg(int w, int h, int seed, long ms) {
        Bitmap bitmap = Bitmap.createBitmap(render(w, h, seed, ms), w, h, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        bitmap.recycle();
        return out.toByteArray();
    }

    /** An encoded video frame. */
    static void encode(FrameData fd, int[] size, int seed, long pts, boolean key) {
        ByteBuffer b = ByteBuffer.allocate(key ? KEY_SIZE : DELTA_SIZE);
        b.putInt(MAGIC).putShort((short) size[0]).putShort((short) size[1]).putInt(seed).putLong(pts).put((byte) (key ? 1 : 0));
        fill(fd, b.array(), size, pts, key);
        fd.fmt = 0;
    }

    /** JPEG of an encoded key frame, or null when it is none. */
    static byte[] decodeKeyFrame(byte[] frame) {
        if (frame == null || frame.length < 21) {
            return null;
        }
        ByteBuffer b = ByteBuffer.wrap(frame);
        if (b.getInt() != MAGIC) {
            return null;
        }
        int w = b.getShort(), h = b.getShort(), seed = b.getInt();
        long pts = b.getLong();
        return b.get() == 1 ? jpeg(w, h, seed, pts) : null;
    }

    /** A decoded frame: RGBA bytes. */
    static void rgba(FrameData fd, int[] size, int seed, long pts, boolean key, int fmt) {
        int[] argb = render(size[0], size[1], seed, pts);
        byte[] data = new byte[argb.length * 4];
        for (int i = 0; i < argb.length; i++) {
            data[i * 4] = (byte) (argb[i] >> 16);
            data[i * 4 + 1] = (byte) (argb[i] >> 8);
            data[i * 4 + 2] = (byte) argb[i];
            data[i * 4 + 3] = (byte) (argb[i] >> 24);
        }
        fill(fd, data, size, pts, key);
        fd.fmt = fmt;
    }

    /** A decoded frame as I420 planes. */
    static void i420(int[] size, int seed, long pts, byte[] y, byte[] u, byte[] v) {
        int w = size[0], h = size[1];
        int[] argb = render(w, h, seed, pts);
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                int c = argb[j * w + i], r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                y[j * w + i] = (byte) ((66 * r + 129 * g + 25 * b + 128 >> 8) + 16);
                if (j % 2 == 0 && i % 2 == 0) {
                    int k = (j / 2) * (w / 2) + i / 2;
                    u[k] = (byte) ((-38 * r - 74 * g + 112 * b + 128 >> 8) + 128);
                    v[k] = (byte) ((112 * r - 94 * g - 18 * b + 128 >> 8) + 128);
                }
            }
        }
    }

    /** 40 ms of a tone, 16-bit mono PCM at 8 kHz. */
    static void pcm(FrameData fd, int seed, long pts) {
        int samples = 8 * AUDIO_MS;
        byte[] data = new byte[samples * 2];
        double freq = 300 + Math.floorMod(seed, 500);
        for (int i = 0; i < samples; i++) {
            short s = (short) (3000 * Math.sin(2 * Math.PI * freq * (pts * 8 + i) / 8000.0));
            data[2 * i] = (byte) s;
            data[2 * i + 1] = (byte) (s >> 8);
        }
        fd.data = data;
        fd.dataLen = data.length;
        fd.key = 1;
        fd.pts = pts;
        fd.frameTag = 0;
    }

    private static void fill(FrameData fd, byte[] data, int[] size, long pts, boolean key) {
        fd.data = data;
        fd.dataLen = data.length;
        fd.key = key ? 1 : 0;
        fd.video_w = size[0];
        fd.video_h = size[1];
        fd.video_frameRate = FPS;
        fd.pts = pts;
        fd.frameTag = 0;
    }

    /** An MJPEG AVI of [fromMs, toMs) at one frame a second. */
    static void writeAvi(String path, int seed, long fromMs, long toMs, CancelCheck cancel) throws IOException {
        int w = SIZES[0][0], h = SIZES[0][1];
        List<byte[]> frames = new ArrayList<>();
        for (long t = fromMs; t < toMs || frames.isEmpty(); t += 1000) {
            if (cancel != null && cancel.cancelled()) {
                throw new IOException("cancelled");
            }
            frames.add(jpeg(w, h, seed, t));
        }
        ByteArrayOutputStream movi = new ByteArrayOutputStream();
        ByteArrayOutputStream idx = new ByteArrayOutputStream();
        int max = 0;
        for (byte[] f : frames) {
            idx.write(le("00dc", 0x10, movi.size() + 4, f.length));
            movi.write(chunk("00dc", f));
            max = Math.max(max, f.length);
        }
        int n = frames.size();
        byte[] avih = le(1000000, max, 0, 0x10, n, 0, 1, max, w, h, 0, 0, 0, 0);
        byte[] strh = le("vids", "MJPG", 0, 0, 0, 1, 1, 0, n, max, -1, 0, 0, (h << 16) | w);
        byte[] strf = le(40, w, h, (24 << 16) | 1, "MJPG", w * h * 3, 0, 0, 0, 0);
        byte[] hdrl = list("hdrl", chunk("avih", avih), list("strl", chunk("strh", strh), chunk("strf", strf)));
        byte[] riff = list("AVI ", hdrl, list("movi", movi.toByteArray()), chunk("idx1", idx.toByteArray()));
        System.arraycopy("RIFF".getBytes(), 0, riff, 0, 4);
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(riff);
        }
    }

    interface CancelCheck {
        boolean cancelled();
    }

    /** Little-endian 32-bit values; a String is a FourCC. */
    private static byte[] le(Object... values) {
        ByteBuffer b = ByteBuffer.allocate(values.length * 4).order(ByteOrder.LITTLE_ENDIAN);
        for (Object v : values) {
            if (v instanceof String) {
                b.put(((String) v).getBytes());
            } else {
                b.putInt((Integer) v);
            }
        }
        return b.array();
    }

    private static byte[] chunk(String fourcc, byte[] data) {
        ByteBuffer b = ByteBuffer.allocate(8 + data.length + (data.length & 1)).order(ByteOrder.LITTLE_ENDIAN);
        b.put(fourcc.getBytes()).putInt(data.length).put(data);
        return b.array();
    }

    private static byte[] list(String type, byte[]... children) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(type.getBytes(), 0, 4);
        for (byte[] c : children) {
            body.write(c, 0, c.length);
        }
        return chunk("LIST", body.toByteArray());
    }
}
