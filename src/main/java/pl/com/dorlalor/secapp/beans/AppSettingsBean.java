/*
 * Holds application settings in public serializable fields: LDAP connection and search values,
 * service addresses and boolean flags. The Boolean and Integer fields can be null, unlike the
 * primitive ldapLimit.
 */
package pl.com.dorlalor.secapp.beans;

import java.io.Serializable;

public class AppSettingsBean implements Serializable {

	private static final long serialVersionUID = 2550515715548643368L;
	public String ldapHost;
	public Integer ldapPort;
	public String ldapLogin;
	public String ldapPass;
	public String ldapbaseDN;
	public int  ldapLimit;
	
	public Boolean isSecured;
	public String sopelWSAddress;
	public String TSAAddress;
	public Boolean isMultipleSignatureDefault;

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

}
