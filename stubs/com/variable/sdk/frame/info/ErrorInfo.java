/*
 * Stand-in for the channel SDK's error record, which can't be had here; the game brings the real one.
 */
package com.variable.sdk.frame.info;

public class ErrorInfo {

    private final int state;
    private final String msg;

    public ErrorInfo(int state, String msg) {
        this.state = state;
        this.msg = msg;
    }

    public int getState() {
        return state;
    }

    public String getMsg() {
        return msg;
    }
}
