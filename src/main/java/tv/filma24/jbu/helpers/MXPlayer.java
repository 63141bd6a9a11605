/*
 * Launches an external video player app through an explicit ACTION_VIEW intent. The public runMX
 * wraps the URL and title in a Media and passes it to the main run method. That method picks the
 * first installed and enabled package from PACKAGES, aims the intent at that package's activity,
 * writes the media, the optional playlist arrays, Options and subtitle data as extras, and starts
 * the activity. run returns false when there is no media, no usable package, or no activity to
 * start. A URI without a scheme instead throws IllegalStateException from Media's constructor,
 * which runMX does not catch.
 */
package tv.filma24.jbu.helpers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Parcelable;
import android.util.Log;

/**
 * run MX Player (Pro) with extremely simple intent calling interface.
 */
public final class MXPlayer {

    /**
     * Pairs a package name with the activity class that the intent targets inside that package.
     */
    private static final class MXPackageInfo {
        final String packageName;
        final String activityName;

        MXPackageInfo(String pkgName, String actName) {
            packageName = pkgName;
            activityName = actName;
        }
    }

    private static final String TAG = "MX.IntentTest";

    // Pro is listed before Free so that it is preferred when both are installed.
    private static final MXPackageInfo[] PACKAGES = {
            new MXPackageInfo("com.mxtech.videoplayer.pro", "com.mxtech.videoplayer.ActivityScreen"),
            new MXPackageInfo("com.mxtech.videoplayer.ad", "com.mxtech.videoplayer.ad.ActivityScreen")};

    /**
     * Returns nothing; the boolean from run, including false when no player was started, is
     * discarded here.
     */
    public void runMX(String url, String name, Context context) {
        run(url, name, context);
    }

    /**
     * Walks PACKAGES in order and returns the first entry whose package is installed and enabled.
     * A missing package raises NameNotFoundException, which is logged and skipped. Returns null
     * when no entry qualifies, and run treats that as failure.
     */
    private MXPackageInfo getMXPackageInfo(Context context) {
        for (MXPackageInfo pkg : PACKAGES) {
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(pkg.packageName, 0);
                if (info.enabled) {
                    return pkg;
                } else {
                    Log.v(TAG, "MX Player package `" + pkg.packageName + "` is disabled.");
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.v(TAG, "MX Player package `" + pkg.packageName + "` does not exist.");
            }
        }
        return null;
    }

