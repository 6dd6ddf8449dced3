/*
 * Draws a bitmap fitted inside the view with a crop window over it, and returns the bitmap area
 * under that window. layoutImage computes imageRect and the first window once both a bitmap and a
 * size are known; onTouchEvent picks a mode on touch-down, then moves or resizes the window,
 * clamped to imageRect; onDraw dims everything outside the window and draws the border and
 * guidelines from the CropImageOptions. setOptions has to be called before a bitmap is laid out or
 * drawn, since layoutImage and onDraw read options with no null check.
 */
package com.almetor.even.monzino.tools.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.client.mobile.core.util.crop.CropImageOptions;

/**
 * Shows a bitmap whole, with a crop window that can be moved (drag inside) and resized (drag a
 * corner; the opposite corner stays put). The window always stays within the image.
 */
public class CropImageView extends View {

    /**
     * ON_TOUCH shows the guidelines only while a drag is in progress (mode not 0).
     */
    public enum Guidelines { OFF, ON_TOUCH, ON }

    /**
     * OVAL only changes what is drawn; getCroppedImage still returns the bounding rectangle.
     */
    public enum CropShape { RECTANGLE, OVAL }

    /** How the cropped image is scaled to the requested output size. */
    public enum ScaleType { NONE, RESIZE_INSIDE }

    public static class CropResult {
        public Uri uri;
        public Exception error;
    }

