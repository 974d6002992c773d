/*
 * Implements ISignService by signing one or more NamedDocuments in the format named in
 * SopelSignParameters. Each signing call wraps the parameters' certificate and private key in a
 * JCA-backed CertificateSignService. It then picks a signer for the document type, attaches the
 * configured time-stamp source if any, and delegates with the signing certificate. Failures are
 * unwrapped to their root cause to map timestamp network errors and missing revocation data to
 * their own error codes. Static helpers open PKCS#11 or PKCS#12 tokens through DSS, pick the key
 * whose certificate has the given certificate's public key, and close the token on any error.
 */
package pl.com.dorlalor.pki.dss.sign;

import eu.europa.esig.dss.model.DSSException;
import eu.europa.esig.dss.model.x509.CertificateToken;
import eu.europa.esig.dss.service.http.commons.TimestampDataLoader;
import eu.europa.esig.dss.service.tsp.OnlineTSPSource;
import eu.europa.esig.dss.spi.x509.tsp.TSPSource;
import eu.europa.esig.dss.token.DSSPrivateKeyEntry;
import eu.europa.esig.dss.token.Pkcs11SignatureToken;
import eu.europa.esig.dss.token.Pkcs12SignatureToken;
import eu.europa.esig.dss.token.SignatureTokenConnection;
import eu.europa.esig.dss.validation.CertificateVerifier;
import eu.europa.esig.dss.validation.CommonCertificateVerifier;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javax.security.auth.login.FailedLoginException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.com.dorlalor.eclo.sopel.exceptions.CertificateSignServiceException;
import pl.com.dorlalor.eclo.sopel.exceptions.SignServiceException;
import pl.com.dorlalor.eclo.sopel.services.ISignService;
import pl.com.dorlalor.eclo.sopel.types.ExceptionErrorCode;
import pl.com.dorlalor.eclo.sopel.types.SopelSignParameters;
import pl.com.dorlalor.eclo.sopel.types.document.NamedDocument;
import pl.com.dorlalor.pki.dss.datasources.OpensslTSPSource;
import pl.com.dorlalor.pki.dss.sign.signer.ASiCCadESSigner;
import pl.com.dorlalor.pki.dss.sign.signer.ASiCSigner;
import pl.com.dorlalor.pki.dss.sign.signer.ASiCXadESSigner;
import pl.com.dorlalor.pki.dss.sign.signer.AbstractAdesSigner;
import pl.com.dorlalor.pki.dss.sign.signer.AbstractSigner;
import pl.com.dorlalor.pki.dss.sign.signer.CAdESSigner;
import pl.com.dorlalor.pki.dss.sign.signer.PAdESSigner;
import pl.com.dorlalor.pki.dss.sign.signer.XAdESSigner;
import pl.com.dorlalor.pki.dss.sign.signer.XmlDsigSigner;

public class DSSSignService implements ISignService {

    private static final Logger log = LoggerFactory.getLogger(DSSSignService.class);

    // Weryfikator certyfikatów przekazywany do signerów
    private CertificateVerifier certificateVerifier;
    /**
     * Null means no time-stamp source is passed to signers; each TSP setter replaces whatever was
     * set before, so the last call wins.
     */
    private TSPSource tspSource = null;


    public DSSSignService() {
        // Default verifier is a fresh CommonCertificateVerifier.
        this(new CommonCertificateVerifier());
    }

    public DSSSignService(CertificateVerifier certificateVerifier) {
        this.certificateVerifier = certificateVerifier;
    }

    /**
     * Builds an online RFC 3161 source that sends requests through DSS's TimestampDataLoader; it
     * is used by all AdES signers created afterwards.
     */
    public void setTspUrl(String tspUrl) {
        OnlineTSPSource onlineTspSource = new OnlineTSPSource(tspUrl);
        TimestampDataLoader dataLoader = new TimestampDataLoader();
        onlineTspSource.setDataLoader(dataLoader);
        tspSource = onlineTspSource;
    }

