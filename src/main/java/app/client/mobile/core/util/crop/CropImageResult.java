/*
 * Returns a crop's outcome through a Parcel: writeToParcel stores the output uri and then the
 * error, and CREATOR reads them in that order into a new instance.
 */
package app.client.mobile.core.util.crop;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.almetor.even.monzino.tools.cropper.CropImageView;

/**
 * Result of CropImageActivity, returned under "CROP_IMAGE_EXTRA_RESULT".
 */
public class CropImageResult extends CropImageView.CropResult implements Parcelable {

    public static final Creator<CropImageResult> CREATOR = new Creator<CropImageResult>() {
        @Override
        public CropImageResult createFromParcel(Parcel in) {
            CropImageResult result = new CropImageResult();
            result.uri = in.readParcelable(Uri.class.getClassLoader());
            // The error travels through Java serialization and is cast back to Exception; a null
            // error reads back as null.
            result.error = (Exception) in.readSerializable();
            return result;
        }

        @Override
        public CropImageResult[] newArray(int size) {
            return new CropImageResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(uri, flags);
        dest.writeSerializable(error);
    }
}
