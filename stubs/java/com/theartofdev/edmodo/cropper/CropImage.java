// Stand-in for Android-Image-Cropper's CropImage (com.theartofdev.edmodo.cropper; not served on Maven Central).
// CropImage.activity()...start(activity) opens CropImageActivity (declared in the app manifest) with
// request code 203: the user picks a picture, moves the crop window and taps "Crop"; the cropped JPEG
// comes back as a file Uri, read with getActivityResult(data).
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    static final String EXTRA_GUIDELINES = "guidelines";
    static final String EXTRA_CROP_SHAPE = "cropShape";
    static final String EXTRA_FIX_ASPECT_RATIO = "fixAspectRatio";
    static final String EXTRA_MENU_ICON_COLOR = "menuIconColor";
    static final String EXTRA_RESULT_URI = "resultUri";
    static final String EXTRA_RESULT_ERROR = "resultError";

    private CropImage() {
    }

    public static ActivityBuilder activity() {
        return new ActivityBuilder();
    }

    /** The result of CropImageActivity, or null when there is no result data (e.g. cancelled). */
    public static ActivityResult getActivityResult(Intent data) {
        if (data == null) {
            return null;
        }
        return new ActivityResult((Uri) data.getParcelableExtra(EXTRA_RESULT_URI), (Exception) data.getSerializableExtra(EXTRA_RESULT_ERROR));
    }

    public static final class ActivityBuilder {
        private final Intent options = new Intent();

        private ActivityBuilder() {
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            options.putExtra(EXTRA_GUIDELINES, guidelines.name());
            return this;
        }

        public ActivityBuilder setCropShape(CropImageView.CropShape cropShape) {
            options.putExtra(EXTRA_CROP_SHAPE, cropShape.name());
            return this;
        }

        public ActivityBuilder setFixAspectRatio(boolean fixAspectRatio) {
            options.putExtra(EXTRA_FIX_ASPECT_RATIO, fixAspectRatio);
            return this;
        }

        /** Colour of the crop screen's controls. */
        public ActivityBuilder setActivityMenuIconColor(int color) {
            options.putExtra(EXTRA_MENU_ICON_COLOR, color);
            return this;
        }

        // The crop screen of this stand-in offers no rotating or flipping, which is what the app asks for.
        public ActivityBuilder setAllowRotation(boolean allowRotation) {
            return this;
        }

        public ActivityBuilder setAllowCounterRotation(boolean allowCounterRotation) {
            return this;
        }

        public ActivityBuilder setAllowFlipping(boolean allowFlipping) {
            return this;
        }

        public void start(Activity activity) {
            Intent intent = new Intent(options);
            intent.setClass(activity, CropImageActivity.class);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult {
        private final Uri uri;
        private final Exception error;

        ActivityResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }
}
