package com.ta.animal.messenger.base;

import android.view.View;

import com.ta.animal.messenger.R;
import com.ta.animal.messenger.utils.Constants;

import billing.BillingProcessor;

/**
 * Shows the ad banner (R.id.adView) unless the remove-ads product is owned, and sells that product.
 */
public abstract class AdsLoadActivity extends BaseActivity implements BillingProcessor.PurchaseListener {
    private static final String SKU_REMOVE_ADS = "remove_ads";

    private BillingProcessor billingProcessor;

    /**
     * Asks billing whether the remove-ads product is owned, keeps the answer under PREF_SKU_ADS and
     * shows or hides the banner to match.
     */
    protected void initializeInApp() {
        billingProcessor = new BillingProcessor(this, Constants.base64EncodedPublicKey, this);
        setAdsRemoved(billingProcessor.isPurchased(SKU_REMOVE_ADS));
    }

    protected void startSingleCategoryInApp() {
        billingProcessor.purchase(this, SKU_REMOVE_ADS);
    }

    @Override
    public void onProductPurchased(String productId) {
        setAdsRemoved(true);
    }

    @Override
    public void onPurchaseFailed(String productId) {
        showToast(this, "Purchase not completed");
    }

    private void setAdsRemoved(boolean removed) {
        getSharedPreferences(Constants.PrefConstants.APP_PREFS, MODE_PRIVATE).edit()
                .putBoolean(Constants.PrefConstants.PREF_SKU_ADS, removed).apply();
        findViewById(R.id.adView).setVisibility(removed ? View.GONE : View.VISIBLE);
    }
}
