// Stand-in for Android-Image-Cropper's CropImageView (com.theartofdev.edmodo.cropper; not served on Maven Central).
// Shows a bitmap fitted into the view with a crop window over it: a square as large as fits when the
// aspect ratio is fixed, else the whole picture. The window can be dragged; outside it the picture is
// dimmed, an OVAL shape outlines an ellipse, and guidelines ON draws the thirds. getCroppedImage()
// returns the part of the bitmap under the window.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

public class CropImageView extends View {

    public enum Guidelines { OFF, ON }

    public enum CropShape { RECTANGLE, OVAL }

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint dimPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint guidelinePaint = new Paint();
    private final RectF imageRect = new RectF();
    private final RectF cropRect = new RectF();
    private Bitmap bitmap;
    private Guidelines guidelines = Guidelines.OFF;
    private CropShape cropShape = CropShape.RECTANGLE;
    private boolean fixAspectRatio;
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        super(context);
        dimPaint.setColor(0xAA000000);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3f);
        guidelinePaint.setColor(0x99FFFFFF);
        guidelinePaint.setStrokeWidth(1f);
    }

    void setOptions(Guidelines guidelines, CropShape cropShape, boolean fixAspectRatio) {
        this.guidelines = guidelines;
        this.cropShape = cropShape;
        this.fixAspectRatio = fixAspectRatio;
        layoutCropWindow();
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        layoutCropWindow();
    }

    public Bitmap getCroppedImage() {
        float scale = bitmap.getWidth() / imageRect.width();
        int left = Math.max(0, Math.round((cropRect.left - imageRect.left) * scale));
        int top = Math.max(0, Math.round((cropRect.top - imageRect.top) * scale));
        int width = Math.max(1, Math.min(bitmap.getWidth() - left, Math.round(cropRect.width() * scale)));
        int height = Math.max(1, Math.min(bitmap.getHeight() - top, Math.round(cropRect.height() * scale)));
        return Bitmap.createBitmap(bitmap, left, top, width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutCropWindow();
    }

    private void layoutCropWindow() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float scale = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        imageRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        if (fixAspectRatio) {
            float side = Math.min(w, h);
            cropRect.set(imageRect.centerX() - side / 2, imageRect.centerY() - side / 2,
                    imageRect.centerX() + side / 2, imageRect.centerY() + side / 2);
        } else {
            cropRect.set(imageRect);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);
        Path outside = new Path();
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(imageRect, Path.Direction.CW);
        if (cropShape == CropShape.OVAL) {
            outside.addOval(cropRect, Path.Direction.CW);
        } else {
            outside.addRect(cropRect, Path.Direction.CW);
        }
        canvas.drawPath(outside, dimPaint);
        if (cropShape == CropShape.OVAL) {
            canvas.drawOval(cropRect, borderPaint);
        } else {
            canvas.drawRect(cropRect, borderPaint);
        }
        if (guidelines == Guidelines.ON) {
            for (int i = 1; i < 3; i++) {
                float x = cropRect.left + cropRect.width() * i / 3;
                float y = cropRect.top + cropRect.height() * i / 3;
                canvas.drawLine(x, cropRect.top, x, cropRect.bottom, guidelinePaint);
                canvas.drawLine(cropRect.left, y, cropRect.right, y, guidelinePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return bitmap != null;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.max(imageRect.left - cropRect.left, Math.min(imageRect.right - cropRect.right, event.getX() - lastX));
                float dy = Math.max(imageRect.top - cropRect.top, Math.min(imageRect.bottom - cropRect.bottom, event.getY() - lastY));
                cropRect.offset(dx, dy);
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
