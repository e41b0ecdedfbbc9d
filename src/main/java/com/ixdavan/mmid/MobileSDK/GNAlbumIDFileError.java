package com.ixdavan.mmid.MobileSDK;

/**
 * <b>GNAlbumIDFileError</b> 
 * - GNAlbumIDFileError exposes the user to the
 * the ability to get the individual file errors
 */

public class GNAlbumIDFileError {
    
    private String errMessage;

    private String errCode;

    /**
     * Identifies which file the error belongs to; codes and messages are kept as strings.
     */
    private String fileIdent;

    GNAlbumIDFileError(String err_message, String err_code, String file_ident) {
        this.errMessage = err_message;
        this.errCode = err_code;
        this.fileIdent = file_ident;
    }

    public String getErrMessage() {
        return errMessage;
    }

    public String getErrCode() {
        return errCode;
    }

    public String getFileIdent() {
        return fileIdent;
    }
}
