/*
 * Builds a plain XML-DSig signature with Apache Santuario over one or more named documents and
 * returns the signed XML as bytes. signDocument picks the packaging (ENVELOPED when none is given)
 * and checks the document count. It then either parses the single document and appends the
 * signature under its root, or starts an empty DOM whose root is the ds:Signature and adds one
 * reference per document: a ds:Object for ENVELOPING, a file name resolved through a
 * SopelFileResolver for DETACHED. The private key and digest type are fixed per instance, and the
 * signature and digest method URIs are looked up from the digest type on each call.
 */
package pl.com.dorlalor.pki.dss.sign.signer;

import eu.europa.esig.dss.DomUtils;
import eu.europa.esig.dss.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.xml.security.Init;
import org.apache.xml.security.c14n.Canonicalizer;
import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.signature.ObjectContainer;
import org.apache.xml.security.signature.XMLSignature;
import org.apache.xml.security.transforms.Transforms;
import org.apache.xml.security.utils.Constants;
import org.apache.xml.security.utils.XMLUtils;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

import pl.com.dorlalor.eclo.sopel.exceptions.SignServiceException;
import pl.com.dorlalor.eclo.sopel.exceptions.WrongAlgorithmSopelEx;
import pl.com.dorlalor.eclo.sopel.types.DigestType;
import pl.com.dorlalor.eclo.sopel.types.ExceptionErrorCode;
import pl.com.dorlalor.eclo.sopel.types.SignatureType;
import pl.com.dorlalor.eclo.sopel.types.SopelFile;
import pl.com.dorlalor.eclo.sopel.types.SopelSignParameters;
import pl.com.dorlalor.eclo.sopel.types.document.MimeType;
import pl.com.dorlalor.eclo.sopel.types.document.NamedDocument;
import pl.com.dorlalor.pki.dss.utils.DSSConverters;
import pl.com.dorlalor.pki.dss.utils.DSSUtils;
import pl.com.dorlalor.pki.dss.utils.SopelFileResolver;

/**
 * Plain XML-DSig (no XAdES properties) made with Santuario, RSA keys only (see
 * DSSUtils.getXmlSignatureMethod). The packaging comes from the parameters, ENVELOPED when they
 * give none:
 * <ul>
 * <li>ENVELOPED: the signature goes into the one XML document, which is signed whole;</li>
 * <li>ENVELOPING: each document goes into a ds:Object, XML (by MIME type) as it is, other content in base64;</li>
 * <li>DETACHED: each document is referenced by its file name.</li>
 * </ul>
 */
public class XmlDsigSigner implements AbstractSigner {

    static {
        // Santuario must be initialized before XMLSignature, Transforms or Canonicalizer are used;
        // the static block runs once, when the class is loaded.
        Init.init();
    }

    /**
     * Exclusive canonicalization without comments, used both as the SignedInfo canonicalization
     * method and as the transform of XML references.
     */
    private static final String C14N = Canonicalizer.ALGO_ID_C14N_EXCL_OMIT_COMMENTS;

    private final PrivateKey privateKey;
    private final DigestType digestType;

    public XmlDsigSigner(PrivateKey privateKey, DigestType digestType) {
        this.privateKey = privateKey;
        this.digestType = digestType;
    }

