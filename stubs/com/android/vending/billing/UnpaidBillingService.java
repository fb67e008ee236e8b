/*
 * Stand-in for Google Play's in-app billing service (IInAppBillingService, version 3, bound by the
 * anjlab BillingProcessor 1.0.44), which is a host that is not here. It answers as the store does
 * for a user who has paid nothing: billing is supported, nothing is owned, and a purchase opens the
 * store's purchase screen, which nothing here completes. Only ownedProducts() could say otherwise,
 * and only a test overrides it. Members that BillingProcessor does not call for a one-time product
 * answer "billing unavailable".
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnpaidBillingService extends IInAppBillingService.Stub {

    public static final String STORE_PACKAGE = "com.android.vending";

    static final int RESULT_OK = 0;
    static final int RESULT_BILLING_UNAVAILABLE = 3;
    static final int RESULT_ITEM_ALREADY_OWNED = 7;

    private final Context mContext;

    public UnpaidBillingService(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * The one-time products that the user owns: none.
     */
    protected List<String> ownedProducts() {
        return Collections.emptyList();
    }

    private static boolean supported(int apiVersion, String type) {
        return apiVersion >= 3 && ("inapp".equals(type) || "subs".equals(type));
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return supported(apiVersion, type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    /**
     * One page, no continuation token. Subscriptions are never owned.
     */
    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        if (!supported(apiVersion, type)) {
            return response(RESULT_BILLING_UNAVAILABLE);
        }
        ArrayList<String> items = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        if ("inapp".equals(type)) {
            for (String productId : ownedProducts()) {
                items.add(productId);
                data.add(purchaseData(packageName, productId));
                signatures.add("");
            }
        }
        Bundle bundle = response(RESULT_OK);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    /**
     * An owned product answers "already owned"; any other opens the store's purchase screen.
     */
    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        if (!supported(apiVersion, type)) {
            return response(RESULT_BILLING_UNAVAILABLE);
        }
        if (ownedProducts().contains(sku)) {
            return response(RESULT_ITEM_ALREADY_OWNED);
        }
        Intent screen = new Intent("com.android.vending.billing.PURCHASE")
                .setPackage(STORE_PACKAGE)
                .putExtra("packageName", packageName)
                .putExtra("productId", sku);
        Bundle bundle = response(RESULT_OK);
        bundle.putParcelable("BUY_INTENT",
                PendingIntent.getActivity(mContext, 0, screen, PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    private static String purchaseData(String packageName, String productId) {
        try {
            return new JSONObject()
                    .put("orderId", "GPA.0000-0000-0000-00000")
                    .put("packageName", packageName)
                    .put("productId", productId)
                    .put("purchaseTime", 0L)
                    .put("purchaseState", 0)
                    .put("developerPayload", "")
                    .put("purchaseToken", "token." + productId)
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        return response(RESULT_BILLING_UNAVAILABLE);
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return RESULT_BILLING_UNAVAILABLE;
    }

    @Override
    public int stub(int apiVersion, String packageName, String type) {
        return RESULT_BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus,
            String newSku, String type, String developerPayload) {
        return response(RESULT_BILLING_UNAVAILABLE);
    }

    @Override
    public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type,
            String developerPayload, Bundle extraParams) {
        return response(RESULT_BILLING_UNAVAILABLE);
    }

    @Override
    public Bundle getPurchaseHistory(int apiVersion, String packageName, String type,
            String continuationToken, Bundle extraParams) {
        return response(RESULT_BILLING_UNAVAILABLE);
    }

    @Override
    public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type,
            Bundle extraParams) {
        return RESULT_BILLING_UNAVAILABLE;
    }
}
