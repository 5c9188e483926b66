/*
 * Immutable carrier of one string, which HomeNewFragment reads as a JSON array of stores.
 */
package com.valbevan.rebate.event;

public class DataEvent extends BaseStickyEvent {

    private final String data;

    public DataEvent(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