    /**
     * Used both to fill the dimmed area and to stroke the border, so onDraw sets its style and
     * colour before each use.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Path path = new Path();
    private final RectF imageRect = new RectF();
    private final RectF window = new RectF();
    // Corner touch radius, also the smallest window side
    private final float touchRadius;
    private CropImageOptions options;
    private Bitmap bitmap;
    // 0 no touch, 1 moving, 2 resizing
    private int mode;
    // Signs of the dragged corner (1 right/bottom, -1 left/top) and the fixed opposite corner
    private float signX, signY, anchorX, anchorY, lastX, lastY;

    /**
     * With a density of 3 the touch radius is 72 px, which is also the smallest width and height
     * the window can be resized to.
     */
    public CropImageView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        touchRadius = 24 * density;
        paint.setStrokeWidth(2 * density);
    }

    public void setOptions(CropImageOptions options) {
        this.options = options;
    }

    /**
     * If the view has no size yet, layoutImage returns early and onSizeChanged lays the image out
     * later.
     */
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        layoutImage();
    }

    /**
     * Returns the part of the bitmap under the crop window.
     */
    public Bitmap getCroppedImage() {
        // Bitmap pixels per screen pixel; one scale serves both axes because the fit keeps the
        // aspect ratio. A 2000 px bitmap shown 500 px wide gives 4, so a 200x100 window 50,20 from
        // the image corner crops 800x400 at 200,80.
        float scale = bitmap.getWidth() / imageRect.width();
        int width = Math.round(window.width() * scale), height = Math.round(window.height() * scale);
        // Capping at size minus width keeps x + width within the bitmap after rounding, and the
        // max(0) keeps the origin non-negative.
        int x = Math.min(Math.round((window.left - imageRect.left) * scale), bitmap.getWidth() - width);
        int y = Math.min(Math.round((window.top - imageRect.top) * scale), bitmap.getHeight() - height);
        return Bitmap.createBitmap(bitmap, Math.max(0, x), Math.max(0, y), width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutImage();
    }

    // Fits the image in the view and centres a window of 80% of it with the requested ratio
    private void layoutImage() {
        // Until the first layout the view has zero size and nothing can be fitted.
        if (bitmap == null || getWidth() == 0) {
            return;
        }
        // The smaller ratio makes the whole image fit: a 2000x1000 bitmap in a 1000x1000 view gets
        // 0.5, so imageRect is (0, 250, 1000, 750).
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float w = bitmap.getWidth() * scale, h = bitmap.getHeight() * scale;
        imageRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        float ratio = options.fixAspectRatio ? (float) options.aspectRatioX / options.aspectRatioY : w / h;
        // Width is bounded by what the height allows at this ratio, then taken at 80%: in the
        // example a free ratio of 2 gives an 800x400 window, a fixed 1:1 gives 400x400.
        w = Math.min(w, h * ratio) * 0.8f;
        h = w / ratio;
        window.set(imageRect.centerX() - w / 2, imageRect.centerY() - h / 2, imageRect.centerX() + w / 2, imageRect.centerY() + h / 2);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Right and bottom are tested first, so on a window narrower than twice the radius
                // the right or bottom edge wins.
                signX = Math.abs(x - window.right) < touchRadius ? 1 : Math.abs(x - window.left) < touchRadius ? -1 : 0;
                signY = Math.abs(y - window.bottom) < touchRadius ? 1 : Math.abs(y - window.top) < touchRadius ? -1 : 0;
                // Resizing needs both signs, that is a corner; a touch inside the window away from
                // the corners moves it, and a touch outside does nothing.
                mode = signX != 0 && signY != 0 ? 2 : window.contains(x, y) ? 1 : 0;
                // The anchor is the corner opposite the dragged one; it is only read in mode 2,
                // where both signs are non-zero.
                anchorX = signX > 0 ? window.left : window.right;
                anchorY = signY > 0 ? window.top : window.bottom;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == 1) {
                    // Each step is clamped between the distances to the image edges, so the window
                    // can slide up to an edge but never past it.
                    window.offset(clamp(x - lastX, imageRect.left - window.left, imageRect.right - window.right),
                            clamp(y - lastY, imageRect.top - window.top, imageRect.bottom - window.bottom));
                } else if (mode == 2) {
                    // Distance from the anchor in the dragged direction; dragging past the anchor
                    // makes it negative, and the size check below rejects it.
                    float w = (clamp(x, imageRect.left, imageRect.right) - anchorX) * signX;
                    float h = (clamp(y, imageRect.top, imageRect.bottom) - anchorY) * signY;
                    if (options.fixAspectRatio) {
                        float ratio = (float) options.aspectRatioX / options.aspectRatioY;
                        // A fixed ratio shrinks the larger side: with 1:1, w 300 and h 200 become
                        // 200 and 200.
                        w = Math.min(w, h * ratio);
                        h = w / ratio;
                    }
                    // Sizes below the touch radius leave the window as it was, so it keeps its
                    // last valid shape.
                    if (w >= touchRadius && h >= touchRadius) {
                        float x2 = anchorX + w * signX, y2 = anchorY + h * signY;
                        // Min and max keep left above right and top above bottom whatever the
                        // signs.
                        window.set(Math.min(anchorX, x2), Math.min(anchorY, y2), Math.max(anchorX, x2), Math.max(anchorY, y2));
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = 0;
                break;
        }
        // Updated after every event, touch-down included, so the first move's step is measured
        // from the touch-down point.
        lastX = x;
        lastY = y;
        invalidate();
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);
        boolean oval = options.cropShape == CropShape.OVAL;
        // Dims the image outside the window
        path.reset();
        // With EVEN_ODD the window shape becomes a hole in the image rectangle, so only the area
        // outside it is dimmed.
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(imageRect, Path.Direction.CW);
        if (oval) {
            path.addOval(window, Path.Direction.CW);
        } else {
            path.addRect(window, Path.Direction.CW);
        }
        paint.setStyle(Paint.Style.FILL);
        // Translucent black drawn over the image outside the window.
        paint.setColor(0x99000000);
        canvas.drawPath(path, paint);

        paint.setStyle(Paint.Style.STROKE);
        // borderColor is a colour resource id, resolved through ContextCompat.
        paint.setColor(ContextCompat.getColor(getContext(), options.borderColor));
        // The rectangle is stroked for both shapes; OVAL adds the ellipse inside it.
        canvas.drawRect(window, paint);
        if (oval) {
            canvas.drawOval(window, paint);
        }
        // && binds tighter than ||, so ON always draws the lines and ON_TOUCH only while mode is
        // not 0.
        if (options.guidelines == Guidelines.ON || options.guidelines == Guidelines.ON_TOUCH && mode != 0) {
            // Two lines each way, at one and two thirds of the window.
            for (int i = 1; i < 3; i++) {
                float gx = window.left + window.width() * i / 3, gy = window.top + window.height() * i / 3;
                canvas.drawLine(gx, window.top, gx, window.bottom, paint);
                canvas.drawLine(window.left, gy, window.right, gy, paint);
            }
        }
    }
}
