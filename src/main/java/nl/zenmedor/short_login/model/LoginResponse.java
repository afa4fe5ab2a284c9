package nl.zenmedor.short_login.model;

/**
 * Carries the same session token and shared secret as AppRegResponse, but no userAppID. Both
 * fields stay null until set.
 */
public class LoginResponse {

    private String SessionToken = null;
    private String SharedSecret = null;

    /**
     * The sessionToken for usage in the current session.
     */
    public String getSessionToken() { return SessionToken; }
    public void setSessionToken(String pSessionToken) { this.SessionToken = pSessionToken; }

    /**
     * The sharedsecret of this app.
     */
    public String getSharedSecret() { return SharedSecret; }
    public void setSharedSecret(String pSharedSecret) { this.SharedSecret = pSharedSecret; }
}
