package pl.com.dorlalor.eclo.sopel.types;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Optional;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

import pl.com.dorlalor.eclo.sopel.types.document.DocumentType;

/**
 * What to sign with and how. Every format needs the key, the certificate and the document type;
 * the AdES formats also the packaging. The digest defaults to SHA256, the level to BES.
 */
@Getter
@Setter
public class SopelSignParameters {

    private X509Certificate signingCert;
    private PrivateKey privateKey;
    private DocumentType documentType;
    private DigestType digestAlgorithm = DigestType.SHA256;
    private SignatureType signaturePackaging;
    private SopelExtensionType extensionType = SopelExtensionType.BES;
    /** Empty: the signing time is the current time. */
    @NonNull
    private Optional<Date> signingTime = Optional.empty();
    /** Empty: DSS's default digest is used for the timestamp request. */
    @NonNull
    private Optional<DigestType> timestampDigestAlgorithm = Optional.empty();
    /** DSS EncryptionAlgorithm name of the key (e.g. "RSA", "ECDSA"); null: taken from the certificate. */
    private String cipherMethod;
    /** Enveloping XAdES: true carries the content in Base64, false embeds it as XML. */
    private boolean encodeBase64 = true;
}
