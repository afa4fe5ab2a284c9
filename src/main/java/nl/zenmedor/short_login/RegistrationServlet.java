/*
 * Routes registration calls by path info: /app_reg registers a device and /code_reg stores a login
 * code, both reading a JSON body and writing a JSON reply built from the DAO's results, while GET
 * is handled exactly like POST. Each call builds a fresh RegistrationDAO from the request, so the
 * logged-in principal of that request decides whose registration changes. Any other path raises a
 * ServletException.
 */
package nl.zenmedor.short_login;

import com.google.gson.Gson;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import nl.zenmedor.short_login.model.AppRegRequest;
import nl.zenmedor.short_login.model.AppRegResponse;
import nl.zenmedor.short_login.model.CodeRegRequest;
import nl.zenmedor.short_login.model.GenericResponse;
import nl.knowledgeplaza.util.Log4jUtil;

import org.apache.log4j.Logger;

/**
 * Servlet implementation class RegistrationServlet
 */
public class RegistrationServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
	
	protected void doGet(HttpServletRequest pReq, HttpServletResponse pResp) throws ServletException, IOException {		
		doPost(pReq, pResp);
	}

	private static Logger log4j = Log4jUtil.createLogger();
	
	protected void doPost(HttpServletRequest pReq, HttpServletResponse pResp) throws ServletException, IOException {
		
		String lPath = pReq.getPathInfo();
		log4j.debug("handeling action: " + lPath);
		
		
		if (lPath.equals("/app_reg")){
			RegisterApp(pReq,pResp);
		} else if (lPath.equals("/code_reg")) {
			// Any failure in code registration, including the DAO's InvalidParameterException, is
			// returned as a JSON error carrying the exception's message rather than propagated;
			// app registration errors are not caught here.
			try {
				RegisterCode(pReq,pResp);
			} catch (Exception e) {
				GenericResponse lResp = new GenericResponse();
				lResp.setError(e.getMessage());
				Gson gson = new Gson();
				pResp.getWriter().print(gson.toJson(lResp));				
			}
		} else {
			log4j.warn("Invallid action");
			throw new ServletException("Invallid action");
		}
		
	}

	private void RegisterCode(HttpServletRequest pReq, HttpServletResponse pResp) throws Exception {
		log4j.info("Start RegistrationServlet.RegisterCode");
		
		Gson gson = new Gson();
		
		CodeRegRequest lReq = gson.fromJson(pReq.getReader(), CodeRegRequest.class);
		
		log4j.debug("UserApp ID: " + lReq.getUserAppID());
		log4j.debug("Signature: " + lReq.getSignature());
		
		RegistrationDAO lDAO = new RegistrationDAO(pReq);
		GenericResponse lResp = new GenericResponse();
		lDAO.RegisterCode(lReq,lResp);
		
		// Result OK is set only after the DAO returned without throwing.
		lResp.setResult("OK");

		
		pResp.getWriter().print(gson.toJson(lResp));
		log4j.info("End RegistrationServlet.RegisterCode");
	}

	private void RegisterApp(HttpServletRequest pReq, HttpServletResponse pResp) throws IOException, ServletException {
		
		log4j.info("Start RegistrationServlet.RegisterApp");
		Gson gson = new Gson();
		RegistrationDAO lDAO = new RegistrationDAO(pReq);
		
		// Gson yields null for an empty body, which is why the logging below is guarded.
		AppRegRequest lReq = gson.fromJson(pReq.getReader(), AppRegRequest.class);

		if (lReq != null) {
			log4j.debug("Device ID: " + lReq.getDeviceID());
			log4j.debug("DeviceType: "+  lReq.getDeviceType());
			log4j.debug("DeviceName: " + lReq.getDeviceName());
			log4j.debug("PhoneNumber: " + lReq.getPhoneNumber());
			log4j.debug("Imei: " + lReq.getImei());
			log4j.debug("UserAppId: " + lReq.getUserAppID());
		}
		
		AppRegResponse lResp = new AppRegResponse();
		
		// The session id is sent as the token for later calls.
		lResp.setSessionToken(pReq.getSession().getId());
		
		int lResult = lDAO.RegisterApp(lReq,lResp);
		
		// Result codes 2 and 3 map to their own messages; every other code except 1, including 0
		// for an unknown user or device type, maps to a general message.
		if (lResult != 1) {
			GenericResponse lError = new GenericResponse();
			lError.setResult("ERROR");
			if (lResult == 2) {
				lError.setError("Verplicht veld in reguest is leeg");
			} else if (lResult == 3) {
				lError.setError("Veld in reguest is te groot");
			} else {
				lError.setError("Overige fout");
			}
			String json = gson.toJson(lError);
			pResp.setContentType("application/json");
			pResp.getWriter().print(json);
			log4j.debug("JSON Response: " + json);
		} else {
			// The success response carries the session token, user-app id and shared secret.
			String json = gson.toJson(lResp);
			pResp.setContentType("application/json");			
			pResp.getWriter().print(json);
			// The response holds the shared secret, so its content is not logged
			log4j.debug("JSON Response sent");
		}		
		log4j.info("End RegistrationServlet.RegisterApp");
	}
}
