// Stand-in for Minecraft 1.20.1 (com.mojang.blaze3d), not the real class: only the members this mod calls.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/** An image in memory as ABGR pixels (Minecraft's packing), read from PNG with ImageIO. */
public class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private final int[] pixels;

    public NativeImage(int width, int height, boolean clear) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    /** read */
    public static NativeImage m_85058_(InputStream stream) throws IOException {
        BufferedImage image = ImageIO.read(stream);
        if (image == null) {
            throw new IOException("Not an image");
        }
        NativeImage result = new NativeImage(image.getWidth(), image.getHeight(), false);
        for (int y = 0; y < result.height; y++) {
            for (int x = 0; x < result.width; x++) {
                int argb = image.getRGB(x, y);
                // ARGB -> ABGR: swap the red and blue bytes.
                int abgr = (argb & 0xFF00FF00) | ((argb >> 16) & 0xFF) | ((argb & 0xFF) << 16);
                result.pixels[y * result.width + x] = abgr;
            }
        }
        return result;
    }

    /** getWidth */
    public int m_84982_() {
        return this.width;
    }

    /** getHeight */
    public int m_85084_() {
        return this.height;
    }

    /** getPixelRGBA */
    public int m_84985_(int x, int y) {
        return this.pixels[y * this.width + x];
    }

    /** setPixelRGBA */
    public void m_84988_(int x, int y, int abgr) {
        this.pixels[y * this.width + x] = abgr;
    }

    /** downloadTexture: copies the bound texture's pixels into this image */
    public void m_85045_(int level, boolean opaque) {
        System.arraycopy(GlStateManager.bound.pixels, 0, this.pixels, 0, this.pixels.length);
    }

    @Override
    public void close() {
    }
}
