package pl.com.dorlalor.secapp.utils;

import java.util.regex.Pattern;

/**
 * Reads the results of SecurityFactory, which have the form "code|part1|part2...".
 */
public class ResultUtils {

    /**
     * Part 0 is the numeric code, part 1 the message or payload. A part that is not there, or a
     * null result, gives an empty string.
     */
    public static String getResultPart(String result, int index) {
        if (result == null || index < 0) {
            return "";
        }
        String[] parts = result.split(Pattern.quote("|"), -1);
        return index < parts.length ? parts[index] : "";
    }
}
