/*
 * Wraps an Image with its width, height and flags packed into one int: bits 0 to 11 hold the
 * width, bits 12 to 23 the height, and bits from 24 upward the flags. A Panel gets its image
 * either from encoded bytes through loadImage or by copying the top-left region of another Panel
 * into a new RGB image with alpha. Drawing is always anchored at the given point, optionally with
 * a Sprite-style transform.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Panel {
    public Image image;
    int packedDimensions;

    public final int getWidth() {
        // The width uses 12 bits, so it ranges from 0 to 4095.
        return this.packedDimensions & 0xFFF;
    }

    public final int getHeight() {
        // For example, a packed 0x050078 gives height 0x050, which is 80.
        return (this.packedDimensions & 0xFFF000) >>> 12;
    }

    private void setSize(int width, int height) {
        // This overwrites the whole int and clears every flag, so any setFlag call has to follow
        // it.
        this.packedDimensions = width | height << 12;
    }

    private void setFlag(int n) {
        // For n = 0 this sets bit 24.
        this.packedDimensions |= 1 << 24 + n;
    }

    public final boolean hasFlags() {
        // The int is widened to a long with sign extension, so this is true whenever any of bits
        // 24 to 31 is set.
        if ((this.packedDimensions & 0xFFFFFFFFFF000000L) != 0) {
            return true;
        }
        return false;
    }

    protected Panel() {}

    protected Panel(byte[] imageData) {
        this.loadImage(imageData, 0);
    }

    protected Panel(Panel source, int ignored, int newWidth, int newHeight) {
        this.setSize(newWidth, newHeight);
        this.setFlag(0);
        int[] rgbData = new int[newWidth * newHeight];
        // The scan length comes from getWidth, which equals newWidth only because setSize ran on
        // the first line.
        source.image.getRGB(rgbData, 0, this.getWidth(), 0, 0, newWidth, newHeight);
        this.image = Image.createRGBImage(rgbData, newWidth, newHeight, true);
    }

    public final void loadImage(byte[] imageData, int n) {
        // The image is decoded only once, and later calls only add flag n.
        if (this.image == null) {
            this.image = Image.createImage(imageData, 0, imageData.length);
            this.setSize(this.image.getWidth(), this.image.getHeight());
        }
        this.setFlag(n);
    }

    public final void draw(Graphics g, int x, int y) {
        this.drawTransformed(g, x, y, Graphics.TOP | Graphics.LEFT, 0);
    }

    public final void drawTransformed(Graphics g, int x, int y, int anchor, int transform) {
        // Transform 0 uses a plain drawImage, while any other value draws the full image through
        // drawRegion.
        if (transform != 0) {
            g.drawRegion(this.image, 0, 0, this.getWidth(), this.getHeight(), transform, x, y, anchor);
        } else {
            g.drawImage(this.image, x, y, anchor);
        }
    }

    public final void drawPart(Graphics g, int srcX, int width, int height, int x, int y) {
        // Copies a strip that starts at srcX on row 0 and draws it untransformed at the top-left
        // of (x, y).
        g.drawRegion(this.image, srcX, 0, width, height, 0, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
