/*
 * Classifies a module from the leading digits of its serial number, and gives each type its
 * Bluetooth discovery names, its capability flags and a configuration cooldown. fromSerialNumber
 * checks fixed prefix tables. isDeviceSupportedByNewApp instead reads single digits at fixed
 * positions of the serial number to decide support. The name lists are fixed, lower-case and
 * read-only, and callers get either the shared lists or read-only wrappers.
 */
package com.tortevex.app.model;

import android.support.annotation.NonNull;

import com.annimon.stream.Stream;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public enum TorteVexType {

    RCT_CRE,
    RCT_CRS,
    RCT_XLR,
    RCT_RS,
    RCT_GTS,
    RCT_GTS_BLACK,
    RCT_UNKNOWN;

    /**
     * Each list holds two lower-case names. They are wrapped as unmodifiable so the getters can
     * hand them out without copying.
     */
    private static final List<String> ULTIMATE_CHIP_DEFAULT_DISCOVERABLE_NAME = Collections.unmodifiableList(Arrays.asList("tortevex ultimate", "race chip ultimate"));
    private static final List<String> XLR_CHIP_DEFAULT_DISCOVERABLE_NAME = Collections.unmodifiableList(Arrays.asList("tortevex xlr", "race chip xlr"));
    private static final List<String> RS_CHIP_DEFAULT_DISCOVERABLE_NAME = Collections.unmodifiableList(Arrays.asList("tortevex rs", "race chip rs"));
    private static final List<String> GTS_CHIP_DEFAULT_DISCOVERABLE_NAME = Collections.unmodifiableList(Arrays.asList("tortevex gts", "race chip gts"));
    private static final List<String> GTS_BLACK_CHIP_DEFAULT_DISCOVERABLE_NAME = Collections.unmodifiableList(Arrays.asList("tortevex gts black", "race chip gts black"));

    /**
     * Prefixes are tested with String.startsWith. None of the tables shares a prefix with another,
     * so each serial number matches at most one type.
     */
    private static final String[] CRE_MODULE_SERIAL_NUMBER_BEGIN = new String[]{"85", "84"};
    private static final String[] CRS_MODULE_SERIAL_NUMBER_BEGIN = new String[]{"52"};
    private static final String[] XLR_SERIAL_NUMBER_BEGIN = new String[]{"1"};
    private static final String[] RS_SERIAL_NUMBER_BEGIN = new String[]{"42", "44", "46"};
    private static final String[] GTS_SERIAL_NUMBER_BEGIN = new String[]{"62", "64", "66"};
    private static final String[] GTS_BLACK_SERIAL_NUMBER_BEGIN = new String[]{"72", "74", "76"};

    /**
     * These are the first digits of the RS (4x), GTS (6x) and GTS black (7x) serial prefixes. A
     * "1" leads only XLR serials.
     */
    private static final char[] GEN_2_FAMILY_PREFIXES = new char[]{'7', '6', '4'};
    private static final char[] XLR_FAMILY_PREFIXES = new char[]{'1'};

    /**
     * Tries the tables in order and returns the first type that matches. For example, "5201" gives
     * RCT_CRS, "8401" gives RCT_CRE, and "9000" or "" give RCT_UNKNOWN.
     */
    public static TorteVexType fromSerialNumber(String serialNumber) {
        if (serialNumber == null) {
            return RCT_UNKNOWN;
        }
        if (serialNumberStartsWith(serialNumber, CRE_MODULE_SERIAL_NUMBER_BEGIN)) {
            return RCT_CRE;
        }
        if (serialNumberStartsWith(serialNumber, CRS_MODULE_SERIAL_NUMBER_BEGIN)) {
            return RCT_CRS;
        }
        if (serialNumberStartsWith(serialNumber, XLR_SERIAL_NUMBER_BEGIN)) {
            return RCT_XLR;
        }
        if (serialNumberStartsWith(serialNumber, RS_SERIAL_NUMBER_BEGIN)) {
            return RCT_RS;
        }
        if (serialNumberStartsWith(serialNumber, GTS_SERIAL_NUMBER_BEGIN)) {
            return RCT_GTS;
        }
        if (serialNumberStartsWith(serialNumber, GTS_BLACK_SERIAL_NUMBER_BEGIN)) {
            return RCT_GTS_BLACK;
        }
        return RCT_UNKNOWN;
    }

    /**
     * A null serial number throws NullPointerException. Any serial of length 0 or 1, or whose
     * first char is neither 4, 6, 7 nor 1, gives false, so CRE and CRS serials are never
     * supported.
     */
    public static boolean isDeviceSupportedByNewApp(String serialNumber) {
        if (serialNumber.length() > 1) {
            final char possibleFamilySerialNumber = serialNumber.charAt(0);
            if (contains(possibleFamilySerialNumber, GEN_2_FAMILY_PREFIXES)) {
                // Generation-2 families keep the generation digit at index 2. "4231" gives true (3
                // > 1), "421x" gives false, and a non-digit falls through to false.
                if (serialNumber.length() >= 3) {
                    final char possibleMemoryGeneration = serialNumber.charAt(2);
                    if (Character.isDigit(possibleMemoryGeneration)) {
                        final int memoryGen = Character.getNumericValue(possibleMemoryGeneration);
                        return memoryGen > 1;
                    }
                }
            } else if (contains(possibleFamilySerialNumber, XLR_FAMILY_PREFIXES)) {
                // XLR serials keep the generation digit at index 4. Generations 7 and 8 give
                // false, and any other digit except 9 gives true, so "10005" is supported.
                if (serialNumber.length() >= 5) {
                    final char possibleMemoryGeneration = serialNumber.charAt(4);
                    if (Character.isDigit(possibleMemoryGeneration)) {
                        final int memoryGen = Character.getNumericValue(possibleMemoryGeneration);
                        if (memoryGen == 9) {
                            // Generation 9 also needs a two-digit hardware revision at indexes 5
                            // and 6. "1000927" gives revision 27, which is supported. "1000926",
                            // or a serial shorter than seven chars, gives false.
                            if (serialNumber.length() >= 7) {
                                // hw revision
                                final char possibleHighVersion = serialNumber.charAt(5);
                                final char possibleLowVersion = serialNumber.charAt(6);
                                if (Character.isDigit(possibleHighVersion) && Character.isDigit(possibleLowVersion)) {
                                    final int hvVersion = Character.getNumericValue(possibleHighVersion);
                                    final int lvVersion = Character.getNumericValue(possibleLowVersion);
                                    final int hwVersion = hvVersion * 10 + lvVersion;
                                    return hwVersion > 26; // 26 is the last unsupported HW version by the new app
                                }
                            }
                        } else if (memoryGen != 7 && memoryGen != 8) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    @NonNull
    public static List<String> getDiscoverableUltimateDeviceNames() {
        // Joins the ultimate, RS, GTS and GTS black lists in that order, giving eight names in a
        // new read-only list on each call. The XLR names are left out.
        return Collections.unmodifiableList(
                Stream.concat(Stream.of(ULTIMATE_CHIP_DEFAULT_DISCOVERABLE_NAME),
                        Stream.concat(Stream.of(RS_CHIP_DEFAULT_DISCOVERABLE_NAME),
                                Stream.concat(Stream.of(GTS_CHIP_DEFAULT_DISCOVERABLE_NAME), Stream.of(GTS_BLACK_CHIP_DEFAULT_DISCOVERABLE_NAME)))
                ).toList());
    }

    @NonNull
    public static List<String> getDiscoverableResponseControlDeviceNames() {
        // Returns the shared constant itself, which is already unmodifiable.
        return XLR_CHIP_DEFAULT_DISCOVERABLE_NAME;
    }

    @NonNull
    public List<String> getDiscoverableDeviceNames() {
        final List<String> discoverableNames;
        // CRE and CRS share the ultimate names, and XLR gets the shared XLR list. RS, GTS and GTS
        // black get fresh copies of their lists made through the stream. RCT_UNKNOWN gets an empty
        // list.
        switch (this) {
            case RCT_CRE:
            case RCT_CRS:
                discoverableNames = ULTIMATE_CHIP_DEFAULT_DISCOVERABLE_NAME;
                break;
            case RCT_XLR:
                discoverableNames = XLR_CHIP_DEFAULT_DISCOVERABLE_NAME;
                break;
            case RCT_RS:
                discoverableNames = Stream.of(RS_CHIP_DEFAULT_DISCOVERABLE_NAME).toList();
                break;
            case RCT_GTS:
                discoverableNames = Stream.of(GTS_CHIP_DEFAULT_DISCOVERABLE_NAME).toList();
                break;
            case RCT_GTS_BLACK:
                discoverableNames = Stream.of(GTS_BLACK_CHIP_DEFAULT_DISCOVERABLE_NAME).toList();
                break;
            case RCT_UNKNOWN:
            default:
                discoverableNames = Collections.emptyList();
                break;
        }

        // Wrapping every branch keeps the returned list read-only, including the stream-built
        // copies.
        return Collections.unmodifiableList(discoverableNames);
    }

    public boolean isUltimateModule() {
        // True for five of the seven types, all but RCT_XLR and RCT_UNKNOWN.
        return this == RCT_CRE || this == RCT_CRS || this == RCT_RS || this == RCT_GTS || this == RCT_GTS_BLACK;
    }

    public boolean hasExternalController() {
        return this == RCT_XLR || this == RCT_GTS || this == RCT_GTS_BLACK;
    }

    public boolean isResponseControl() {
        return this == RCT_XLR;
    }

    public boolean hasPlaintextTransmission() {
        // This and hasBinaryTransmission never overlap, and between them they cover every type
        // except RCT_UNKNOWN, which has neither.
        return this == RCT_CRE;
    }

    public boolean hasBinaryTransmission() {
        return this == RCT_XLR || this == RCT_CRS || this == RCT_RS || this == RCT_GTS || this == RCT_GTS_BLACK;
    }

    public boolean hasPerformanceModes() {
        return this == RCT_RS || this == RCT_GTS || this == RCT_GTS_BLACK;
    }

    public boolean supportsHighPriorityTransmission() {
        return this == RCT_CRS || this == RCT_RS || this == RCT_GTS || this == RCT_GTS_BLACK;
    }

    public long getConfigCooldownMillis() {
        // These are the same three types for which hasPerformanceModes is true. They wait 15000
        // ms, and every other type, RCT_UNKNOWN included, waits 3000 ms.
        if (this == RCT_RS || this == RCT_GTS || this == RCT_GTS_BLACK) {
            return TimeUnit.SECONDS.toMillis(15);
        }
        return TimeUnit.SECONDS.toMillis(3);
    }

    private static boolean serialNumberStartsWith(String serialNumber, String[] allowedPrefixes) {
        // True if any prefix matches. An empty prefix array always gives false.
        return Stream.of(allowedPrefixes).filter(serialNumber::startsWith).findFirst().isPresent();
    }

    private static boolean contains(char possibleFamilyNumber, char[] familyPrefixes) {
        for (char familyPrefix : familyPrefixes) {
            if (familyPrefix == possibleFamilyNumber) {
                return true;
            }
        }
        return false;
    }
}
