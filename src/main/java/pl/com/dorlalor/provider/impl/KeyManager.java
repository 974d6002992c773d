/*
 * Wraps a KeyStore for the provider type chosen in UserConfiguration and resolves two special
 * aliases to a certificate or key the user has picked, either saved in the configuration or chosen
 * in a selection dialog. Candidates for that dialog are collected once into certificateCache: key
 * entries whose X.509 certificate is currently valid, passes the key-usage and extended-key-usage
 * filter, and is not self-issued. The filter must be configured, for example by setCertFilter,
 * before the first enumeration, because filterCertificate throws when no allowed key-usage bits
 * are set. Subclasses supply loading, storing, reloading and key generation, and getInstance picks
 * the subclass singleton.
 */
package pl.com.dorlalor.provider.impl;

import java.awt.Window;
import java.io.IOException;
import java.io.StringReader;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.stream.IntStream;

import javax.swing.JOptionPane;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.openssl.PEMParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.com.dorlalor.ksp.KspPrivateKey;
import pl.com.dorlalor.pkcs11.PKCS11Object;
import pl.com.dorlalor.provider.exception.KeyGenerateException;
import pl.com.dorlalor.provider.gui.impl.CertEntry;
import pl.com.dorlalor.provider.gui.impl.CertificateSelectDialog;
import pl.com.dorlalor.provider.gui.impl.KspCertEntry;
import pl.com.dorlalor.provider.gui.impl.WaitDialog;
import pl.com.dorlalor.type.ReturnValue;
import pl.com.dorlalor.utils.ComponentUtils;

public abstract class KeyManager {
	private static final Logger log = LoggerFactory.getLogger(KeyManager.class);
	/**
	 * Set to false in the constructor; showWaitDialog displays nothing unless this is true.
	 */
	protected Boolean m_showWaitDialog;

	/**
	 * Stays null until enumCertificatesWithPrivateKeys first runs; nothing in this class resets
	 * it, so getCertificate, getKey and selectCertificate all see the set filtered at that first
	 * call.
	 */
	protected Map<String, X509Certificate> certificateCache;
	protected Map<String, String> keyContainerCache;

	protected KeyStore keyStore;
	/**
	 * Read only by getCertificate, which calls reload and then load(null) before any lookup while
	 * this is false.
	 */
	protected boolean keyStoreInitialized = false;
	/**
	 * Static, so every manager shares one owner window for its dialogs.
	 */
	protected static Window parentWindow = null;
	/**
	 * Static and loaded at class initialisation, so a reload through any instance changes messages
	 * for all of them.
	 */
	protected static ResourceBundle resourceBundle = ResourceBundle.getBundle("Locale.lang");

	// allowed key usage bits, indexed as in X509Certificate.getKeyUsage()
	private BitSet allowedKeyUsageBits = null;

	// disallowed extended key usage
	private ArrayList<KeyPurposeId> disallowedExtKeyUsages;

	/**
	 * Key-usage filtering stays off until setCertificateKeyUsageFiltering is called; the
	 * disallowed extended usages start empty.
	 */
	public KeyManager() {
		this.certificateCache = null;
		this.keyContainerCache = new HashMap<>();

		this.allowedKeyUsageBits = null;
		this.disallowedExtKeyUsages = new ArrayList<KeyPurposeId>();
		this.m_showWaitDialog = false;
	}

	// reloads message bundle (language)
	public void reloadResourceBundle() {
		// getBundle resolves against the current default locale, so messages shown after a locale
		// change use the new language.
		KeyManager.resourceBundle = ResourceBundle.getBundle("Locale.lang");

	}

	public static KeyManager getInstance() {
		// JKS and CSP map to their own managers; any other value, including null, falls through to
		// the PKCS#11 manager.
		UserConfiguration.ProviderType type = UserConfiguration.getInstance().getSelectedType();

		if (type == UserConfiguration.ProviderType.PROVIDER_TYPE_JKS)
			return KeyManagerJks.getInstance();
		else if (type == UserConfiguration.ProviderType.PROVIDER_TYPE_CSP)
			return KeyManagerKspCsp.getInstance();
		else
			return KeyManagerPkcs11.getInstance();
	}

	public abstract void reload();

