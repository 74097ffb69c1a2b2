/*
 * Holds two shared BoundedExecutor instances created lazily. getHeavyExecutor builds one with 3
 * threads and getLightExecutor one with 5, both with a 3000 ms keep-alive.
 */
package com.dorvafen.ysdk.device;

public class ExecutorHolder {
    static BoundedExecutor lightExecutor;
    public static BoundedExecutor getHeavyExecutor(){

        if(lightExecutor==null){
            // Locks on BoundedExecutor.class, the same lock BoundedExecutor uses inside.
            synchronized (BoundedExecutor.class){
                if(lightExecutor==null){
                    // The 3-thread executor is kept in the field lightExecutor; getLightExecutor
                    // uses the field heavyExecutor.
                    lightExecutor = new BoundedExecutor(3,3,3000);
                }
            }
        }

        return lightExecutor;
    }

    static BoundedExecutor heavyExecutor;
    public static BoundedExecutor getLightExecutor(){

        if(heavyExecutor==null){
            synchronized (BoundedExecutor.class){
                if(heavyExecutor==null){
                    heavyExecutor = new BoundedExecutor(5,5,3000);
                }
            }
        }

        return heavyExecutor;
    }

}
