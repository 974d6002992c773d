package com.talronor.security.eclo.ws.wersigncrypt.ws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Wynik weryfikacji podpisu XML
 * 
 * 
 * <p>Java class for signatureValidationResult complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="signatureValidationResult">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="cert" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="epuapSignerData" type="epuapSignerData" minOccurs="0"/>
 *         &lt;element name="signAlg" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="signFormat" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="signTime" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 *         &lt;element name="trustedProfileData" type="trustedProfileSignerData" minOccurs="0"/>
 *         &lt;element name="verStat" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "signatureValidationResult", propOrder = {
    "cert",
    "epuapSignerData",
    "signAlg",
    "signFormat",
    "signTime",
    "trustedProfileData",
    "verStat"
})
public class SignatureValidationResult {

    // Field access: JAXB reads and writes these fields directly and skips the setters. Each field
    // name must appear in propOrder, which fixes the element order on the wire. Every element is
    // optional in the schema, so any field may be null after unmarshalling when its element was
    // absent.
    protected String cert;
    protected EpuapSignerData epuapSignerData;
    protected String signAlg;
    protected String signFormat;
    // Written as xs:dateTime. XMLGregorianCalendar keeps the timezone offset the document carried,
    // and leaves it undefined when the document had none.
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar signTime;
    protected TrustedProfileSignerData trustedProfileData;
    // The schema sees a plain xs:string. On the wire the value is the VerStatus constant name, for
    // example VALID_WITH_WARNINGS, and only the seven names of that enum map to a constant.
    @XmlSchemaType(name = "string")
    protected VerStatus verStat;

    /**
     * certyfikat wykorzystywany do złożenia podpisu (PEM)
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCert() {
        return cert;
    }

    /**
     * Sets the value of the cert property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCert(String value) {
        this.cert = value;
    }

    /**
     * Gets the value of the epuapSignerData property.
     * 
     * @return
     *     possible object is
     *     {@link EpuapSignerData }
     *     
     */
    public EpuapSignerData getEpuapSignerData() {
        return epuapSignerData;
    }

    /**
     * Sets the value of the epuapSignerData property.
     * 
     * @param value
     *     allowed object is
     *     {@link EpuapSignerData }
     *     
     */
    public void setEpuapSignerData(EpuapSignerData value) {
        this.epuapSignerData = value;
    }

    /**
     * algorytm wykorzystywany do złożenia podpisu
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSignAlg() {
        return signAlg;
    }

    /**
     * Sets the value of the signAlg property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSignAlg(String value) {
        this.signAlg = value;
    }

    /**
     * typ sprawdzonego podpisu (XAdES-BES/T/None/..)
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSignFormat() {
        return signFormat;
    }

    /**
     * Sets the value of the signFormat property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSignFormat(String value) {
        this.signFormat = value;
    }

    /**
     * czas złożenia podpisu w XAdES SigningTime
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getSignTime() {
        return signTime;
    }

    /**
     * Sets the value of the signTime property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setSignTime(XMLGregorianCalendar value) {
        this.signTime = value;
    }

    /**
     * Gets the value of the trustedProfileData property.
     * 
     * @return
     *     possible object is
     *     {@link TrustedProfileSignerData }
     *     
     */
    public TrustedProfileSignerData getTrustedProfileData() {
        return trustedProfileData;
    }

    /**
     * Sets the value of the trustedProfileData property.
     * 
     * @param value
     *     allowed object is
     *     {@link TrustedProfileSignerData }
     *     
     */
    public void setTrustedProfileData(TrustedProfileSignerData value) {
        this.trustedProfileData = value;
    }

    /**
     * status weryfikacji podpisu (VALID/INVALID/REVOKED/UNKNOWN)
     * 
     * @return
     *     possible object is
     *     {@link VerStatus }
     *     
     */
    public VerStatus getVerStat() {
        return verStat;
    }

    /**
     * Sets the value of the verStat property.
     * 
     * @param value
     *     allowed object is
     *     {@link VerStatus }
     *     
     */
    public void setVerStat(VerStatus value) {
        // Under field access JAXB never calls these setters; they serve code that builds a result
        // itself. Setting null leaves the element out when the result is written.
        this.verStat = value;
    }

}
