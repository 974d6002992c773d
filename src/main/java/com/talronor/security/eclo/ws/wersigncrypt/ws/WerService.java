package com.talronor.security.eclo.ws.wersigncrypt.ws;

import javax.jws.WebService;

/**
 * Port of the verification service. Its operations come with the verification work of
 * SecurityFactory.
 */
@WebService(name = "WerService", targetNamespace = "http://ws.wersigncrypt.ws.eclo.security.talronor.com/")
public interface WerService {

}
