// Stand-in RFC 3161 time-stamping authority for tests and local runs: HTTP on 127.0.0.1 only, a fresh test TSA key each start.
package tsa;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicLong;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cmp.PKIFailureInfo;
import org.bouncycastle.asn1.cmp.PKIStatus;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;

/**
 * Answers each POSTed TimeStampReq (application/timestamp-query) on any path with a granted
 * TimeStampResp for the request's digest and nonce, signed by a self-issued test TSA certificate.
 * A request that does not parse gets HTTP 400 with a rejection (badDataFormat) response.
 * Run: {@code java tsa.TsaServer [port]} (default 3180); in tests {@code new TsaServer(0).start()}.
 */
public class TsaServer {

    public static final ASN1ObjectIdentifier POLICY = new ASN1ObjectIdentifier("1.2.3.4.1");

    private final int port;
    private final AtomicLong serial = new AtomicLong(System.currentTimeMillis());
    private X509Certificate certificate;
    private TimeStampTokenGenerator tokens;
    private HttpServer server;

    public TsaServer(int port) {
        this.port = port;
    }

    public synchronized TsaServer start() throws Exception {
        // Each start makes a new RSA key and certificate, so a token from an earlier run does not
        // verify against getCertificate after a restart, unlike a standing TSA, whose signing key
        // and certificate persist.
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(2048);
        KeyPair kp = kpg.generateKeyPair();
        X500Name name = new X500Name("CN=Test TSA (stand-in),O=Test");
        long now = System.currentTimeMillis();
        // The certificate is self-issued, with the same name as issuer and subject, and is signed
        // by its own key. A verifier therefore finds no chain to a trusted CA unless it trusts
        // this certificate directly, whereas a public TSA's certificate is issued by a CA.
        JcaX509v3CertificateBuilder cb = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now),
                new Date(now - 86_400_000L), new Date(now + 3650L * 86_400_000L), name, kp.getPublic());
        cb.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping));
        cb.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation));
        cb.addExtension(Extension.basicConstraints, true, new BasicConstraints(false));
        cb.addExtension(Extension.subjectKeyIdentifier, false,
                new JcaX509ExtensionUtils().createSubjectKeyIdentifier(kp.getPublic()));
        certificate = new JcaX509CertificateConverter()
                .getCertificate(cb.build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())));

        tokens = new TimeStampTokenGenerator(
                new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", kp.getPrivate(), certificate),
                new JcaDigestCalculatorProviderBuilder().build().get(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256)),
                POLICY);
        tokens.addCertificates(new JcaCertStore(Collections.singletonList(certificate)));

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The bound port (the real one when constructed with 0). */
    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public X509Certificate getCertificate() {
        return certificate;
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            if (!"POST".equals(ex.getRequestMethod())) {
                ex.sendResponseHeaders(405, -1);
                return;
            }
            byte[] query;
            try (InputStream in = ex.getRequestBody()) {
                query = in.readAllBytes();
            }
            int status = 200;
            byte[] reply;
            try {
                // a new one each time: TimeStampResponseGenerator keeps failInfo/status text between calls
                TimeStampResponseGenerator responder = new TimeStampResponseGenerator(tokens, TSPAlgorithms.ALLOWED);
                TimeStampRequest request = null;
                try {
                    request = new TimeStampRequest(query);
                } catch (IOException | RuntimeException e) {
                    status = 400;
                }
                // generate() itself turns an unsupported digest algorithm into a rejection response
                reply = (request == null
                        ? responder.generateFailResponse(PKIStatus.REJECTION, PKIFailureInfo.badDataFormat,
                                "malformed TimeStampReq")
                        : responder.generate(request, BigInteger.valueOf(serial.incrementAndGet()), new Date()))
                        .getEncoded();
            } catch (Exception e) {
                ex.sendResponseHeaders(500, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Type", "application/timestamp-reply");
            ex.sendResponseHeaders(status, reply.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply);
            }
        }
    }

    public static void main(String[] args) throws Exception {
        TsaServer tsa = new TsaServer(args.length > 0 ? Integer.parseInt(args[0]) : 3180).start();
        System.out.println("Stand-in TSA listening at " + tsa.getUrl() + " (Ctrl-C stops it)");
        new CountDownLatch(1).await();
    }
}