    @Override
    public byte[] signDocument(List<NamedDocument> documents, SopelSignParameters signParameters, X509Certificate signingCert)
            throws SignServiceException {
        SignatureType packaging = signParameters.getSignaturePackaging() == null
                ? SignatureType.ENVELOPED : signParameters.getSignaturePackaging();
        // Example: ENVELOPED with two documents, or any packaging with an empty list, fails with
        // INVALID_ARGUMENTS; ENVELOPING and DETACHED accept any positive count.
        if (documents.isEmpty() || (packaging == SignatureType.ENVELOPED && documents.size() != 1)) {
            throw new SignServiceException("XML-DSig " + packaging + " signs " + (packaging == SignatureType.ENVELOPED
                    ? "exactly one document" : "at least one document"), ExceptionErrorCode.INVALID_ARGUMENTS);
        }
        try {
            String signatureMethod = DSSUtils.getXmlSignatureMethod(digestType);
            String digestMethod = DSSUtils.getDigestAlgorithm(digestType).getUri();
            Document doc;
            XMLSignature signature;
            if (packaging == SignatureType.ENVELOPED) {
                doc = parse(DSSConverters.convertToSopelFile(documents.get(0)).getBinaryContent());
                signature = new XMLSignature(doc, "", signatureMethod, C14N);
                // The signature element sits under the document root, and the reference URI ""
                // covers the whole document; the enveloped-signature transform strips the
                // ds:Signature before digesting, so the digest does not include the signature
                // itself.
                doc.getDocumentElement().appendChild(signature.getElement());
                Transforms transforms = new Transforms(doc);
                transforms.addTransform(Transforms.TRANSFORM_ENVELOPED_SIGNATURE);
                transforms.addTransform(C14N);
                signature.addDocument("", transforms, digestMethod);
            } else {
                // For ENVELOPING and DETACHED the output is a new document whose root element is
                // the ds:Signature.
                doc = DomUtils.buildDOM();
                signature = new XMLSignature(doc, "", signatureMethod, C14N);
                doc.appendChild(signature.getElement());
                SopelFileResolver resolver = new SopelFileResolver();
                // The loop index gives each enveloped object a distinct Id; for example, documents
                // 0 and 1 become "object-0" and "object-1", referenced as "#object-0" and
                // "#object-1".
                for (int i = 0; i < documents.size(); i++) {
                    SopelFile file = DSSConverters.convertToSopelFile(documents.get(i));
                    if (packaging == SignatureType.DETACHED) {
                        // The file name is the detached reference URI and the key the resolver
                        // finds the content by, so without it the reference could not be
                        // dereferenced.
                        if (file.getName() == null || file.getName().isEmpty()) {
                            throw new SignServiceException("For detached XML-DSig signature, document file names should be provided!",
                                    ExceptionErrorCode.INVALID_ARGUMENTS);
                        }
                        resolver.addFile(file);
                        // No transforms: the resolved bytes are digested as they are.
                        signature.addDocument(file.getName(), null, digestMethod);
                    } else {
                        String id = "object-" + i;
                        // XML handling is chosen by the declared MIME type, not by the content; a
                        // document marked XML that does not parse ends as INVALID_INPUT_DOCUMENT
                        // through the SAXException handler.
                        boolean xml = documents.get(i).getMimeType() == MimeType.XML;
                        signature.appendObject(envelop(doc, id, file.getBinaryContent(), xml));
                        Transforms transforms = new Transforms(doc);
                        // Base64 decoding makes the digest cover the original bytes rather than
                        // their base64 text held in the object.
                        transforms.addTransform(xml ? C14N : Transforms.TRANSFORM_BASE64_DECODE);
                        signature.addDocument("#" + id, transforms, digestMethod);
                    }
                }
                // The resolver supplies the detached files' bytes when sign() dereferences their
                // names, so it must be added before sign().
                signature.addResourceResolver(resolver);
            }
            signature.addKeyInfo(signingCert);
            // sign() computes every reference digest and the signature value, so all references,
            // objects and KeyInfo must already be in place.
            signature.sign(privateKey);

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            XMLUtils.outputDOM(doc, out, true);
            return out.toByteArray();
        } catch (IOException | SAXException e) {
            // Parse and read errors are reported as a bad input document, algorithm errors as bad
            // arguments, and remaining signature errors with their cause.
            throw new SignServiceException("Cannot read the document to sign: " + e.getMessage(), ExceptionErrorCode.INVALID_INPUT_DOCUMENT, e);
        } catch (WrongAlgorithmSopelEx e) {
            throw new SignServiceException(e.getMessage(), ExceptionErrorCode.INVALID_ARGUMENTS, e);
        } catch (XMLSecurityException | ParserConfigurationException e) {
            throw new SignServiceException("Error creating XML-DSig signature: " + e.getMessage(), e);
        }
    }

    /**
     * A ds:Object with the content: an XML document as its element, anything else as base64 text.
     */
    private static ObjectContainer envelop(Document doc, String id, byte[] content, boolean xml)
            throws ParserConfigurationException, SAXException, IOException {
        ObjectContainer object = new ObjectContainer(doc);
        object.setId(id);
        if (xml) {
            // A node from another DOM cannot be appended directly, so the parsed root is imported,
            // with its subtree, into the signature document.
            object.appendChild(doc.importNode(parse(content).getDocumentElement(), true));
        } else {
            // The Encoding attribute marks the object's text content as base64.
            object.setEncoding(Constants.SignatureSpecNS + "base64");
            object.appendChild(doc.createTextNode(Utils.toBase64(content)));
        }
        return object;
    }

    /**
     * Used both for the ENVELOPED input and for XML objects in ENVELOPING, so both reject non-XML
     * content the same way.
     */
    private static Document parse(byte[] content) throws ParserConfigurationException, SAXException, IOException {
        return XMLUtils.read(new ByteArrayInputStream(content), true);
    }
}
