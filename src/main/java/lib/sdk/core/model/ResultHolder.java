package lib.sdk.core.model;

/**
 * Parse result of an API reply: its text, and whether it carried an error ("e") with its message.
 */
public class ResultHolder {
    public boolean needsRetry;
    private String response = "";
    private boolean errorFlag;
    private String errorMessage = "";

    public void setResponse(String response) {
        this.response = response;
    }

    /** The reply that carries the member_login answer, or null when none is held. */
    public String getMemberLogin() {
        // An empty reply and a null one both come back as null, so callers test for null only.
        return response == null || response.isEmpty() ? null : response;
    }

    /** The error an error reply carried (its "e" text). */
    public String getErrorCode() {
        // Returns the text given to setErrorMessage, or "" if it was never set.
        return errorMessage;
    }

    public boolean hasError() {
        return errorFlag;
    }

    public void setErrorFlag(boolean errorFlag) {
        this.errorFlag = errorFlag;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
