package tv.filma24.jbu;

import android.app.Application;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.solovyev.android.checkout.Billing;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import tv.filma24.jbu.api.v2.APIV2Interface;
import tv.filma24.jbu.helpers.GlobalErrorHandler;
import tv.filma24.jbu.helpers.RemoteConfig;

/**
 * Application object: installs the crash handler, hands the remote config defaults on, and keeps
 * the one Billing and v2 API client that the screens share.
 */
public class App extends Application {

    private Billing billing;
    private APIV2Interface apiInterface;

    @Override
    public void onCreate() {
        super.onCreate();
        new GlobalErrorHandler(this);
        FirebaseRemoteConfig.getInstance().setDefaults(RemoteConfig.getDefaultConfiguration());
    }

    public Billing getBilling() {
        if (billing == null) {
            billing = new Billing(this, new Billing.DefaultConfiguration() {
                /**
                 * The licence key comes from billing/Encryption, whose native library is not part
                 * of this build. Billing needs some text here; this one is no key, so no purchase
                 * signature verifies.
                 */
                @Override
                public String getPublicKey() {
                    return "none";
                }
            });
        }
        return billing;
    }

    public APIV2Interface getApiInterface() {
        if (apiInterface == null) {
            apiInterface = new Retrofit.Builder()
                    .baseUrl(getString(R.string.api_v2_base_url))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(APIV2Interface.class);
        }
        return apiInterface;
    }
}
