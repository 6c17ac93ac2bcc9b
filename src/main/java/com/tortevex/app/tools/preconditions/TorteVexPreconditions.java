package com.tortevex.app.tools.preconditions;

import android.support.annotation.Nullable;

/**
 * Static checks that throw checked exceptions rather than runtime ones. The message is built only
 * when a check fails, though the caller still evaluates the arguments beforehand.
 */
public class TorteVexPreconditions {

    /**
     * Ensures the truth of an expression involving one or more parameters to the calling
     * method.
     *
     * @param expression a boolean expression
     * @throws WrongArgumentException if {@code expression} is false
     */
    public static void checkArgument(boolean expression)
            throws WrongArgumentException {
        if (!expression) {
            throw new WrongArgumentException();
        }
    }

    /**
     * Ensures the truth of an expression involving one or more parameters to the calling
     * method.
     *
     * @param expression   a boolean expression
     * @param errorMessage the exception message to use if the check fails; will be converted to a
     *                     string using {@link String#valueOf(Object)}
     * @throws WrongArgumentException if {@code expression} is false
     */
    public static void checkArgument(boolean expression,
                                     @Nullable Object errorMessage)
            throws WrongArgumentException {
        if (!expression) {
            // A null errorMessage becomes the text "null", not a missing message.
            throw new WrongArgumentException(String.valueOf(errorMessage));
        }
    }

    /**
     * Ensures the truth of an expression involving one or more parameters to the calling
     * method.
     *
     * @param expression         a boolean expression
     * @param errorMessageTemplate a template for the exception message should the check fail. The
     *                             message is formed by replacing each {@code %s} placeholder in the
     *                             template with an argument. These are matched by position - the
     *                             first {@code %s} gets {@code errorMessageArgs[0]}, etc. Unmatched
     *                             arguments will be appended to the formatted message in square braces.
     *                             Unmatched placeholders will be left as-is.
     * @param errorMessageArgs     the arguments to be substituted into the message template. Their
     *                             string representations are obtained using {@link
     *                             String#valueOf(Object)}.
     * @throws WrongArgumentException if {@code expression} is false
     */
    public static void checkArgument(boolean expression,
                                     @Nullable String errorMessageTemplate,
                                     @Nullable Object... errorMessageArgs)
            throws WrongArgumentException {
        if (!expression) {
            throw new WrongArgumentException(
                    format(errorMessageTemplate, errorMessageArgs));
        }
    }

    /**
     * Ensures the truth of an expression involving the state of the calling instance, but not
     * involving any parameters to the calling method.
     *
     * @param expression a boolean expression
     * @throws IncorrectStateException if {@code expression} is false
     */
    public static void checkState(boolean expression)
            throws IncorrectStateException {
        if (!expression) {
            // No message is set, so getMessage() returns null.
            throw new IncorrectStateException();
        }
    }

    /**
     * Ensures the truth of an expression involving the state of the calling instance, but not
     * involving any parameters to the calling method.
     *
     * @param expression   a boolean expression
     * @param errorMessage the exception message to use if the check fails; will be converted to a
     *                     string using {@link String#valueOf(Object)}
     * @throws IncorrectStateException if {@code expression} is false
     */
    public static void checkState(boolean expression,
                                  @Nullable Object errorMessage)
            throws IncorrectStateException {
        if (!expression) {
            throw new IncorrectStateException(String.valueOf(errorMessage));
        }
    }

    /**
     * Ensures the truth of an expression involving the state of the calling instance, but not
     * involving any parameters to the calling method.
     *
     * @param expression         a boolean expression
     * @param errorMessageTemplate a template for the exception message should the check fail. The
     *                             message is formed by replacing each {@code %s} placeholder in the
     *                             template with an argument. These are matched by position - the
     *                             first {@code %s} gets {@code errorMessageArgs[0]}, etc. Unmatched
     *                             arguments will be appended to the formatted message in square braces.
     *                             Unmatched placeholders will be left as-is.
     * @param errorMessageArgs     the arguments to be substituted into the message template. Their
     *                             string representations are obtained using {@link
     *                             String#valueOf(Object)}.
     * @throws IncorrectStateException if {@code expression} is false
     */
    public static void checkState(boolean expression,
                                  @Nullable String errorMessageTemplate,
                                  @Nullable Object... errorMessageArgs)
            throws IncorrectStateException {
        if (!expression) {
            throw new IncorrectStateException(
                    format(errorMessageTemplate, errorMessageArgs));
        }
    }

