// Stand-in for Play Billing's client. The Play Store is not here and this stand-in answers
// unpaid: setup finishes OK, product details come from the catalogue in catalogue.json, a billing
// flow ends with USER_CANCELED and no purchase (a subscription needs one of its offer tokens),
// and the purchases it holds (heldPurchases) are none, so acknowledge and consume answer
// ITEM_NOT_OWNED.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    private static final List<Purchase> heldPurchases = new ArrayList<>();
    private static final JSONObject catalogue = readCatalogue();
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Answers at once on the caller's thread; Play Billing returns first and reports setup later,
     * after binding to the Play Store service.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Ignores isReady and answers on the caller's thread before returning; Play Billing answers
     * SERVICE_DISCONNECTED when not connected.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener detailsListener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            ProductDetails details = catalogueProduct(product.productId);
            if (details != null && details.getProductType().equals(product.productType)) {
                found.add(details);
            }
        }
        detailsListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""),
                new QueryProductDetailsResult(found));
    }

    /**
     * Starts no activity, unlike Play Billing; the cancel reaches the listener only when the main
     * looper is next run.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        for (BillingFlowParams.ProductDetailsParams product : params.productDetailsParamsList) {
            List<ProductDetails.SubscriptionOfferDetails> offers = product.productDetails.getSubscriptionOfferDetails();
            if (offers != null && offers.stream().noneMatch(offer -> offer.getOfferToken().equals(product.offerToken))) {
                return new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "No offer token for a subscription");
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onPurchasesUpdated(
                new BillingResult(BillingResponseCode.USER_CANCELED, "The user did not pay"), null));
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener purchasesListener) {
        List<Purchase> ofType = new ArrayList<>();
        synchronized (heldPurchases) {
            for (Purchase purchase : heldPurchases) {
                ProductDetails details = catalogueProduct(purchase.getProducts().get(0));
                if (details != null && details.getProductType().equals(params.productType)) {
                    ofType.add(purchase);
                }
            }
        }
        purchasesListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), ofType);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
        ackListener.onAcknowledgePurchaseResponse(ownedResult(heldPurchase(params.purchaseToken)));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        Purchase purchase = heldPurchase(params.purchaseToken);
        synchronized (heldPurchases) {
            heldPurchases.remove(purchase);
        }
        consumeListener.onConsumeResponse(ownedResult(purchase), params.purchaseToken);
    }

    private static BillingResult ownedResult(Purchase purchase) {
        return purchase != null ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned");
    }

    private static Purchase heldPurchase(String token) {
        synchronized (heldPurchases) {
            for (Purchase purchase : heldPurchases) {
                if (purchase.getPurchaseToken().equals(token)) {
                    return purchase;
                }
            }
        }
        return null;
    }

    private static JSONObject readCatalogue() {
        try (InputStream in = BillingClient.class.getResourceAsStream("catalogue.json")) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Unreadable product catalogue", e);
        }
    }

    private static ProductDetails catalogueProduct(String productId) {
        for (String type : new String[]{ProductType.INAPP, ProductType.SUBS}) {
            JSONArray products = catalogue.optJSONArray(type);
            for (int i = 0; i < products.length(); i++) {
                if (products.optJSONObject(i).optString("productId").equals(productId)) {
                    return new ProductDetails(type, products.optJSONObject(i));
                }
            }
        }
        return null;
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        /**
         * Builds without checks; Play Billing's build throws when no listener is set or pending
         * purchases were not enabled.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int DEVELOPER_ERROR = 5;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }
}
