/*
 * Stand-in for net.sourceforge.zbar.Symbol of the ZBar Android library, used because the served
 * ZBar package holds only native code. One decoded barcode; only its text is kept.
 */
package net.sourceforge.zbar;

public class Symbol {
    private final String data;

    Symbol(String data) {
        this.data = data;
    }

    /** The decoded text of the barcode. */
    public String getData() {
        return data;
    }
}
