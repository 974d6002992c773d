package com.talronor.security.eclo.ws.wersigncrypt.ws;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Result of an extended verification: the operation status with its error text, the extended
 * signature when one was asked for, the original files found in the signature, and each
 * signature's status and signer certificate.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "enhancedVerificationResultWithCertInfo", propOrder = {
    "sopelStatus",
    "errorText",
    "extendedSopelFile",
    "originalFiles",
    "signatureResults"
})
public class EnhancedVerificationResultWithCertInfo {

    @XmlSchemaType(name = "string")
    protected SopelStatus sopelStatus;
    protected String errorText;
    protected SopelFile extendedSopelFile;
    protected List<SopelFile> originalFiles;
    protected List<SignatureValidationResult> signatureResults;

    public SopelStatus getSopelStatus() {
        return sopelStatus;
    }

    public void setSopelStatus(SopelStatus value) {
        this.sopelStatus = value;
    }

    public String getErrorText() {
        return errorText;
    }

    public void setErrorText(String value) {
        this.errorText = value;
    }

    /**
     * Null when the signature was not extended.
     */
    public SopelFile getExtendedSopelFile() {
        return extendedSopelFile;
    }

    public void setExtendedSopelFile(SopelFile value) {
        this.extendedSopelFile = value;
    }

    /**
     * The live list, never null (JAXB style: add to it instead of setting it).
     */
    public List<SopelFile> getOriginalFiles() {
        if (originalFiles == null) {
            originalFiles = new ArrayList<SopelFile>();
        }
        return this.originalFiles;
    }

    /**
     * One entry per signature found, in the file's order; the live list, never null.
     */
    public List<SignatureValidationResult> getSignatureResults() {
        if (signatureResults == null) {
            signatureResults = new ArrayList<SignatureValidationResult>();
        }
        return this.signatureResults;
    }

}
