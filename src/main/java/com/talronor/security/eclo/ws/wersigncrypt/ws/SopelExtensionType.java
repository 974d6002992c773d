package com.talronor.security.eclo.ws.wersigncrypt.ws;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for sopelExtensionType.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="sopelExtensionType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="UNKNOWN"/>
 *     &lt;enumeration value="XML_DSIG"/>
 *     &lt;enumeration value="BES"/>
 *     &lt;enumeration value="C"/>
 *     &lt;enumeration value="T"/>
 *     &lt;enumeration value="L_T"/>
 *     &lt;enumeration value="X"/>
 *     &lt;enumeration value="X_L"/>
 *     &lt;enumeration value="A"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "sopelExtensionType")
@XmlEnum
public enum SopelExtensionType {

    UNKNOWN,
    XML_DSIG,
    BES,
    C,
    T,
    L_T,
    X,
    X_L,
    A;

    /**
     * The XML value is the constant name, so renaming a constant changes what is sent and
     * accepted.
     */
    public String value() {
        return name();
    }

    /**
     * valueOf matches case-sensitively. It throws IllegalArgumentException for an unknown name and
     * NullPointerException for null.
     */
    public static SopelExtensionType fromValue(String v) {
        return valueOf(v);
    }

}
