/*
 * Holds one file's bytes as the JAXB binding of the service's sopelFile type; JAXB fills content
 * from the Base64 text.
 */
package com.talronor.security.eclo.ws.wersigncrypt.ws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A file returned by the verification service (xs:base64Binary content).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "sopelFile", propOrder = {
    "content"
})
public class SopelFile {

    // Null when the element is absent.
    protected byte[] content;

    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] value) {
        this.content = value;
    }

}
