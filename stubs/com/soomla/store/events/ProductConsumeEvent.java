// Stand-in for Soomla's ProductConsumeEvent: the product it is about.
package com.soomla.store.events;

public class ProductConsumeEvent {
    private final String productId;

    public ProductConsumeEvent(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }
}
