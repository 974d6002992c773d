/*
 * Computes SHA-1 thumbprints of certificates and builds PKCS#10 certification requests that reuse
 * a certificate's subject and public key. Requests are signed with the static signAlgorithm, which
 * callers may change through its setter before generating. If signing fails with a
 * "CryptCreateHash failed" message, a confirmation dialog lets the user retry with SHA1WithRSA.
 * The PEM variant wraps the DER request produced by generateCertificationRequest.
 */
package pl.com.dorlalor.provider.impl;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.PKCS10CertificationRequestBuilder;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.com.dorlalor.utils.ComponentUtils;

public class PkiUtils {

	private static final Logger log = LoggerFactory.getLogger(PkiUtils.class);

	public enum ThumbprintFormat {
		Base64, Hex
	}

	/**
	 * Shared by every caller in the process, so a change through setSignAlgorithm affects all
	 * later requests.
	 */
	private static String signAlgorithm = "SHA256WithRSA";

	public static void setSignAlgorithm(String signAlgo) {
		signAlgorithm = signAlgo;
	}
	
	public static String getSignAlgorithm() {
		return signAlgorithm;
	}

	public static String getCertThumbprint(Certificate cert, ThumbprintFormat format)
			throws NoSuchAlgorithmException, CertificateEncodingException {
		// A null certificate also fails instanceof, so it logs and returns null instead of
		// throwing.
		if (!(cert instanceof X509Certificate)) {
			log.error("getCertThumbprint. certificate is not X509Certificate");
			return null;
		}
		return getCertThumbprint((X509Certificate) cert, format);
	}

	public static String getCertThumbprint(X509Certificate cert, ThumbprintFormat format)
			throws NoSuchAlgorithmException, CertificateEncodingException {
		// The digest covers the full DER encoding, so equal certificates always give the same
		// 20-byte value.
		MessageDigest dig = MessageDigest.getInstance("SHA1");
		dig.update(cert.getEncoded());
		byte[] digest = dig.digest();

		// A null format throws NullPointerException at this switch.
		switch (format) {
		case Base64:
			return Base64.toBase64String(digest);
		case Hex:
			// Twenty digest bytes become 40 uppercase hex characters, while Base64 gives 28
			// characters.
			return Hex.toHexString(digest).toUpperCase();
		default:
			return Base64.toBase64String(digest);
		}
	}

	private static PKCS10CertificationRequest signRequest(PrivateKey privKey,
			PKCS10CertificationRequestBuilder reqBuilder, String algorithm) throws IOException {
		// sign
		JcaContentSignerBuilder signerBuilder = new JcaContentSignerBuilder(algorithm);
		ContentSigner signer = null;
		try {
			// A failure is thrown with its message, which decides on the fallback below.
			signer = signerBuilder.build(privKey);
		} catch (OperatorCreationException e) {
			log.error("generateCertificationRequest. ContentSigner build exception: " + e.getMessage());
			// The wrapped message keeps the provider text, so the substring test in
			// generateCertificationRequest can still match it.
			throw new IOException("generateCertificationRequest. ContentSigner build exception: " + e.getMessage(), e);
		}
		return reqBuilder.build(signer);
	}

	public static byte[] generateCertificationRequest(X509Certificate cert, PrivateKey privKey) throws IOException {

		byte[] publicEncoded = cert.getPublicKey().getEncoded();
		// The encoded key is a SubjectPublicKeyInfo structure, so it is parsed directly into the
		// request's key field.
		SubjectPublicKeyInfo publicKeyInfo = new SubjectPublicKeyInfo(ASN1Sequence.getInstance(publicEncoded));

		// subject taken from the certificate
		X500Name dn = new X500Name(cert.getSubjectX500Principal().getName("RFC1779"));

		// main PKCS10CertificationRequestBuilder builder
		PKCS10CertificationRequestBuilder reqBuilder = new PKCS10CertificationRequestBuilder(dn, publicKeyInfo);

		PKCS10CertificationRequest request = null;

		try {
			request = signRequest(privKey, reqBuilder, signAlgorithm);
		} catch (Throwable e) {
			// Only this provider message triggers the fallback; any other failure, or one with no
			// message, is rethrown unchanged.
			if (e.getMessage() != null && e.getMessage().contains("CryptCreateHash failed")) {
				// fallback RSA SHA1
				// confirmation
				int dialogButton = JOptionPane.YES_NO_OPTION;
				ResourceBundle bundle = ResourceBundle.getBundle("Locale.lang");
				// The dialog is modal with no parent, so the calling thread waits until the user
				// answers.
				int dialogResult = JOptionPane.showConfirmDialog(
						null,
						ComponentUtils.wrapTextToMainWindowWidth(bundle
								.getString("PkiUtils.generateCertificationRequest.unsupportedAlgo")), "ERROR",
						dialogButton);
				// Choosing No or closing the dialog both rethrow the original error.
				if (dialogResult == JOptionPane.YES_OPTION) {
					// true - sign using SHA1
					request = signRequest(privKey, reqBuilder, "SHA1WithRSA");
				} else {// false - rethrow
					// Because e is never reassigned, Java rethrows it as only IOException or an
					// unchecked type, which keeps the method's throws clause valid.
					throw e;
				}
			} else {
				throw e;
			}
		}

		// Reached only after one of the signRequest calls has returned, so request has been
		// assigned.
		return request.getEncoded();
	}

	public static String generateCertificationRequestPem(X509Certificate cert, PrivateKey privKey) throws IOException {

		byte[] request = generateCertificationRequest(cert, privKey);

		String reqB64begin = "-----BEGIN NEW CERTIFICATE REQUEST-----\n";
		String reqB64End = "\n-----END NEW CERTIFICATE REQUEST-----";

		// The request bytes are Base64 text between the header and footer, and no newline follows
		// the footer.
		return reqB64begin + new String(Base64.encode(request)) + reqB64End;

	}
}
