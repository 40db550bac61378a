// Stand-in for Soomla's Unity store event handler: each store event goes to Unity's "StoreEvents"
// object, named by its method, as JSON. The events the store posts on the bus reach it too.
package com.soomla.unity;

import com.soomla.BusProvider;
import com.soomla.store.billing.IabPurchase;
import com.soomla.store.billing.IabSkuDetails;
import com.soomla.store.events.BillingSupportedEvent;
import com.soomla.store.events.ProductConsumeEvent;
import com.soomla.store.events.ProductDetailsRefreshedEvent;
import com.soomla.store.events.ProductPurchaseCancelledEvent;
import com.soomla.store.events.ProductPurchaseEvent;
import com.soomla.store.events.SoomlaStoreInitializedEvent;
import com.soomla.store.events.UnexpectedStoreErrorEvent;
import com.soomla.store.events.UnfinishedTransactionsFetchedEvent;
import com.squareup.otto.Subscribe;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreEventHandler {
    private static StoreEventHandler instance;

    public static StoreEventHandler getInstance() {
        if (instance == null) {
            instance = new StoreEventHandler();
            BusProvider.getInstance().register(instance);
        }
        return instance;
    }

    private static void send(String method, String message) {
        UnityPlayer.UnitySendMessage("StoreEvents", method, message);
    }

    public void onBillingSupported(BillingSupportedEvent event) {
        send("onBillingSupported", "");
    }

    public void onSoomlaStoreInitialized(SoomlaStoreInitializedEvent event) {
        send("onSoomlaStoreInitialized", "");
    }

    public void onProductDetailsRefreshed(ProductDetailsRefreshedEvent event) {
        JSONArray details = new JSONArray();
        for (IabSkuDetails skuDetails : event.getSkuDetails()) {
            details.put(skuDetails.toJSONObject());
        }
        send("onProductDetailsRefreshed", details.toString());
    }

    public void onUnfinishedTransactionsFetched(UnfinishedTransactionsFetchedEvent event) {
        JSONArray purchases = new JSONArray();
        try {
            for (IabPurchase purchase : event.getPurchases()) {
                purchases.put(purchase.toJSONObject());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        send("onUnfinishedTransactionsFetched", purchases.toString());
    }

    @Subscribe
    public void onProductPurchased(ProductPurchaseEvent event) throws JSONException {
        send("onProductPurchased", new JSONObject().put("productId", event.getProductId())
                .put("payload", event.getPayload()).put("extra", new JSONObject(event.getExtraInfo())).toString());
    }

    @Subscribe
    public void onProductPurchaseCancelled(ProductPurchaseCancelledEvent event) {
        send("onProductPurchaseCancelled", event.getProductId());
    }

    @Subscribe
    public void onProductConsumed(ProductConsumeEvent event) {
        send("onProductConsumed", event.getProductId());
    }

    @Subscribe
    public void onUnexpectedStoreError(UnexpectedStoreErrorEvent event) {
        send("onUnexpectedStoreError", event.getErrorCode().name());
    }
}
