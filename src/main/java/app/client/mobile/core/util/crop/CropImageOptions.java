/*
 * Carries the crop screen's settings through a Parcel as a flat run of ints and one string.
 * writeToParcel writes the fields in a fixed order, and the private constructor, reached through
 * CREATOR, reads them back in that same order. Enums travel as their ordinals and booleans as 1 or
 * 0. validate checks the requested size and the aspect ratio before the options are used.
 */
package app.client.mobile.core.util.crop;

import android.os.Parcel;
import android.os.Parcelable;

import com.almetor.even.monzino.tools.cropper.CropImageView;

/**
 * Settings of the crop screen, passed to CropImageActivity under "CROP_IMAGE_EXTRA_OPTIONS".
 */
public class CropImageOptions implements Parcelable {

    /**
     * Android's Parcel machinery looks this field up by name to rebuild the object;
     * createFromParcel hands the parcel to the private constructor.
     */
    public static final Creator<CropImageOptions> CREATOR = new Creator<CropImageOptions>() {
        @Override
        public CropImageOptions createFromParcel(Parcel in) {
            return new CropImageOptions(in);
        }

        @Override
        public CropImageOptions[] newArray(int size) {
            return new CropImageOptions[size];
        }
    };

    /** Colour resource id (not a colour value) of the crop window's border and guidelines. */
    public int borderColor = android.R.color.white;
    public CropImageView.Guidelines guidelines = CropImageView.Guidelines.ON_TOUCH;
    public CropImageView.CropShape cropShape = CropImageView.CropShape.RECTANGLE;
    public String doneButtonText;
    /** Drawable resource id of the done action, 0 for none. */
    public int doneButtonIcon;
    /** Not used: the image is always shown whole. */
    public boolean autoZoomEnabled = true;
    public int outputRequestWidth;
    public int outputRequestHeight;
    public CropImageView.ScaleType outputRequestScaleType = CropImageView.ScaleType.NONE;
    public int aspectRatioX = 1;
    public int aspectRatioY = 1;
    public boolean fixAspectRatio;

    public CropImageOptions() {
    }

    private CropImageOptions(Parcel in) {
        borderColor = in.readInt();
        // The ordinal indexes values(), so the enum's declaration order must be the same when
        // writing and reading; a number out of range throws ArrayIndexOutOfBoundsException.
        guidelines = CropImageView.Guidelines.values()[in.readInt()];
        cropShape = CropImageView.CropShape.values()[in.readInt()];
        doneButtonText = in.readString();
        doneButtonIcon = in.readInt();
        // Any nonzero int reads as true, which matches the 1 or 0 that writeToParcel stores.
        autoZoomEnabled = in.readInt() != 0;
        outputRequestWidth = in.readInt();
        outputRequestHeight = in.readInt();
        outputRequestScaleType = CropImageView.ScaleType.values()[in.readInt()];
        aspectRatioX = in.readInt();
        aspectRatioY = in.readInt();
        fixAspectRatio = in.readInt() != 0;
    }

    /**
     * Throws IllegalArgumentException if a value cannot be used.
     */
    public void validate() {
        // Zero passes this check; only negative sizes are refused.
        if (outputRequestWidth < 0 || outputRequestHeight < 0) {
            throw new IllegalArgumentException("Requested output size must not be negative");
        }
        // Both terms must be positive, so a ratio such as 4 and 3 passes while 0 and 3 fails, and
        // X divided by Y is always defined.
        if (aspectRatioX <= 0 || aspectRatioY <= 0) {
            throw new IllegalArgumentException("Aspect ratio values must be greater than 0");
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the contract with the private constructor, so adding or moving a
        // field means changing both places identically.
        dest.writeInt(borderColor);
        dest.writeInt(guidelines.ordinal());
        dest.writeInt(cropShape.ordinal());
        dest.writeString(doneButtonText);
        dest.writeInt(doneButtonIcon);
        dest.writeInt(autoZoomEnabled ? 1 : 0);
        dest.writeInt(outputRequestWidth);
        dest.writeInt(outputRequestHeight);
        dest.writeInt(outputRequestScaleType.ordinal());
        dest.writeInt(aspectRatioX);
        dest.writeInt(aspectRatioY);
        dest.writeInt(fixAspectRatio ? 1 : 0);
    }
}
