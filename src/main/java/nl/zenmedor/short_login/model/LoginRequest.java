/*
 * Holds a login request's userAppID and user ID hash as strings; each stays null until its setter
 * stores a value, unchecked.
 */
package nl.zenmedor.short_login.model;

public class LoginRequest {

    private String UserAppID = null;
    private String IDHash = null;

    /**
     * This application's userAppID.
     */
    public String getUserAppID() { return UserAppID; }
    public void setUserAppID(String pUserAppID) { this.UserAppID = pUserAppID; }

    /**
     * Hash of the user's ID.
     */
    public String getIDHash() { return IDHash; }
    public void setIDHash(String pIDHash) { this.IDHash = pIDHash; }
}
