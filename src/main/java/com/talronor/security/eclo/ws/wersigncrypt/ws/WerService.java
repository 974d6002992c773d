package com.talronor.security.eclo.ws.wersigncrypt.ws;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;

/**
 * Port of the verification service (document/literal; the JAX-WS runtime builds the request and
 * response wrappers).
 */
@WebService(name = "WerService", targetNamespace = "http://ws.wersigncrypt.ws.eclo.security.talronor.com/")
public interface WerService {

    /**
     * Verifies the signatures in signedFile, a detached one against originalFile (null when there
     * is none: ORIGINAL_FILE_MISSING if the signature needs it), and extends them to
     * params.extensionType when that is T or A.
     */
    @WebMethod
    @WebResult(name = "return")
    EnhancedVerificationResultWithCertInfo verifyWithExtension(
            @WebParam(name = "signedFileName") String signedFileName,
            @WebParam(name = "signedFile") byte[] signedFile,
            @WebParam(name = "originalFileName") String originalFileName,
            @WebParam(name = "originalFile") byte[] originalFile,
            @WebParam(name = "verifyParams") VerifyParams params);

    /**
     * The report of a verification result in reportType (HTML or PDF), in the locale's language
     * (e.g. pl_PL).
     */
    @WebMethod
    @WebResult(name = "return")
    ReportData getVerificationReport(
            @WebParam(name = "verificationResult") EnhancedVerificationResultWithCertInfo result,
            @WebParam(name = "reportType") String reportType,
            @WebParam(name = "signedFileName") String signedFileName,
            @WebParam(name = "signedFileHash") String signedFileHash,
            @WebParam(name = "originalFileName") String originalFileName,
            @WebParam(name = "originalFileHash") String originalFileHash,
            @WebParam(name = "locale") String locale);

}
