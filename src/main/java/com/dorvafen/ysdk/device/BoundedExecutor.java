/*
 * Wraps a ThreadPoolExecutor that is built on first use from the sizes given to the constructor,
 * and passes every execute call to it.
 */
package com.dorvafen.ysdk.device;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BoundedExecutor {

    int coreSize;
    int maxSize;
    long keepAliveMillis;

    public BoundedExecutor(int coreSize, int maxSize, long keepAliveMillis) {
        this.coreSize = coreSize;
        this.maxSize = maxSize;
        this.keepAliveMillis = keepAliveMillis;
    }

    ThreadPoolExecutor executor;

    private ThreadPoolExecutor getExecutor(){
        if(executor==null) {
            // Double-checked creation. The lock is the BoundedExecutor class object, which all
            // instances and ExecutorHolder share.
            synchronized (BoundedExecutor.class) {
                if (executor == null) {
                    ThreadFactory factory = Executors.defaultThreadFactory();
                    // With an unbounded LinkedBlockingDeque, tasks queue once coreSize threads are
                    // busy. The pool therefore never grows past coreSize, AbortPolicy rejects only
                    // after shutdown, and keepAliveMillis applies only to threads above the core
                    // count.
                    executor = new ThreadPoolExecutor(coreSize, maxSize,
                    keepAliveMillis, TimeUnit.MILLISECONDS,
                            new LinkedBlockingDeque<Runnable>(),
                            factory, new ThreadPoolExecutor.AbortPolicy());
                }
            }
        }
        return executor;
    }

    public void execute(Runnable runnable){
        // Called for its side effect, so the field is set before use.
        getExecutor();
        executor.execute(runnable);
    }

}