    /**
     * Ensures that an object reference passed as a parameter to the calling method is not null.
     *
     * @param reference an object reference
     * @return the non-null reference that was validated
     * @throws NullArgumentException if {@code reference} is null
     */
    @SuppressWarnings("ConstantConditions")
    public static <T> T checkNotNull(@Nullable T reference)
            throws NullArgumentException {
        // Returns the reference so a check and an assignment fit in one statement.
        if (reference == null) {
            throw new NullArgumentException();
        }
        return reference;
    }

    /**
     * Ensures that an object reference passed as a parameter to the calling method is not null.
     *
     * @param reference    an object reference
     * @param errorMessage the exception message to use if the check fails;
     *                     will be converted to a string using {@link String#valueOf(Object)}
     * @return the non-null reference that was validated
     * @throws NullArgumentException if {@code reference} is null
     */
    @SuppressWarnings("ConstantConditions")
    public static <T> T checkNotNull(@Nullable T reference,
                                     @Nullable Object errorMessage)
            throws NullArgumentException {
        if (reference == null) {
            throw new NullArgumentException(String.valueOf(errorMessage));
        }
        return reference;
    }

    /**
     * Ensures that an object reference passed as a parameter to the calling method is not null.
     *
     * @param reference            an object reference
     * @param errorMessageTemplate a template for the exception message should the check fail. The
     *                             message is formed by replacing each {@code %s} placeholder in the
     *                             template with an argument. These are matched by position - the first
     *                             {@code %s} gets {@code errorMessageArgs[0]}, etc. Unmatched arguments
     *                             will be appended to the formatted message in square braces.
     *                             Unmatched placeholders will be left as-is.
     * @param errorMessageArgs     the arguments to be substituted into the message template. Their
     *                             string representations are obtained using {@link
     *                             String#valueOf(Object)}.
     * @return the non-null reference that was validated
     * @throws NullArgumentException if {@code reference} is null
     */
    @SuppressWarnings("ConstantConditions")
    public static <T> T checkNotNull(@Nullable T reference,
                                     @Nullable String errorMessageTemplate,
                                     @Nullable Object... errorMessageArgs)
            throws NullArgumentException {
        if (reference == null) {
            throw new NullArgumentException(
                    format(errorMessageTemplate, errorMessageArgs));
        }
        return reference;
    }

    /**
     * Ensures that a string passed as a parameter to the calling method is not empty.
     *
     * @param string a string reference to check
     * @return the string reference that was validated
     * @throws NullArgumentException  if {@code string} is null
     * @throws EmptyStringException if {@code string} is empty
     */
    public static <T extends CharSequence> T checkNotEmpty(T string)
            throws NullArgumentException, EmptyStringException {
        // Null is tested first, so a null string gets NullArgumentException, never
        // EmptyStringException. Only length zero counts as empty; a string of spaces passes.
        if (string == null) {
            throw new NullArgumentException();
        }
        if (string.length() == 0) {
            throw new EmptyStringException();
        }
        return string;
    }

    /**
     * Substitutes each {@code %s} in {@code template} with an argument. These are matched by
     * position - the first {@code %s} gets {@code args[0]}, etc. If there are more arguments than
     * placeholders, the unmatched arguments will be appended to the end of the formatted message in
     * square braces.
     *
     * @param template a string containing 0 or more {@code %s} placeholders.
     * @param args     the arguments to be substituted into the message template. Their string
     *                 representations are obtained using {@link String#valueOf(Object)}. Array
     *                 can contains nulls. If array is null, template will be returned as-is.
     */
    private static String format(@Nullable String template, @Nullable Object... args) {
        // A null template becomes the text "null".
        template = String.valueOf(template);

        // If args passed as null, there wont be any substitution
        if (args == null) {
            return template;
        }

        // The capacity is only a size guess of 16 chars per argument; the builder grows if it is
        // exceeded.
        StringBuilder builder = new StringBuilder(template.length() + 16 * args.length);
        int templateStart = 0;
        int i = 0;
        // Fills placeholders from left to right and stops when either the arguments or the "%s"
        // markers run out. A null argument is appended as "null".
        while (i < args.length) {
            int placeholderStart = template.indexOf("%s", templateStart);
            if (placeholderStart == -1) {
                break;
            }
            builder.append(template.substring(templateStart, placeholderStart));
            builder.append(args[i++]);
            // Skips the two characters of "%s".
            templateStart = placeholderStart + 2;
        }
        // Copies the rest of the template, which keeps any unmatched "%s" verbatim.
        builder.append(template.substring(templateStart));

        // if we run out of placeholders, append the extra args in square braces
        if (i < args.length) {
            builder.append(" [");
            builder.append(args[i++]);
            while (i < args.length) {
                builder.append(", ");
                builder.append(args[i++]);
            }
            builder.append(']');
        }

        return builder.toString();
    }

    /**
     * Static-only holder; no instances.
     */
    private TorteVexPreconditions() {
    }
}
