/*
 * Stand-in for net.sourceforge.zbar.ImageScanner of the ZBar Android library, used because the
 * served ZBar package holds only native code and no native library may be loaded here. It
 * decodes with ZXing (com.google.zxing:core, pure Java) instead: the luminance plane at the
 * start of the image data is binarized and read for the 1D barcodes and QR codes ZBar reads.
 */
package net.sourceforge.zbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class ImageScanner {
    private final MultiFormatReader reader = new MultiFormatReader();
    // ZBar reads both directions by default.
    private int xDensity = 1;
    private int yDensity = 1;
    private SymbolSet results = new SymbolSet(Collections.<Symbol>emptyList());

    public ImageScanner() {
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Arrays.asList(
                BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E,
                BarcodeFormat.ITF, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128,
                BarcodeFormat.CODABAR, BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED,
                BarcodeFormat.QR_CODE));
        // Many rows are tried, like ZBar's line scan over the whole image.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
    }

    /**
     * Only X_DENSITY and Y_DENSITY are used, for every symbology: a density of 0 turns reading
     * along that direction off, any other value turns it on (ZXing picks its own rows).
     */
    public void setConfig(int symbology, int config, int value) {
        if (config == Config.X_DENSITY) {
            xDensity = value;
        } else if (config == Config.Y_DENSITY) {
            yDensity = value;
        }
    }

    /**
     * Scans the image: rows first, then columns (the image turned by 90 degrees, so barcodes
     * standing upright in the camera frame are read too).
     *
     * @return the number of symbols found, 0 if none; getResults() holds them
     */
    public int scanImage(Image image) {
        List<Symbol> found = new ArrayList<Symbol>();
        int width = image.getWidth();
        int height = image.getHeight();
        byte[] data = image.getData();

        if (data != null && width > 0 && height > 0 && data.length >= width * height) {
            Result result = null;
            if (yDensity > 0) {
                result = decode(new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false));
            }
            if (result == null && xDensity > 0) {
                byte[] turned = new byte[width * height];
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        turned[x * height + (height - 1 - y)] = data[y * width + x];
                    }
                }
                result = decode(new PlanarYUVLuminanceSource(turned, height, width, 0, 0, height, width, false));
            }
            if (result != null) {
                found.add(new Symbol(result.getText()));
            }
        }

        results = new SymbolSet(found);
        return found.size();
    }

    public SymbolSet getResults() {
        return results;
    }

    private Result decode(LuminanceSource source) {
        try {
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (NotFoundException e) {
            return null;
        } finally {
            reader.reset();
        }
    }
}
