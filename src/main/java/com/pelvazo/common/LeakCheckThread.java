/*
 * Background loop that logs the tracker's memory figures and instance counts every ten seconds. An
 * interrupt ends the loop quietly.
 */
package com.pelvazo.common;

final class LeakCheckThread extends Thread
{
	final MemoryLeakTracker owner;
	LeakCheckThread(MemoryLeakTracker tracker)
	{
		owner = tracker;
	}
	
	@Override
    public final void run()
    {
        try
        {
            while(true)
            {
                Thread.sleep(10000);
                owner.logMemory();
            }
        }
        catch(InterruptedException t)
        {   
        }
    }
}
