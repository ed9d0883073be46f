/*
 * Base for polling threads: run prepares a Looper, then calls doSyncTask and sleeps
 * getPollInterval milliseconds, 60 * 1000 or one minute by default, until the thread is
 * interrupted.
 */
package com.pelnenix.bearing.client.eventguide.sync;

import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class SynchronizationClientThread extends Thread
{
    private static final String TAG = "SynchronizationClientThread";
    private final AtomicBoolean _killThread = new AtomicBoolean();
    /**
     * Never set in this class; subclasses update it through getIsSyncing, and isSyncing reads it.
     */
    private final AtomicBoolean _isSyncing = new AtomicBoolean();

    public SynchronizationClientThread(String name)
    {
        super(name);
    }
    
    protected long getPollInterval()
    {
        return 60 * 1000;
    }
    
    protected AtomicBoolean getIsSyncing()
    {
        return _isSyncing;
    }
    
    public boolean isSyncing()
    {
        return _isSyncing.get();
    }

    protected AtomicBoolean getThreadKilled()
    {
        return _killThread;
    }
    
    @Override
    public void interrupt()
    {
        super.interrupt();
        // The kill flag outlives Thread.interrupted, which clears the interrupt status, so
        // subclasses can still see the stop request.
        _killThread.set(true);
    }
    
    @Override
    public void run ()
    {
        super.run();
        setPriority(Thread.MIN_PRIORITY);

        synchronized (this)
        {
            try
            {
                Looper.prepare();
                
                while (!Thread.interrupted())
                {
                    doSyncTask();
                    // An interrupt during sleep or doSyncTask throws InterruptedException, which
                    // ends the loop silently.
                    Thread.sleep(getPollInterval()); 
                }
            }
            catch (InterruptedException interrupted)
            {}
        }
    }
    
    protected abstract void doSyncTask() throws InterruptedException;
}
