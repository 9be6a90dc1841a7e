package com.belrerex.anniversaryvideomaker.cropLib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows one image with a movable, resizable crop window. Rotation and flips turn the image and the
 * window together; the crop is cut from the loaded bitmap with the same transform and written to
 * the requested Uri. Loading and saving run on a worker thread, listeners are called on the main
 * thread.
 */
public class CropImageView extends View {

    /** Longest side a loaded image may keep; bigger ones are decoded with a power-of-two sample. */
    private static final int MAX_SIZE = 2048;
    private static final int MODE_NONE = 0, MODE_MOVE = 1, MODE_LEFT_TOP = 2, MODE_RIGHT_TOP = 3,
            MODE_LEFT_BOTTOM = 4, MODE_RIGHT_BOTTOM = 5;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint dimPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Bitmap bitmap;
    private Uri imageUri;
    private int sampleSize = 1;
    private int degreesRotated = 0;
    /** Loaded bitmap pixels -> image space (rotated and flipped image, origin at 0,0). */
    private final Matrix transform = new Matrix();
    private final RectF imageBounds = new RectF();
    /** Crop window in image space. */
    private final RectF cropWindow = new RectF();
    /** Image space -> view. */
    private final Matrix displayMatrix = new Matrix();
    private float displayScale = 1f;

    private int touchMode = MODE_NONE;
    private float lastX, lastY;

