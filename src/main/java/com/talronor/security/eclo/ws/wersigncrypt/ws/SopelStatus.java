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
    ORIGINAL_FILE_MISSING;

    public String value() {
        return name();
    }

    public static SopelStatus fromValue(String v) {
        return valueOf(v);
    }

}
