/*
 * Builds a client proxy for a SOAP verification web service at an address the caller supplies.
 * getVerifierService parses the address, registers the BouncyCastle provider under the name "BC"
 * if it is not already present, creates the JAX-WS service from that URL with a fixed namespace
 * and service name, and takes its port. It then pins the port's endpoint to the same address
 * before returning it. A malformed address is logged and yields null instead of an exception.
 */
package pl.com.dorlalor.secapp.security;

import com.talronor.security.eclo.ws.wersigncrypt.ws.WerService;
import com.talronor.security.eclo.ws.wersigncrypt.ws.WerService_Service;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.Security;

import javax.xml.namespace.QName;
import javax.xml.ws.BindingProvider;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SOAPServiceFactory {
    private static final Logger log = LoggerFactory.getLogger(SOAPServiceFactory.class);

    public static WerService getVerifierService(String serviceAddress) {
        WerService werService;
        try {
            log.info("getVerifierService: serviceAddress=" + serviceAddress);
            URL url = new URL(serviceAddress);
            if (url == null) {
                log.info("getVerifierService: url=null");
                return null;
            }
            QName qname = new QName("http://ws.wersigncrypt.ws.eclo.security.talronor.com/", "WerService");
            // The provider table is process-wide, so the first call registers it and later calls
            // find it and skip this step.
            if (Security.getProvider("BC") == null) {
                log.info("Provider BC not initialized. Initializing it before connecting to WerService");
                Security.addProvider(new BouncyCastleProvider());
            }
            // The generated JAX-WS service takes the URL as its WSDL location, so the service
            // description is read from the given address while the service is built.
            WerService_Service service = new WerService_Service(url, qname);
            werService = service.getWerServicePort();

            BindingProvider bp = (BindingProvider) werService;

            // The request context's endpoint address replaces the address written in the WSDL, so
            // calls go to serviceAddress even if the WSDL names another host.
            bp.getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, serviceAddress);

            return werService;

        } catch (MalformedURLException e) {
            e.printStackTrace();
            log.error("getVerifierService exception: ", e);
            return null;
        }


    }
}
