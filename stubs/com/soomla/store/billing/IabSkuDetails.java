// Stand-in for Soomla's product details: holds what it is given.
package com.soomla.store.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class IabSkuDetails {
    private final JSONObject json;

    public IabSkuDetails(String itemType, String productId, String price, String title, String description,
                         long priceAmountMicros, String priceCurrencyCode) {
        try {
            json = new JSONObject().put("itemType", itemType).put("productId", productId).put("price", price)
                    .put("title", title).put("description", description)
                    .put("priceAmountMicros", priceAmountMicros).put("priceCurrencyCode", priceCurrencyCode);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public JSONObject toJSONObject() {
        return json;
    }
}
