// Stand-in for Soomla's UnfinishedTransactionsFetchedEvent: the purchases not yet finished.
package com.soomla.store.events;

import com.soomla.store.billing.IabPurchase;

import java.util.List;

public class UnfinishedTransactionsFetchedEvent {
    private final List<IabPurchase> purchases;

    public UnfinishedTransactionsFetchedEvent(List<IabPurchase> purchases) {
        this.purchases = purchases;
    }

    public List<IabPurchase> getPurchases() {
        return purchases;
    }
}
