/*
 * Shows an image in a CropImageView set up from CropImageOptions, then saves the user's crop and
 * returns it to the caller. The image comes from the launching bundle, or from a system content
 * picker started with request code 200 when the bundle has none. The chosen uri survives
 * recreation through the saved state. loadImage decodes the image downsampled; the done item crops
 * it, optionally shrinks it and writes a PNG; fail reports any exception in a CropImageResult and
 * finishes.
 */
package com.almetor.even.monzino.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.activity.base.BaseActivity;
import app.client.mobile.core.util.crop.CropImageOptions;
import app.client.mobile.core.util.crop.CropImageResult;

import com.almetor.even.monzino.tools.cropper.CropImageView;

/**
 * Lets the user crop an image (picked here when no source is given) and returns the crop as a
 * PNG in the cache dir: RESULT_OK with a CropImageResult under "CROP_IMAGE_EXTRA_RESULT", 204 on
 * an error, RESULT_CANCELED when the user backs out.
 */
public class CropImageActivity extends BaseActivity {

    private CropImageView cropImageView;
    private CropImageOptions options;
    private Uri sourceUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getBundleExtra("CROP_IMAGE_EXTRA_BUNDLE");
        // Setting the class loader lets the Bundle rebuild CropImageOptions from its parcel.
        bundle.setClassLoader(CropImageOptions.class.getClassLoader());
        options = bundle.getParcelable("CROP_IMAGE_EXTRA_OPTIONS");
        sourceUri = bundle.getParcelable("CROP_IMAGE_EXTRA_SOURCE");
        // The saved uri replaces the one from the intent, so a picked image survives rotation; it
        // is null if nothing was picked yet.
        if (savedInstanceState != null) {
            sourceUri = savedInstanceState.getParcelable("CROP_IMAGE_SOURCE");
        }
        cropImageView = new CropImageView(this);
        cropImageView.setOptions(options);
        setContentView(cropImageView);
        if (sourceUri != null) {
            loadImage();
        } else if (savedInstanceState == null) {
            // After a recreation the picker is already open and its result still arrives
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 200);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("CROP_IMAGE_SOURCE", sourceUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or an empty result finishes without setting a result, so the caller
        // gets RESULT_CANCELED by default.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            finish();
            return;
        }
        sourceUri = data.getData();
        loadImage();
    }

    // Decodes the source, halving it until its longer side is at most 2048 pixels
    private void loadImage() {
        try {
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            // This first pass reads only the dimensions into outWidth and outHeight and allocates
            // no pixels.
            decodeOptions.inJustDecodeBounds = true;
            decode(decodeOptions);
            decodeOptions.inJustDecodeBounds = false;
            decodeOptions.inSampleSize = 1;
            // Integer division with doubling: a 5000 by 3000 image gives 5000, then 2500, then
            // 1250, so inSampleSize ends at 4 and the bitmap is about 1250 by 750.
            while (Math.max(decodeOptions.outWidth, decodeOptions.outHeight) / decodeOptions.inSampleSize > 2048) {
                decodeOptions.inSampleSize *= 2;
            }
            Bitmap bitmap = decode(decodeOptions);
            if (bitmap == null) {
                throw new IOException("Cannot decode image " + sourceUri);
            }
            cropImageView.setImageBitmap(bitmap);
        } catch (Exception e) {
            fail(e);
        }
    }

    private Bitmap decode(BitmapFactory.Options decodeOptions) throws IOException {
        // Each decode opens a fresh stream because the bounds pass has already consumed the
        // previous one.
        try (InputStream in = getContentResolver().openInputStream(sourceUri)) {
            return BitmapFactory.decodeStream(in, null, decodeOptions);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(options.doneButtonText).setIcon(options.doneButtonIcon).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    // The only item is the done action
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            Bitmap bitmap = cropImageView.getCroppedImage();
            if (options.outputRequestScaleType == CropImageView.ScaleType.RESIZE_INSIDE) {
                // The smaller ratio, capped at 1, only ever shrinks the crop: a 1000 by 500 crop
                // with a 400 by 400 request gives min(0.4, 0.8), which is 0.4, and a 400 by 200
                // result, while Math.max(1, ...) keeps each side at least one pixel.
                float scale = Math.min(1, Math.min((float) options.outputRequestWidth / bitmap.getWidth(),
                        (float) options.outputRequestHeight / bitmap.getHeight()));
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                        Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            }
            // A new name each time: ImageView.setImageURI ignores a URI equal to the current one
            File file = File.createTempFile("cropped", ".png", getCacheDir());
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            CropImageResult result = new CropImageResult();
            result.uri = Uri.fromFile(file);
            setResult(RESULT_OK, new Intent().putExtra("CROP_IMAGE_EXTRA_RESULT", result));
            finish();
        } catch (Exception e) {
            fail(e);
        }
        return true;
    }

    /**
     * Result code 204 tells the caller the crop failed; result.error holds the exception and uri
     * stays unset.
     */
    private void fail(Exception e) {
        CropImageResult result = new CropImageResult();
        result.error = e;
        setResult(204, new Intent().putExtra("CROP_IMAGE_EXTRA_RESULT", result));
        finish();
    }
}
