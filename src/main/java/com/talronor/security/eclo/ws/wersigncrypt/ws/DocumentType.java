package com.talronor.security.eclo.ws.wersigncrypt.ws;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * Signature format named in the verification parameters. The names are those of the local
 * pl.com.dorlalor.eclo.sopel.types.document.DocumentType, so the two convert by name.
 */
@XmlType(name = "documentType")
@XmlEnum
public enum DocumentType {

    XadES,
    CAdES,
    PAdEs,
    ASiC_XadES,
    ASiC_CAdES,
    ASiC_E_XadES,
    ASiC_E_CAdES,
    XML_DSig;

    public String value() {
        return name();
    }

    public static DocumentType fromValue(String v) {
        return valueOf(v);
    }

}
