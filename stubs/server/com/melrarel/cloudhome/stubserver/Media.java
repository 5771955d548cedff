// Stand-in for the cloud service and the VMS service of the app, which can't be had here:
// the files its URLs serve (pictures, the update package, clips, firmware), made on request.
package com.melrarel.cloudhome.stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

final class Media {
    private Media() {
    }

    static String md5(String text) {
        return md5(text.getBytes(StandardCharsets.UTF_8));
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A small JPEG, its colour taken from the label, the label written on it. */
    static byte[] jpeg(String label) {
        return jpeg(label, label);
    }

    /** A small JPEG, its colour taken from the label, the text written on it. */
    static byte[] jpeg(String label, String text) {
        BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(label.hashCode() & 0x7f7f7f));
        g.fillRect(0, 0, 160, 90);
        g.setColor(Color.WHITE);
        g.drawString(text, 6, 48);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** Frames in the rich-media "gif" layout: 4-character header length, JSON header of lengths, the JPEGs. */
    static byte[] frames(String label, int count) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        StringBuilder head = new StringBuilder("{\"data\":[");
        for (int i = 0; i < count; i++) {
            byte[] frame = jpeg(label + " " + i);
            body.write(frame, 0, frame.length);
            head.append(i == 0 ? "" : ",").append("{\"length").append(i).append("\":\"").append(frame.length).append("\"}");
        }
        byte[] json = head.append("]}").toString().getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] length = String.format("%-4d", json.length).getBytes(StandardCharsets.UTF_8);
        out.write(length, 0, 4);
        out.write(json, 0, json.length);
        byte[] all = body.toByteArray();
        out.write(all, 0, all.length);
        return out.toByteArray();
    }

    /** A zip archive holding one text entry (the update package, a firmware package). */
    static byte[] zip(String entry, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry(entry));
            zip.write(text.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** A recording's sound as a WAV file (8 kHz, 8-bit mono PCM): a tone whose pitch comes from the label. */
    static byte[] wav(String label, long seconds) {
        int rate = 8000;
        int n = (int) (rate * Math.max(1, seconds));
        double step = 2 * Math.PI * (200 + (label.hashCode() & 0x1ff)) / rate;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + n).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        b.putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n);
        for (int i = 0; i < n; i++) {
            b.put((byte) (128 + 60 * Math.sin(i * step)));
        }
        return b.array();
    }
}
