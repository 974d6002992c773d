package pl.com.dorlalor.pkcs11;

/**
 * A token found in a slot of the PKCS#11 library.
 */
public class PKCSTokenData {

    private final long slotId;
    private final String readerName;
    private final String sn;
    private final String label;
    private final boolean pinPad;

    public PKCSTokenData(long slotId, String readerName, String sn, String label, boolean pinPad) {
        this.slotId = slotId;
        this.readerName = readerName;
        this.sn = sn;
        this.label = label;
        this.pinPad = pinPad;
    }

    public long getSlotId() {
        return slotId;
    }

    /**
     * Slot (card reader) description.
     */
    public String getReaderName() {
        return readerName;
    }

    /**
     * Token serial number.
     */
    public String getSN() {
        return sn;
    }

    public String getLabel() {
        return label;
    }

    /**
     * The PIN is entered on the reader (CKF_PROTECTED_AUTHENTICATION_PATH).
     */
    public boolean isPinPad() {
        return pinPad;
    }

    @Override
    public String toString() {
        return label + " (" + sn + ") - " + readerName;
    }
}
