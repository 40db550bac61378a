// Stand-in for Soomla's purchase: the store's purchase JSON, parsed for its product id and token.
package com.soomla.store.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class IabPurchase {
    private final String itemType;
    private final String sku;
    private final String token;
    private final String originalJson;
    private final String signature;

    public IabPurchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        this.itemType = itemType;
        // getString throws JSONException on a missing key, where Soomla's parse uses optString and
        // gets an empty string.
        this.sku = json.getString("productId");
        this.token = json.getString("purchaseToken");
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }

    public JSONObject toJSONObject() throws JSONException {
        return new JSONObject().put("itemType", itemType).put("productId", sku).put("purchaseToken", token)
                .put("originalJson", originalJson).put("signature", signature);
    }
}
