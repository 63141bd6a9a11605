package tv.filma24.jbu.billing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.v7.preference.PreferenceManager;

import com.crashlytics.android.Crashlytics;

import javax.annotation.Nonnull;

import org.solovyev.android.checkout.Billing;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.ProductTypes;
import org.solovyev.android.checkout.Purchase;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tv.filma24.jbu.App;
import tv.filma24.jbu.activities.MainActivity;
import tv.filma24.jbu.api.objects.Verify;
import tv.filma24.jbu.api.v2.APIV2Interface;

/**
 * Verify purchases
 */
public class Verification {

    /**
     * Result codes handled by BillingActivity. A null purchase in checkIfAppIsPro reports
     * NOT_PURCHASED, not PURCHASE_NULL.
     */
    public static final int PURCHASED = 0;
    public static final int NOT_SUPPORTED = 1;
    public static final int NOT_PURCHASED = 2;
    public static final int PURCHASE_NULL = 3;
    public static final int VERIFICATION_FAIL = 4;
    public static final int VERIFICATION_MISMATCH = 5;

    /**
     * Shared by all calls. Each checkIfAppIsPro replaces it, and handlePreferenceChanges stops it
     * after a result.
     */
    private static Checkout checkout;


    /**
     * This is more or less a regular verification without purchase.
     *
     * @param context Context of the activity that calls this
     * @param result Intereface so you can get results of verification
     */
    public static void checkIfAppIsPro(Context context, final Interface result) {
        App app = (App) context.getApplicationContext();
        Billing billing = app.getBilling();
        // The context must be an Activity, otherwise the cast throws ClassCastException.
        checkout = Checkout.forActivity((Activity) context, billing);
        checkout.start();

        checkout.loadInventory(Inventory.Request.create()
                .loadAllPurchases(), new Inventory.Callback() {
            @Override
            public void onLoaded(@Nonnull Inventory.Products products) {
                final Inventory.Product subs = products.get(ProductTypes.IN_APP);

                // check the in-app product for purchases
                if(!subs.supported) {
                    // purchase is not supported
                    handlePreferenceChanges(context, false);
                    result.onVerificationResult(NOT_SUPPORTED);

                } else if(!subs.isPurchased(BillingActivity.LIFETIME_SUB)) {
                    // NO PURCHASES
                    handlePreferenceChanges(context, false);
                    result.onVerificationResult(NOT_PURCHASED);

                } else {
                    // user has purchased this product, lets see what's the state of this purchase
                    Purchase purchase = subs.getPurchaseInState(BillingActivity.LIFETIME_SUB,
                            Purchase.State.PURCHASED);

                    // Null when the product is owned but no purchase of it is in the PURCHASED
                    // state.
                    if(purchase != null) {
                        // Let's verify this purchase
                        verifyPurchase(purchase, context, result);

                    } else {
                        // null purchase, handle this error
                        Throwable t = new Throwable("Purchase is NULL");
                        handlePurchaseErrors(t, null);
                        handlePreferenceChanges(context, false);
                        result.onVerificationResult(NOT_PURCHASED);
                    }
                }

            }
        });
    }

    /**
     * Verify purchase with server
     *
     * @param purchase {@link Purchase} object of a purchase
     * @param context Context of the activity that calls this
     * @param result Intereface so you can get results of verification
     */
    static void verifyPurchase(@Nonnull final Purchase purchase, final Context context,
                               final Interface result) {
        App app = (App) context.getApplicationContext();
        APIV2Interface api = app.getApiInterface();

        // Sends the raw purchase data and its signature as form fields. The server's reply is then
        // matched against the local purchase.
        Call<Verify> call = api.verifyPurchase(purchase.data, purchase.signature);

        // Make actual call
        call.enqueue(new Callback<Verify>() {
            @Override
            public void onResponse(@NonNull Call<Verify> call, @NonNull Response<Verify> response) {
                Verify s = response.body();


                // Any non-200 status or empty body counts as VERIFICATION_FAIL, which is kept
                // apart from a data mismatch.
                if(response.code() == 200 && s != null) {

                    // All four fields must equal the server's copy. A null token, order ID or
                    // package name from the server fails the match, because equals(null) is false.
                    if(purchase.token.equals(s.getPurchaseToken()) &&
                       purchase.time == s.getPurchaseTime() &&
                       purchase.orderId.equals(s.getOrderId()) &&
                       purchase.packageName.equals(s.getPackageName())) {
                        // Purchase verified, everything's ok

                        handlePreferenceChanges(context, true);

                        // Send the good news to other end
                        result.onVerificationResult(PURCHASED);


                    } else {
                        // server data didn't match the purchase
                        Throwable t = new Throwable("VERIFICATION FAILED: data from server didn't match");
                        handlePurchaseErrors(t, null);
                        handlePreferenceChanges(context, false);
                        result.onVerificationResult(VERIFICATION_MISMATCH);
                    }

                } else {
                    // error
                    Throwable t = new Throwable("VERIFICATION FAILED: server returned NULL");
                    handlePurchaseErrors(t, null);
                    handlePreferenceChanges(context, false);
                    result.onVerificationResult(VERIFICATION_FAIL);
                }

            }

            @Override
            public void onFailure(@NonNull Call<Verify> call, @NonNull Throwable t) {
                // A network or parsing failure is reported as VERIFICATION_FAIL and clears the pro
                // flag.
                handlePurchaseErrors(t, null);
                handlePreferenceChanges(context, false);
                result.onVerificationResult(VERIFICATION_FAIL);
            }
        });

    }

    /**
     * Handle all errors
     *
     * @param t Throwable
     * @param e Exception
     */
    static void handlePurchaseErrors(Throwable t, Exception e) {
        // Something is always logged: t wins over e, and if both are null a placeholder message is
        // logged.
        if(t == null) {
            if(e == null) {
                t = new Throwable("ERROR LOGGING ERROR");
            } else {
                t = e;
            }
        }

        Crashlytics.logException(t);
    }

    /**
     * Shared preferences manager
     *
     * @param context context
     * @param value app purchased pro version
     */
    private static void handlePreferenceChanges(Context context, boolean value) {
        // change public value
        MainActivity.APP_PRO_VERSION_PURCHASED = value;

        // change in shared prefs
        final SharedPreferences.Editor sp = PreferenceManager.getDefaultSharedPreferences(
                context).edit();
        sp.putBoolean("app_pro_version", value);
        sp.apply();

        // Stops the shared checkout once a result is known. It is null until checkIfAppIsPro has
        // run.
        if(checkout != null) {
            checkout.stop();
        }
    }

    /**
     * Interface for results in verification
     */
    public interface Interface {
        void onVerificationResult(int result);
    }
}
