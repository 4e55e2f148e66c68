/*
 * Lazily creates one shared instance whose eight public int fields callers read and write.
 */
package com.quadavio.tr.vo;

public class MainVojo {

    private static MainVojo instance;
    /**
     * Each field starts at zero until assigned.
     */
    public int battery,valve,timer,lock,proof,window,auto,signal;

    public static MainVojo getInstance() {
        if (instance == null) {
            instance = new MainVojo();
        }
        return instance;
    }

}
