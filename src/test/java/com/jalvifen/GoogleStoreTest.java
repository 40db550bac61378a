/*
 * Robolectric tests of the GoogleStore singleton: initialization, product details, purchase flows,
 * unfinished transactions, consumption and purchase updates, each checked through the StoreEvents
 * messages it sends to Unity. Every test starts from a new store bound to a fresh activity, with
 * the BillingClient's static purchase list emptied.
 */
package com.jalvifen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GoogleStoreTest {
    /**
     * Holds the three fields the checks below read: order id "GPA.1", product "gems_100" and token
     * "token-1".
     */
    private static final String GEMS_JSON = "{\"orderId\":\"GPA.1\",\"productId\":\"gems_100\",\"purchaseToken\":\"token-1\"}";

    private GoogleStore store;

    @Before
    public void freshStore() {
        // Each test gets a live activity through UnityPlayer.currentActivity.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // Clears the cached singleton, so getInstance builds an uninitialized store for each test.
        ReflectionHelpers.setStaticField(GoogleStore.class, "sInstance", null);
        // The list is static and outlives a test, so a purchase added by one would leak into the
        // next.
        heldPurchases().clear();
        store = GoogleStore.getInstance();
    }

    /** The billing stand-in's purchases: only a test puts a paid purchase there. */
    private static List<Purchase> heldPurchases() {
        return ReflectionHelpers.getStaticField(BillingClient.class, "heldPurchases");
    }

    private static Purchase paidGems() throws Exception {
        Purchase purchase = new Purchase(GEMS_JSON, "signature");
        // Once in the list, the purchase is returned by later billing queries.
        heldPurchases().add(purchase);
        return purchase;
    }

    @Test
    public void initializeReportsBillingSupportedAndRefusesASecondTime() {
        assertTrue(store.initialize());
        assertEquals(List.of(""), UnityMessages.to("StoreEvents.onBillingSupported"));
        assertEquals(List.of(""), UnityMessages.to("StoreEvents.onSoomlaStoreInitialized"));

        // A second initialize returns false and reports a GENERAL store error instead of repeating
        // the success events.
        assertEquals(false, store.initialize());
        assertEquals(List.of("GENERAL"), UnityMessages.to("StoreEvents.onUnexpectedStoreError"));
    }

    @Test
    public void productDetailsComeFromTheCatalogueOneEventPerType() throws Exception {
        // Before initialize the request sends nothing at all.
        store.refreshProductDetailsAsync("gems_100", "");
        assertTrue(UnityMessages.all().isEmpty());

        store.initialize();
        store.refreshProductDetailsAsync("", "");
        // The empty request adds no event; this one adds one for in-app ids and one for
        // subscriptions, which is why exactly two are expected.
        store.refreshProductDetailsAsync("gems_100,unknown", "vip_monthly");
        List<String> events = UnityMessages.to("StoreEvents.onProductDetailsRefreshed");
        assertEquals(2, events.size());
        JSONArray inapp = new JSONArray(events.get(0));
        // "unknown" has no catalogue entry and is left out, so one product remains.
        assertEquals(1, inapp.length());
        JSONObject gems = inapp.getJSONObject(0);
        assertEquals("100 Gems", gems.getString("title"));
        assertEquals("$0.99", gems.getString("price"));
        // Micros are price times one million: $0.99 gives 990000.
        assertEquals(990000, gems.getLong("priceAmountMicros"));
        assertEquals("USD", gems.getString("priceCurrencyCode"));
        JSONObject vip = new JSONArray(events.get(1)).getJSONObject(0);
        assertEquals("subs", vip.getString("itemType"));
        // $4.99 gives 4990000 micros for the subscription.
        assertEquals(4990000, vip.getLong("priceAmountMicros"));
    }

    @Test
    public void unpaidPurchaseFlowEndsCancelledNamingTheProduct() {
        store.buyWithProductId("gems_100", "", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(UnityMessages.all().isEmpty());

        store.initialize();
        store.buyWithProductId("gems_100", "", false);
        shadowOf(Looper.getMainLooper()).idle();
        store.buyWithProductId("vip_monthly", "", true);
        shadowOf(Looper.getMainLooper()).idle();
        // With nothing held, both flows end cancelled, each naming its own product id.
        assertEquals(List.of("gems_100", "vip_monthly"), UnityMessages.to("StoreEvents.onProductPurchaseCancelled"));
    }

    @Test
    public void unfinishedTransactionsOneEventPerTypeWithHeldPurchase() throws Exception {
        store.initialize();
        store.fetchUnfinishedTransactionsAsync(true);
        // One array per purchase type, in-app first and then subscriptions, both empty.
        assertEquals(List.of("[]", "[]"), UnityMessages.to("StoreEvents.onUnfinishedTransactionsFetched"));

        paidGems();
        store.fetchUnfinishedTransactionsAsync(true);
        List<String> events = UnityMessages.to("StoreEvents.onUnfinishedTransactionsFetched");
        // Index 2 is the in-app array of the second fetch, holding the purchase; index 3 is its
        // empty subscription array.
        assertEquals("token-1", new JSONArray(events.get(2)).getJSONObject(0).getString("purchaseToken"));
        assertEquals("[]", events.get(3));
    }

    @Test
    public void consumePostsTheSkuAndBadJsonPostsNothing() {
        store.initialize();
        // Unparseable purchase JSON is dropped without any event, so only the valid call is
        // counted.
        store.consumeProductPurchase("inapp", "not json", "signature");
        store.consumeProductPurchase("inapp", GEMS_JSON, "signature");
        assertEquals(List.of("gems_100"), UnityMessages.to("StoreEvents.onProductConsumed"));
    }

    @Test
    public void paidPurchaseIsReportedAcknowledgedAndConsumed() throws Exception {
        store.initialize();
        store.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK, ""), Collections.singletonList(paidGems()));
        JSONObject purchased = new JSONObject(UnityMessages.to("StoreEvents.onProductPurchased").get(0));
        assertEquals("gems_100", purchased.getString("productId"));
        assertEquals("token-1", purchased.getJSONObject("extra").getString("token"));

        // With false a single array is sent, and it is empty because the reported purchase was
        // consumed.
        store.fetchUnfinishedTransactionsAsync(false);
        assertEquals(List.of("[]"), UnityMessages.to("StoreEvents.onUnfinishedTransactionsFetched"));

        // An OK result carrying no purchases is reported as PURCHASE_FAIL.
        store.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK, ""), Collections.emptyList());
        assertEquals(List.of("PURCHASE_FAIL"), UnityMessages.to("StoreEvents.onUnexpectedStoreError"));
    }
}
