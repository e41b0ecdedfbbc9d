package com.ixdavan.mmid.MobileSDK;

/**
 * The <code>GNOperationStatusChanged</code> interface is a callback used to process
 * the status of an operation.
 *  
 */
 

public interface GNOperationStatusChanged {

    /**
     * process the GNStatus associated with this operation
     * @param status the status to process
     */ 
    void GNStatusChanged( GNStatus status );
}
