/*
 * Immutable event holding one int tab value, fixed at construction.
 */
package com.valbevan.rebate.event;

public class SwithTabEvent extends BaseCommonEvent {

    private final int tab;

    public SwithTabEvent(int tab) {
        this.tab = tab;
    }

    public int getTab() {
        return tab;
    }
}
