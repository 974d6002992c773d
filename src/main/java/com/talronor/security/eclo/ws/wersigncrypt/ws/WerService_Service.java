/*
 * Builds the JAX-WS client for WerService: the caller passes the WSDL URL and service name, and
 * getWerServicePort returns a proxy bound to the WerServicePort endpoint of that WSDL.
 */
package com.talronor.security.eclo.ws.wersigncrypt.ws;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;

/**
 * Client of the verification service. The WSDL is read from the URL given to the constructor.
 */
@WebServiceClient(name = "WerService", targetNamespace = "http://ws.wersigncrypt.ws.eclo.security.talronor.com/")
public class WerService_Service extends Service {

    /**
     * Must match the port name in the WSDL, or getPort fails.
     */
    private static final QName WERSERVICEPORT_QNAME = new QName("http://ws.wersigncrypt.ws.eclo.security.talronor.com/", "WerServicePort");

    public WerService_Service(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    @WebEndpoint(name = "WerServicePort")
    public WerService getWerServicePort() {
        return super.getPort(WERSERVICEPORT_QNAME, WerService.class);
    }

}