	public void setCertificateKeyUsageFiltering(int keyUsage) {
		// The int's low bits become BitSet indices in getKeyUsage order, e.g. 3 gives {0, 1}. A
		// value of 0 gives an empty set: getCertificate then skips filtering for plain aliases,
		// while filterCertificate rejects every certificate because nothing can intersect an empty
		// set.
		this.allowedKeyUsageBits = BitSet.valueOf(new long[] { keyUsage });
	}

	public void addDisallowedExtKeyUsage(KeyPurposeId extKeyUsage) {
		// Duplicates are kept; they do not change the result, since one matching purpose is enough
		// to reject.
		this.disallowedExtKeyUsages.add(extKeyUsage);
	}

	public X509Certificate generateKeysAndSelfSignCertificate(String dn) throws KeyGenerateException {
		// try to use BC library to normalize provided DN
		X500Name name;

		// Slashes and semicolons become commas, so "CN=A;O=B" becomes "CN=A,O=B"; a slash or
		// semicolon inside a value is split as well. The word-boundary, case-insensitive patterns
		// turn "sn=Nowak" into "SURNAME=Nowak" but leave "CSN=" alone.
		dn = dn.replace("/", ",");
		dn = dn.replace(";", ",");
		dn = dn.replaceAll("(?i)\\bGN=", "GIVENNAME=");
		dn = dn.replaceAll("(?i)\\bSN=", "SURNAME=");
		dn = dn.replaceAll("(?i)\\bEMAIL=", "EMAILADDRESS=");

		// On a parse failure the user sees a localized message and the unchecked
		// IllegalArgumentException propagates, not a KeyGenerateException.
		try {
			name = new X500Name(dn);
		} catch (IllegalArgumentException e) {
			// wrong DN format
			JOptionPane.showMessageDialog(parentWindow, ComponentUtils
					.wrapTextToMainWindowWidth(KeyManager.resourceBundle.getString("KeyManager.WrongDN")));
			throw e;
		}

		// The subclass receives the string form produced by X500Name, not the caller's text.
		return this.generateKeysAndSelfSignCertificateInt(name.toString());
	}

	protected abstract X509Certificate generateKeysAndSelfSignCertificateInt(String dn) throws KeyGenerateException;

	public abstract String getStorageName();

	public abstract PrivateKey getGeneratedPrivateKey();

	public abstract void load(char[] password)
			throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException;

	public abstract void store()
			throws CertificateException, NoSuchAlgorithmException, KeyStoreException, IOException;

	public KeyStore getKeyStore() {
		return keyStore;
	}

