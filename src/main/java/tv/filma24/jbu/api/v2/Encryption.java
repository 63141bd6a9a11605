/*
 * Builds the API key from native strings and the app's signing certificates. getApiKey asks
 * getLogicFromNative for indices 0 to 2, which reflectively call kez1 to kez3 and append "-" when
 * DASH_KEY says so for the native key. Each segment is encrypted with the Base64 SHA digests of
 * the package signatures, and the segments are concatenated. The result is encrypted again with a
 * fixed string and stripped of line breaks. The "api" native library must load in the static
 * initializer before any native call.
 */
package tv.filma24.jbu.api.v2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.crashlytics.android.Crashlytics;

import java.lang.reflect.Method;
import java.security.MessageDigest;

import tv.filma24.jbu.helpers.EncryptionHelper;

@SuppressWarnings({"unused", "FieldCanBeLocal", "WeakerAccess"})
public final class Encryption {


    // Used as the column index into DASH_KEY, so it must return 0 or 1, or the lookup throws
    // ArrayIndexOutOfBoundsException.
    private static native int getPrivateKey();
    private static native String kez1();
    private static native String kez2();
    private static native String kez3();
    private static native String kez4();
    public static native String kez5();

    private static final String operator = "-";
    private static final String NAT_METHOD = "kez";

    // Rows follow the native method index and columns follow getPrivateKey. For example, row 1 is
    // {true, true}, so kez2 always gets the dash, while row 2 never does.
    private static final boolean[][] DASH_KEY = {
            {true,  false},
            {true,  true},
            {false, false},
    };

    static {
        // If the library is missing, class initialisation fails with UnsatisfiedLinkError.
        System.loadLibrary("api");
    }

    /**
     * Calls the native method with the given index by reflection and appends the operator
     * when the key table says so for the native private key.
     * @param array zero-based index of the native method to call
     * @return the native string, with the operator appended where required
     */
    private static String getLogicFromNative(int array) {
        // Keeps the empty default when reflection fails, so the operator may still be appended to
        // an empty string.
        String gaPoulet = "";

        try {
            // The suffix is one-based: array 0 looks up "kez1". setAccessible is needed because
            // the methods are private.
            Method onePiece = Encryption.class.getDeclaredMethod(NAT_METHOD + (array + 1));
            onePiece.setAccessible(true);
            gaPoulet = (String) onePiece.invoke(null);

        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        // Queried on every call rather than cached.
        int pos = getPrivateKey();

        if(DASH_KEY[array][pos]) {
            gaPoulet += operator;
        }

        return gaPoulet;
    }

    // Removes CR and LF so the returned key is a single line.
    private static String cleanUpString(String gay) {
        gay = gay.replace("\n", "");
        gay = gay.replace("\r", "");
        return gay;
    }
    @SuppressLint("PackageManagerGetSignatures")
    private static String getPackageSignature(Context context) {
        String rot13 = "";

        try {
            // Looks up a hard-coded package name, not context's own. On failure the exception is
            // logged and an empty string is returned.
            PackageInfo info = context.getPackageManager().getPackageInfo("tv.filma24.jbu",
                    PackageManager.GET_SIGNATURES);

            StringBuilder gay = new StringBuilder();

            // Each signing certificate adds one SHA digest, Base64 encoded in order.
            // Base64.DEFAULT ends each encoding with a newline.
            for (Signature signature : info.signatures) {

                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());

                gay.append(Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }

            rot13 = gay.toString();

        } catch (Exception e) {
            Crashlytics.logException(e);
        }


        return rot13;
    }


    /**
     * Getting Api Key
     * @param context context
     * @return api key
     */
    public static String getApiKey(Context context) {
        StringBuilder gay = new StringBuilder();
        // Runs i from 0 to 3 but skips 3, so only three segments are built. The package signature
        // is recomputed for each of them.
        for(int i = 0; i < 4; i++) {
            if(i != 3) {
                String rot13 = EncryptionHelper.encrypt(getLogicFromNative(i),
                        getPackageSignature(context));

                gay.append(rot13);
            }
        }

        // The outer encryption uses a fixed string literal as its key.
        String rot13 = EncryptionHelper.encrypt(gay.toString() ,"https://app.example/api/v1/auth.php");

        rot13 = cleanUpString(rot13);

        return rot13;
    }
}
