// Stand-in for Play Billing's product details, read from an entry of the stand-in's catalogue.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProductDetails {
    private final String productType;
    private final JSONObject json;

    ProductDetails(String productType, JSONObject json) {
        this.productType = productType;
        this.json = json;
    }

    public String getProductType() {
        return productType;
    }

    public String getProductId() {
        return json.optString("productId");
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getDescription() {
        return json.optString("description");
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return json.has("formattedPrice") ? new OneTimePurchaseOfferDetails(json) : null;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        JSONArray offers = json.optJSONArray("offers");
        if (offers == null) {
            return null;
        }
        List<SubscriptionOfferDetails> list = new ArrayList<>();
        for (int i = 0; i < offers.length(); i++) {
            list.add(new SubscriptionOfferDetails(offers.optJSONObject(i)));
        }
        return list;
    }

    public static class OneTimePurchaseOfferDetails {
        private final JSONObject json;

        OneTimePurchaseOfferDetails(JSONObject json) {
            this.json = json;
        }

        public String getFormattedPrice() {
            return json.optString("formattedPrice");
        }

        public long getPriceAmountMicros() {
            return json.optLong("priceAmountMicros");
        }

        public String getPriceCurrencyCode() {
            return json.optString("priceCurrencyCode");
        }
    }

    /** An offer of the catalogue has one pricing phase: its own price. */
    public static class SubscriptionOfferDetails {
        /**
         * Offers give only a token and pricing here; Play Billing's also give a base plan id,
         * offer id and offer tags.
         */
        private final JSONObject json;

        SubscriptionOfferDetails(JSONObject json) {
            this.json = json;
        }

        public String getOfferToken() {
            return json.optString("offerToken");
        }

        public PricingPhases getPricingPhases() {
            return new PricingPhases(Collections.singletonList(new PricingPhase(json)));
        }
    }

    public static class PricingPhases {
        private final List<PricingPhase> phases;

        PricingPhases(List<PricingPhase> phases) {
            this.phases = phases;
        }

        public List<PricingPhase> getPricingPhaseList() {
            return phases;
        }
    }

    /**
     * Only the price getters; Play Billing's PricingPhase also gives billing period, cycle count
     * and recurrence mode.
     */
    public static class PricingPhase extends OneTimePurchaseOfferDetails {
        PricingPhase(JSONObject json) {
            super(json);
        }
    }
}
