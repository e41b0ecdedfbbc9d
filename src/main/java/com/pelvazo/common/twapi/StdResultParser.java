package com.pelvazo.common.twapi;

/**
 * ApiResult parser for data including only the standard success code.
 */
public final class StdResultParser extends ApiResultParser {

    @Override
    protected final Object createResult() {
        return new ApiStdResult();
    }
}
