/*
 * View that draws a bitmap centre-cropped into a circle. setImage stores the bitmap and requests a
 * redraw, and onDraw scales it to cover the view, centres it and paints it through a shader as a
 * circle with radius half the smaller side.
 */
package com.android.thinkive.gesturelock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形头像: the bitmap scaled to fill the view, cut to a circle
 */
public class CircleThumbnail extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap mBitmap;

    public CircleThumbnail(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(Bitmap bitmap) {
        mBitmap = bitmap;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null) return;
        int width = getWidth();
        int height = getHeight();
        // The larger ratio covers both sides: a 200x100 bitmap in a 100x100 view gets scale 1 and
        // is shifted 50 px left, and the circle has radius 50.
        float scale = Math.max((float) width / mBitmap.getWidth(), (float) height / mBitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((width - mBitmap.getWidth() * scale) / 2, (height - mBitmap.getHeight() * scale) / 2);
        BitmapShader shader = new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        mPaint.setShader(shader);
        canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, mPaint);
    }
}
