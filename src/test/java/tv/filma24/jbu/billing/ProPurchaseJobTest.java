/*
 * Checks the pro purchase screen when no purchase can succeed. The buy button ends on the
 * validation-failed text. A paid purchase sent to Verification is refused, which clears the pro
 * flag and the stored pro preference. On the second screen the UI update is reached by reflection,
 * and the test looks for a request to the verify endpoint among the site's recorded requests.
 */
package tv.filma24.jbu.billing;

import android.support.v7.preference.PreferenceManager;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.solovyev.android.checkout.PaidPurchase;

import java.lang.reflect.Method;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import tv.filma24.jbu.R;
import tv.filma24.jbu.SiteTestBase;
import tv.filma24.jbu.activities.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProPurchaseJobTest extends SiteTestBase {

    @Test
    public void purchaseWithoutBillingFailsAndAPaidPurchaseIsRefusedByTheLicenceCheck() throws Exception {
        final BillingActivity billing = Robolectric.buildActivity(BillingActivity.class).setup().get();
        final TextView summary = billing.findViewById(R.id.go_pro_summary);
        Button buy = billing.findViewById(R.id.go_pro_button);
        assertEquals(billing.getString(R.string.billing_summary), summary.getText().toString());
        buy.performClick();
        waitUntil(() -> summary.getText().toString().equals(billing.getString(R.string.billing_validation_failed)));
        assertEquals(billing.getString(R.string.try_again), buy.getText().toString());

        // A pro user's screen; no purchase signature verifies here, so the verify answer is handed
        // to the screen as the purchase flow's onSuccess hands it.
        MainActivity.APP_PRO_VERSION_PURCHASED = true;
        final BillingActivity pro = Robolectric.buildActivity(BillingActivity.class).setup().get();
        assertEquals(pro.getString(R.string.billing_purchased), ((TextView) pro.findViewById(R.id.go_pro_summary)).getText().toString());
        // Set to false first, so the assertion below proves that the failed check set it.
        MainActivity.SHOULD_UPDATE_PRO_STATUS = false;
        // updateUiWithVerificationResult is private, so it is made accessible and then called from
        // the callback with the result that Verification reports.
        final Method showResult = BillingActivity.class.getDeclaredMethod("updateUiWithVerificationResult", int.class);
        showResult.setAccessible(true);
        final List<Integer> results = new ArrayList<>();
        Verification.verifyPurchase(PaidPurchase.of(BillingActivity.LIFETIME_SUB, pro.getPackageName()), pro,
                new Verification.Interface() {
                    @Override
                    public void onVerificationResult(int result) {
                        results.add(result);
                        try {
                            showResult.invoke(pro, result);
                        } catch (ReflectiveOperationException e) {
                            // A failed reflective call is rethrown unchecked, because the
                            // callback's signature declares no checked exceptions.
                            throw new RuntimeException(e);
                        }
                    }
                });
        // The test waits until the callback has recorded a result before it checks the screen.
        waitUntil(() -> !results.isEmpty());
        assertEquals(Verification.VERIFICATION_FAIL, (int) results.get(0));
        assertEquals(pro.getString(R.string.billing_validation_failed), ((TextView) pro.findViewById(R.id.go_pro_summary)).getText().toString());
        assertEquals(pro.getString(R.string.try_again), ((Button) pro.findViewById(R.id.go_pro_button)).getText().toString());
        assertTrue(MainActivity.SHOULD_UPDATE_PRO_STATUS);
        assertFalse(MainActivity.APP_PRO_VERSION_PURCHASED);
        // The default passed here is true, so the assertion passes only if app_pro_version is
        // stored as false, not if the key is absent.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(billing).getBoolean("app_pro_version", true));
        boolean asked = false;
        // Any recorded request to the verify URL sets asked; the loop goes on past the first
        // match.
        for (URI uri : site.requests()) {
            asked |= uri.toString().equals("http://api.streamsite.example/v2/verify");
        }
        assertTrue(asked);
    }
}
