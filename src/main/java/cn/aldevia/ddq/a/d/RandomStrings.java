package cn.aldevia.ddq.a.d;

import java.util.Random;

/**
 * A set of methods for generating random Strings.
 *
 */
public class RandomStrings {

    /**
     * One shared generator. java.util.Random is thread-safe, but it is not a cryptographic source.
     */
    private static final Random RANDOM = new Random();

    /**
     * <p>Creates a random string whose length is the number of characters
     * specified.</p>
     *
     * <p>Characters will be chosen from the set of all characters.</p>
     *
     * @param count  the length of random string to create
     * @return the random string
     */
    public static String randomChars(final int count) {
        return randomChars(count, false, false);
    }

    /**
     * <p>Creates a random string whose length is the number of characters
     * specified.</p>
     *
     * <p>Characters will be chosen from the set of characters whose
     * ASCII value is between {@code 32} and {@code 126} (inclusive).</p>
     *
     * @param count  the length of random string to create
     * @return the random string
     */
    public static String randomAscii(final int count) {
        // The end bound is exclusive, so 127 yields codes 32..126.
        return randomChars(count, 32, 127, false, false);
    }

    /**
     * <p>Creates a random string whose length is the number of characters
     * specified.</p>
     *
     * <p>Characters will be chosen from the set of alphabetic
     * characters.</p>
     *
     * @param count  the length of random string to create
     * @return the random string
     */
    public static String randomLetters(final int count) {
        return randomChars(count, true, false);
    }

    /**
     * <p>Creates a random string whose length is the number of characters
     * specified.</p>
     *
     * <p>Characters will be chosen from the set of alpha-numeric
     * characters.</p>
     *
     * @param count  the length of random string to create
     * @return the random string
     */
    public static String randomAlphanumeric(final int count) {
        return randomChars(count, true, true);
    }

    /**
     * <p>Creates a random string whose length is the number of characters
     * specified.</p>
     *
     * <p>Characters will be chosen from the set of numeric
     * characters.</p>
     *
     * @param count  the length of random string to create
     * @return the random string
     */
    public static String randomDigits(final int count) {
        return randomChars(count, false, true);
    }

    /**
     * Creates a random string whose length is the number of characters
     * specified, limited to letters and/or numbers as requested.
     *
     * @param count  the length of random string to create
     * @param letters  only allow letters?
     * @param numbers  only allow numbers?
     * @return the random string
     */
    public static String randomChars(final int count, final boolean letters, final boolean numbers) {
        // Start and end of 0 select the default range chosen in the full overload.
        return randomChars(count, 0, 0, letters, numbers);
    }

    /**
     * Creates a random string from the characters between start and end.
     *
     * @param count  the length of random string to create
     * @param start  the position in set of chars to start at
     * @param end  the position in set of chars to end before
     * @param letters  only allow letters?
     * @param numbers  only allow numbers?
     * @return the random string
     */
    public static String randomChars(final int count, final int start, final int end, final boolean letters, final boolean numbers) {
        return randomChars(count, start, end, letters, numbers, null, RANDOM);
    }

    /**
     * Creates a random string from the given set of chars between start and end.
     *
     * @param count  the length of random string to create
     * @param start  the position in set of chars to start at
     * @param end  the position in set of chars to end before
     * @param letters  only allow letters?
     * @param numbers  only allow numbers?
     * @param chars  the set of chars to choose randoms from. If <code>null</code>,
     *  then it will use the set of all chars.
     * @return the random string
     */
    public static String randomChars(final int count, final int start, final int end, final boolean letters, final boolean numbers, final char[] chars) {
        return randomChars(count, start, end, letters, numbers, chars, RANDOM);
    }