    public void setTspOpensslCustomPath(String customTspPath) {
        tspSource = new OpensslTSPSource(customTspPath);
    }

    /**
     * Signers are built per signDocument call, so a new verifier takes effect from the next call
     * on.
     */
    public void setCertificateVerifier(CertificateVerifier certificateVerifier) {
        this.certificateVerifier = certificateVerifier;
    }

    /**
     * Metoda umożliwia podpisanie jednego dokumentu
     */
    @Override
    public byte[] signDocument(NamedDocument doc, SopelSignParameters signParameters) throws SignServiceException {
        // One document goes through the list path as an immutable one-element list.
        return signDocument(Collections.singletonList(doc), signParameters);
    }


    /**
     * Metoda umożliwia podpisanie jednego lub wielu dokumentów
     */
    @Override
    public byte[] signDocument(List<NamedDocument> docs, SopelSignParameters signParameters) throws SignServiceException {
        // This path always uses the JCA key from the parameters; the DSS token helpers below are
        // not used here. The signer is created outside the try, so an unsupported format reaches
        // the caller as is, without the mapping below.
        CertificateSignService signService = getJcaKey(signParameters.getSigningCert(), signParameters.getPrivateKey());
        AbstractSigner abstractSigner = createAbstractSigner(signParameters, signService);

        try {
            return abstractSigner.signDocument(docs, signParameters, signService.getSigningCertificate());
        } catch (Exception e) {
            log.error("Exception while signing document: " + e.getMessage());
            // Szukamy pierwotnej przyczyny wyjątku
            Throwable cause = e, cause2;
            // Walks getCause down to the deepest cause; the self-cause check stops on an exception
            // that names itself as its cause.
            while ((null != (cause2 = cause.getCause()) && (cause != cause2))) {
                cause = cause2;
            }
            // A failed host lookup or socket timeout at the root counts as a timestamping failure;
            // only the message is kept, not the exception.
            if ((cause instanceof UnknownHostException) || (cause instanceof SocketTimeoutException)) {
                throw new SignServiceException("Exception while signing document: " + e.getMessage(), ExceptionErrorCode.TIMESTAMPING_ERROR);
            } else if(cause instanceof DSSException){
                String message = cause.getMessage();
                // Only this exact message maps to REVOCATION_MISSING; any other DSSException falls
                // through to the generic wrapper.
                if( message != null && message.equals("Revocation data is missing")){
                    throw new SignServiceException("Exception while signing document: " + e.getMessage(), ExceptionErrorCode.REVOCATION_MISSING, e);
                }
            }

            throw new SignServiceException("Exception while signing document: ", e);
        }
    }


    private XAdESSigner getXadesSigner(CertificateSignService signService) {
        return new XAdESSigner(certificateVerifier, signService);
    }

    private PAdESSigner getPadesSigner(CertificateSignService signService) {
        return new PAdESSigner(certificateVerifier, signService);
    }

    private CAdESSigner getCadesSigner(CertificateSignService signService) {
        return new CAdESSigner(certificateVerifier, signService);
    }

    private ASiCSigner getAsicXadesSigner(CertificateSignService signService) {
        return new ASiCXadESSigner(certificateVerifier, signService);
    }

    private ASiCSigner getAsicCadesSigner(CertificateSignService signService) {
        return new ASiCCadESSigner(certificateVerifier, signService);
    }

    /**
     * Uses only the raw private key and digest algorithm, not the certificate sign service or the
     * verifier.
     */
    private XmlDsigSigner getXmlDsigSigner(PrivateKey privateKey, SopelSignParameters signParameters) {
        return new XmlDsigSigner(privateKey, signParameters.getDigestAlgorithm());
    }

