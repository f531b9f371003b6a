/*
 * Static drawing helpers on GameCanvas.graphics, every one anchored top-left. drawPart places one
 * part of a frame relative to a reference point and can mirror the whole frame about it.
 * scaleAlpha and fillTranslucent build images from ARGB arrays to get transparency.
 */
package app.core.draw;

import app.audio.GameCanvas;
import javax.microedition.lcdui.Image;

public final class SpriteDraw {

    public static void init() {
    }

    // One part of a frame; transform is a Sprite.TRANS_* value, refFlag 2 mirrors the whole frame about refX
    public static void drawPart(Image image, int offsetX, int offsetY, int refX, int refY, int originX, int originY, int transform, int refFlag) {
        int x = refX + offsetX - originX;
        if (refFlag == 2) {
            // Transforms with bit 4 swap width and height, so the drawn width is then the image
            // height. Example refX 100, offsetX 10, originX 0, width 20: unmirrored x is 110
            // (110..130), mirrored x is 70 (70..90), its reflection about 100.
            x = refX - offsetX + originX - ((transform & 4) == 0 ? image.getWidth() : image.getHeight());
            // XOR switches to the mirrored counterpart in the Sprite transform set: bit 1 for
            // unrotated values, bit 0 for the axis-swapping ones.
            transform ^= (transform & 4) == 0 ? 2 : 1;
        }
        GameCanvas.graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, refY + offsetY - originY, 20);
    }

    // A copy of the image with its alpha scaled to percent (100 = unchanged)
    public static Image scaleAlpha(Image image, int percent) {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getRGB(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            // Example alpha 200 at 50 percent gives 100; >>> keeps the alpha unsigned, and the
            // colour bits are kept.
            pixels[i] = (pixels[i] >>> 24) * percent / 100 << 24 | pixels[i] & 0xFFFFFF;
        }
        return Image.createRGBImage(pixels, width, height, true);
    }

    // Rectangle of color with alpha in percent (100 = opaque)
    public static void fillTranslucent(int x, int y, int width, int height, int color, int alpha) {
        // Zero or negative sizes draw nothing and never build an empty image.
        if (width <= 0 || height <= 0) {
            return;
        }
        int[] pixels = new int[width * height];
        // Example alpha 100 gives 255, 50 gives 127.
        int argb = alpha * 255 / 100 << 24 | color & 0xFFFFFF;
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = argb;
        }
        GameCanvas.graphics.drawImage(Image.createRGBImage(pixels, width, height, true), x, y, 20);
    }

    public static void drawRegionTransformed(Image image, int x, int y, int srcX, int srcY, int width, int height, int transform) {
        GameCanvas.graphics.drawRegion(image, srcX, srcY, width, height, transform, x, y, 20);
    }
}
