package com.talronor.security.eclo.ws.wersigncrypt.ws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Data of a signature made with a trusted profile. No field of it is read by
 * the program.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "trustedProfileSignerData")
public class TrustedProfileSignerData {

}
