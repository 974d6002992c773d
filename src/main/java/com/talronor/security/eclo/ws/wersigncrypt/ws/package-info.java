/**
 * Client types of the verification service (WerService).
 */
@javax.xml.bind.annotation.XmlSchema(namespace = "http://ws.wersigncrypt.ws.eclo.security.talronor.com/")
package com.talronor.security.eclo.ws.wersigncrypt.ws;
