/*
 * Holds a code registration request as four strings: a client identifier, an SMS code, that code's
 * verification value and a signature, each read and written through plain accessors.
 */
package nl.zenmedor.short_login.model;

public class CodeRegRequest {

    /**
     * Each field stays null until its setter is called, and the setters store what they are given
     * without checks, so null or empty input passes through.
     */
    private String UserAppID = null;
    private String Code = null;
    private String CodeVerify = null;
    private String Signature = null;

    /**
     * A temporary identification to identify the client.
     */
    public String getUserAppID() {
        return UserAppID;
    }
    public void setUserAppID(String pUserAppID) {
        this.UserAppID = pUserAppID;
    }

    /**
     * SMS code.
     */
    public String getCode() {
        return Code;
    }
    public void setCode(String pCode) {
        this.Code = pCode;
    }

    /**
     * Verification value for the SMS code.
     */
    public String getCodeVerify() {
        return CodeVerify;
    }
    public void setCodeVerify(String pCodeVerify) {
        this.CodeVerify = pCodeVerify;
    }

    /**
     * Verification signature.
     */
    public String getSignature() {
        return Signature;
    }
    public void setSignature(String pSignature) {
        this.Signature = pSignature;
    }
}
