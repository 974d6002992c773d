package pl.com.dorlalor.type;

/**
 * Result of a dialog: OK or cancel.
 */
public enum ReturnValue {
    RET_OK,
    RET_CANCEL
}
