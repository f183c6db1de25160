package com.norrovel.mxtech.player;

/**
 * The saved sort order of "All Video", set by UIApplication from PrefKeys.searchOrdersKey.
 */
public class PlayerSettings {
    /**
     * Volatile, so a write on one thread is seen by reads on others.
     */
    public static volatile int searchOrder;
}
