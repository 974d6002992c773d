package com.talronor.security.eclo.ws.wersigncrypt.ws;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * Status of a verification service operation. The wire value is the constant name.
 */
@XmlType(name = "sopelStatus")
@XmlEnum
public enum SopelStatus {

    OPERATION_SUCCESS,
    ORIGINAL_FILE_MISSING,
    /** The file holds no signature in a supported format. */
    INVALID_SIGNATURE_FILE,
    /** The service could not carry out the operation, e.g. extend the signature; see the error text. */
    OPERATION_ERROR;

    public String value() {
        return name();
    }

    public static SopelStatus fromValue(String v) {
        return valueOf(v);
    }

}
