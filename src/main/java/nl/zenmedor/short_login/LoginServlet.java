/*
 * Answers a POST with a JSON LoginResponse whose session token is the id of the caller's HTTP
 * session; getSession() creates a session when none exists, so each call yields a token.
 */
package nl.zenmedor.short_login;

import com.google.gson.Gson;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import nl.zenmedor.short_login.model.LoginResponse;

/**
 * Servlet implementation class LoginServlet
 */
public class LoginServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	protected void doPost(HttpServletRequest pRequest, HttpServletResponse pResponse) throws ServletException, IOException {		
		Gson gson = new Gson();
		
		LoginResponse lResp = new LoginResponse();
		lResp.setSessionToken(pRequest.getSession().getId());
		
		pResponse.getWriter().print(gson.toJson(lResp));
	}
}
