// Stand-in for the KnowledgePlaza sign-in framework nl.knowledgeplaza.securityfilter, which no registry serves.
package nl.knowledgeplaza.securityfilter;

import java.io.IOException;
import java.security.Principal;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import nl.knowledgeplaza.util.ConfigurationProperties;

/**
 * Lets a request through when it has a principal, the container's or one kept in the session; else the first
 * SecurityInterface that can handle it signs it in. The init-param SecurityInterfaces names their classes.
 */
public class SecurityFilter implements Filter {
	public static final Principal AUTHENTICATION_IN_PROGRESS = new SecurityFilterPrincipal("AUTHENTICATION_IN_PROGRESS", null);
	private static final String PRINCIPAL = SecurityFilter.class.getName() + ".principal";
	private final List<SecurityInterface> iSecurityInterfaces = new ArrayList<>();

	public void init(FilterConfig pConfig) throws ServletException {
		for (String lClass : pConfig.getInitParameter("SecurityInterfaces").trim().split("\\s*,\\s*")) {
			try {
				iSecurityInterfaces.add((SecurityInterface) Class.forName(lClass)
						.getConstructor(ConfigurationProperties.class, SecurityFilter.class).newInstance(new ConfigurationProperties(), this));
			} catch (ReflectiveOperationException e) {
				throw new ServletException("Can not create " + lClass, e);
			}
		}
	}

	public void doFilter(ServletRequest pRequest, ServletResponse pResponse, FilterChain pChain)
			throws IOException, ServletException {
		HttpServletRequest lRequest = (HttpServletRequest) pRequest;
		HttpServletResponse lResponse = (HttpServletResponse) pResponse;
		HttpSession lSession = lRequest.getSession(false);
		Principal lPrincipal = lRequest.getUserPrincipal();
		if (lPrincipal == null && lSession != null) {
			lPrincipal = (Principal) lSession.getAttribute(PRINCIPAL);
		}
		if (lPrincipal == null) {
			for (SecurityInterface lInterface : iSecurityInterfaces) {
				if (lInterface.canHandleAuthication(this, lRequest, lResponse)) {
					lPrincipal = lInterface.authenticate(this, lRequest, lResponse, null);
					break;
				}
			}
			if (lPrincipal == AUTHENTICATION_IN_PROGRESS) return;
			if (lPrincipal == null) {
				lResponse.sendError(HttpServletResponse.SC_UNAUTHORIZED);
				return;
			}
			lRequest.getSession().setAttribute(PRINCIPAL, lPrincipal);
		}
		final Principal lUser = lPrincipal;
		pChain.doFilter(new HttpServletRequestWrapper(lRequest) {
			public Principal getUserPrincipal() {
				return lUser;
			}
		}, pResponse);
	}

	public void destroy() {
	}
}
