/*
 * Holds string helpers for locale-fixed formatting, padding, hex conversion, blank checks and
 * accent stripping. stripAccents decomposes text to NFD, replaces the stroked Polish L through
 * convertRemainingAccentCharacters, then removes the combining marks.
 */
package com.zenravik.core.util.string;

import java.text.Normalizer;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class StringUtil {

    public static final String EMPTY_STRING = "";
    private static final char POLISH_L_LOWERCASE = '\u0142';
    private static final char POLISH_L_UPPERCASE = '\u0141';
    private static final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();

    private StringUtil() {
    }

    @Nonnull
    public static String format(String format, Object... args) {

        // Locale.US keeps decimal separators and digits the same whatever the device locale is.
        return String.format(Locale.US, format, args);
    }

    @Nonnull
    public static String padRight(@Nonnull String s, int n, char paddingChar) {

        StringBuilder builder = new StringBuilder(s);

        while (builder.length() < n) {
            builder.append(paddingChar);
        }

        return builder.toString();
    }

    @Nonnull
    public static String padLeft(@Nonnull String s, int n, char paddingChar) {

        StringBuilder builder = new StringBuilder(s);
        // Reversing lets padding be appended at the end, and the second reverse moves it to the
        // front: padLeft("7", 3, '0') goes "7", "700", then "007".
        builder.reverse();

        while (builder.length() < n) {
            builder.append(paddingChar);
        }

        builder.reverse();

        return builder.toString();
    }

    @Nonnull
    public static byte[] hexStringToByteArray(@Nonnull String s) {

        int len = s.length();

        // An odd length would leave a last digit without its pair, so it is rejected.
        if (s.length() % 2 == 1)

            throw new IllegalArgumentException("Invalid input length");

        byte[] data = new byte[len / 2];

        for (int i = 0; i < len; i += 2) {

            // Each pair of characters makes one byte with the first digit shifted four bits: "A5"
            // gives 10 << 4 plus 5, which is 165, stored as the byte -91.
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));
        }

        return data;
    }

    @Nonnull
    public static String byteArrayToHexString(@Nonnull byte[] bytes) {

        char[] hexChars = new char[bytes.length * 2];
        int v;

        for (int j = 0; j < bytes.length; j++) {

            // Masking with 0xFF turns a negative byte into 0 to 255 so the shifts index HEX_ARRAY
            // correctly: -91 becomes 165, giving 'A' and '5'.
            v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_ARRAY[v >>> 4];
            hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }

        return new String(hexChars);
    }

    public static boolean isEmpty(@Nullable CharSequence str) {

        // A string of only space characters counts as empty, but other whitespace such as tabs
        // does not.
        return (str == null) || (str.length() == 0) || (str.toString().replace(" ", "").length() == 0);
    }

    @Nullable
    public static Character[] toCharacterArray(String string) {

        if (string == null) {

            // A null string yields an empty array, not null.
            return new Character[0];
        }

        char[] charArray = string.toCharArray();
        Character[] charObjects = new Character[charArray.length];

        for (int i = 0; i < charArray.length; i++) {

            charObjects[i] = charArray[i];
        }

        return charObjects;
    }

    public static char firstLetterUppercase(String value) {

        if (isEmpty(value)) {
            throw new IllegalStateException("value cannot be empty");
        }

        // Trimming first makes the result the first non-space character, uppercased with the
        // device's default locale.
        return value.trim().toUpperCase(Locale.getDefault()).charAt(0);
    }

    /**
     * Remove diacritical marks belonging to the Unicode category
     * InCombiningDiacriticalMarks from the input
     *
     * @param input string to remove diacritics from
     * @return input string with diacritics removed
     */
    @Nullable
    public static String stripAccents(String input) {
        if (input == null) {
            return null;
        }
        final String patternRegex = "\\p{InCombiningDiacriticalMarks}+";
        Pattern pattern = Pattern.compile(patternRegex);
        StringBuilder decomposed = new StringBuilder(Normalizer.normalize(input, Normalizer.Form.NFD));

        convertRemainingAccentCharacters(decomposed);

        return pattern.matcher(decomposed).replaceAll("");
    }

    /**
     * Polish letter "l with stroke" cannot be decomposed by the Normalizer, because it lacks a
     * decomposition mapping.
     * It must therefore be replaced explicitly.
     *
     * @param input partially decomposed input
     */
    private static void convertRemainingAccentCharacters(StringBuilder input) {
        // Each match is swapped in place by one delete and one insert, so the length and index
        // stay aligned.
        for (int i = 0; i < input.length(); i++) {
            if (input.charAt(i) == POLISH_L_UPPERCASE) {
                input.deleteCharAt(i);
                input.insert(i, 'L');
            } else if (input.charAt(i) == POLISH_L_LOWERCASE) {
                input.deleteCharAt(i);
                input.insert(i, 'l');
            }
        }
    }

    public static String valueOrEmptyIfNull(@Nullable String value) {
        return value == null ? StringUtil.EMPTY_STRING : value;
    }
}
