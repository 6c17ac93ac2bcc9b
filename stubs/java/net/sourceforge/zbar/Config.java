/*
 * Stand-in for net.sourceforge.zbar.Config of the ZBar Android library, used because the served
 * ZBar package holds only native code. Only the constants the barcode scanner sets are here,
 * with ZBar's values.
 */
package net.sourceforge.zbar;

public class Config {
    /** Scan density across the image: every n-th column is read; 0 reads none. */
    public static final int X_DENSITY = 0x100;
    /** Scan density down the image: every n-th row is read; 0 reads none. */
    public static final int Y_DENSITY = 0x101;

    private Config() {
    }
}
