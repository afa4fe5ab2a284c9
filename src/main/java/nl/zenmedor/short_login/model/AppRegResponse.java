package nl.zenmedor.short_login.model;

/**
 * Reply to an app registration. All three fields start null, so a reader gets null for any value
 * the producer never set.
 */
public class AppRegResponse {

    private String SessionToken = null;
    private String SharedSecret = null;
    private String UserAppID = null;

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

    /**
     * The userAppID of this app.
     */
    public String getUserAppID() { return UserAppID; }
    public void setUserAppID(String pUserAppID) { this.UserAppID = pUserAppID; }
}
