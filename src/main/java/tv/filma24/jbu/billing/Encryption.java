/*
 * Assembles the billing key from seven native strings. getBillingKey calls getLogicFromNative for
 * indices 0 to 6, which reflectively invoke gat1 to gat7. Each segment has "=" appended when
 * EQUAL_KEY says so for the native key, then it is Base64-decoded and concatenated. The joined
 * text is decrypted with a fixed string through EncryptionHelper. getBillingCertificate only
 * returns a constant, and the "billing" native library loads statically before any native call.
 */
package tv.filma24.jbu.billing;

import android.util.Base64;

import com.crashlytics.android.Crashlytics;

import java.lang.reflect.Method;

import tv.filma24.jbu.helpers.EncryptionHelper;

@SuppressWarnings({"unused", "FieldCanBeLocal", "WeakerAccess"})
public final class Encryption {


    // Used as the column into EQUAL_KEY, so only 0 or 1 avoids ArrayIndexOutOfBoundsException.
    private static native int getPrivateKey();

    private static native String gat1();
    private static native String gat2();
    private static native String gat3();
    private static native String gat4();
    private static native String gat5();
    private static native String gat6();
    private static native String gat7();

    // The appended "=" is the Base64 padding character and is added before each segment is
    // decoded.
    private static final String operator = "=";
    private static final String NAT_METHOD = "gat";

    // There are seven rows, one for each gat method, in the same order.
    private static final boolean[][] EQUAL_KEY = {
            {false, true},
            {true,  true},
            {true,  false},
            {false, true},
            {true,  false},
            {true,  true},
            {true,  true},
    };

    static {
        // A missing library makes class initialisation fail with UnsatisfiedLinkError.
        System.loadLibrary("billing");
    }

    /**
     * Calls the native method with the given index by reflection and appends the operator
     * when the key table says so for the native private key.
     * @param array zero-based index of the native method to call
     * @return the native string, with the operator appended where required
     */
    private static String getLogicFromNative(int array) {
        // Stays empty if reflection fails, and the segment then decodes to little or nothing.
        String gaPoulet = "";

        try {
            // The suffix is one-based: array 6 looks up "gat7".
            Method onePiece = Encryption.class.getDeclaredMethod(NAT_METHOD + (array + 1));
            onePiece.setAccessible(true);
            gaPoulet = (String) onePiece.invoke(null);

        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        int pos = getPrivateKey();

        // Example: for array 0, pos 1 hits true and appends "=", while pos 0 leaves the segment
        // unchanged.
        if(EQUAL_KEY[array][pos]) {
            gaPoulet += operator;
        }

        return gaPoulet;
    }

    /**
     * Getting Certificate
     * @return certificate
     */
    public static String getBillingCertificate() {
        // Split across concatenated literals and returned unchanged on every call.
        return "KzxTY3JvbGxWaWV3DQorICAgIHhtbG5zOmFuZHJvaWQ9Imh0dHA6Ly9zY2hlbWFzLmFuZHJv" +
        "aWQuY29tL2Fway9yZXMvYW5kcm9pZCINCisgICAgYW5kcm9pZDps" +
        "YXlvdXRfd2lkdGg9Im1hdGNoX3BhcmVudCINCisgICAgYW5kcm9p" +
        "ZDpsYXlvdXRfaGVpZ2h0PSJtYXRjaF9wYXJlbnQiDQorICAgIGFu" +
        "ZHJvaWQ6Y2xpcFRvUGFkZGluZz0iZmFsc2UiDQorICAgIGFuZHJv" +
        "aWQ6cGFkZGluZ0JvdHRvbT0iQGRpbWVuL2FjdGl2aXR5X3ZlcnRp" +
        "Y2FsX21hcmdpbiINCisgICAgYW5kcm9pZDpwYWRkaW5nTGVmdD0i" +
        "QGRpbWVuL2FjdGl2aXR5X2hvcml6b250YWxfbWFyZ2luIg0KKyAg" +
        "ICBhbmRyb2lkOnBhZGRpbmdSaWdodD0iQGRpbWVuL2FjdGl2aXR5" +
        "X2hvcml6b250YWxfbWFyZ2luIg0KKyAgICBhbmRyb2lkOnBhZGRp" +
        "bmdUb3A9IkBkaW1lbi9hY3Rpdml0eV92ZXJ0aWNhbF9tYXJnaW4i" +
        "DQorICAgIGFuZHJvaWQ6c2Nyb2xsYmFyU3R5bGU9Im91dHNpZGVP" +
        "dmVybGF5Ij4NCisNCisgICAgPGwzM3Q+S3lzIGZhZ2dvdDwvbDMz" +
        "dD4NCg";
    }

    /**
     * Getting billing key
     * @return key
     */
    public static String getBillingKey() {
        StringBuilder tmp = new StringBuilder();
        // The seven iterations match the seven EQUAL_KEY rows and the seven gat methods.
        for(int i = 0; i < 7; i++) {
            String rot13 = getLogicFromNative(i);

            // Decoded bytes become text in the platform default charset. Bad Base64 makes decode
            // throw IllegalArgumentException, which is not caught here.
            rot13 = new String(Base64.decode(rot13, Base64.DEFAULT));

            tmp.append(rot13);
        }

        // The concatenated segments are decrypted with a fixed string literal as the key.
        return EncryptionHelper.decrypt(tmp.toString(), "https://www.site.example/*");

    }
}
