// Stand-in for the last.fm client library (net.roarsoftware.lastfm; no registry serves this
// package): the outcome of a call.
package net.roarsoftware.lastfm;

public class Result {
    public enum Status { OK, FAILED }

    private final Status status;
    private final int errorCode;
    private final String errorMessage;
    private final int httpErrorCode;

    Result(Status status, int errorCode, String errorMessage, int httpErrorCode) {
        this.status = status;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.httpErrorCode = httpErrorCode;
    }

    public Status getStatus() { return status; }
    public int getErrorCode() { return errorCode; }
    public String getErrorMessage() { return errorMessage; }
    public int getHttpErrorCode() { return httpErrorCode; }
}
