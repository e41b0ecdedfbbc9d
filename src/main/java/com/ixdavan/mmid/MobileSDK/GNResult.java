package com.ixdavan.mmid.MobileSDK;

/// <summary>
/// This result object is passed to the callback method for major metadata recognition events.
/// The status indicates which event has occurred.  If an error occurred, an error code and an error message are set.
/// </summary>
public class GNResult
{
    /**
     * Error codes are grouped in blocks of 1000. The family checks below treat a code as part of a
     * family when it lies in base to base + 999, so every new code in a family must stay below the
     * next block.
     */
    private static final int ErrorStatusRange = 1000;
    /**
     * Statuses start at 9000, above every error code block, and are stored in statusCode, apart
     * from errCode.
     */
    private static final int StatusBase = 9000;

    // region ErrorCodes
        public static final int NoError                             = 0;
        /**
         * UnhandledError is 1000, the first code above NoError.
         */
        public static final int UnhandledError                      = ErrorStatusRange + 0; // 1000
        /**
         * Fingerprint family: 3000 to 3999. For example, FPXNotMusic is 3003.
         */
        public static final int FPXFailure                          = ErrorStatusRange * 3; // 3000
        public static final int FPXRecordingFailure                 = ErrorStatusRange * 3 + 1;
        public static final int FPXFingerprintingFailure            = ErrorStatusRange * 3 + 2;
        public static final int FPXNotMusic                         = ErrorStatusRange * 3 + 3;
        /**
         * Web services family: 5000 to 5999, which includes the registration failures 5003 and
         * 5004.
         */
        public static final int WSFailure                           = ErrorStatusRange * 5; // 5000
        public static final int WSNetworkFailure                    = ErrorStatusRange * 5 + 1;
        public static final int WSInvalidDataFormatFailure          = ErrorStatusRange * 5 + 2;
        public static final int WSRegistrationInvalidClientIdFailure= ErrorStatusRange * 5 + 3;
        public static final int WSRegistrationFailure               = ErrorStatusRange * 5 + 4;
        /**
         * Album ID codes are written as literals, 6000 and 6001, outside the web services block.
         */
        public static final int AlbumIdFailure                      = 6000;
        public static final int AlbumIdPartialFailure               = 6001;
    //endregion

    //region ErrorStatuses
        public static final int NoStatus                             = 0;
        /**
         * No-match statuses run from 9001 to 9005. A result can carry a status and an error code
         * at the same time.
         */
        public static final int WSFingerprintSearchNoMatchStatus     = StatusBase + 1;
        public static final int WSTextSearchNoMatchStatus            = StatusBase + 2;
        public static final int WSLyricFragmentSearchNoMatchStatus   = StatusBase + 3;
        public static final int WSAlbumFetchNoMatchStatus            = StatusBase + 4;
        public static final int AlbumIdNoMatchStatus                 = StatusBase + 5;
    //endregion

    // region Fields
        private String errMessage = "";
        private int errCode = NoError;
        private int statusCode = NoStatus;
        private GNConfig config;
    //endregion

    
    // region Construction
        GNResult(GNConfig c)
        {
            // The assert is checked only when assertions are enabled at run time. Otherwise a null
            // config is stored.
            assert(c != null);
            this.config = c;
        }

        /**
         * Copies the config, the error code and the message. The status code is not copied and
         * stays NoStatus.
         */
        GNResult(GNResult source)
        {
            this(source.config);
            this.setErrCode(source.errCode);
            this.setErrMessage(source.errMessage);
        }
    //endregion

    // region Methods
        public boolean isFailure() {
            // Only errCode decides failure. A no-match status on its own does not make the result
            // a failure.
            return errCode != NoError;
        }
    //endregion

    // region Properties
        // Human-readable text.
        public String getErrMessage() {
            return errMessage;
        }

        void setErrMessage(String aErrMessage) {
            errMessage = aErrMessage;
        }

        public int getErrCode() {
            return errCode;
        }

        void setErrCode(int aErrCode) {
            errCode = aErrCode;
        }

        public int getStatusCode() {
            return statusCode; 
        }

        void setStatusCode(int aStatusCode) {
            statusCode = aStatusCode;
        }

        public GNConfig getConfig() {
            return config;
        }

        void setConfig(GNConfig aConfig) {
            config = aConfig;
        }

        // Fingerprint failures:
        public boolean isAnyFingerprintFailure() {
            // True for 3000 <= errCode < 4000.
            return (errCode >= FPXFailure && errCode < FPXFailure + ErrorStatusRange);
        }

        // True if these is a fingerprint recording failure.
        public boolean isRecordingFailure() {
            return (errCode == FPXRecordingFailure);
        }

        // True if these is a fingerprint generation failure.
        public boolean isFingerprintingFailure(){
            return (errCode == FPXFingerprintingFailure);
        }

        // Networking and web services failures:
        public boolean isAnyWebservicesFailure() {
            // True for 5000 <= errCode < 6000.
            return (errCode >= WSFailure && errCode < WSFailure + ErrorStatusRange);
        }

        // True if these is a networking failure.
        public boolean isNetworkFailure() {
            return (errCode == WSNetworkFailure);
        }

        // True if these is a data failure.
        public boolean isInvalidDataFormatFailure() {
            return (errCode == WSInvalidDataFormatFailure);
        }

        // Search failures:
        public boolean isAnySearchNoMatchStatus() {
            return (statusCode >=  WSFingerprintSearchNoMatchStatus && errCode <= AlbumIdNoMatchStatus);
        }

        // True if these is a no match status for fingerprint search.
        public boolean isFingerprintSearchNoMatchStatus() {
            return (statusCode == WSFingerprintSearchNoMatchStatus);
        }

        // True if these is a no match status for text search.
        public boolean isTextSearchNoMatchStatus() {
            return (statusCode == WSTextSearchNoMatchStatus);
        }

        // True if these is a no match status for album fetch.
        public boolean isAlbumFetchNoMatchStatus() {
            return (statusCode == WSAlbumFetchNoMatchStatus);
        }

        // True if these is a no match status for lyric fragment search.
        public boolean isLyricFragmentSearchNoMatchStatus() {
            return (statusCode == WSLyricFragmentSearchNoMatchStatus);
        }

        // True if these is a no match status for album ID search.
        public boolean isAlbumIdNoMatchStatus() {
            return (statusCode == AlbumIdNoMatchStatus);
        }

        // Album ID failures:
        public boolean isAlbumIdPartialFailure() {
            return (statusCode == AlbumIdPartialFailure);
        }

        public boolean isAlbumIdFailure() {
            return (errCode == AlbumIdFailure);
        }
    //endregion
}
