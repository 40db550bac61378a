// Stand-in for Soomla's ProductDetailsRefreshedEvent: the details of the products found.
package com.soomla.store.events;

import com.soomla.store.billing.IabSkuDetails;

import java.util.List;

public class ProductDetailsRefreshedEvent {
    private final List<IabSkuDetails> skuDetails;

    public ProductDetailsRefreshedEvent(List<IabSkuDetails> skuDetails) {
        this.skuDetails = skuDetails;
    }

    public List<IabSkuDetails> getSkuDetails() {
        return skuDetails;
    }
}
