package com.zenravik.core.preconditions;

import java.util.Collection;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

/**
 * Provides checker for common preconditions.
 *
 * The precondition exceptions extend the RuntimeException class, so the checked can be used
 * inline without having to write throws clauses everywhere.
 *
 * There are three groups of methods to check different types of preconditions:
 * <dl>
 *     <dt>{@link #checkArgument} etc.</dt>
 *     <dd>The intention is to check the input arguments of a method.</dd>
 *     <dt>{@link #checkState} etc.</dt>
 *     <dd>To check that certain preconditions are met with the state of an object, in order to
 *     make a transition to a certain new state.</dd>
 *     <dt>{@link #checkHexString} etc.</dt>
 *     <dd>Predefined range of checks for a certain type of objects.</dd>
 * </dl>
 *
 * See {@link #compoundOrCheck} method, which passes when at least one of several checks passes.
 */
public final class Preconditions {
    private Preconditions() {
    }

    /**
     * Checks that the boolean expression is true.
     *
     * @param expression
     *         The expression under test.
     *
     * @throws WrongArgumentException
     *         Thrown if the expression is false.
     */
    public static void checkArgument(boolean expression) throws WrongArgumentException {
        if (!expression) {
            throw new WrongArgumentException();
        }
    }

    /**
     * Checks that the boolean expression is true.
     *
     * @param expression
     *         The expression under test.
     * @param message
     *         The error message to be used in the exception.
     *
     * @throws WrongArgumentException
     *         Thrown if the expression is false.
     */
    public static void checkArgument(boolean expression,
                                     @Nullable Object message)
            throws WrongArgumentException {
        // A two-argument call with a String message binds here, not to the varargs form, so any %s
        // in it stays literal. A null message becomes the text null.
        if (!expression) {
            throw new WrongArgumentException(String.valueOf(message));
        }
    }

    /**
     * Checks that the boolean expression is true.
     * This variant supports only %s placeholders in the message.
     *
     * @param expression
     *         The expression under test.
     * @param message
     *         The format template of the error message to be used in the exception,
     *         which uses %s to refer to the rest of the arguments.
     * @param args
     *         The arguments for the message template.
     *
     * @throws WrongArgumentException
     *         Thrown if the expression is false.
     */
    public static void checkArgument(boolean expression,
                                     @Nullable String message,
                                     @Nullable Object... args)
            throws WrongArgumentException {
        if (!expression) {
            // The message is formatted only on failure, so a passing check does no string
            // building.
            throw new WrongArgumentException(format(message, args));
        }
    }

    /**
     * Checks the state of an (not thread safe) object for the validity of some operation.
     *
     * @param expression
     *         The expression under test.
     *
     * @throws IncorrectStateException
     *         Thrown if the expression is false.
     */
    public static void checkState(boolean expression) throws IncorrectStateException {
        if (!expression) {
            throw new IncorrectStateException();
        }
    }

    /**
     * Checks the state of an (not thread safe) object for the validity of some operation.
     *
     * @param expression
     *         The expression under test.
     * @param message
     *         The error message to be used in the exception.
     *
     * @throws IncorrectStateException
     *         Thrown if the expression is false.
     */
    public static void checkState(boolean expression,
                                  @Nullable Object message)
            throws IncorrectStateException {
        if (!expression) {
            // Same overload rule as checkArgument: without args, %s in the message is left as
            // written.
            throw new IncorrectStateException(String.valueOf(message));
        }
    }

    /**
     * Checks the state of an (not thread safe) object for the validity of some operation.
     *
     * This variant supports only %s placeholders in the message.
     *
     * @param expression
     *         The expression under test.
     * @param message
     *         The format template of the error message to be used in the exception,
     *         which uses %s to refer to the rest of the arguments.
     * @param args
     *         The arguments for the message template.
     *
     * @throws IncorrectStateException
     *         Thrown if the expression is false.
     */
    public static void checkState(boolean expression,
                                  @Nullable String message,
                                  @Nullable Object... args)
            throws IncorrectStateException {
        if (!expression) {
            throw new IncorrectStateException(format(message, args));
        }
    }

    /**
     * Checks the a given reference object is not null.
     *
     * @param reference
     *         The reference object.
     *
     * @throws NullArgumentException
     *         Thrown if the reference is null.
     */
    public static <T> T checkNotNull(@Nullable T reference)
            throws NullArgumentException {
        if (reference == null) {
            throw new NullArgumentException();
        }
        // Returns the reference so the check can wrap an assignment, e.g. this.x =
        // checkNotNull(x).
        return reference;
    }

    /**
     * Checks the a given reference object is not null.
     *
     * @param reference
     *         The reference object.
     * @param message
     *         The error message to be used in the exception.
     *
     * @throws NullArgumentException
     *         Thrown if the reference is null.
     */
    public static <T> T checkNotNull(@Nullable T reference,
                                     @Nullable Object message)
            throws NullArgumentException {
        if (reference == null) {
            throw new NullArgumentException(String.valueOf(message));
        }
        return reference;
    }

    /**
     * Checks the a given reference object is not null.
     *
     * This variant supports only %s placeholders in the message.
     *
     * @param reference
     *         The reference object.
     * @param message
     *         The format template of the error message to be used in the exception,
     *         which uses %s to refer to the rest of the arguments.
     * @param args
     *         The arguments for the message template.
     *
     * @throws NullArgumentException
     *         Thrown if the reference is null.
     */
    public static <T> T checkNotNull(@Nullable T reference,
                                     @Nullable String message,
                                     @Nullable Object... args)
            throws NullArgumentException {
        if (reference == null) {
            throw new NullArgumentException(format(message, args));
        }
        return reference;
    }

