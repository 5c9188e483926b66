/*
 * Immutable event holding one message string, fixed at construction.
 */
package com.valbevan.rebate.event;

public class TestEvent extends BaseCommonEvent {

    private final String msg;

    public TestEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
