/*
 * Wraps the billing library's BillingProcessor to buy the pro product and to keep the app's stored
 * pro state in step with the purchases on the account. The constructor creates and initializes the
 * processor. When the library calls onBillingInitialized, the object is marked ready and the pro
 * state is reconciled with the owned purchases, recreating the activity if the state changed. The
 * activity that owns it must forward onActivityResult through handleActivityResult and call
 * release when done. The activity is held weakly, so alerts and restarts are skipped once it is
 * gone.
 */
package com.privenex.batmax.pro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.privenex.batmax.App;
import com.privenex.batmax.R;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.MsgHelper;
import com.privenex.taflib.helpers.ResHelper;

import java.lang.ref.WeakReference;
import java.util.List;

public class Upgrader  implements BillingProcessor.IBillingHandler {

    BillingProcessor mBilling;
    Context mContext;
    /**
     * Weak, so a pending billing callback does not keep a finished activity alive. Every UI path
     * checks get() for null.
     */
    WeakReference mActivityPtr;

    boolean mPurchaseStarted;
    boolean mInitialized;
    String mProductId;

    static String TAG = Upgrader.class.getSimpleName();


    public Upgrader(Activity activity) {

        mInitialized = false;
        mContext = App.getContext();
        mProductId = ProConfig.SKU_PRO;
        mPurchaseStarted = false;
        mActivityPtr = new WeakReference(activity);

        // mInitialized becomes true only in onBillingInitialized, so upgrade() does nothing until
        // that callback has run. newBillingProcessor does not bind yet (the public constructor of
        // library 1.0.44 does), so initialize() binds the billing service exactly once.
        mBilling = BillingProcessor.newBillingProcessor(activity, ProConfig.GOOGLE_PLAY_KEY, this);
        mBilling.initialize();
    }


    /**
     * Clearing mInitialized makes isReady() false, so upgrade() and isProductOwned() do nothing
     * after release.
     */
    public void release(){

        mBilling.release();
        mInitialized = false;

    }
    /**
     * Passes the purchase flow result to the library. It returns true when the library handled the
     * request code.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return mBilling.handleActivityResult(requestCode, resultCode, data);

    }

    /**
     * Needs both the flag set in onBillingInitialized and the library's own state, and release()
     * clears the flag.
     */
    public boolean isReady() {
        return (mInitialized && mBilling.isInitialized());
    }

    /**
     * The service check comes first, so a device without billing gets an error message. A
     * processor that is not ready yet returns silently with no message.
     */
    public void upgrade(){
        if (!BillingProcessor.isIabServiceAvailable(mContext)) {
            alert(R.string.error_unsupported_android_version);
            return;
        }



        if (!isReady())
            return;


            Activity activity = (Activity)mActivityPtr.get();

            // purchase returns true when the purchase flow was launched. The result then arrives
            // through handleActivityResult and onProductPurchased.
            if (activity != null  && mBilling.purchase(activity, mProductId)) {
                mPurchaseStarted = true;
            }
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        LogHelper.log(TAG, "onProductPurchased " + productId);

        // Acts only for the pro product and only when the app is not already pro, so a repeated
        // callback does not show the success alert again.
        if (mProductId.equals(productId)
                && !App.isPro()){
            ProHelper.updateProState(true);
            alertAndRestart(R.string.message_purchase_success);
        }

        mPurchaseStarted = false;

    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        LogHelper.log(TAG, "onBillingError " + errorCode);

        // 7: item already owned
        if (errorCode == 7) {
            // Only shows the message and recreates the activity. The pro state itself is set by
            // the reconciliation in onBillingInitialized.
            alertAndRestart(R.string.message_purchase_restored);
        }
    }

    @Override
    public void onBillingInitialized() {
        LogHelper.log(TAG, "onBillingInitialized ");

       mInitialized = true;

        // If loading from the store fails, the stored pro state is kept. On success, a mismatch in
        // either direction is fixed. For example, a stored pro value of true with no purchase
        // becomes false, which also turns off close-system-apps through applyProState.
        if ( mBilling.loadOwnedPurchasesFromGoogle()) {
            boolean pro = mBilling.isPurchased(mProductId);

            if (pro != App.isPro()) {
                ProHelper.updateProState(pro);
                restartActivity();
            }
        }
    }

    /**
     * Returns false when billing is not ready or the library returns no list. Otherwise it checks
     * the locally known owned product IDs.
     */
    boolean isProductOwned(String id){
        if (!isReady())
            return false;
        List owned = mBilling.listOwnedProducts();
        if (owned != null && owned.contains(id))
            return true;
        else
            return false;
    }

    /**
     * Appends the code in brackets to the resource text, for example code 3 gives "<message> [3]".
     */
    private void alert(int code, int errorCode){

        Activity activity = (Activity)mActivityPtr.get();
        if (activity != null) {
            MsgHelper.alert(activity, ResHelper.getResString(mContext, code) + " [" + errorCode + "]");
        }

    }

    private void alert(int code){
        Activity activity = (Activity)mActivityPtr.get();
        if (activity != null) {
            MsgHelper.alert(activity, ResHelper.getResString(mContext, code));
        }
    }
    /**
     * The activity is captured as final so that the callback given to MsgHelper can recreate the
     * same instance after the alert.
     */
    private void alertAndRestart(int code){
        final Activity activity = (Activity)mActivityPtr.get();
        if (activity != null) {

            MsgHelper.alert(activity, ResHelper.getResString(mContext, code),new Runnable() {
                @Override
                public void run() {
                    activity.recreate();
                }
            });

        }

    }
    /**
     * Recreates with no message, used when reconciliation at startup changed the pro state.
     */
    private void restartActivity(){
        Activity activity = (Activity)mActivityPtr.get();
        if (activity != null) {
            activity.recreate();
        }
    }
}
