/*
 * Null and the zero-length string count as empty; a string of spaces does not.
 */
package no.melnebex.utils;

public class StringUtils {

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
