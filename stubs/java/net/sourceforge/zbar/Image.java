/*
 * Stand-in for net.sourceforge.zbar.Image of the ZBar Android library, used because the served
 * ZBar package holds only native code. It only holds the size and the pixel data; ImageScanner
 * reads the luminance plane at the start of the data.
 */
package net.sourceforge.zbar;

public class Image {
    private final int width;
    private final int height;
    private byte[] data;

    /**
     * @param format the pixel format as a fourcc; "Y800" (8-bit grey) and the camera's NV21
     *               both start with the width * height luminance plane, which is all that is read
     */
    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }

    byte[] getData() {
        return data;
    }
}
