// Stand-in for Soomla's ProductPurchaseCancelledEvent: the product it is about.
package com.soomla.store.events;

public class ProductPurchaseCancelledEvent {
    private final String productId;

    public ProductPurchaseCancelledEvent(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }
}
