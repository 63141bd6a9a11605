/*
 * Shows the pro upgrade screen and runs the purchase of LIFETIME_SUB. onCreate wires the buttons
 * and shows the purchased state when MainActivity's static flag is already set. It then starts an
 * ActivityCheckout from the App's Billing. A buy click starts the in-app purchase flow, and a
 * success is passed to Verification.verifyPurchase, whose callback updates the UI.
 * onActivityResult must forward results to the checkout so the flow can finish, and onDestroy
 * stops it.
 */
package tv.filma24.jbu.billing;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import javax.annotation.Nonnull;

import org.solovyev.android.checkout.ActivityCheckout;
import org.solovyev.android.checkout.Billing;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.Purchase;
import org.solovyev.android.checkout.RequestListener;
import org.solovyev.android.checkout.ResponseCodes;

import tv.filma24.jbu.App;
import tv.filma24.jbu.R;
import tv.filma24.jbu.activities.MainActivity;

public class BillingActivity extends AppCompatActivity {

    /**
     * The same product id is checked by Verification when it loads the inventory.
     */
    public static final String LIFETIME_SUB = "lifetime_sub";

    /**
     * Assigned late in onCreate and null before that, hence the null check in onDestroy.
     */
    ActivityCheckout mCheckout;
    Button buyButton;
    ImageButton backButton;
    TextView textView;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing);

        // Button find
        buyButton = (Button) findViewById(R.id.go_pro_button);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPurchase();
            }
        });

        // Button back
        backButton = (ImageButton) findViewById(R.id.go_pro_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the superclass onBackPressed directly, bypassing any override in this
                // class.
                BillingActivity.super.onBackPressed();
            }
        });

        // Text view
        textView = (TextView) findViewById(R.id.go_pro_summary);

        // Update UI for this
        if(MainActivity.APP_PRO_VERSION_PURCHASED) {
            // Runs before mCheckout exists, which is fine because it only touches views. The views
            // must already be found above or this throws NullPointerException.
            updateUiWithVerificationResult(Verification.PURCHASED);
        }

        // Set mCheckout obj
        App app = (App) getApplicationContext();
        // The cast requires App to be the manifest's application class.
        final Billing billing = app.getBilling();
        mCheckout = Checkout.forActivity(this, billing);
        // The checkout must be started before startPurchaseFlow is used.
        mCheckout.start();
    }

    private void startPurchase() {
        // Buys the "inapp" product type with a null developer payload.
        mCheckout.startPurchaseFlow("inapp", LIFETIME_SUB, null, new RequestListener<Purchase>() {
            @Override
            public void onSuccess(@Nonnull Purchase purchase) {
                // here you can process the loaded purchase
                Verification.verifyPurchase(purchase, BillingActivity.this, new Verification.Interface() {
                    @Override
                    public void onVerificationResult(int result) {
                        // Runs only after the server verification call has answered or failed.
                        updateUiWithVerificationResult(result);
                    }
                });

            }

            @Override
            public void onError(int response, @Nonnull Exception e) {

                switch(response) {
                    // An already owned item is shown as purchased without server verification.
                    case ResponseCodes.ITEM_ALREADY_OWNED:
                        updateUiWithVerificationResult(Verification.PURCHASED);
                        break;

                    default:
                        // The throwable argument is null, so handlePurchaseErrors logs the
                        // exception e.
                        Verification.handlePurchaseErrors(null, e);
                        updateUiWithVerificationResult(Verification.VERIFICATION_FAIL);
                        break;
                }
            }
        });
    }

    /**
     * Update UI for verification/purhcase result
     *
     * @param code result
     */
    private void updateUiWithVerificationResult(int code) {
        // PURCHASED hides the buy button. The three failure codes keep it visible but relabel it
        // as a retry.
        switch(code) {
            case Verification.PURCHASED:
                textView.setText(getString(R.string.billing_purchased));
                buyButton.setVisibility(View.GONE);
                break;

            case Verification.VERIFICATION_FAIL:
            case Verification.VERIFICATION_MISMATCH:
            case Verification.NOT_SUPPORTED:
                textView.setText(R.string.billing_validation_failed);
                buyButton.setText(getText(R.string.try_again));
                break;

            // PURCHASE_NULL and any unknown code fall into this branch with NOT_PURCHASED.
            default:
            case Verification.NOT_PURCHASED:
                textView.setText(getString(R.string.billing_summary));
                buyButton.setText(getText(R.string.billing_purchase_pro));
                break;
        }

        // Set for every code, including failures, so MainActivity rechecks the pro status
        // afterwards.
        MainActivity.SHOULD_UPDATE_PRO_STATUS = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the result to the checkout first so the purchase flow gets its response.
        mCheckout.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        if(mCheckout != null) {
            mCheckout.stop();
        }
        super.onDestroy();
    }
}
