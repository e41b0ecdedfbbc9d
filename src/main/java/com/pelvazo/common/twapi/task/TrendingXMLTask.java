/*
 * Abstract base for paged, trending-style lists fetched by GET. It holds the page index, page
 * size, latest id and language domain, and appends the parameters shared by all such lists.
 * Subclasses add their own offset parameter, computed from getPage and getItemsPerPage, along with
 * the URL and the parser.
 */
package com.pelvazo.common.twapi.task;

import com.pelvazo.common.network.NetworkDataHandler;
import com.pelvazo.common.twapi.AbstractNetworkTaskTW;
import com.pelvazo.common.twapi.AbstractNetworkTaskTWXML;
import com.pelvazo.common.twapi.SecureUrlBuilder;
import com.pelvazo.common.twapi.PelvaZoProtocol;
import com.pelvazo.common.twapi.model.TrendingResult;

public abstract class TrendingXMLTask extends AbstractNetworkTaskTWXML<TrendingResult> {

    /**
     * Subclasses multiply this by mItemsPerPage to get the position of the first item. Page 0
     * therefore starts at item 0.
     */
    private int mPage;
    private int mItemsPerPage;
    /**
     * This class does not send the latest id itself. Subclasses read it through getLatestId and
     * decide whether to send it.
     */
    private String mLatestId;
    
    /**
     * The default is GLOBAL, so "all" is sent unless setDomain is called.
     */
    private Domain mDomain = Domain.GLOBAL;
    
    public TrendingXMLTask(NetworkDataHandler<TrendingResult> networkDataHandler, PelvaZoProtocol protocol) {
        super(networkDataHandler, protocol);
    }

    public void setPage(int page) {
        mPage = page;
    }
    
    public int getPage() {
        return mPage;
    }
    
    public void setItemsPerPage(int itemsPerPage) {
        mItemsPerPage = itemsPerPage;
    }

    public int getItemsPerPage() {
        return mItemsPerPage;
    }
    
    public void setDomain(Domain domain) {
        mDomain = domain;
    }

    public String getLatestId() {
        return mLatestId;
    }

    public void setLatestId(String latestId) {
        mLatestId = latestId;
    }
    
    @Override
    protected void appendParameters(SecureUrlBuilder appender) {
        // The page size doubles as the server-side limit. If it was never set, 0 is sent.
        appender.append("limit", mItemsPerPage);
        appender.append("omitComments", "true");
        appender.append("llimit", 0);    // - Limits the deeper levels (relative to the root).
        appender.append("slimit", 0);    // - Cut all depth levels beyond this one
        appender.append("minimal", "true");

        // Passing null to setDomain makes this line throw when the parameters are built.
        appender.append("domain", mDomain.getCode());
    }

    @Override
    protected AbstractNetworkTaskTW.REQUEST_TYPE getRequestType() {
        return AbstractNetworkTaskTW.REQUEST_TYPE.GET;
    }

    public static enum Domain {
    
        GLOBAL("all"),
        ENGLISH("en"),
        ESPANOL("es"),
        PORTUGUESE("pt");
        
        private String mCode;

        private Domain(String code) {
            mCode = code;
        }
        
        public String getCode() {
            return mCode;
        }
        
        /**
         * Turns a code back into a domain. Any unknown code, null, or "all" gives GLOBAL. The
         * match is case-sensitive, so "EN" also gives GLOBAL. A null code is safe because equals
         * is called on the constant, not on the argument.
         */
        public static Domain getDomainByCode(String code) {
            
            if (Domain.ENGLISH.getCode().equals(code)) 
                return Domain.ENGLISH;
            else if (Domain.ESPANOL.getCode().equals(code)) 
                return Domain.ESPANOL;
            else if (Domain.PORTUGUESE.getCode().equals(code)) 
                return Domain.PORTUGUESE;
            else
                return Domain.GLOBAL;
        }
    }
    
}
