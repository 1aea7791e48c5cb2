/*
 * A Sprite copy that keeps its own ARGB pixel array, so it can be drawn with a runtime alpha and
 * transform. Pixels are copied from the source image once. A transform is applied lazily, relative
 * to the last one, and alpha is applied lazily on draw. The result is drawn through
 * BaseCanvas.drawPixels with alpha processing on.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

class TintedSprite extends Sprite {
    private int[] pixels; // ARGB per-pixel data (alpha preserved)
    private byte[] alphaMask; 
    private byte appliedTransform;
    /**
     * (byte) 0xFFFFFFFF is -1, whose low eight bits are 0xFF, meaning fully opaque.
     */
    private byte alpha = (byte) 0xFFFFFFFF;
    /**
     * Starts at 0, so the first non-opaque request builds the alpha mask.
     */
    private byte appliedAlpha; // .pixels already factor in this value

    TintedSprite(Sprite src) {
        src.copyTo(this);
        loadPixels(src);
    }

    private TintedSprite() {
    }

    private void loadPixels(Sprite src) {
        ResourceLoader.warmUp();
        final int w = width;
        pixels = new int[w * height];
        BaseCanvas.copyImagePixels(src.image, pixels, 0, w, src.srcX, src.srcY, w, height);
    }

    private void applyAlpha() {
        if (alpha == 0) {
            return;
        }
        // An opaque target on the first pass leaves pixels untouched and appliedAlpha at 0, so
        // this check repeats on later draws.
        if (appliedAlpha == 0) {
            if ((alpha & 0xFF) == 0xFF) {
                return; // alpha value 0xFF$RRGGBB == fully opaque, no changes needed
            }
            buildAlphaMask();
            appliedAlpha = (byte) 0xFF;
        }

        if (alphaMask != null) {
            // Per-pixel alpha: scale the stored alpha by the current alpha, keep RGB
            final int scale = (((alpha & 0xFF) + 1) << 16);
            for (int i = pixels.length - 1; i >= 0; --i) {
                final int argb = (alphaMask[i] & 0xFF) * scale;
                final int rgbMask = 0xFFFFFF;
                pixels[i] = (argb & ~rgbMask) | (pixels[i] & rgbMask);
            }
        } else {
            // Fast path: binary transparency sprite - XOR out old alpha, XOR in new alpha
            final int oldAlpha = appliedAlpha;
            final int newAlpha = alpha;
            // Binary pixels hold the old alpha in their top byte, so XOR with old^new leaves the
            // new alpha; e.g. 0xFF ^ 0x7F = 0x80. Pixels equal to the transparent key are skipped.
            final int delta = ((oldAlpha ^ newAlpha) << 24);
            final int transparent = 0xFF00FF;
            for (int i = pixels.length - 1; i >= 0; --i) {
                if (pixels[i] != transparent) {
                    pixels[i] ^= delta;
                }
            }
        }
        appliedAlpha = alpha;
    }

    private void buildAlphaMask() {
        // Any alpha between 1 and 254 means true per-pixel alpha, which needs the saved mask.
        boolean hasPerPixelAlpha = false;
        for (int i = pixels.length - 1; i >= 0; --i) {
            int alpha = pixels[i] >>> 24;
            if (alpha != 0 && alpha != 0xFF) {
                hasPerPixelAlpha = true;
                break;
            }
        }
        if (hasPerPixelAlpha) {
            alphaMask = new byte[pixels.length];
            for (int i = pixels.length - 1; i >= 0; --i) {
                alphaMask[i] = (byte) (pixels[i] >>> 24);
            }
        } else {
            // Binary transparency: opaque pixels get full alpha, transparent ones the 0xFF00FF key
            final int transparentRgb = 0xFF00FF;
            for (int i = pixels.length - 1; i >= 0; --i) {
                final int argb = pixels[i];
                // A non-zero top byte becomes fully opaque; zero becomes the key colour with zero
                // alpha.
                pixels[i] = (argb & ~0xFFFFFF) != 0 ? ((0xFF << 24) | (argb & 0xFFFFFF)) : transparentRgb;
            }
        }
    }

    @Override
    public void draw(Graphics g, int x, int y, int transform) {
        if (alpha == 0) {
            return; // fully transparent, nothing to draw
        }
        x += getOriginX(transform);
        y += getOriginY(transform);
        drawFrame(g, x, y, transform);
    }

    private void drawFrame(Graphics g, int x, int y, int transform) {
        if (appliedTransform != transform) {
            setTransform(transform);
        }
        if (alpha != appliedAlpha) {
            applyAlpha();
        }

        BaseCanvas.drawPixels(g, pixels, 0, width, x, y, width, height, true);
    }

    @Override
    public void update(int alpha) {
        this.alpha = (byte) alpha;
    }

    @Override
    public Sprite copy() {
        // Returns the same object, so every copy shares its pixels and alpha.
        return this;
    }

    private void setTransform(int transform) {
        // The XOR of the applied and requested transform codes is passed, so pixels are changed
        // from their current state, not reloaded.
        transformInts(pixels, width, height, appliedTransform ^ transform);
        if (alphaMask != null) {
         transformBytes(alphaMask, width, height, appliedTransform ^ transform);
        }
        appliedTransform = (byte) transform;
    }

    @Override
    public final boolean isSolid() {
        return true;
    }
}
