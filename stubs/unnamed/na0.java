// Stand-in for the image cropper library's entry (not served), under the names the app calls; it
// hands on to the served com.vanniktech:android-image-cropper (package com.canhub.cropper).
package unnamed;

import android.app.Activity;
import android.net.Uri;

import com.canhub.cropper.CropImageContract;
import com.canhub.cropper.CropImageContractOptions;
import com.canhub.cropper.CropImageOptions;
import com.canhub.cropper.CropImageView;

public class na0 {

    /** The request code that the crop screen's result comes back with. */
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

    /** activity(uri): a builder for the crop screen on that picture. */
    public static b a(Uri uri) {
        return new b(uri);
    }

    public static class b {

        private final Uri uri;
        private final CropImageOptions options = new CropImageOptions();

        b(Uri uri) {
            this.uri = uri;
        }

        /** guidelines */
        public b d(CropImageView.Guidelines guidelines) {
            options.guidelines = guidelines;
            return this;
        }

        /** background colour around the crop window */
        public b c(int color) {
            options.backgroundColor = color;
            return this;
        }

        /** starts the crop screen; the result comes back to the activity's onActivityResult. */
        public void e(Activity activity) {
            activity.startActivityForResult(new CropImageContract().createIntent(activity,
                    new CropImageContractOptions(uri, options)), CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }
}
