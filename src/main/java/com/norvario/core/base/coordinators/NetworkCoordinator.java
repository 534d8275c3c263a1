/*
 * Holds the threads given to addThread until cancelThreads interrupts each one and empties the
 * list. An interrupt only sets the thread's flag or ends a blocking wait, so a thread that never
 * checks the flag keeps running.
 */
package com.norvario.core.base.coordinators;

import com.norvario.core.base.Coordinator;
import com.norvario.core.base.CoordinatorActivity;

import java.util.Vector;

/**
 * The network threads of the current screen, interrupted when the screen changes.
 */
public class NetworkCoordinator extends Coordinator
{
    private final Vector<Thread> threads = new Vector<>();

    public NetworkCoordinator(CoordinatorActivity activity)
    {
        super(activity);
    }

    public void addThread(Thread thread)
    {
        threads.add(thread);
    }

    public void cancelThreads()
    {
        for (Thread thread : threads)
        {
            thread.interrupt();
        }
        // Clearing the list releases the threads, so a later cancel does not interrupt them again.
        threads.clear();
    }
}
