// Stand-in for Soomla's BusProvider: hands out the one Otto event bus of the store.
package com.soomla;

import com.squareup.otto.Bus;

public final class BusProvider {
    private static final Bus BUS = new Bus();

    public static Bus getInstance() {
        return BUS;
    }
}
