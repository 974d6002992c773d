package com.talronor.security.eclo.ws.wersigncrypt.ws;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for verStatus.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="verStatus">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="UNKNOWN"/>
 *     &lt;enumeration value="INFORMATION"/>
 *     &lt;enumeration value="VALID"/>
 *     &lt;enumeration value="VALID_WITH_WARNINGS"/>
 *     &lt;enumeration value="UNDETERMINED"/>
 *     &lt;enumeration value="REVOKED"/>
 *     &lt;enumeration value="INVALID"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "verStatus")
@XmlEnum
public enum VerStatus {

    UNKNOWN,
    INFORMATION,
    VALID,
    VALID_WITH_WARNINGS,
    UNDETERMINED,
    REVOKED,
    INVALID;

    /**
     * The wire value is the constant name, so renaming or reordering-by-rename changes the XML.
     */
    public String value() {
        return name();
    }

    /**
     * Exact, case-sensitive match. An unknown name throws IllegalArgumentException and null throws
     * NullPointerException.
     */
    public static VerStatus fromValue(String v) {
        return valueOf(v);
    }

}
