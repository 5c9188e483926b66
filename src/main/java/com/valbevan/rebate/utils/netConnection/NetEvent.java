/*
 * A sticky event that carries whether a network connection is available, read through isNet.
 */
package com.valbevan.rebate.utils.netConnection;

import com.valbevan.rebate.event.BaseStickyEvent;

public class NetEvent extends BaseStickyEvent {

    private final boolean net;

    public NetEvent(boolean net) {
        this.net = net;
    }

    public boolean isNet() {
        return net;
    }
}
