/*
 * Produces RFC 3161 timestamp tokens for DSS without a network call. A Bouncy Castle request for
 * the digest is written to a fresh temporary directory, and the openssl command-line tool answers
 * it using the TSA settings in configPath. The reply is read back, checked against the request and
 * unwrapped. The temporary directory, with request, reply and tool output, is deleted afterwards
 * in every case. I/O, tool and validation failures all surface as DSSException.
 */
package pl.com.dorlalor.pki.dss.datasources;

import eu.europa.esig.dss.enumerations.DigestAlgorithm;
import eu.europa.esig.dss.model.DSSException;
import eu.europa.esig.dss.spi.x509.tsp.TSPSource;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.tsp.TSPException;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampToken;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A local timestamp authority: each token is made by {@code openssl ts -reply} with the TSA
 * configuration file (the [tsa] section of an openssl config) at the path given.
 */
public class OpensslTSPSource implements TSPSource {

    private static final long serialVersionUID = 1L;
    private static final Logger log = LoggerFactory.getLogger(OpensslTSPSource.class);
    /**
     * Upper bound on one openssl run; a run that takes longer is killed.
     */
    private static final long TIMEOUT_SECONDS = 60;
    private static final SecureRandom RANDOM = new SecureRandom();

    private final String configPath;

    public OpensslTSPSource(String customTspPath) {
        this.configPath = customTspPath;
    }

    @Override
    public TimeStampToken getTimeStampResponse(DigestAlgorithm digestAlgorithm, byte[] digest) throws DSSException {
        TimeStampRequestGenerator generator = new TimeStampRequestGenerator();
        // Asks the TSA to include its signing certificate in the token.
        generator.setCertReq(true);
        // The 64-bit random nonce lets validate confirm that the reply answers this very request.
        TimeStampRequest request = generator.generate(new ASN1ObjectIdentifier(digestAlgorithm.getOid()), digest,
                new BigInteger(64, RANDOM));
        Path dir = null;
        try {
            dir = Files.createTempDirectory("openssl-tsp");
            Path query = Files.write(dir.resolve("request.tsq"), request.getEncoded());
            Path reply = dir.resolve("reply.tsr");
            runOpenssl(dir, "ts", "-reply", "-config", configPath, "-queryfile", query.toString(), "-out", reply.toString());

            TimeStampResponse response = new TimeStampResponse(Files.readAllBytes(reply));
            // Throws TSPException when a granted reply does not match the request, for example in
            // digest or nonce.
            response.validate(request);
            TimeStampToken token = response.getTimeStampToken();
            // A rejected request passes validate without a token, so its status and failure info
            // are reported instead.
            if (token == null) {
                throw new DSSException("No timestamp token from openssl (status: " + response.getStatusString()
                        + " / " + response.getFailInfo() + ")");
            }
            return token;
        } catch (IOException | TSPException e) {
            throw new DSSException("Timestamping with openssl failed: " + e.getMessage(), e);
        } finally {
            FileUtils.deleteQuietly(dir == null ? null : dir.toFile());
        }
    }

    private static void runOpenssl(Path dir, String... args) throws IOException {
        String[] command = new String[args.length + 1];
        command[0] = "openssl";
        System.arraycopy(args, 0, command, 1, args.length);
        Path output = dir.resolve("openssl.log");
        // Standard error is merged into standard output, and both go to a file in the temporary
        // directory. The tool cannot stall on a full pipe, and its messages can be read after it
        // ends.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(output.toFile()).start();
        try {
            if (!process.waitFor(TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                process.destroyForcibly();
                throw new IOException("openssl did not finish in " + TIMEOUT_SECONDS + " s");
            }
        } catch (InterruptedException e) {
            process.destroyForcibly();
            // Restores the interrupt flag that catching InterruptedException cleared.
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted while waiting for openssl", e);
        }
        String text = new String(Files.readAllBytes(output), Charset.defaultCharset()).trim();
        if (process.exitValue() != 0) {
            // A non-zero exit puts the tool's output into the message, which the caller turns into
            // a DSSException.
            throw new IOException("openssl exited with " + process.exitValue() + ": " + text);
        }
        log.debug("openssl: {}", text);
    }
}
