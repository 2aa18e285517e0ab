package com.telvebex.stub;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;

import javax.imageio.ImageIO;

/**
 * Part of the POS server stand-in: builds the menu-data package the pad downloads, a zip (entry
 * names in GB2312) with the menu database, a main background, ad pictures, a music file, two video
 * files and one plain placeholder picture per dish.
 */
class MenuPackage {

    static byte[] build(File dbFile, Connection db) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.setEncoding("GB2312");
        put(zip, "PadBaseData.db", Files.readAllBytes(dbFile.toPath()));
        put(zip, "MainBg.jpg", picture(new Color(0xFFE0B2), 320, 480));
        put(zip, "AdPicture/ad1.jpg", picture(new Color(0x90CAF9), 320, 240));
        put(zip, "AdPicture/ad2.jpg", picture(new Color(0xA5D6A7), 320, 240));
        put(zip, "BgMusic/轻音乐.wav", tone(440, 1));
        // Placeholder clips: the host has no video decoder, so their bytes are short tones.
        put(zip, "AdVideo/宣传片.mp4", tone(660, 1));
        put(zip, "AdVideo/菜品介绍.mp4", tone(880, 1));
        try (ResultSet rs = db.createStatement().executeQuery("select foodno from FoodInfo")) {
            while (rs.next()) {
                String no = rs.getString(1);
                put(zip, "foodPicBig/" + no + ".jpg", picture(new Color(no.hashCode() * 0x2F6B3D & 0xFFFFFF), 200, 150));
            }
        }
        zip.close();
        return bytes.toByteArray();
    }

    private static void put(ZipOutputStream zip, String name, byte[] data) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }

    private static byte[] picture(Color color, int w, int h) throws IOException {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** A mono 8 kHz 16-bit WAV holding a sine tone. */
    static byte[] tone(int hz, int seconds) {
        int samples = 8000 * seconds;
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++)
            b.putShort((short) (8000 * Math.sin(2 * Math.PI * hz * i / 8000)));
        return b.array();
    }
}
