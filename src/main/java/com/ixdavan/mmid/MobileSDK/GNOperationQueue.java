package com.ixdavan.mmid.MobileSDK;

import java.util.ArrayList;

class GNOperationQueue {
    static final int MAX_OPERATIONS=3;
    ArrayList<GNOperation> waiting;
    ArrayList<GNOperation> executing;
    GNConfig config;

    GNOperationQueue(GNConfig cfg) {
        this.config = cfg;
        waiting = new ArrayList<GNOperation>();
        executing = new ArrayList<GNOperation>();
    }


    /******************************************************************************
     * 
     * Enque an operation. If fewer than MAX_OPERATIONS are executing and no 
     * registration result is pending, we begin execution of the operation; 
     * otherwise it waits.
     * 
     *****************************************************************************/

    void enque(GNOperation op) {
        // An operation starts at once only when fewer than three are running and no registration
        // result is pending; otherwise it is queued in FIFO order.
        boolean shouldStartOperation = true;
        
        if (executing.size() >= MAX_OPERATIONS)
            shouldStartOperation = false;

        else if( config.isRegisterResultPending() )
            shouldStartOperation = false;
        
        if (shouldStartOperation) {
            executing.add(op);
            op.executeOperation();
        } else {
            waiting.add(op);
        }
    }
    
    /******************************************************************************
     * 
     * Remove operation from the queue, if it wasn't in the queue, we raise an
     * assertion since this implies a serious bug in our logic somewhere.
     * 
     *****************************************************************************/
    
    void removeFromQueue(GNOperation op) {
        // Finishing an executing operation frees one slot, which goes to the oldest waiting one.
        // Removing a waiting operation starts nothing new.
        if (executing.remove(op)) {
            if (waiting.size() > 0) {
                GNOperation nextOp = waiting.remove(0);
                executing.add(nextOp);
                nextOp.executeOperation();
            }
        } else if (waiting.remove(op) == false) {
            GNAssert.Assert(false, "failed to remove operation from waiting queue");
        }
    }
    
    /******************************************************************************
     * 
     * Called when webservices login fails; waiting operations are started anyway.
     * 
     *****************************************************************************/
    
    void webservicesLoginFailed(GNResult result) {
        // A failed login drains the waiting list exactly like a successful one.
        webservicesLoginWorked();
    }
    
    /******************************************************************************
     * 
     * Called when webservices login successfully completes.
     * 
     *****************************************************************************/
    
    void webservicesLoginWorked() {
        // Starts waiting operations oldest first until three are executing or none are left
        // waiting.
        while (executing.size() < MAX_OPERATIONS && waiting.size() != 0) {
            GNOperation op = waiting.remove(0);
            executing.add(op);
            op.executeOperation();
        }
    }
}
