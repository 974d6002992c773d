/*
 * Carries the reply of getVerificationReport as a plain JAXB bean: field access makes JAXB bind
 * the three fields directly in propOrder order, so the getters and setters only serve Java callers
 * and hold no logic.
 */
package com.talronor.security.eclo.ws.wersigncrypt.ws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * A verification report: Base64 of the HTML or PDF, with the operation status and its error.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "reportData", propOrder = {
    "data",
    "sopelStatus",
    "operationError"
})
public class ReportData {

    // Kept as a String, so the Base64 text arrives undecoded and must be decoded before the report
    // is used.
    protected String data;
    @XmlSchemaType(name = "string")
    protected SopelStatus sopelStatus;
    protected String operationError;

    public String getData() {
        return data;
    }

    public void setData(String value) {
        this.data = value;
    }

    public SopelStatus getSopelStatus() {
        return sopelStatus;
    }

    public void setSopelStatus(SopelStatus value) {
        this.sopelStatus = value;
    }

    public String getOperationError() {
        return operationError;
    }

    public void setOperationError(String value) {
        this.operationError = value;
    }

}
