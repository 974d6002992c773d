package com.talronor.security.eclo.ws.wersigncrypt.ws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * Parametry weryfikacji podpisów
 * 
 * 
 * <p>Java class for verifyParams complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="verifyParams">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="documentType" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="extensionType" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "verifyParams", propOrder = {
    "documentType",
    "extensionType"
})
public class VerifyParams {

    // Both fields are written as xs:string holding the constant name rather than as a nested type.
    // Both are optional in the schema, so a null field leaves its element out.
    @XmlSchemaType(name = "string")
    protected DocumentType documentType;
    // Only the nine SopelExtensionType names map to a value, for example BES or L_T. Text in
    // another case, or any other text, matches no constant.
    @XmlSchemaType(name = "string")
    protected SopelExtensionType extensionType;

    /**
     * Gets the value of the documentType property.
     * 
     * @return
     *     possible object is
     *     {@link DocumentType }
     *     
     */
    public DocumentType getDocumentType() {
        return documentType;
    }

    /**
     * Sets the value of the documentType property.
     * 
     * @param value
     *     allowed object is
     *     {@link DocumentType }
     *     
     */
    public void setDocumentType(DocumentType value) {
        this.documentType = value;
    }

    /**
     * Gets the value of the extensionType property.
     * 
     * @return
     *     possible object is
     *     {@link SopelExtensionType }
     *     
     */
    public SopelExtensionType getExtensionType() {
        return extensionType;
    }

    /**
     * Sets the value of the extensionType property.
     * 
     * @param value
     *     allowed object is
     *     {@link SopelExtensionType }
     *     
     */
    public void setExtensionType(SopelExtensionType value) {
        this.extensionType = value;
    }

}
