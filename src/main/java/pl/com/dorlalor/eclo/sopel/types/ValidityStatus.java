package pl.com.dorlalor.eclo.sopel.types;

/**
 * Validation outcome, declared from best to worst.
 */
public enum ValidityStatus {
    VALID,
    INDETERMINATE,
    INVALID;

    /**
     * Strict order INVALID &gt; INDETERMINATE &gt; VALID, so a status is never worse than itself.
     */
    public boolean isWorseThan(ValidityStatus other) {
        return compareTo(other) > 0;
    }
}
