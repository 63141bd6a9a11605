package tv.filma24.jbu.api.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The v2 API's copy of a verified purchase, compared field by field with the local one.
 */
public class Verify {

    @SerializedName("purchaseToken")
    @Expose
    private String purchaseToken;
    @SerializedName("purchaseTime")
    @Expose
    private long purchaseTime;
    @SerializedName("orderId")
    @Expose
    private String orderId;
    @SerializedName("packageName")
    @Expose
    private String packageName;

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }
}
