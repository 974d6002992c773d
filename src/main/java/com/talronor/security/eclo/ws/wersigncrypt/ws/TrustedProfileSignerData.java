package com.talronor.security.eclo.ws.wersigncrypt.ws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Data of a signature made with a trusted profile. Its fields come with the verification
 * service's operations.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "trustedProfileSignerData")
public class TrustedProfileSignerData {

}