    /**
     * Builds and fires the player intent; medias[0] always becomes the intent data, while
     * subtitles, subtitlesIndexInList and options may be null.
     */
    private boolean run(Media[] medias, Subtitle[] subtitles, Uri[] subtitlesIndexInList, Options options, boolean suppressErrorMessage, boolean explicitList, Context context) {
        if (medias.length == 0) {
            return false;
        }

        final MXPackageInfo mx = getMXPackageInfo(context);
        if (mx == null) {
            return false;
        }

        // setPackage together with setClassName makes the intent explicit, so only the chosen
        // package's activity receives it, not any other app that handles ACTION_VIEW.
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage(mx.packageName);
        intent.setClassName(mx.packageName, mx.activityName);

        // The first media fills the intent data and the single-item extras whether or not a list
        // is added below.
        medias[0].putToIntent(intent);

        // A list is sent when asked for or when there are several media. Each optional array is
        // created only when the first media with that attribute is met, so an array is sent only
        // if at least one item has a value. Items without a value keep null, or 0 for sizes.
        // Example: of three media, only the second has a title, so video_list.name is sent as
        // {null, title, null}.
        if (explicitList || medias.length > 1) {
            String[] array_titles = null;
            Parcelable[] array_uris = new Parcelable[medias.length];
            long[] array_sizes = null;
            String[] array_filenames = null;
            String[] array_opensubtitles = null;
            for (int i = 0; i < medias.length; ++i) {
                Media m = medias[i];
                array_uris[i] = m.uri;
                if (m.title != null) {
                    if (array_titles == null) {
                        array_titles = new String[medias.length];
                    }
                    array_titles[i] = m.title;
                }
                if (m.size > 0) {
                    if (array_sizes == null) {
                        array_sizes = new long[medias.length];
                    }
                    array_sizes[i] = m.size;
                }
                if (m.filename != null) {
                    if (array_filenames == null) {
                        array_filenames = new String[medias.length];
                    }
                    array_filenames[i] = m.filename;
                }
                if (m.opensubtitlesHash != null) {
                    if (array_opensubtitles == null) {
                        array_opensubtitles = new String[medias.length];
                    }
                    array_opensubtitles[i] = m.opensubtitlesHash;
                }
            }
            intent.putExtra(EXTRA_LIST, array_uris);
            if (array_titles != null) {
                intent.putExtra(EXTRA_TITLES, array_titles);
            }
            if (array_sizes != null) {
                intent.putExtra(EXTRA_SIZES, array_sizes);
            }
            if (array_filenames != null) {
                intent.putExtra(EXTRA_FILENAMES, array_filenames);
            }
            if (array_opensubtitles != null) {
                intent.putExtra(EXTRA_HASHES_OPENSUBTITLES, array_opensubtitles);
            }


        }

        // With null options no playback settings are added; the Options keys do not overlap the
        // media keys written above.
        if (options != null) {
            options.putToIntent(intent);
        }

        // Subtitle URIs go in subs. Names and filenames go in arrays aligned to it, each created
        // only if some subtitle has that value, as for the media list.
        if (subtitles != null) {
            String[] array_names = null;
            Parcelable[] array_uris = new Parcelable[subtitles.length];
            String[] array_filenames = null;
            for (int i = 0; i < subtitles.length; ++i) {
                Subtitle a = subtitles[i];
                array_uris[i] = a.uri;
                if (a.name != null) {
                    if (array_names == null) {
                        array_names = new String[subtitles.length];
                    }
                    array_names[i] = a.name;
                }
                if (a.filename != null) {
                    if (array_filenames == null) {
                        array_filenames = new String[subtitles.length];
                    }
                    array_filenames[i] = a.filename;
                }
            }
            intent.putExtra(EXTRA_SUBTITLES, array_uris);
            if (array_names != null) {
                intent.putExtra(EXTRA_SUBTITLE_NAMES, array_names);
            }
            if (array_filenames != null) {
                intent.putExtra(EXTRA_SUBTITLE_FILENAMES, array_filenames);
            }
        }

        if (subtitlesIndexInList != null) {
            // enabled subtitles are passed as URIs
            Parcelable[] array_enabled = new Parcelable[subtitlesIndexInList.length];
            // Copying into a new Parcelable[] gives the extra an array whose runtime type is
            // Parcelable[] rather than Uri[].
            System.arraycopy(subtitlesIndexInList, 0, array_enabled, 0, subtitlesIndexInList.length);
            intent.putExtra("subs.enable", array_enabled);
        }

        // The package lookup can succeed while the named activity still cannot be resolved;
        // ActivityNotFoundException is logged and reported as false.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "Can't run MX Player(Pro)", e);
            return false;
        }
        return true;
    }

    private boolean run(String uri, Context context) {
        return run(new Media[]{new Media(uri)}, null, null, null, false, false, context);
    }

    /**
     * Used by runMX: a single media with a title, no subtitles or options, and no explicit list.
     */
    private boolean run(String uri, String title, Context context) {
        Media m = new Media(uri);
        m.title = title;
        return run(new Media[]{m}, null, null, null, false, false, context);
    }

    private static final String PACKAGE_NAME_PRO = "com.mxtech.videoplayer.pro";
    private static final String PACKAGE_NAME_AD = "com.mxtech.videoplayer.ad";
    private static final String PLAYBACK_ACTIVITY_PRO = "com.mxtech.videoplayer.ActivityScreen";
    private static final String PLAYBACK_ACTIVITY_AD = "com.mxtech.videoplayer.ad.ActivityScreen";

    /**
     * Extra keys that the receiving player reads; the strings must match what that app expects, so
     * renaming them changes what is sent.
     */
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_POSITION = "position";
    private static final String EXTRA_DECODER = "decode_mode";
    private static final String EXTRA_SIZE = "size";
    private static final String EXTRA_FILENAME = "filename";
    private static final String EXTRA_SUBTITLES = "subs";
    private static final String EXTRA_HASH_OPENSUBTITLES = "hash.opensubtitles";
    private static final String EXTRA_VIDEO = "video";
    private static final String EXTRA_VIDEO_ZOOM = "video_zoom";
    private static final String EXTRA_LIST = "video_list";
    private static final String EXTRA_TITLES = "video_list.name";
    private static final String EXTRA_SIZES = "video_list.size";
    private static final String EXTRA_FILENAMES = "video_list.filename";
    private static final String EXTRA_HASHES_OPENSUBTITLES = "video_list.hash.opensubtitles";
    private static final String EXTRA_SUBTITLE_NAMES = "subs.name";
    private static final String EXTRA_SUBTITLE_FILENAMES = "subs.filename";
    private static final String EXTRA_ENABLED_SUBTITLES = "subs.enable";
    private static final String EXTRA_DAR_HORZ = "DAR_horz";
    private static final String EXTRA_DAR_VERT = "DAR_vert";
    private static final String EXTRA_STICKY = "sticky";
    private static final String EXTRA_SUPPRESS_ERROR_MESSAGE = "suppress_error_message";
    private static final String EXTRA_ORIENTATION = "orientation";
    private static final String EXTRA_SECURE_URI = "secure_uri";
    private static final String EXTRA_HEADERS = "headers";
    private static final String EXTRA_KEYS_DPAD_UPDOWN = "keys.dpad_up_down";
    private static final String EXTRA_EXPLICIT_LIST = "video_list_is_explicit";

    /**
     * Playback settings; each field has a default value for which putToIntent writes nothing.
     */
    private static class Options {
        /**
         * Sentinels meaning "not set": putToIntent skips the decoder when it is NO_DECODER and the
         * zoom when it is NO_ZOOM.
         */
        static final byte NO_DECODER = 0;
        static final int NO_ZOOM = -1;

        Integer resumeAt;
        byte decoder = NO_DECODER;
        Boolean video;
        boolean explicitList;
        int videoZoom = NO_ZOOM;
        /**
         * Both ratio parts must be positive or neither is sent, so the defaults of 0 leave the
         * ratio out.
         */
        float DAR_horz; // Display Aspect Ratio.
        float DAR_vert;
        Boolean sticky;
        Integer UpDownAction;

        Integer orientation;
        boolean suppressErrorMessage;

        boolean secureUri;

        String[] headers;

        void putToIntent(Intent intent) {
            if (resumeAt != null) {
                // The cast unboxes resumeAt so that the int overload of putExtra is chosen.
                intent.putExtra(EXTRA_POSITION, (int) resumeAt);
            }
            if (decoder != NO_DECODER) {
                intent.putExtra(EXTRA_DECODER, decoder);
            }
            if (video != null) {
                intent.putExtra(EXTRA_VIDEO, video);
            }
            if (explicitList) {
                intent.putExtra(EXTRA_EXPLICIT_LIST, explicitList);
            }
            if (videoZoom != NO_ZOOM) {
                intent.putExtra(EXTRA_VIDEO_ZOOM, videoZoom);
            }
            if (DAR_horz > 0 && DAR_vert > 0) {
                intent.putExtra(EXTRA_DAR_HORZ, DAR_horz);
                intent.putExtra(EXTRA_DAR_VERT, DAR_vert);
            }
            if (sticky != null) {
                intent.putExtra(EXTRA_STICKY, sticky);
            }
            if (orientation != null) {
                intent.putExtra(EXTRA_ORIENTATION, orientation);
            }
            if (suppressErrorMessage != false) {
                intent.putExtra(EXTRA_SUPPRESS_ERROR_MESSAGE, true);
            }
            if (secureUri) {
                intent.putExtra(EXTRA_SECURE_URI, true);
            }
            if (headers != null) {
                intent.putExtra(EXTRA_HEADERS, headers);
            }
            if (UpDownAction != null) {
                intent.putExtra(EXTRA_KEYS_DPAD_UPDOWN, UpDownAction);
            }
        }
    }

    /**
     * Describes one playable item; only uri is required, and the other fields stay at null or 0
     * until set.
     */
    private static class Media {
        final Uri uri;
        String title;
        long size;
        String filename;
        String opensubtitlesHash;

        Media(String uri) {
            this(Uri.parse(uri));
        }

        Media(Uri uri) {
            if (uri.getScheme() == null) {
                throw new IllegalStateException("Scheme is missed for media URI " + uri);
            }
            this.uri = uri;

            title = null;
            size = 0;
            filename = null;
            opensubtitlesHash = null;
        }

        /**
         * Sets the intent data and adds title, size and filename only when present; a size of 0 or
         * below counts as unknown.
         */
        void putToIntent(Intent intent) {
            intent.setData(uri);
            if (title != null) {
                intent.putExtra(EXTRA_TITLE, title);
            }
            if (size > 0) {
                intent.putExtra(EXTRA_SIZE, size);
            }
            if (filename != null) {
                intent.putExtra(EXTRA_FILENAME, filename);
            }
            if (opensubtitlesHash != null) {
                if (size > 0 && (filename != null || uri.getLastPathSegment() != null)) {
                    intent.putExtra(EXTRA_HASH_OPENSUBTITLES, opensubtitlesHash);
                } else {
                    throw new IllegalStateException("OpenSubtitles Hash should come along with `size` and `filename`.");
                }
            }
        }
    }

    /**
     * A subtitle track with the same scheme check as Media; name and filename are optional.
     */
    private static class Subtitle {
        final Uri uri;
        String name;
        String filename;

        Subtitle(String uri) {
            this(Uri.parse(uri));
        }

        Subtitle(Uri uri) {
            if (uri.getScheme() == null) {
                throw new IllegalStateException("Scheme is missed for subtitle URI " + uri);
            }
            this.uri = uri;
        }
    }
}
