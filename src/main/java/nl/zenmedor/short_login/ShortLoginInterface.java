package nl.zenmedor.short_login;

import com.google.gson.Gson;

import java.io.IOException;
import java.security.Principal;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import nl.zenmedor.short_login.model.GenericResponse;
import nl.zenmedor.short_login.model.LoginRequest;
import nl.zenmedor.short_login.model.LoginResponse;
import nl.knowledgeplaza.securityfilter.SecurityFilter;
import nl.knowledgeplaza.securityfilter.SecurityFilterPrincipal;
import nl.knowledgeplaza.securityfilter.SecurityInterface;
import nl.knowledgeplaza.util.ConfigurationProperties;
import nl.knowledgeplaza.util.Log4jUtil;

import org.apache.log4j.Logger;

/**
 * Security filter plug-in for short login. JSON requests other than registration are authenticated
 * with login2, using the user app id and time-based hash from the request body.
 */
public class ShortLoginInterface extends SecurityInterface {
	Gson gson = new Gson();
	private static Logger log4j = Log4jUtil.createLogger();

	/**
	 * The configuration and filter arguments are not used.
	 */
	public ShortLoginInterface(
			ConfigurationProperties pConfigurationProperties, SecurityFilter pSecurityFilter) 
					throws ServletException {
	}


	/**
	 * this function is called to retrieve the authorization from browser and do a login. In case of a wrong login this method sends a json response to the client with the relevant error and returns AUTHENTICATION_IN_PROGRESS.
	 * 
	 * @param pSecurityFilter is the calling SecurityFilter
	 * @param pRequest is the request given by the browser
	 * @param pResponse is the response which is needed make a response to the client
	 * @param pExpiredPrincipal is not used
	 * 
	 * @return Principal is the "userName"
	 */
	public Principal authenticate(SecurityFilter pSecurityFilter,
			HttpServletRequest pRequest, HttpServletResponse pResponse,
			Principal pExpiredPrincipal) throws ServletException {
		log4j.info("ShortLoginInterface authenticate called");
		RegistrationDAO lDAO = new RegistrationDAO(pRequest);
		try {
			
			// The request body is consumed here, so it cannot be read again later in the same
			// request.
			LoginRequest lReq = gson.fromJson(pRequest.getReader(), LoginRequest.class);
			if (log4j.isDebugEnabled()) log4j.debug("UserAppId: " + lReq.getUserAppID());
			if (log4j.isDebugEnabled()) log4j.debug("IdHash: " + lReq.getIDHash());
			
			LoginResponse lResp = new LoginResponse();
			String lUsername = lDAO.login2(lReq,lResp);
			
			// On failure the error JSON is written and the session is invalidated, and
			// AUTHENTICATION_IN_PROGRESS is returned instead of a principal.
			if (lUsername == null) {
				GenericResponse lResp2 = new GenericResponse();
				lResp2.setError("Login failed");
				pResponse.getWriter().print(gson.toJson(lResp2));
				pRequest.getSession().invalidate();
				log4j.info("ShortLoginInterface authenticate returns invallid login");
				return SecurityFilter.AUTHENTICATION_IN_PROGRESS;
			}
			
			// The name is the prs_init value found by login2. The second argument is passed as
			// null.
			Principal lPrincipal = new SecurityFilterPrincipal(lUsername, null);
			log4j.info("ShortLoginInterface authenticate returns");
			return lPrincipal;
		} catch (IOException e) {
			log4j.error("Can not process JSON data", e);
			throw new ServletException("Can not process JSON data", e);
			
		}
	}

	/**
	 * this function is called to check if this class can handle the case (is the request in json format and is the request not registration)
	 * 
	 * @param pSecurityFilter is the calling SecurityFilter
	 * @param pRequest is the request given by the browser
	 * @param pResponse is the response which is needed make a response to the client
	 *
	 * @return true is this class can handle the request
	 */
	public boolean canHandleAuthication(SecurityFilter pSecurityFilter, HttpServletRequest pRequest, HttpServletResponse pResponse) {
		log4j.info("ShortLoginInterface canHandleAuthication called");
		// Registration paths are excluded so they are not taken as short logins, because
		// RegistrationDAO reads the request's user principal for them.
		if (pRequest.getPathInfo() != null && (pRequest.getPathInfo().contains("app_reg") || pRequest.getPathInfo().contains("code_reg"))) return false;
		// Exact match only: a content type with a parameter, such as "application/json;
		// charset=UTF-8", is not handled.
		if (pRequest.getContentType() != null && pRequest.getContentType().equals("application/json")) {
			log4j.info("ShortLoginInterface canHandleAuthication returns true");
			return true;
		} else {
			log4j.info("ShortLoginInterface canHandleAuthication returns false");
			return false;
		}
	}
}
