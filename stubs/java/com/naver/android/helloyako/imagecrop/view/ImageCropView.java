// Stand-in for the helloyako ImageCropView library's crop view: an ImageView showing a file, with a
// frame of the chosen aspect ratio in its centre; getCroppedImage() returns that centre crop.
package com.naver.android.helloyako.imagecrop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * There is no pan or zoom, so the frame stays centred, whereas the library lets the user move and
 * scale the image under the frame.
 */
public class ImageCropView extends ImageView {

    /**
     * Longest side the file is decoded to.
     */
    private static final int MAX_SIDE = 2048;

    private Bitmap sourceBitmap;
    private int aspectX = 0;
    private int aspectY = 0;
    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ImageCropView(Context context) {
        this(context, null);
    }

    public ImageCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        dimPaint.setColor(Color.argb(128, 0, 0, 0));
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Decodes the file (sampled down to at most MAX_SIDE per side) and shows it.
     */
    public void setImageFilePath(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (options.outWidth / sampleSize > MAX_SIDE || options.outHeight / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        sourceBitmap = BitmapFactory.decodeFile(path, options);
        setImageBitmap(sourceBitmap);
    }

    public void setAspectRatio(int x, int y) {
        aspectX = x;
        aspectY = y;
        invalidate();
    }

    /**
     * The largest centred part of the image with the aspect ratio; the whole image when no ratio
     * is set.
     */
    public Bitmap getCroppedImage() {
        if (sourceBitmap == null) {
            return null;
        }
        int width = sourceBitmap.getWidth();
        int height = sourceBitmap.getHeight();
        RectF crop = cropRect(width, height);
        int cropWidth = Math.min(width, Math.round(crop.width()));
        int cropHeight = Math.min(height, Math.round(crop.height()));
        return Bitmap.createBitmap(sourceBitmap, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (sourceBitmap == null) {
            return;
        }
        // Image rectangle on screen, then the crop frame inside it.
        RectF shown = new RectF(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
        getImageMatrix().mapRect(shown);
        shown.offset(getPaddingLeft(), getPaddingTop());
        RectF crop = cropRect(shown.width(), shown.height());
        crop.offset(shown.left, shown.top);
        canvas.drawRect(shown.left, shown.top, shown.right, crop.top, dimPaint);
        canvas.drawRect(shown.left, crop.bottom, shown.right, shown.bottom, dimPaint);
        canvas.drawRect(shown.left, crop.top, crop.left, crop.bottom, dimPaint);
        canvas.drawRect(crop.right, crop.top, shown.right, crop.bottom, dimPaint);
        canvas.drawRect(crop, framePaint);
    }

    private RectF cropRect(float width, float height) {
        if (aspectX <= 0 || aspectY <= 0) {
            return new RectF(0, 0, width, height);
        }
        float ratio = (float) aspectX / aspectY;
        float cropWidth = width;
        float cropHeight = height;
        if (width / height > ratio) {
            cropWidth = height * ratio;
        } else {
            cropHeight = width / ratio;
        }
        float left = (width - cropWidth) / 2;
        float top = (height - cropHeight) / 2;
        return new RectF(left, top, left + cropWidth, top + cropHeight);
    }
}
