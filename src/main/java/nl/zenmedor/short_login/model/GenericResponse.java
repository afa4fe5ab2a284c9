package nl.zenmedor.short_login.model;

public class GenericResponse {
    /**
     * These fields are package-private, so classes in this package can read or write them directly
     * without going through the accessors.
     */
    String Result = null;
    String Error = null;

    /**
     * Result of the request.
     */
    public String getResult() { return Result; }
    public void setResult(String pResult) { this.Result = pResult; }

    /**
     * Error text of the request.
     */
    public String getError() { return Error; }
    public void setError(String pError) { this.Error = pError; }
}