    private OnSetImageUriCompleteListener setImageUriCompleteListener;
    private OnCropImageCompleteListener cropImageCompleteListener;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dimPaint.setColor(Color.argb(119, 0, 0, 0));
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        guidePaint.setColor(Color.argb(170, 255, 255, 255));
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        setImageUriCompleteListener = listener;
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        cropImageCompleteListener = listener;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    /** Loads the image on a worker thread, then shows it with the crop window over all of it. */
    public void setImageUriAsync(final Uri uri) {
        imageUri = uri;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap loaded = null;
                int sample = 1;
                Exception error = null;
                try {
                    BitmapFactory.Options bounds = new BitmapFactory.Options();
                    bounds.inJustDecodeBounds = true;
                    InputStream in = getContext().getContentResolver().openInputStream(uri);
                    BitmapFactory.decodeStream(in, null, bounds);
                    in.close();
                    while (bounds.outWidth / sample > MAX_SIZE || bounds.outHeight / sample > MAX_SIZE) {
                        sample *= 2;
                    }
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = sample;
                    in = getContext().getContentResolver().openInputStream(uri);
                    loaded = BitmapFactory.decodeStream(in, null, options);
                    in.close();
                    if (loaded == null) {
                        throw new IOException("Failed to decode image: " + uri);
                    }
                } catch (Exception e) {
                    error = e;
                }
                final Bitmap result = loaded;
                final int resultSample = sample;
                final Exception resultError = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onImageLoaded(uri, result, resultSample, resultError);
                    }
                });
            }
        }).start();
    }

    private void onImageLoaded(Uri uri, Bitmap loaded, int sample, Exception error) {
        if (error == null) {
            bitmap = loaded;
            sampleSize = sample;
            degreesRotated = 0;
            transform.reset();
            imageBounds.set(0, 0, loaded.getWidth(), loaded.getHeight());
            cropWindow.set(imageBounds);
            invalidate();
        }
        if (setImageUriCompleteListener != null) {
            setImageUriCompleteListener.onSetImageUriComplete(this, uri, error);
        }
    }

    public int getRotatedDegrees() {
        return degreesRotated;
    }

    public void setRotatedDegrees(int degrees) {
        if (degreesRotated != degrees) {
            rotateImage(degrees - degreesRotated);
        }
    }

    /** Rotates image and crop window clockwise by the given degrees (negative = counter-clockwise). */
    public void rotateImage(int degrees) {
        if (bitmap == null) {
            return;
        }
        Matrix change = new Matrix();
        change.setRotate(degrees, imageBounds.centerX(), imageBounds.centerY());
        applyChange(change);
        degreesRotated = ((degreesRotated + degrees) % 360 + 360) % 360;
    }

    public void flipImageHorizontally() {
        if (bitmap == null) {
            return;
        }
        Matrix change = new Matrix();
        change.setScale(-1f, 1f, imageBounds.centerX(), imageBounds.centerY());
        applyChange(change);
    }

    public void flipImageVertically() {
        if (bitmap == null) {
            return;
        }
        Matrix change = new Matrix();
        change.setScale(1f, -1f, imageBounds.centerX(), imageBounds.centerY());
        applyChange(change);
    }

    /** Applies a change of image space to the image and the crop window, keeping the origin at 0,0. */
    private void applyChange(Matrix change) {
        RectF moved = new RectF(imageBounds);
        change.mapRect(moved);
        change.postTranslate(-moved.left, -moved.top);
        transform.postConcat(change);
        change.mapRect(imageBounds);
        imageBounds.set(Math.round(imageBounds.left), Math.round(imageBounds.top),
                Math.round(imageBounds.right), Math.round(imageBounds.bottom));
        change.mapRect(cropWindow);
        cropWindow.intersect(imageBounds);
        invalidate();
    }

    /** Size of the original image in pixels, or null before an image is loaded. */
    public Rect getWholeImageRect() {
        if (bitmap == null) {
            return null;
        }
        return new Rect(0, 0, bitmap.getWidth() * sampleSize, bitmap.getHeight() * sampleSize);
    }

    /** The four corners of the crop window in original image pixels (x, y pairs). */
    public float[] getCropPoints() {
        float[] points = new float[8];
        if (bitmap == null) {
            return points;
        }
        points[0] = cropWindow.left;
        points[1] = cropWindow.top;
        points[2] = cropWindow.right;
        points[3] = cropWindow.top;
        points[4] = cropWindow.right;
        points[5] = cropWindow.bottom;
        points[6] = cropWindow.left;
        points[7] = cropWindow.bottom;
        Matrix inverse = new Matrix();
        transform.invert(inverse);
        inverse.mapPoints(points);
        for (int i = 0; i < points.length; i++) {
            points[i] *= sampleSize;
        }
        return points;
    }

    /** Bounds of the crop window in original image pixels, or null before an image is loaded. */
    public Rect getCropRect() {
        if (bitmap == null) {
            return null;
        }
        float[] points = getCropPoints();
        float left = Math.min(Math.min(points[0], points[2]), Math.min(points[4], points[6]));
        float top = Math.min(Math.min(points[1], points[3]), Math.min(points[5], points[7]));
        float right = Math.max(Math.max(points[0], points[2]), Math.max(points[4], points[6]));
        float bottom = Math.max(Math.max(points[1], points[3]), Math.max(points[5], points[7]));
        Rect whole = getWholeImageRect();
        return new Rect(Math.max(0, Math.round(left)), Math.max(0, Math.round(top)),
                Math.min(whole.right, Math.round(right)), Math.min(whole.bottom, Math.round(bottom)));
    }

    /** Sets the crop window from a rectangle in original image pixels. */
    public void setCropRect(Rect rect) {
        if (bitmap == null || rect == null) {
            return;
        }
        RectF window = new RectF(rect.left / (float) sampleSize, rect.top / (float) sampleSize,
                rect.right / (float) sampleSize, rect.bottom / (float) sampleSize);
        transform.mapRect(window);
        if (window.intersect(imageBounds)) {
            cropWindow.set(window);
            invalidate();
        }
    }

    /**
     * Cuts the crop window out of the image (with rotation and flips), resizes it as requested and
     * writes it to saveUri (a file Uri or a content Uri) on a worker thread. The crop listener gets
     * the result on the main thread.
     */
    public void saveCroppedImageAsync(final Uri saveUri, final Bitmap.CompressFormat saveCompressFormat,
                                      final int saveCompressQuality, final int reqWidth, final int reqHeight,
                                      final RequestSizeOptions options) {
        if (bitmap == null) {
            return;
        }
        final Bitmap source = bitmap;
        final Matrix matrix = new Matrix(transform);
        final RectF window = new RectF(cropWindow);
        final Uri originalUri = imageUri;
        final float[] points = getCropPoints();
        final Rect cropRect = getCropRect();
        final Rect wholeRect = getWholeImageRect();
        final int rotation = degreesRotated;
        final int sample = sampleSize;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Exception error = null;
                try {
                    int width = Math.max(1, Math.round(window.width()));
                    int height = Math.max(1, Math.round(window.height()));
                    Bitmap cropped = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(cropped);
                    canvas.translate(-window.left, -window.top);
                    canvas.concat(matrix);
                    canvas.drawBitmap(source, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
                    cropped = resize(cropped, reqWidth, reqHeight, options);
                    OutputStream out = openOutput(saveUri);
                    try {
                        cropped.compress(saveCompressFormat, saveCompressQuality, out);
                    } finally {
                        out.close();
                    }
                } catch (Exception e) {
                    error = e;
                }
                final CropResult result = new CropResult(originalUri, saveUri, error, points, cropRect, rotation, wholeRect, sample);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (cropImageCompleteListener != null) {
                            cropImageCompleteListener.onCropImageComplete(CropImageView.this, result);
                        }
                    }
                });
            }
        }).start();
    }

    private static Bitmap resize(Bitmap bitmap, int reqWidth, int reqHeight, RequestSizeOptions options) {
        if (reqWidth <= 0 || reqHeight <= 0 || options == RequestSizeOptions.NONE) {
            return bitmap;
        }
        if (options == RequestSizeOptions.RESIZE_EXACT) {
            return Bitmap.createScaledBitmap(bitmap, reqWidth, reqHeight, true);
        }
        float scale = Math.min(reqWidth / (float) bitmap.getWidth(), reqHeight / (float) bitmap.getHeight());
        if (scale >= 1f) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    private OutputStream openOutput(Uri uri) throws IOException {
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return new FileOutputStream(uri.getPath());
        }
        OutputStream out = getContext().getContentResolver().openOutputStream(uri);
        if (out == null) {
            throw new IOException("Cannot write to " + uri);
        }
        return out;
    }

    /** Fits the image centred into the view, leaving a small margin for the window handles. */
    private void updateDisplayMatrix() {
        float margin = 16 * getResources().getDisplayMetrics().density;
        float availableWidth = Math.max(1f, getWidth() - 2 * margin);
        float availableHeight = Math.max(1f, getHeight() - 2 * margin);
        displayScale = Math.min(availableWidth / imageBounds.width(), availableHeight / imageBounds.height());
        float dx = (getWidth() - imageBounds.width() * displayScale) / 2f;
        float dy = (getHeight() - imageBounds.height() * displayScale) / 2f;
        displayMatrix.setScale(displayScale, displayScale);
        displayMatrix.postTranslate(dx, dy);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        updateDisplayMatrix();
        canvas.save();
        canvas.concat(displayMatrix);
        canvas.concat(transform);
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        canvas.restore();

        RectF image = new RectF(imageBounds);
        displayMatrix.mapRect(image);
        RectF window = new RectF(cropWindow);
        displayMatrix.mapRect(window);
        canvas.drawRect(image.left, image.top, image.right, window.top, dimPaint);
        canvas.drawRect(image.left, window.bottom, image.right, image.bottom, dimPaint);
        canvas.drawRect(image.left, window.top, window.left, window.bottom, dimPaint);
        canvas.drawRect(window.right, window.top, image.right, window.bottom, dimPaint);
        for (int i = 1; i < 3; i++) {
            float x = window.left + window.width() * i / 3f;
            float y = window.top + window.height() * i / 3f;
            canvas.drawLine(x, window.top, x, window.bottom, guidePaint);
            canvas.drawLine(window.left, y, window.right, y, guidePaint);
        }
        canvas.drawRect(window, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        updateDisplayMatrix();
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchMode = pickMode(x, y);
                lastX = x;
                lastY = y;
                if (touchMode != MODE_NONE && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return touchMode != MODE_NONE;
            case MotionEvent.ACTION_MOVE:
                if (touchMode != MODE_NONE) {
                    moveWindow((x - lastX) / displayScale, (y - lastY) / displayScale);
                    lastX = x;
                    lastY = y;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchMode = MODE_NONE;
                return true;
            default:
                return false;
        }
    }

    private int pickMode(float x, float y) {
        RectF window = new RectF(cropWindow);
        displayMatrix.mapRect(window);
        float radius = 24 * getResources().getDisplayMetrics().density;
        if (near(x, y, window.left, window.top, radius)) return MODE_LEFT_TOP;
        if (near(x, y, window.right, window.top, radius)) return MODE_RIGHT_TOP;
        if (near(x, y, window.left, window.bottom, radius)) return MODE_LEFT_BOTTOM;
        if (near(x, y, window.right, window.bottom, radius)) return MODE_RIGHT_BOTTOM;
        if (window.contains(x, y)) return MODE_MOVE;
        return MODE_NONE;
    }

    private static boolean near(float x, float y, float px, float py, float radius) {
        return Math.abs(x - px) <= radius && Math.abs(y - py) <= radius;
    }

    /** Moves the window or one of its corners by dx, dy (image space), inside the image. */
    private void moveWindow(float dx, float dy) {
        float minSize = Math.min(40 / displayScale, Math.min(imageBounds.width(), imageBounds.height()));
        if (touchMode == MODE_MOVE) {
            dx = Math.max(imageBounds.left - cropWindow.left, Math.min(imageBounds.right - cropWindow.right, dx));
            dy = Math.max(imageBounds.top - cropWindow.top, Math.min(imageBounds.bottom - cropWindow.bottom, dy));
            cropWindow.offset(dx, dy);
            return;
        }
        if (touchMode == MODE_LEFT_TOP || touchMode == MODE_LEFT_BOTTOM) {
            cropWindow.left = Math.max(imageBounds.left, Math.min(cropWindow.right - minSize, cropWindow.left + dx));
        } else {
            cropWindow.right = Math.min(imageBounds.right, Math.max(cropWindow.left + minSize, cropWindow.right + dx));
        }
        if (touchMode == MODE_LEFT_TOP || touchMode == MODE_RIGHT_TOP) {
            cropWindow.top = Math.max(imageBounds.top, Math.min(cropWindow.bottom - minSize, cropWindow.top + dy));
        } else {
            cropWindow.bottom = Math.min(imageBounds.bottom, Math.max(cropWindow.top + minSize, cropWindow.bottom + dy));
        }
    }

    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }

    /** How the output is sized to the requested width and height. */
    public enum RequestSizeOptions {
        NONE, RESIZE_INSIDE, RESIZE_EXACT
    }

    public interface OnSetImageUriCompleteListener {
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    /** Outcome of a crop: where it was written (or the error) and the crop geometry. */
    public static class CropResult {
        private final Uri originalUri;
        private final Uri uri;
        private final Exception error;
        private final float[] cropPoints;
        private final Rect cropRect;
        private final int rotation;
        private final Rect wholeImageRect;
        private final int sampleSize;

        CropResult(Uri originalUri, Uri uri, Exception error, float[] cropPoints, Rect cropRect,
                   int rotation, Rect wholeImageRect, int sampleSize) {
            this.originalUri = originalUri;
            this.uri = uri;
            this.error = error;
            this.cropPoints = cropPoints;
            this.cropRect = cropRect;
            this.rotation = rotation;
            this.wholeImageRect = wholeImageRect;
            this.sampleSize = sampleSize;
        }

        public Uri getOriginalUri() {
            return originalUri;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }

        public float[] getCropPoints() {
            return cropPoints;
        }

        public Rect getCropRect() {
            return cropRect;
        }

        public int getRotation() {
            return rotation;
        }

        public Rect getWholeImageRect() {
            return wholeImageRect;
        }

        public int getSampleSize() {
            return sampleSize;
        }
    }
}