    /**
     * <p>Creates a random string based on a variety of options, using
     * supplied source of randomness.</p>
     *
     * <p>If start and end are both <code>0</code>, start and end are set
     * to <code>' '</code> and <code>'z'</code>, the ASCII printable
     * characters, will be used, unless letters and numbers are both
     * <code>false</code>, in which case, start and end are set to
     * <code>0</code> and <code>Integer.MAX_VALUE</code>.
     *
     * <p>If set is not <code>null</code>, characters between start and
     * end are chosen.</p>
     *
     * <p>This method accepts a user-supplied {@link Random}
     * instance to use as a source of randomness. By seeding a single
     * {@link Random} instance with a fixed seed and using it for each call,
     * the same random sequence of strings can be generated repeatedly
     * and predictably.</p>
     *
     * @param count  the length of random string to create
     * @param start  the position in set of chars to start at
     * @param end  the position in set of chars to end before
     * @param letters  only allow letters?
     * @param numbers  only allow numbers?
     * @param chars  the set of chars to choose randoms from. If <code>null</code>,
     *  then it will use the set of all chars.
     * @param random  a source of randomness.
     * @return the random string
     * @throws ArrayIndexOutOfBoundsException if there are not
     *  <code>(end - start) + 1</code> characters in the set array.
     * @throws IllegalArgumentException if <code>count</code> &lt; 0.
     */
    public static String randomChars(int count, int start, int end, final boolean letters, final boolean numbers,final char[] chars, final Random random) {
        // A count of zero returns "" before any range or chars check, so a null or empty set never
        // matters then.
        if (count == 0) {
            return "";
        } else if (count < 0) {
            throw new IllegalArgumentException("Requested random string length " + count + " is less than 0.");
        }
        // Defaults: ' ' to 'z' inclusive when letters or digits are wanted, otherwise every int
        // from 0. Non-char values are narrowed by the (char) cast.
        if (start == 0 && end == 0) {
            end = 'z' + 1;
            start = ' ';

            if (!letters && !numbers) {
                start = 0;
                end = Integer.MAX_VALUE;
            }
        }

        final char[] buffer = new char[count];
        // The gap must be positive for nextInt. For example, chars of length 10 with start 0 gives
        // gap 10 and indexes 0..9. An empty array gives gap 0, and nextInt throws.
        final int gap = end - start;

        // The buffer is filled from the end back to index 0. Every rejected character does
        // count++, so the loop retries that slot. If the filter can never match, the loop never
        // ends.
        while (count-- != 0) {
            char ch;
            if (chars == null) {
                ch = (char) (random.nextInt(gap) + start);
            } else {
                ch = chars[random.nextInt(gap) + start];
            }
            if (letters && Character.isLetter(ch)
                    || numbers && Character.isDigit(ch)
                    || !letters && !numbers) {
                // Low surrogate, 0xDC00..0xDFFF. It needs a free slot before it for the high half,
                // so at the last slot (index 0) it is retried instead.
                if(ch >= Character.MIN_LOW_SURROGATE && ch <= Character.MAX_LOW_SURROGATE) {
                    if(count == 0) {
                        count++;
                    } else {
                        // low surrogate, insert high surrogate after putting it in
                        buffer[count] = ch;
                        count--;
                        // Pairs it with a high surrogate from 0xD800..0xD87F, which keeps the
                        // string well-formed UTF-16.
                        buffer[count] = (char) (Character.MIN_HIGH_SURROGATE + random.nextInt(128));
                    }
                } else if(ch >= '\uD800' && ch <= '\uDB7F') {
                    if(count == 0) {
                        count++;
                    } else {
                        // high surrogate, insert low surrogate before putting it in
                        buffer[count] = (char) (Character.MIN_LOW_SURROGATE + random.nextInt(128));
                        count--;
                        buffer[count] = ch;
                    }
                } else if(ch >= '\uDB80' && ch <= '\uDBFF') {
                    // private high surrogate, skip it
                    count++;
                } else {
                    buffer[count] = ch;
                }
            } else {
                count++;
            }
        }
        return new String(buffer);
    }

    /**
     * Creates a random string whose length is the number of characters
     * specified.
     * <p>
     * Characters will be chosen from the characters of the given String.
     *
     * @param count  the length of random string to create
     * @param chars  the String containing the set of characters to use,
     *  may be null, but must not be empty
     * @return the random string
     * @throws IllegalArgumentException if {@code count} < 0.
     *         ArrayIndexOutOfBoundsException if there are not
     *         {@code (end - start) + 1} characters in the set array.
     */
    public static String randomChars(final int count, final String chars) {
        if (chars == null) {
            // A null string falls back to the all-characters default. An empty string reaches the
            // array overload and fails with gap 0.
            return randomChars(count, 0, 0, false, false, null, RANDOM);
        }
        return randomChars(count, chars.toCharArray());
    }

    /**
     * Creates a random string whose length is the number of characters
     * specified.
     * <p>
     * Characters will be chosen from the set of characters specified.
     *
     * @param count  the length of random string to create
     * @param chars  the character array containing the set of characters to use,
     *  may be null
     * @return the random string
     * @throws IllegalArgumentException if {@code count} < 0.
     * @throws ArrayIndexOutOfBoundsException
     *         if there are not {@code (end - start) + 1} characters in the set array.
     */
    public static String randomChars(final int count, final char[] chars) {
        if (chars == null) {
            return randomChars(count, 0, 0, false, false, null, RANDOM);
        }
        return randomChars(count, 0, chars.length, false, false, chars, RANDOM);
    }

}