    /**
     * Metoda tworzy serwis do podpisywania przy uzyciu biblioteki DSS
     *
     * @param cert Certyfikat
     * @param signatureToken Połączenie z tokenem
     * @return Certificate Sign Service
     * @throws SignServiceException
     */
    private static CertificateSignService getDssKey(X509Certificate cert, SignatureTokenConnection signatureToken) throws SignServiceException {

        log.info("Select key by certificate: issuer: {}, subject: {}",
                cert.getIssuerDN().getName(),
                cert.getSubjectDN().getName());

        // On failure the token is always closed before throwing. On success it stays open and is
        // handed to the returned SignServiceDSSKey.
        try {
            return findCorrespondingDssKey(cert, signatureToken);
        } catch (DSSException dsse) {
            signatureToken.close();
            log.error("Error reading from token. DSSException: " + dsse.getMessage());
            // Maps the cause chain: a KeyStoreException gives E_TOKEN_NOT_FOUND, an IOException
            // caused by FailedLoginException gives E_INCORRECT_PIN, and anything else gives
            // E_ERROR_READING_FROM_TOKEN.
            Throwable cause = dsse.getCause();
            if (cause != null) {
                if (cause instanceof KeyStoreException) {
                    throw new CertificateSignServiceException("Token not found!", CertificateSignServiceException.KeyErrorCode.E_TOKEN_NOT_FOUND, dsse);
                } else if (cause instanceof IOException) {
                    cause = cause.getCause();
                    if (cause != null && cause instanceof FailedLoginException) {
                        throw new CertificateSignServiceException("Incorrect PIN", CertificateSignServiceException.KeyErrorCode.E_INCORRECT_PIN, dsse);
                    }
                }
            }
            throw new CertificateSignServiceException("Error reading from token. DSSException: " + dsse.getMessage(), CertificateSignServiceException.KeyErrorCode.E_ERROR_READING_FROM_TOKEN, dsse);
        } catch (CertificateSignServiceException e) {
            signatureToken.close();
            throw e;
        } catch (Exception e) {
            signatureToken.close();
            log.error("Error reading from token. Exception: " + e.getMessage());
            throw new CertificateSignServiceException("Error reading from token. Exception: " + e.getMessage(), CertificateSignServiceException.KeyErrorCode.E_ERROR_READING_FROM_TOKEN, e);
        }
    }

    /**
     * @param cert Certyfikat
     * @param pkcs12Stream Stream do pliku pkcs#12
     * @param pkcs12Password Password do pliku pkcs#12
     * @return CertificateSignService
     */
    @Deprecated
    public static CertificateSignService getDssPkcs12Key(X509Certificate cert, InputStream pkcs12Stream, String pkcs12Password) throws SignServiceException {
        try {
            SignatureTokenConnection signatureToken = new Pkcs12SignatureToken(pkcs12Stream, new KeyStore.PasswordProtection(pkcs12Password.toCharArray()));
            return getDssKey(cert, signatureToken);
        } catch (DSSException dsse) {
            log.error("Error reading from pkcs#12 file. DSSException: " + dsse.getMessage());
            // An IOException caused by UnrecoverableKeyException means the password did not open
            // the file and maps to E_INCORRECT_PIN.
            Throwable cause = dsse.getCause();
            if (cause != null && cause instanceof IOException) {
                cause = cause.getCause();
                if (cause != null && cause instanceof UnrecoverableKeyException) {
                    throw new CertificateSignServiceException("Incorrect pkcs#12 password", CertificateSignServiceException.KeyErrorCode.E_INCORRECT_PIN, dsse);
                }
            }
            throw new CertificateSignServiceException("Error reading from pkcs#12 file:" + dsse.getMessage(), CertificateSignServiceException.KeyErrorCode.E_ERROR_READING_FROM_TOKEN, dsse);
        }
    }

