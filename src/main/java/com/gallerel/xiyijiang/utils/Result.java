/*
 * Hands a single value from one thread to another. put stores the value and wakes any waiting
 * threads. get blocks until a value is set, the timeout passes or the thread is interrupted, and
 * then returns whatever is stored, which is null if nothing was put.
 */
package com.gallerel.xiyijiang.utils;

public class Result<T>
{
    private volatile T result;
    private volatile boolean isSet;

    public Result()
    {
    }

    public synchronized void put(T value)
    {
        this.result = value;
        this.isSet = true;

        notifyAll();
    }

    public T get()
    {
        // 1999999999 ms is about 23 days, so in practice this waits until put is called.
        return get(1999999999);
    }

    public synchronized T get(int timeoutMS)
    {
        long end = System.currentTimeMillis() + timeoutMS;
        while (System.currentTimeMillis() < end)
        {
            if (this.isSet) {
                break;
            }
            try
            {
                // Waiting in 500 ms slices releases the lock so put can run, and the deadline is
                // rechecked between slices.
                wait(500L);
            }
            catch (InterruptedException e)
            {
                break;
            }
        }
        return this.result;
    }
}
