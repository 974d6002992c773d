/*
 * Tells whether a failure stems from a character-encoding problem by walking its cause chain.
 */
package pl.com.dorlalor.eclo.sopel.utils;

import java.io.CharConversionException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;

public final class ExceptionUtils {

    private ExceptionUtils() {
    }

    /**
     * True when the throwable, or any of its causes, is a character-encoding failure.
     */
    public static boolean isEncodingException(Throwable throwable) {
        // Follows getCause until null; a throwable that names itself as its cause ends the walk
        // instead of looping forever.
        for (Throwable t = throwable; t != null; t = t.getCause() == t ? null : t.getCause()) {
            // Checks five JDK encoding exception types, subclasses included, such as
            // MalformedInputException.
            if (t instanceof CharacterCodingException || t instanceof UnsupportedEncodingException
                    || t instanceof CharConversionException || t instanceof UnsupportedCharsetException
                    || t instanceof IllegalCharsetNameException) {
                return true;
            }
        }
        return false;
    }
}
