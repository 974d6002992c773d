/*
 * Checked exception that carries a native error code, its symbolic name and a system description
 * alongside the message. The four-argument constructor builds the message through prepareMessage.
 * The message-only constructor sets code 0 and empty strings, which prepareMessage and toString
 * both treat as absent.
 */
package pl.com.dorlalor.ksp.exception;

public class KspNativeException extends Exception {
    /**
     * Zero means "no code": both the hex suffix in the message and the errorCode part of toString
     * are then skipped.
     */
    private final int errorCode;
    private final String systemErrorDescription;
    private final String errorCodeName;

    public KspNativeException(String message, int errorCode, String systemErrorDescription, String errorCodeName) {
        super(prepareMessage(message, errorCode, systemErrorDescription, errorCodeName));
        this.errorCode = errorCode;
        this.systemErrorDescription = systemErrorDescription;
        this.errorCodeName = errorCodeName;
    }
    
    public KspNativeException(String message) {
        super(message);
        this.errorCode = 0;
        this.systemErrorDescription = "";
        this.errorCodeName = "";
    }
    
    public String getErrorCodeHex() {
        return getErrorCodeHex(errorCode);
    }

    private static String getErrorCodeHex(int errorCode) {
        // Integer.toHexString reads the int as unsigned, so 255 gives "0xFF" and -1 gives
        // "0xFFFFFFFF".
        return "0x" + Integer.toHexString(errorCode).toUpperCase();
    }

    /**
     * Parts are added in a fixed order, each only when present: message, ". " plus hex code, name,
     * description. For example ("Open failed", 26, "desc", "NAME") gives "Open failed. 0x1A NAME
     * desc".
     */
    public static String prepareMessage(String message, int errorCode, String systemErrorDescription, String errorCodeName) {
        StringBuilder sb = new StringBuilder(message);
        if (errorCode != 0) {
            sb.append(". ").append(getErrorCodeHex(errorCode));
        }
        if (errorCodeName != null && !errorCodeName.isEmpty()) {
            sb.append(" ").append(errorCodeName);
        }
        if (systemErrorDescription != null && !systemErrorDescription.isEmpty()) {
            sb.append(" ").append(systemErrorDescription);
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        // Appends the fields in labelled form after the composed message, so for four-argument
        // instances the same details appear twice. The description is listed before the name here,
        // the reverse of prepareMessage.
        StringBuilder sb = new StringBuilder("KspNativeException: ").append(getMessage());
        if (errorCode != 0) {
            sb.append(", errorCode=").append(getErrorCodeHex());
        }
        if (systemErrorDescription != null && !systemErrorDescription.isEmpty()) {
            sb.append(", systemErrorDescription=").append(systemErrorDescription);
        }
        if (errorCodeName != null && !errorCodeName.isEmpty()) {
            sb.append(", errorCodeName=").append(errorCodeName);
        }
        return sb.toString();
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getSystemErrorDescription() {
        return systemErrorDescription;
    }

    public String getErrorCodeName() {
        return errorCodeName;
    }
}
