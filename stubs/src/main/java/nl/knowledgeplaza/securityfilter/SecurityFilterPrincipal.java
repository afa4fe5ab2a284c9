// Stand-in for the KnowledgePlaza sign-in framework nl.knowledgeplaza.securityfilter, which no registry serves.
package nl.knowledgeplaza.securityfilter;

import java.security.Principal;

public class SecurityFilterPrincipal implements Principal {
	private final String iName;

	/**
	 * @param pCredentials not kept by this stand-in
	 */
	public SecurityFilterPrincipal(String pName, Object pCredentials) {
		iName = pName;
	}

	public String getName() {
		return iName;
	}
}