    /**
     * Checks the given string is not a null reference nor empty string.
     * An all spaces string will pass the check as it is not an empty string.
     *
     * @param string
     *         The reference object.
     *
     * @throws NullArgumentException
     *         Thrown if the reference is null.
     * @throws EmptyStringException
     *         Thrown if the string is empty.
     */
    public static <T extends CharSequence> T checkNotEmpty(T string)
            throws NullArgumentException, EmptyStringException {
        // Null is rejected first with NullArgumentException, so length() is never called on null.
        if (string == null) {
            throw new NullArgumentException();
        }
        if (string.length() == 0) {
            throw new EmptyStringException();
        }
        return string;
    }

    /**
     * Checks the given collection is not a null reference nor empty collection.
     *
     * @param collection
     *         The reference object.
     *
     * @throws NullArgumentException
     *          Thrown if the collection reference is null.
     * @throws WrongArgumentException
     *          Thrown if the collection has no elements.
     */
    public static <T extends Collection> T checkNotEmpty(T collection)
            throws NullArgumentException, EmptyStringException {
        if (collection == null) {
            throw new NullArgumentException();
        }
        if (collection.size() == 0) {
            // An empty collection raises a plain WrongArgumentException with the message Empty
            // collection. Handlers must catch that type, not EmptyStringException.
            throw new WrongArgumentException("Empty collection");
        }
        return collection;
    }

    /**
     * Matches a proper hex string, meaning at least one character and only
     * hex digits - letters from a to f and digits from 0 to 9.
     */
    private static final Pattern STRING_WITH_HEX_CHARS_REGEXP = Pattern.compile("^\\p{XDigit}+$");

    public static <T extends CharSequence> T checkHexString(T string) throws WrongArgumentException {
        // matches() requires the whole input to match, and \p{XDigit} accepts both upper and lower
        // case A to F. A null string makes Pattern.matcher throw NullPointerException. That is not
        // a PreconditionException, so compoundOrCheck would not swallow it.
        if (!STRING_WITH_HEX_CHARS_REGEXP.matcher(string).matches()) {
            throw new WrongArgumentException("Not a hex string");
        }
        return string;
    }

    /**
     * Generic variant of a compound OR check.
     *
     * In contrast with the other checks in the class, this one requires callbacks to be provided
     * in lieu of boolean value. Each callback performs one specific check.
     *
     * The compound check is considered as successful if at least one of the callbacks
     * run successfully - finishing without throwing an exception. It has to be
     * an exception deriving from a {@link PreconditionException} class.
     *
     * It returns on the first successful check and does not run the rest.
     * Otherwise it throws a {@link WrongArgumentException}.
     *
     * @param checkCallbacks
     *         An array of callbacks, which would perform a check on their own.
     *
     * @throws WrongArgumentException
     *         If all of the checks fail.
     */
    public static void compoundOrCheck(Runnable... checkCallbacks) {
        // Callbacks run in the given order. With no callbacks the loop never runs and the check
        // fails. Any exception that is not a PreconditionException escapes at once, and the
        // remaining callbacks are skipped.
        for (Runnable callback: checkCallbacks) {
            try {
                callback.run();
                // The successful case - break out of the loop
                return;
            } catch (PreconditionException ignored) {
                // Suppress the exception and continue with the next check.
            }
        }

        // All of the checks failed, throw an exception.
        throw new WrongArgumentException("Compund check not met");
    }

    /**
     * Custom formatter for the exceptions.
     */
    private static String format(@Nullable String template, @Nullable Object... args) {
        template = String.valueOf(template); // null -> "null"
        // A null args array, as from an explicit (Object[]) null, returns the template with its
        // placeholders untouched.
        if (args == null) {
            return template;
        }

        // start substituting the arguments into the %s placeholders
        StringBuilder builder = new StringBuilder(
                template.length() + 16 * args.length);
        // Index in the template up to which text has already been copied into the builder.
        int templateCount = 0;
        int argCount = 0;
        // Fills placeholders left to right and stops early when the template has no more %s. Only
        // the exact two characters %s count, so specifiers like %d are copied literally.
        while (argCount < args.length) {
            int placeHolderStart = template.indexOf("%s", templateCount);
            if (placeHolderStart == -1) {
                break;
            }
            builder.append(template.substring(templateCount, placeHolderStart));
            // StringBuilder prints a null argument as null and uses toString for the others.
            builder.append(args[argCount++]);
            // Skips past the two-character placeholder.
            templateCount = placeHolderStart + 2;
        }
        // Copies the tail after the last used placeholder, including any unused %s as text. E.g.
        // format("a %s b %s", 1) gives a 1 b %s.
        builder.append(template.substring(templateCount));

        // if we ran out of placeholders, append the extra args in square braces
        if (argCount < args.length) {
            // Surplus arguments are kept rather than dropped. E.g. format("x=%s", 1, 2, 3) gives
            // x=1 [2, 3].
            builder.append(" [").append(args[argCount++]);
            while (argCount < args.length) {
                builder.append(", ").append(args[argCount++]);
            }
            builder.append(']');
        }

        return builder.toString();
    }
}
