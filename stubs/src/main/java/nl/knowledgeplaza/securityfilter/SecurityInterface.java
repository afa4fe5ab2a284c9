// Stand-in for the KnowledgePlaza sign-in framework nl.knowledgeplaza.securityfilter, which no registry serves.
package nl.knowledgeplaza.securityfilter;

import java.security.Principal;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A way of signing in that the SecurityFilter tries. An implementation has a constructor
 * (ConfigurationProperties, SecurityFilter).
 */
public abstract class SecurityInterface {

	/**
	 * @return the signed-in principal, SecurityFilter.AUTHENTICATION_IN_PROGRESS when this interface has answered
	 *         the client itself, or null
	 */
	public abstract Principal authenticate(SecurityFilter pSecurityFilter, HttpServletRequest pRequest,
			HttpServletResponse pResponse, Principal pExpiredPrincipal) throws ServletException;

	public abstract boolean canHandleAuthication(SecurityFilter pSecurityFilter, HttpServletRequest pRequest,
			HttpServletResponse pResponse);
}
