/*
 * Stand-in for Google Play services' app invites, which were shut down: the builder makes a plain
 * share intent with the same texts.
 */
package com.google.android.gms.appinvite;

import android.content.Intent;
import android.net.Uri;

/**
 * build returns a system chooser over a plain text share, while Google's builder returned an
 * intent for its own invitation screen.
 */
public class AppInviteInvitation {

    public static class IntentBuilder {
        private final String title;
        private String message = "";
        private String callToAction = "";
        private Uri image;

        public IntentBuilder(String title) {
            this.title = title;
        }

        public IntentBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public IntentBuilder setCallToActionText(String callToAction) {
            this.callToAction = callToAction;
            return this;
        }

        public IntentBuilder setCustomImage(Uri image) {
            this.image = image;
            return this;
        }

        public Intent build() {
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_SUBJECT, title);
            send.putExtra(Intent.EXTRA_TEXT, message + "\n" + callToAction);
            if (image != null) {
                send.putExtra(Intent.EXTRA_STREAM, image);
            }
            return Intent.createChooser(send, title);
        }
    }
}
