/*
 * Treats null and the zero-length string alike as empty; a string of only whitespace is not empty.
 */
package unnamed;

public class StringUtils {

    public static boolean isEmpty(String text) { return text == null || text.isEmpty(); }
}
