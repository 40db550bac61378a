/*
 * Bridges Google Play Billing to Soomla store events for a Unity game. A lazily created singleton
 * owns one BillingClient built from UnityPlayer.currentActivity in initialize; mInitialized turns
 * true only once the billing connection reports OK, and the fetch and refresh methods refuse to
 * run before that, while buyWithProductId checks isReady instead. buyWithProductId looks up
 * product details, records the product id in currentPurchaseId and launches the purchase UI; the
 * client then calls onPurchasesUpdated, which posts purchase, cancel or error events, acknowledges
 * and consumes purchases, and clears currentPurchaseId. Query results go out through
 * StoreEventHandler and purchase results through BusProvider.
 */
package com.jalvifen;

import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.soomla.BusProvider;
import com.soomla.SoomlaUtils;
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
import com.soomla.unity.StoreEventHandler;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class GoogleStore implements PurchasesUpdatedListener {

    // Debug tag, for logging
    private static final String TAG = "GoogleStore";

    /**
     * Single shared instance, created by the first getInstance call and returned on every later
     * call.
     */
    private static GoogleStore sInstance = null;

    /**
     * Set only from onBillingSetupFinished with an OK code; a failed setup leaves it false, so
     * initialize can be called again.
     */
    private boolean mInitialized = false;

    private BillingClient mBillingClient;

    public static boolean AllowAndroidTestPurchases = true;

    /**
     * Product id of the purchase flow most recently launched by buyWithProductId, or empty when
     * none is recorded; onPurchasesUpdated reads it for cancel events and logs, then resets it to
     * empty.
     */
    private String currentPurchaseId = "";

    private GoogleStore() {
    }

    /**
     * Returns the same instance on every call; initialize must still be called once before the
     * store methods work.
     */
    public static GoogleStore getInstance() {
        if (sInstance == null) {
            sInstance = new GoogleStore();
        }

        return sInstance;
    }

    /**
     * Returns true once the connection attempt has started, not when billing is ready; readiness
     * is signalled later by the BillingSupported and SoomlaStoreInitialized events. It returns
     * false only for a call made after a successful setup.
     */
    public boolean initialize() {

        if (mInitialized) {
            handleErrorResult(UnexpectedStoreErrorEvent.ErrorCode.GENERAL,
                    "GoogleStore is already initialized. You can't initialize it twice!");
            return false;
        }

        Log.d(TAG, "initializing");
        // setListener(this) routes each purchase update to onPurchasesUpdated, and
        // enablePendingPurchases for one-time products lets the client deliver purchases that are
        // still awaiting payment.
        this.mBillingClient = BillingClient.newBuilder(UnityPlayer.currentActivity)
                .setListener(this)
                .enablePendingPurchases(
                        PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()) // For one-time products
                .build();

        // startConnection returns at once, and the setup outcome arrives later in
        // onBillingSetupFinished.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                // Only logged; nothing here changes mInitialized.
                SoomlaUtils.LogDebug(TAG, "onBillingServiceDisconnected");
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int result = billingResult.getResponseCode();
                // Any non-OK setup code is logged and returns before mInitialized is set, so
                // neither initialization event is posted.
                if (result != BillingClient.BillingResponseCode.OK) {
                    SoomlaUtils.LogError(TAG, "onBillingSetupFinished returned code: " + result);
                    SoomlaUtils.LogError(TAG, "onBillingSetupFinished debug message: " + billingResult.getDebugMessage());
                    return;
                }

                mInitialized = true;
                // BillingSupported is posted before SoomlaStoreInitialized, and both only after
                // mInitialized is true, so listeners reacting to them can already call the fetch
                // and refresh methods.
                StoreEventHandler.getInstance().onBillingSupported(new BillingSupportedEvent());
                StoreEventHandler.getInstance().onSoomlaStoreInitialized(new SoomlaStoreInitializedEvent());

                SoomlaUtils.LogDebug(TAG, "onBillingSetupFinished");
            }
        });

        return true;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult,
                                   List<Purchase> purchases) {
        // Captured before the reset at the end of this method, so the asynchronous consume
        // callback below still logs the id that the flow was launched for.
        String purchaseId = currentPurchaseId;
        // An OK code with a null or empty list fails this test and falls through to the final
        // branch, where it is reported as PURCHASE_FAIL.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null && !purchases.isEmpty()) {
            SoomlaUtils.LogDebug(TAG, "Successful resultcode from purchase flow.");
            SoomlaUtils.LogDebug(TAG, billingResult.getDebugMessage());
            for (Purchase purchase : purchases) {
                SoomlaUtils.LogDebug(TAG, "Iab Purchase successful: " + purchase.toString());
                // purchase found

                final String sku = purchase.getProducts().get(0);
                // Only the first product id of each purchase is used as the sku, so a purchase
                // carrying several products reports just the first one.
                final String token = purchase.getPurchaseToken();


                // The purchase event is posted before acknowledgement, so listeners receive it
                // even when acknowledgement or consumption fails later; the double-brace
                // initializer fills an anonymous HashMap subclass, with userId fixed to empty and
                // itemType fixed to inapp.
                BusProvider.getInstance().post(new ProductPurchaseEvent(sku, "", new HashMap<String, String>() {{
                    put("token", purchase.getPurchaseToken());
                    put("orderId", purchase.getOrderId());
                    put("originalJson", purchase.getOriginalJson());
                    put("signature", purchase.getSignature());
                    put("userId", "");
                    put("itemType", "inapp");
                    put("itemId", sku);
                }}, null));

                // Purchases that are already acknowledged skip both the acknowledge and the
                // consume steps here.
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();

                    mBillingClient.acknowledgePurchase(acknowledgePurchaseParams,
                            new AcknowledgePurchaseResponseListener() {
                                @Override
                                public void onAcknowledgePurchaseResponse(BillingResult ackBillingResult) {
                                    // A failed acknowledgement returns without logging, so that
                                    // purchase is not consumed here.
                                    if (ackBillingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                        return;
                                    }

                                    // Consumption runs only inside the acknowledgement callback,
                                    // using the token captured from the purchase before the
                                    // callbacks ran.
                                    ConsumeParams consumeParams =
                                            ConsumeParams.newBuilder()
                                                    .setPurchaseToken(token)
                                                    .build();

                                    mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                                        @Override
                                        public void onConsumeResponse(BillingResult consumeBillingResult, String consumedToken) {
                                            if (consumeBillingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                                SoomlaUtils.LogDebug(TAG, "Consumed: " + purchaseId);
                                            } else {
                                                SoomlaUtils.LogError(TAG, "Failed to consume: " + purchaseId + " result: " + consumeBillingResult.getResponseCode() + " message: "+ consumeBillingResult.getDebugMessage());
                                            }
                                        }
                                    });
                                }
                            }
                    );
                }
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            SoomlaUtils.LogDebug(TAG, "User cancelled purchase: " + billingResult.getDebugMessage());
            // The cancel event carries the product id recorded when the flow was launched, or an
            // empty string if none was recorded.
            BusProvider.getInstance().post(new ProductPurchaseCancelledEvent(this.currentPurchaseId));

        } else {
            handleErrorResult(UnexpectedStoreErrorEvent.ErrorCode.PURCHASE_FAIL,
                    "Purchase failed with: " + billingResult.getResponseCode() + " message: " + billingResult.getDebugMessage());

        }

        // Reset for every outcome, so the next purchase update starts from an empty id unless a
        // new flow sets it.
        this.currentPurchaseId = "";

    }

    /**
     * INAPP is always queried and SUBS only when includeSubscriptions is true; each query posts
     * its own UnfinishedTransactionsFetched event, so callers receive one or two events.
     */
    public void fetchUnfinishedTransactionsAsync(boolean includeSubscriptions) {
        if (!mInitialized) {
            SoomlaUtils.LogError(TAG, "fetchUnfinishedTransactions called before GoogleStore was initialized");
            return;
        }

        SoomlaUtils.LogDebug(TAG, "fetchUnfinishedTransactions");

        fetchUnfinishedTransactionsInner(BillingClient.ProductType.INAPP);

        if (includeSubscriptions) {
            fetchUnfinishedTransactionsInner(BillingClient.ProductType.SUBS);
        }
    }

    private void fetchUnfinishedTransactionsInner(final @BillingClient.ProductType String productType) {
        // A fresh list is made for each product type and filled inside the asynchronous callback,
        // so results of the two types are never merged.
        final List<IabPurchase> unfinishedPurchases = new ArrayList<>();

        mBillingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(productType).build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
                        for (int i = 0; i < purchases.size(); i++) {
                            Purchase iPurchase = purchases.get(i);
                            // Skip finished purchases
                            if (iPurchase.getPurchaseState() == Purchase.PurchaseState.PENDING
                                    || iPurchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                try {
                                    // A purchase whose JSON fails to parse is logged and left out,
                                    // and the event is still posted with the rest.
                                    IabPurchase purchase = new IabPurchase(productType, iPurchase.getOriginalJson(), iPurchase.getSignature());
                                    unfinishedPurchases.add(purchase);
                                } catch (JSONException e) {
                                    SoomlaUtils.LogError(TAG, "Unable to parse JSON in fetchUnfinishedTransactions");
                                    e.printStackTrace();
                                }
                            }
                        }
                        StoreEventHandler.getInstance().onUnfinishedTransactionsFetched(new UnfinishedTransactionsFetchedEvent(unfinishedPurchases));
                    }
                });
    }

    /**
     * An empty-string argument skips that product type; asking for both types produces two
     * ProductDetailsRefreshed events, one per query, and if both are empty no query runs and no
     * event is posted.
     */
    public void refreshProductDetailsAsync(String inappProductIdsCommaSeparated,
                                           String subscriptionProductIdsCommaSeparated) {
        if (!mInitialized) {
            SoomlaUtils.LogError(TAG, "refreshProductDetails called before GoogleStore was initialized");
            return;
        }

        SoomlaUtils.LogDebug(TAG, "refreshProductDetails");

        // One listener serves both queries but builds a new list for each response, so each event
        // holds the details of one product type only.
        final ProductDetailsResponseListener productDetailsResponseListener = new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult productDetailsResult) {
                List<IabSkuDetails> iabSkuDetailsList = new ArrayList<>();
                List<ProductDetails> detailsList = productDetailsResult.getProductDetailsList();

                int result = billingResult.getResponseCode();

                // A non-OK code or an empty list still ends in an event, carrying an empty list,
                // so listeners hear back for every query that was made.
                if (result != BillingClient.BillingResponseCode.OK) {
                    SoomlaUtils.LogDebug(TAG, "onProductDetailsResponse returned: " + result);
                } else if (detailsList.isEmpty()) {
                    SoomlaUtils.LogDebug(TAG, "onProductDetailsResponse productDetailsList is empty");
                } else {
                    for (ProductDetails details : detailsList) {
                        // Products without the offer details their type needs come back null and
                        // are left out of the event.
                        IabSkuDetails iabSkuDetails = toIabSkuDetails(details);
                        if (iabSkuDetails != null) {
                            iabSkuDetailsList.add(iabSkuDetails);
                        }
                    }
                }

                StoreEventHandler.getInstance().onProductDetailsRefreshed(new ProductDetailsRefreshedEvent(iabSkuDetailsList));
            }
        };

        // compareTo("") != 0 is true for any non-empty string.
        if (inappProductIdsCommaSeparated.compareTo("") != 0) {
            queryProductDetails(inappProductIdsCommaSeparated, BillingClient.ProductType.INAPP, productDetailsResponseListener);
        }
        if (subscriptionProductIdsCommaSeparated.compareTo("") != 0) {
            queryProductDetails(subscriptionProductIdsCommaSeparated, BillingClient.ProductType.SUBS, productDetailsResponseListener);
        }
    }

    private void queryProductDetails(String skusCommaSeparated,
                                     @BillingClient.ProductType String productType,
                                     ProductDetailsResponseListener listener) {
        // Splits on commas without trimming, so "a,b" gives ids a and b while "a, b" gives a and "
        // b"; split drops trailing empty entries, so "a,b," also yields two ids.
        String[] skusSplit = skusCommaSeparated.split(",");
        List<QueryProductDetailsParams.Product> query = new ArrayList<>();
        for (String sku : skusSplit) {
            query.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(sku)
                            .setProductType(productType)
                            .build()
            );
        }

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(query)
                        .build();

        // The response goes to the listener asynchronously, and this method returns immediately.
        mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, listener);
    }

    /**
     * Returns null when the product lacks the offer details its type needs; the caller drops such
     * products.
     */
    private IabSkuDetails toIabSkuDetails(ProductDetails details) {
        String priceString = null;
        // These starting values are never returned, because each branch either overwrites all
        // three or returns null first.
        long priceAmountMicros = -1;
        String currencyCode = null;

        String productType = details.getProductType();
        // "subs" is the subscription product type; every other type takes the one-time purchase
        // path.
        if ("subs".equals(productType)) {
            List<ProductDetails.SubscriptionOfferDetails> offerDetails = details.getSubscriptionOfferDetails();
            if (offerDetails == null || offerDetails.isEmpty()) {
                SoomlaUtils.LogError(TAG, "No subscription offer details for " + details.getProductId());
                return null;
            }
            // Only the first offer and the first pricing phase of that offer supply the price,
            // amount and currency.
            ProductDetails.SubscriptionOfferDetails subscriptionOfferDetails = offerDetails.get(0);
            ProductDetails.PricingPhases pricingPhases = subscriptionOfferDetails.getPricingPhases();
            ProductDetails.PricingPhase periodicPricingPhase = pricingPhases.getPricingPhaseList().get(0);
            priceString = periodicPricingPhase.getFormattedPrice();
            priceAmountMicros = periodicPricingPhase.getPriceAmountMicros();
            currencyCode = periodicPricingPhase.getPriceCurrencyCode();
        } else {
            // Currently TYPE_INAPP
            ProductDetails.OneTimePurchaseOfferDetails offerDetails = details.getOneTimePurchaseOfferDetails();
            if (offerDetails == null) {
                SoomlaUtils.LogError(TAG, "No one-time purchase offer details for " + details.getProductId());
                return null;
            }
            priceString = offerDetails.getFormattedPrice();
            priceAmountMicros = offerDetails.getPriceAmountMicros();
            currencyCode = offerDetails.getPriceCurrencyCode();
        }

        // The product type is passed where an item type is expected
        return new IabSkuDetails(
                productType,
                details.getProductId(),
                priceString,
                details.getTitle(),
                details.getDescription(),
                priceAmountMicros,
                currencyCode);
    }

    /**
     * Returns without posting any event when the client is missing or not ready; otherwise the
     * flow starts asynchronously after the details lookup, and the purchase outcome arrives in
     * onPurchasesUpdated.
     */
    public void buyWithProductId(final String productId, final String extraData,
                                 final boolean isSubscription) throws IllegalStateException {
        if (mBillingClient == null || !mBillingClient.isReady()) {
            SoomlaUtils.LogError(TAG, "Billing service is not ready. Can't invoke buyWithProductId.");
            return;
        }

        SoomlaUtils.LogDebug(TAG, "buyWithProductId: " + productId);

        final String productType = isSubscription ?
                BillingClient.ProductType.SUBS :
                BillingClient.ProductType.INAPP;

        QueryProductDetailsParams.Product product =
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(productType)
                        .build();

        QueryProductDetailsParams queryParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(Collections.singletonList(product))
                        .build();

        mBillingClient.queryProductDetailsAsync(queryParams, new ProductDetailsResponseListener() {
            public void onProductDetailsResponse(BillingResult response,
                                                 QueryProductDetailsResult productDetailsResult) {
                List<ProductDetails> productDetailsList = productDetailsResult.getProductDetailsList();
                // A non-OK response or an empty list is only logged, and no purchase event is
                // posted for it.
                if (response.getResponseCode() == BillingClient.BillingResponseCode.OK && !productDetailsList.isEmpty()) {
                    ProductDetails productDetails = productDetailsList.get(0);
                    // A returned product whose id differs from the requested one is dropped
                    // without a log line.
                    if (productDetails.getProductId().equals(productId)) {

                        BillingFlowParams.ProductDetailsParams.Builder productDetailsParamsBuilder =
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                        .setProductDetails(productDetails);

                        if (isSubscription) {
                            List<ProductDetails.SubscriptionOfferDetails> offerDetails = productDetails.getSubscriptionOfferDetails();
                            if (offerDetails == null || offerDetails.isEmpty()) {
                                SoomlaUtils.LogError(TAG, "No subscription offer token for " + productId);
                                return;
                            }
                            // Subscriptions need an offer token for the billing flow, and the
                            // first offer's token is used.
                            productDetailsParamsBuilder.setOfferToken(offerDetails.get(0).getOfferToken());
                        }

                        SoomlaUtils.LogDebug(TAG, "launchBillingFlow");
                        // Set before launching so onPurchasesUpdated can name the product; if the
                        // launch below fails, the id stays set until the next purchase update
                        // clears it.
                        currentPurchaseId = productId;

                        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                                Collections.singletonList(productDetailsParamsBuilder.build());

                        // launchBillingFlow reports only whether the purchase UI could start; the
                        // purchase itself is reported later through onPurchasesUpdated.
                        BillingResult executed = mBillingClient.launchBillingFlow(UnityPlayer.currentActivity,
                                BillingFlowParams.newBuilder()
                                        .setProductDetailsParamsList(productDetailsParamsList)
                                        .build());
                        if (executed.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            SoomlaUtils.LogDebug(TAG, "Starting purchase flow");
                        } else {
                            SoomlaUtils.LogError(TAG, "Error starting purchase flow, message:" +
                                    executed.getDebugMessage());
                        }
                    }
                } else {
                    SoomlaUtils.LogError(TAG, "Purchase failed " + response.getDebugMessage());
                }
            }
        });
    }

    /**
     * Parses the stored purchase JSON to get its token, starts an asynchronous consume and posts
     * ProductConsumeEvent straight away without waiting for the consume result; only a successful
     * consume is logged.
     */
    public void consumeProductPurchase(final String productType,
                                       final String originalJson, final String signature) {
        SoomlaUtils.LogDebug(TAG, "consumeProductPurchase called " + originalJson);

        try {
            IabPurchase purchase = new IabPurchase(productType, originalJson, signature);
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getToken())
                            .build();

            mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String s) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        SoomlaUtils.LogDebug(TAG, "Consumed: " + billingResult);
                    }
                }
            });

            // Posted whether or not the consume started above later succeeds.
            BusProvider.getInstance().post(new ProductConsumeEvent(purchase.getSku()));
        } catch (JSONException e) {
            SoomlaUtils.LogError(TAG, "Unable to parse JSON in consumeProductPurchase: " + originalJson);
        }
    }

    /**
     * Shared error path: logs the message and posts an UnexpectedStoreErrorEvent that carries only
     * the error code, not the message.
     */
    private void handleErrorResult(UnexpectedStoreErrorEvent.ErrorCode errorCode, String message) {
        SoomlaUtils.LogError(TAG, "ERROR: SoomlaStore failure: " + message);
        BusProvider.getInstance().post(new UnexpectedStoreErrorEvent(errorCode));
    }


}
