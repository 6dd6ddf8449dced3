/*
 * Covers the profile picture from the drawer header's add-image button, through the crop screen,
 * to the server and back after a new login. openCrop starts the crop activity from a parceled copy
 * of the request and feeds it a picture made by picture(). drag then moves the crop window, and
 * done or finish returns the crop result to the main screen. window() predicts the first crop
 * window from the picture size stored in pictureWidth and pictureHeight, so every test must set
 * those fields before calling it. Native graphics mode makes bitmaps hold real pixels, so the
 * colour checks on the cropped output mean something.
 */
package com.almetor.even.monzino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;


import com.almetor.even.monzino.activities.CropImageActivity;
import com.almetor.even.monzino.activities.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import app.client.mobile.core.util.crop.CropImageOptions;
import app.client.mobile.core.util.crop.CropImageResult;
import server.StandInServer;

/** The profile picture: from the drawer header's add image through the crop screen to the server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileImageTest {

    /**
     * These two colours fill the left and right halves of each test picture, so checking a pixel
     * shows which half the crop came from.
     */
    static final int RED = Color.rgb(200, 40, 30), BLUE = Color.rgb(30, 60, 200);

    AppDriver driver;
    StandInServer server;
    MainActivity main;
    Intent cropRequest;
    CropImageActivity crop;
    View cropView;
    int pictureWidth, pictureHeight;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        server = driver.startServer();
        main = (MainActivity) driver.login("mario", "secret");
        driver.settle(300);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** An intent as another activity receives it: through a Parcel. */
    static Intent parceled(Intent intent) {
        // Writing the intent to a parcel and reading it back unmarshals its extras the way a real
        // delivery to another activity does.
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            // The parcel goes back to the pool even if reading it back fails.
            parcel.recycle();
        }
    }

    /** A file the picker returns: a PNG of that size, red on its left half and blue on its right. */
    static Uri picture(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(RED);
        Paint paint = new Paint();
        paint.setColor(BLUE);
        // Only the right half, from width / 2 across, is painted blue over the red fill.
        new Canvas(bitmap).drawRect(width / 2f, 0, width, height, paint);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked-" + width + "x" + height + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** Taps the header's add image; the picker of the crop screen answers with that uri. */
    void openCrop(Uri picked) throws Exception {
        main.findViewById(R.id.iv_add_user_profile_image).performClick();
        // The crop screen is requested for result with code 203, which finish() uses when it
        // delivers the answer.
        ShadowActivity.IntentForResult started = Shadows.shadowOf(main).getNextStartedActivityForResult();
        assertEquals(203, started.requestCode);
        cropRequest = started.intent;
        // Also takes the same launch from the main screen's plain started-activity queue.
        Shadows.shadowOf(main).getNextStartedActivity();
        crop = (CropImageActivity) driver.start(parceled(cropRequest));
        Intent picker = Shadows.shadowOf(crop).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // The crop screen opens a content picker at start; answering it with the picked uri loads
        // the picture.
        Shadows.shadowOf(crop).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        cropView = ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0);
        driver.pass(0);
    }

    /** The crop window as first shown: 80% of the fitted picture, centred, of the requested 1:1 ratio. */
    float[] window() {
        // Example: a 1200×800 picture in a 600×600 view gives scale min(0.5, 0.75) = 0.5 and side
        // 800 × 0.5 × 0.8 = 320, so the window is [140, 140, 460, 460].
        float scale = Math.min((float) cropView.getWidth() / pictureWidth, (float) cropView.getHeight() / pictureHeight);
        float side = Math.min(pictureWidth, pictureHeight) * scale * 0.8f;
        float cx = cropView.getWidth() / 2f, cy = cropView.getHeight() / 2f;
        return new float[]{cx - side / 2, cy - side / 2, cx + side / 2, cy + side / 2};
    }

    void drag(float x0, float y0, float x1, float y1) {
        // One down, four evenly spaced moves a millisecond apart, and an up at the end point make
        // a drag the crop view can follow.
        long t = SystemClock.uptimeMillis();
        cropView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 4; i++)
            cropView.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4, 0));
        cropView.dispatchTouchEvent(MotionEvent.obtain(t, t + 5, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** Taps Done (the crop screen's only action) and returns its result to the main screen. */
    Intent done() {
        driver.pass(0);
        AppDriver.action(crop.getWindow().getDecorView()).performClick();
        return finish();
    }

    Intent finish() {
        assertTrue(crop.isFinishing());
        // The result is parceled like the request, then delivered to the main screen under the
        // original request and result code.
        Intent result = parceled(Shadows.shadowOf(crop).getResultIntent());
        Shadows.shadowOf(main).receiveResult(cropRequest, Shadows.shadowOf(crop).getResultCode(), result);
        return result;
    }

    static Bitmap cropped(Intent result) throws Exception {
        // The crop result names a uri for the cropped file, which is read back through the content
        // resolver and decoded.
        CropImageResult crop = result.getParcelableExtra("CROP_IMAGE_EXTRA_RESULT");
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(crop.uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    @Test
    public void cropAndUpload() throws Exception {
        openCrop(picture(pictureWidth = 1200, pictureHeight = 800));
        Bundle bundle = cropRequest.getBundleExtra("CROP_IMAGE_EXTRA_BUNDLE");
        // A bundle that came through a parcel needs this class loader before its CropImageOptions
        // can be read.
        bundle.setClassLoader(CropImageOptions.class.getClassLoader());
        // The main screen asks for a 260 px wide output.
        assertEquals(260, ((CropImageOptions) bundle.getParcelable("CROP_IMAGE_EXTRA_OPTIONS")).outputRequestWidth);
        float[] w = window();
        // Shrinks the window from its bottom-right corner to half, then moves it to the blue right.
        drag(w[2], w[3], (w[0] + w[2]) / 2, (w[1] + w[3]) / 2);
        // The drag starts at the centre of the now half-size window, (3·w0 + w2) / 4, and pulls it
        // to the view's right edge; the window stops at the picture's edge, inside the blue half.
        drag((w[0] * 3 + w[2]) / 4, (w[1] * 3 + w[3]) / 4, cropView.getWidth(), (w[1] * 3 + w[3]) / 4);
        Intent result = done();
        Bitmap png = cropped(result);
        // The crop is scaled to exactly the 260 × 260 requested, and both opposite corners being
        // blue show it lies wholly in the right half.
        assertEquals(260, png.getWidth());
        assertEquals(260, png.getHeight());
        assertEquals(BLUE, png.getPixel(0, 0));
        assertEquals(BLUE, png.getPixel(259, 259));

        driver.settle(1000);
        Bitmap shown = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.iv_user_profile_image)).getDrawable()).getBitmap();
        assertEquals(BLUE, shown.getPixel(130, 130));
        assertEquals(main.getString(R.string.profile_image_success), ShadowToast.getTextOfLatestToast());
        // The server keeps the uploaded image as base64 under the key "123"; decoding it shows the
        // full 260 px upload.
        byte[] stored = Base64.decode(server.recorded().getAsJsonObject("images").get("123").getAsString(), Base64.DEFAULT);
        assertEquals(260, BitmapFactory.decodeByteArray(stored, 0, stored.length).getWidth());

        main.logout();
        // The logout lands on the login screen, so the driver moves on to it before logging in
        // again.
        driver.next();
        MainActivity again = (MainActivity) driver.login("mario", "secret");
        shown = ((BitmapDrawable) ((ImageView) again.findViewById(R.id.iv_user_profile_image)).getDrawable()).getBitmap();
        // After the new login the header shows the 260 px picture loaded back from the server.
        assertEquals(260, shown.getWidth());
        assertEquals(BLUE, shown.getPixel(130, 130));
    }

    @Test
    public void cropKeepsOneToOneAndResizesInsideOnly() throws Exception {
        // A corner dragged further across than down still gives a square.
        openCrop(picture(pictureWidth = 1200, pictureHeight = 800));
        float[] w = window();
        // The corner moves 40 px across but 60 px up, yet the output stays square.
        drag(w[2], w[3], w[2] + 40, w[3] - 60);
        Bitmap png = cropped(done());
        assertEquals(png.getWidth(), png.getHeight());
        assertEquals(260, png.getWidth());

        // A crop smaller than 260 × 260 keeps its size.
        openCrop(picture(pictureWidth = 200, pictureHeight = 100));
        png = cropped(done());
        // The first window covers 80% of the shorter side, 100 × 0.8 = 80 px; that is below 260,
        // so it is not scaled up.
        assertEquals(80, png.getWidth());
        assertEquals(80, png.getHeight());
    }

    @Test
    public void unreadablePictureReturnsError() throws Exception {
        File text = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.txt");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("non un'immagine".getBytes());
        }
        openCrop(Uri.fromFile(text));
        // A file that cannot be decoded makes the crop screen finish at once with result code 204.
        assertEquals(204, Shadows.shadowOf(crop).getResultCode());
        CropImageResult result = finish().getParcelableExtra("CROP_IMAGE_EXTRA_RESULT");
        assertNotNull(result.error);
        assertNull(result.uri);
        driver.settle(300);
        // The main screen reports a system error and uploads nothing under the key "123".
        assertEquals(main.getString(R.string.system_error), ShadowToast.getTextOfLatestToast());
        assertFalse(server.recorded().getAsJsonObject("images").has("123"));
    }
}