    /**
     * @param cert Certyfikat
     * @param pin PIN do smartcarda
     * @param slot slot id smartcarda
     * @return CertificateSignService
     */
    @Deprecated
    public static CertificateSignService getDssPkcs11Key(X509Certificate cert, String pkcs11Path, String pin, int slot) throws SignServiceException {
        // Token creation is outside any try, so a DSSException thrown while building it reaches
        // the caller unconverted.
        SignatureTokenConnection signatureToken = new Pkcs11SignatureToken(pkcs11Path, new KeyStore.PasswordProtection(pin.toCharArray()), slot);
        return getDssKey(cert, signatureToken);
    }

    public static CertificateSignService getJcaKey(X509Certificate userCert, PrivateKey privateKey) {
        // Certificate and key are wrapped as given, without checking that they belong together.
        return new SignServiceJCAKey(userCert, privateKey);
    }

    private AbstractSigner createAbstractSigner(SopelSignParameters signParameters, CertificateSignService cSignService) throws SignServiceException {
        AbstractAdesSigner adesSigner;
        // A null document type throws NullPointerException from the switch rather than reaching
        // default; ASiC and ASiC-E variants share one signer class per form.
        switch (signParameters.getDocumentType()) {
            case XadES:
                adesSigner = getXadesSigner(cSignService);
                break;
            case CAdES:
                adesSigner = getCadesSigner(cSignService);
                break;
            case PAdEs:
                adesSigner = getPadesSigner(cSignService);
                break;
            case ASiC_CAdES:
            case ASiC_E_CAdES:
                adesSigner = getAsicCadesSigner(cSignService);
                break;
            case ASiC_XadES:
            case ASiC_E_XadES:
                adesSigner = getAsicXadesSigner(cSignService);
                break;
            case XML_DSig:
                // Returns before the time-stamp step, so XML-DSig signing gets no TSP source from
                // this class.
                return getXmlDsigSigner(signParameters.getPrivateKey(), signParameters);
            default:
                throw new SignServiceException("Unsupported signature format: " + signParameters.getDocumentType(), ExceptionErrorCode.INVALID_SIGNATURE_FORMAT);
        }

        if(tspSource != null){
            adesSigner.setTspSource(tspSource);
        }

        return adesSigner;
    }

    private static SignServiceDSSKey findCorrespondingDssKey(X509Certificate cert, SignatureTokenConnection signatureToken) throws CertificateSignServiceException {
        List<DSSPrivateKeyEntry> keys = signatureToken.getKeys();
        // An empty token gives E_NO_KEYS_ON_TOKEN, kept apart from E_KEY_NOT_FOUND, which is used
        // when keys exist but none match.
        if (keys.isEmpty()) {
            log.error("There are no private keys on selected token");
            throw new CertificateSignServiceException("There are no private keys on selected token", CertificateSignServiceException.KeyErrorCode.E_NO_KEYS_ON_TOKEN);
        }
        // If several entries match, findAny may return any of them.
        Optional<DSSPrivateKeyEntry> foundKey = keys.stream().filter(entry -> checkPrivateKeyMatches(entry, cert)).findAny();
        if (foundKey.isPresent()) {
            return new SignServiceDSSKey(cert, signatureToken, foundKey.get());
        }
        throw new CertificateSignServiceException("Could not find private key corresponding to passed certificate", CertificateSignServiceException.KeyErrorCode.E_KEY_NOT_FOUND);
    }

    private static boolean checkPrivateKeyMatches(DSSPrivateKeyEntry entry, X509Certificate cert) {
        CertificateToken certificateToken = entry.getCertificate();
        // An entry without a paired certificate can never match.
        if (certificateToken == null) {
            log.trace("Found private key without paired certificate");
        } else {
            PublicKey entryPubKey = certificateToken.getPublicKey();
            log.trace("Found certificate: issuer: " + cert.getIssuerDN().getName() + ", subject: " + cert.getSubjectDN().getName());
            // Only the public key is compared, not issuer or serial, so any certificate carrying
            // the same public key counts as a match.
            if (entryPubKey.equals(cert.getPublicKey())) {
                log.info("Found certificate on selected token");
                return true;
            }
        }
        return false;
    }


}
