/*
 * Queued work unit: executeOperation starts it, reportLoginError receives login failures.
 */
package com.ixdavan.mmid.MobileSDK;

interface GNOperation {
    void executeOperation();
    void reportLoginError(GNResult err_obj);
}
