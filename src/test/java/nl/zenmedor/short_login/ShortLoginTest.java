/*
 * Starts an embedded Jetty server that serves the webapp with a Basic-auth realm, then calls its
 * registration and login endpoints over HTTP with JSON bodies built and read by Gson. App
 * registration answers a user app id and a shared secret. Code registration must carry a signature
 * made with that secret, and login must send a hash built from the code, the current 30-second
 * window, the secret and the device id. One static client keeps cookies for all tests.
 */
package nl.zenmedor.short_login;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.google.gson.Gson;

import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Base64;
import java.util.Map;

import nl.zenmedor.short_login.model.AppRegResponse;
import nl.zenmedor.short_login.model.GenericResponse;
import nl.zenmedor.short_login.model.LoginRequest;
import nl.zenmedor.short_login.model.LoginResponse;

import org.eclipse.jetty.security.HashLoginService;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The three calls of the app through web.xml, against the database of stubs/postgres.sh, computed as an app does.
 */
class ShortLoginTest {
	private static final String DEVICE_ID = "device-1";
	private static final String CODE = "1234";
	private static final Gson gson = new Gson();
	/**
	 * The CookieManager keeps any session cookie the server sets, so every request of every test
	 * shares that cookie store.
	 */
	private static final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
	private static Server server;
	private static URI base;

	@BeforeAll
	static void start() throws Exception {
		// Port 0 lets Jetty pick a free port when it starts.
		server = new Server(0);
		// Registered as a bean, this login service is one the webapp can use for the realm named
		// short_login.
		server.addBean(new HashLoginService("short_login", "stubs/realm.properties"));
		server.setHandler(new WebAppContext("src/main/webapp", "/"));
		server.start();
		// Read only after start, because the chosen port is not known before then.
		base = server.getURI();
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
	}

	/**
	 * Login tests pass false, so their requests carry no Basic Authorization header.
	 */
	private static HttpResponse<String> post(String pPath, Object pBody, boolean pSignedIn) throws Exception {
		HttpRequest.Builder lRequest = HttpRequest.newBuilder(base.resolve(pPath))
				.header("Content-Type", "application/json")
				.POST(HttpRequest.BodyPublishers.ofString(gson.toJson(pBody)));
		if (pSignedIn) {
			lRequest.header("Authorization", "Basic " + Base64.getEncoder().encodeToString("jdv:geheim".getBytes()));
		}
		return client.send(lRequest.build(), HttpResponse.BodyHandlers.ofString());
	}

	/**
	 * Always sends the credentials and parses the answer body as pAnswer.
	 */
	private static <T> T post(String pPath, Object pBody, Class<T> pAnswer) throws Exception {
		return gson.fromJson(post(pPath, pBody, true).body(), pAnswer);
	}

	private static AppRegResponse registerApp() throws Exception {
		return post("registration/app_reg", Map.of("DeviceID", DEVICE_ID, "DeviceType", "ANDROID", "AppId", 1), AppRegResponse.class);
	}

	private static GenericResponse registerCode(AppRegResponse pApp, String pSignature) throws Exception {
		return post("registration/code_reg", Map.of("UserAppID", pApp.getUserAppID(), "Code", CODE, "CodeVerify", CODE,
				"Signature", pSignature), GenericResponse.class);
	}

	private static AppRegResponse registerAppAndCode() throws Exception {
		AppRegResponse lApp = registerApp();
		// The signed text joins code, verify code and id with '#', for example "1234#1234#"
		// followed by the user app id.
		String lSigned = CODE + "#" + CODE + "#" + lApp.getUserAppID();
		assertEquals("OK", registerCode(lApp, libCrypto.hexify(libCrypto.createSignature(lApp.getSharedSecret(), lSigned))).getResult());
		return lApp;
	}

	private static LoginRequest loginRequest(AppRegResponse pApp) throws Exception {
		LoginRequest lReq = new LoginRequest();
		lReq.setUserAppID(pApp.getUserAppID());
		// The millis are divided by 1000 and then by 30 in long arithmetic, so 95_000 ms gives
		// window 3. The hash is taken over SHA-256 of the code, that window, the secret and the
		// device id. A hash built just before a window edge no longer matches just after it.
		lReq.setIDHash(libCrypto.getSHA256(libCrypto.getSHA256(CODE) + System.currentTimeMillis() / 1000 / 30
				+ pApp.getSharedSecret() + DEVICE_ID));
		return lReq;
	}

	@Test
	void appRegAnswersUserAppIdAndSecret() throws Exception {
		AppRegResponse lApp = registerApp();
		assertNotNull(lApp.getUserAppID());
		assertNotNull(lApp.getSharedSecret());
		assertNotNull(lApp.getSessionToken());
		// An empty DeviceID gets this error text, checked exactly as the server spells it.
		assertEquals("Verplicht veld in reguest is leeg", post("registration/app_reg",
				Map.of("DeviceID", "", "DeviceType", "IOS", "AppId", 1), GenericResponse.class).getError());
	}

	@Test
	void codeRegChecksTheSignature() throws Exception {
		AppRegResponse lApp = registerAppAndCode();
		// Resends the code after a valid registration, with a signature of "00" that cannot match.
		assertEquals("Signature invallid", registerCode(lApp, "00").getError());
	}

	@Test
	void loginWithTimeHashAnswersSessionToken() throws Exception {
		LoginRequest lReq = loginRequest(registerAppAndCode());
		// Sent without Basic credentials, so only the IDHash decides the outcome.
		assertEquals("Login failed", gson.fromJson(post("login", Map.of("UserAppID", lReq.getUserAppID(), "IDHash", "00"),
				false).body(), GenericResponse.class).getError());
		assertNotNull(gson.fromJson(post("login", lReq, false).body(), LoginResponse.class).getSessionToken());
	}

	@Test
	void daoLoginThroughAppSecurityGivesUserName() throws Exception {
		LoginRequest lReq = loginRequest(registerAppAndCode());
		// Calls the DAO directly, skipping HTTP, with null for its constructor argument.
		RegistrationDAO lDAO = new RegistrationDAO(null);
		// A matching hash yields the user name. The hash "00" below yields null.
		assertEquals("jdv", lDAO.login(lReq, null));
		lReq.setIDHash("00");
		assertNull(lDAO.login(lReq, null));
	}

	@Test
	void unknownActionFails() throws Exception {
		// A path with no matching action answers status 500.
		assertEquals(500, post("registration/other", Map.of(), true).statusCode());
	}
}