	/**
	 * Returns certificate with given alias. If given alias is
	 * ENIGMA_SELECTED_CERT_SIGNATURE_ALIAS or ENIGMA_SELECTED_CERT_DECRYPT_ALIAS,
	 * function return certificate selected by user, or shows dialog to allow it.
	 *
	 * @param alias
	 * @return certificate (or selected certificate) with given alias
	 */
	public Certificate getCertificate(String alias) {
		try {
			log.debug("getCertificate. alias: " + alias);

			// if keystore is unitialized and load it from provider
			if (!this.keyStoreInitialized) {
				log.debug("Keystore unitinitialized. Loading...");

				// Checked failures of reload or load end in null; a KeyStoreException from load
				// reaches the outer catch and becomes a RuntimeException.
				try {
					this.reload();
					this.load(null);
				} catch (CertificateException | NoSuchAlgorithmException | IOException e) {
					log.error("KeyManager.getCertificate exception", e);
					return null;
				}
			}

			// special aliases: selected signature/decrypt certificate, which can be passed
			// in configuration or selected during runtime
			if (alias.equals("ENIGMA_SELECTED_CERT_SIGNATURE_ALIAS")
					|| alias.equals("ENIGMA_SELECTED_CERT_DECRYPT_ALIAS")) {
				// This first read is always overwritten by the branch below.
				String configAlias = UserConfiguration.getInstance().getCertSignAlias();

				if (alias.equals("ENIGMA_SELECTED_CERT_SIGNATURE_ALIAS"))
					configAlias = UserConfiguration.getInstance().getCertSignAlias();
				else
					configAlias = UserConfiguration.getInstance().getCertEncAlias();

				// A configured alias wins while the store still has it; an empty or stale alias
				// falls through to selection.
				if (configAlias != null && !configAlias.isEmpty()) {
					Certificate cert = this.keyStore.getCertificate(configAlias);

					if (cert != null)
						return cert;
				}

				this.enumCertificatesWithPrivateKeys();

				if (this.certificateCache.isEmpty())
					return null;

				// A cancelled dialog yields null, HashMap.get(null) returns null, and so nothing
				// is saved and null is returned.
				String selectedAlias = selectCertificate(alias);

				X509Certificate cert = this.certificateCache.get(selectedAlias);

				if (cert != null) {
					// Overwrites the configuration selectCertificate saved moments earlier, this
					// time with the end of validity as dd/MM/yyyy HH:mm:ss and the serial number
					// in hex.
					UserConfiguration cfg = UserConfiguration.getInstance();

					if (alias.equals("ENIGMA_SELECTED_CERT_SIGNATURE_ALIAS"))
						cfg.setCertSignAlias(selectedAlias, cert.getIssuerDN().getName(),
								(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss")).format(cert.getNotAfter()),
								cert.getSerialNumber().toString(16), cert.getSubjectDN().getName());
					else
						cfg.setCertEncAlias(selectedAlias, cert.getIssuerDN().getName(),
								(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss")).format(cert.getNotAfter()),
								cert.getSerialNumber().toString(16), cert.getSubjectDN().getName());

					cfg.save();
				}

				return cert;
			}
			else if (this.allowedKeyUsageBits != null && !this.allowedKeyUsageBits.isEmpty()) {
				Certificate cert = this.keyStore.getCertificate(alias);

				if (cert == null || !(cert instanceof X509Certificate))
					return null;

				X509Certificate x509cert = (X509Certificate) cert;

				if (this.isCertificateValid(x509cert) && this.filterCertificate(x509cert)
						&& !this.isAutoCert(x509cert))
					return cert;
				else
					return null;
			} else
				return this.keyStore.getCertificate(alias);
		} catch (KeyStoreException e) {
			log.error("getCertificate exception", e);
			// KeyStoreException, e.g. from a store that was never loaded, is rethrown unchecked.
			throw new RuntimeException(e);
		}
	}

	public void setKey(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
		log.debug("setKey. alias: " + alias);
		this.keyStore.setKeyEntry(alias, key, password, chain);
	}

	/**
	 * Returns key with given alias. If given alias is
	 * ENIGMA_SELECTED_CERT_SIGNATURE_ALIAS or ENIGMA_SELECTED_CERT_DECRYPT_ALIAS,
	 * function return key selected by user, or shows dialog to allow it.
	 *
	 * @param alias
	 * @param password
	 * @return key (or key of selected certificate) with given alias
	 * @throws NoSuchAlgorithmException
	 * @throws UnrecoverableKeyException
	 */
	public Key getKey(String alias, char[] password) throws NoSuchAlgorithmException, UnrecoverableKeyException {
		try {
			// Unlike getCertificate, this does not load the store first.
			log.debug("getKey. alias: " + alias);

			// special aliases: selected signature/decrypt certificate, which can be passed
			// in configuration or selected during runtime
			if (alias.equals("ENIGMA_SELECTED_CERT_SIGNATURE_ALIAS")
					|| alias.equals("ENIGMA_SELECTED_CERT_DECRYPT_ALIAS")) {
				String configAlias = null;

				if (alias.equals("ENIGMA_SELECTED_CERT_SIGNATURE_ALIAS"))
					configAlias = UserConfiguration.getInstance().getCertSignAlias();
				else if (alias.equals("ENIGMA_SELECTED_CERT_DECRYPT_ALIAS"))
					configAlias = UserConfiguration.getInstance().getCertEncAlias();

				log.debug("getKey. configAlias: " + configAlias);
				if (configAlias != null && !configAlias.isEmpty()) {
					try {
						// For a PKCS11 store the user may choose to repair the key's attributes,
						// after which the process exits with status 0; declining rethrows. For
						// other store types the exception is swallowed and selection follows.
						Key key = this.keyStore.getKey(configAlias, password);

						if (key != null)
							return key;
					} catch (Exception ex) {
						if (this.keyStore.getType().equals("PKCS11")) {
							int dialogButton = JOptionPane.YES_NO_OPTION;
							ResourceBundle resourceBundle = ResourceBundle.getBundle("Locale.lang");
							int dialogResult = JOptionPane.showConfirmDialog(null,
									ComponentUtils
											.wrapTextToMainWindowWidth(resourceBundle.getString("PKCS11.fix.txt")),
									resourceBundle.getString("PKCS11.fix.title"), dialogButton);
							if (dialogResult == JOptionPane.YES_OPTION) {
								PKCS11Object.getInstance().fixAttributes(configAlias);
								System.exit(0);
							} else {
								throw ex;
							}
						}
					}
				}

				// Reached when no alias is configured or it yields no key; a cancelled dialog
				// gives a null alias, and so no key.
				this.enumCertificatesWithPrivateKeys();

				// No candidates means null without showing the dialog.
				if (this.certificateCache.isEmpty())
					return null;

				String selectedAlias = selectCertificate(alias);

				return selectedAlias == null ? null : this.keyStore.getKey(selectedAlias, password);
			} else
				return this.keyStore.getKey(alias, password);
		} catch (KeyStoreException e) {
			log.error("getKey. exception: " + e.getMessage());
			throw new RuntimeException(e);
		}
	}

	public void installUserCertificate(String pemCert) throws IOException, KeyStoreException, CertificateException,
			NoSuchAlgorithmException, UnrecoverableKeyException {
		// Only the first PEM object is read; an empty string makes readObject return null, which
		// fails the instanceof test and gives the IOException.
		PEMParser parser = new PEMParser(new StringReader(pemCert));
		Object o = parser.readObject();

		if (!(o instanceof X509CertificateHolder))
			throw new IOException("installUserCertificate: given certificate is not in X509 format");

		X509CertificateHolder userCertHolder = (X509CertificateHolder) o;
		// Needs a registered security provider named BC to produce the certificate.
		X509Certificate userCert = new JcaX509CertificateConverter().setProvider("BC").getCertificate(userCertHolder);

		log.debug("certificate to install. issuer: " + userCert.getIssuerDN().getName() + ", subject: "
				+ userCert.getSubjectDN().getName());

		// find alias for certificate
		Enumeration<String> enumeration = this.keyStore.aliases();
		// The first alias whose certificate has an equal public key has its entry rewritten with
		// the same private key and a one-element chain holding only the new certificate, then the
		// store is saved. Without a match nothing changes and no error is raised.
		while (enumeration.hasMoreElements()) {
			String alias = enumeration.nextElement();
			Certificate cert = this.keyStore.getCertificate(alias);

			// if keys are equals, certificate from token has to be updated
			if (cert != null && userCert.getPublicKey().equals(cert.getPublicKey())) {
				if (cert instanceof X509Certificate) {
					X509Certificate logCert = (X509Certificate) cert;

					log.debug("certificate to overwrite. issuer: " + logCert.getIssuerDN().getName() + ", subject: "
							+ logCert.getSubjectDN().getName());
				}

				PrivateKey privateKey = (PrivateKey) this.getKey(alias, null);
				Certificate[] chain = new Certificate[1];

				chain[0] = userCert;

				this.setKey(alias, privateKey, null, chain);
				this.store();

				log.debug("certificate installed. issuer: " + userCert.getIssuerDN().getName() + ", subject: "
						+ userCert.getSubjectDN().getName());

				break;
			}
		}
	}

	/**
	 * Builds dialog entries from certificateCache, saves the user's pick as the signature or
	 * decryption selection and returns its alias, or null on cancel.
	 */
	private String selectCertificate(String alias) {
		UserConfiguration.ProviderType type = UserConfiguration.getInstance().getSelectedType();
		List<CertEntry> entries = new ArrayList<>();

		for (Map.Entry<String, X509Certificate> entry : this.certificateCache.entrySet()) {
			Key privateKey = null;

			try {
				// Fetched with a null password only to label the entry. For JKS a failure aborts
				// with a RuntimeException; other types continue with a null key and a plain entry.
				privateKey = getKey(entry.getKey(), null);
			} catch (UnrecoverableKeyException | NoSuchAlgorithmException e) {
				log.error("Unable to get private key: " + e.getMessage());

				if (type == UserConfiguration.ProviderType.PROVIDER_TYPE_JKS)
					throw new RuntimeException(e);
			}

			CertEntry certEntry;

			// CSP entries backed by a KspPrivateKey are labelled "CSP" or "KSP" by isUseCsp and
			// carry the effective provider name.
			if (type == UserConfiguration.ProviderType.PROVIDER_TYPE_CSP && privateKey instanceof KspPrivateKey) {
				KspPrivateKey kspPrivateKey = (KspPrivateKey) privateKey;
				String effectiveProvider = kspPrivateKey.getEffectiveProviderName();

				certEntry = new KspCertEntry(entry.getKey(), entry.getValue(), (kspPrivateKey.isUseCsp() ? "CSP" : "KSP"), effectiveProvider);
			} else {
				certEntry = new CertEntry(entry.getKey(), entry.getValue());
			}

			entries.add(certEntry);
		}

		CertificateSelectDialog certDialog = new CertificateSelectDialog(KeyManager.parentWindow,
				KeyManager.resourceBundle.getString("KeyManager.SelectCertificate"), entries, true);

		certDialog.setAlwaysOnTop(true);

		// Cancel returns before the configuration is touched.
		if (certDialog.showDialog() == ReturnValue.RET_CANCEL)
			return null;

		// find number for selected certificate
		String selectedAlias = null;
		String subjectDN = null;
		String issuerDN = null;
		String serialNumber = null;
		String validTo = null;

		// The first entry marked selected is taken.
		for (CertEntry entry : entries) {
			if (entry.getSelected()) {
				selectedAlias = entry.getAlias();
				subjectDN = entry.getSubject();
				issuerDN = entry.getIssuer();
				serialNumber = entry.getSerialNumber();
				validTo = entry.getShortValidToDate();

				break;
			}
		}

		if (selectedAlias == null)
			return null; // shouldn't happen!

		// Any alias other than the decryption name is stored as the signature selection.
		if (alias.equals("ENIGMA_SELECTED_CERT_DECRYPT_ALIAS"))
			UserConfiguration.getInstance().setCertEncAlias(selectedAlias, issuerDN, validTo, serialNumber, subjectDN);
		else
			UserConfiguration.getInstance().setCertSignAlias(selectedAlias, issuerDN, validTo, serialNumber, subjectDN);

		UserConfiguration.getInstance().save();

		return selectedAlias;
	}

	private boolean filterCertificate(X509Certificate cert) {
		X509CertificateHolder bcCert;

		try {
			// The Bouncy Castle holder is needed to read the extended key usage; a certificate
			// that cannot be encoded is rejected.
			bcCert = new X509CertificateHolder(cert.getEncoded());
		} catch (Exception e) {
			log.error("Exception while converting cert to BC object", e);
			return false;
		}

		// check key usage
		if (this.allowedKeyUsageBits != null) {
			// getKeyUsage returns null when the extension is absent, so certificates without key
			// usage never pass.
			boolean[] keyUsage = cert.getKeyUsage();

			if (keyUsage == null)
				return false;

			BitSet keyUsageBits = IntStream.range(0, keyUsage.length).filter(i -> keyUsage[i])
					.collect(BitSet::new, BitSet::set, BitSet::or);

			if (keyUsageBits.nextSetBit(0) == -1)
				// no bits set
				return false;

			// Complementing over size() (64 here) makes every index outside the allowed set
			// disallowed. With allowed {0,1}, a certificate with {0,1} passes, {0,2} is rejected
			// because bit 2 is disallowed, and {2} alone is rejected for having no allowed bit.
			BitSet disallowedKeyUsageBits = (BitSet) allowedKeyUsageBits.clone();

			disallowedKeyUsageBits.flip(0, disallowedKeyUsageBits.size());

			boolean hasAnyAllowedKeyUsages = keyUsageBits.intersects(allowedKeyUsageBits);
			boolean hasAnyDisallowedKeyUsages = keyUsageBits.intersects(disallowedKeyUsageBits);

			// A certificate without an extended key usage extension passes; one that lists any
			// disallowed purpose is rejected.
			if (hasAnyAllowedKeyUsages && !hasAnyDisallowedKeyUsages) {
				// check extended key usage
				if (this.disallowedExtKeyUsages != null && !this.disallowedExtKeyUsages.isEmpty()) {
					Extension ext = bcCert.getExtension(Extension.extendedKeyUsage);

					if (ext != null) {
						ExtendedKeyUsage extKeyUsage = ExtendedKeyUsage.getInstance(ext.getParsedValue());

						for (KeyPurposeId extId : this.disallowedExtKeyUsages) {
							if (extKeyUsage.hasKeyPurposeId(extId))
								return false;
						}
					}
				}

				return true;
			} else
				return false;
		} else
			throw new RuntimeException("allowedKeyUsageBits not set");
	}

	private boolean isCertificateValid(X509Certificate cert) {
		try {
			// Checks against the current time; expired and not-yet-valid certificates both count
			// as invalid.
			cert.checkValidity();
		} catch (CertificateExpiredException e) {
			return false;
		} catch (CertificateNotYetValidException e) {
			return false;
		}

		return true;
	}

	private boolean isAutoCert(X509Certificate cert) {
		// Compares the issuer and subject DN strings; equal names mark a self-issued certificate,
		// which is excluded.
		return (cert.getIssuerDN().getName().equals(cert.getSubjectDN().getName()));
	}

	private void enumCertificatesWithPrivateKeys() throws KeyStoreException {
		// Runs once per instance: the map is created before either early return, so an empty
		// result also stays cached.
		if (this.certificateCache != null)
			return;

		this.certificateCache = new HashMap<>();

		Enumeration<String> aliases = this.keyStore.aliases();

		if (aliases == null) {
			log.warn("enumCertificatesWithPrivateKeys. key store aliases returned null!");
			return;
		}

		if (!aliases.hasMoreElements()) {
			log.warn("enumCertificatesWithPrivateKeys. key store aliases is empty!");
			return;
		}

		while (aliases.hasMoreElements()) {
			String alias = aliases.nextElement();
			boolean isKeyEntry = this.keyStore.isKeyEntry(alias);

			log.debug("enumCertificatesWithPrivateKeys. alias: " + alias + ", isKeyEntry: " + isKeyEntry);

			// Only key entries are candidates; trusted-certificate entries are skipped.
			if (!isKeyEntry)
				continue;

			Certificate cert = this.keyStore.getCertificate(alias);

			// Key entries without an X.509 certificate are skipped without a log line.
			if (cert != null && cert instanceof X509Certificate) {
				X509Certificate x509cert = (X509Certificate) cert;

				log.debug("enumCertificatesWithPrivateKeys. alias: " + alias + ", cert. issuer: "
						+ x509cert.getIssuerDN().getName() + ", subject: " + x509cert.getSubjectDN().getName() + ", "
						+ x509cert.getSerialNumber().toString(16));
				if (!this.isCertificateValid(x509cert)) {
					log.warn("enumCertificatesWithPrivateKeys. alias: " + alias + " cert is not valid!");
					continue;
				}

				// Throws when filtering was never configured, so setCertFilter must run before the
				// first special-alias lookup.
				if (!this.filterCertificate(x509cert)) {
					log.warn("enumCertificatesWithPrivateKeys. alias: " + alias + " cert is filtered out!");
					continue;
				}

				if (this.isAutoCert(x509cert)) {
					log.warn("enumCertificatesWithPrivateKeys. alias: " + alias + " cert is autocertificate!");
					continue;
				}

				this.certificateCache.put(alias, x509cert);
			}
		}
	}

	public Window getParentWindow() {
		return KeyManager.parentWindow;
	}

	public static void setParentWindow(Window wnd) {
		KeyManager.parentWindow = wnd;
	}

	public void showWaitDialog(String msg) {
		if (this.m_showWaitDialog)
			WaitDialog.showDialog(parentWindow, msg, true, false);

	}

	public void hideWaitDialog() {
		// Hides unconditionally, whatever the flag was when showing.
		WaitDialog.hideDialog();
	}

	public void setCertFilter() {
		// bits 0 and 1: digitalSignature and nonRepudiation
		this.setCertificateKeyUsageFiltering(3);

		// These calls append, so calling setCertFilter again adds duplicates, and a cache already
		// built is not filtered again.
		this.addDisallowedExtKeyUsage(KeyPurposeId.id_kp_serverAuth);
		this.addDisallowedExtKeyUsage(KeyPurposeId.id_kp_codeSigning);
		this.addDisallowedExtKeyUsage(KeyPurposeId.id_kp_timeStamping);
		this.addDisallowedExtKeyUsage(KeyPurposeId.id_kp_OCSPSigning);
		this.addDisallowedExtKeyUsage(KeyPurposeId.id_kp_smartcardlogon);
		this.addDisallowedExtKeyUsage(KeyPurposeId.id_kp_clientAuth);
	}
}
