// Stand-in for the Gigya socialize SDK's old-API response (com.gigya.socialize; no registry serves
// this API): the method, its error code and message, its data and the request's log.
package com.gigya.socialize;

public class SocializeResponse {
    private final String method;
    private final GSObject params;
    private final int errorCode;
    private final GSObject data;
    private final Logger logger;

    public SocializeResponse(String method, GSObject params, int errorCode, GSObject data) {
        this(method, params, errorCode, data, null);
    }

    public SocializeResponse(String method, GSObject params, int errorCode, Logger logger, byte unused) {
        this(method, params, errorCode, null, logger);
    }

    SocializeResponse(String method, GSObject params, int errorCode, GSObject data, Logger logger) {
        this.method = method;
        this.params = params;
        this.errorCode = errorCode;
        this.data = data == null ? new GSObject() : data;
        this.logger = logger == null ? new Logger() : logger;
    }

    public int getErrorCode() { return errorCode; }

    public String getErrorMessage() {
        switch (errorCode) {
            case 0: return "OK";
            case 200001: return "Operation canceled";
            case 400002: return "Missing required parameter";
            case 403000: return "Invalid session";
            case 500026: return "No Internet connection";
            default: return "Error " + errorCode;
        }
    }

    public GSObject getData() { return data; }

    public String getLog() { return logger.toString(); }

    public String getResponseText() {
        return "method=" + method + " errorCode=" + errorCode + " data=" + data;
    }
}
