/*
 * Draws a 3x3 grid of small filled circles and highlights the cells selected by a hex-encoded
 * pattern string. setPatternPwd clears the boolean grid, decodes the string into bytes, marks the
 * cell at row b/3 and column b%3 for each byte, and then requests a redraw. onDraw paints one
 * circle bitmap per cell. The two circle bitmaps are built in onLayout whenever the bounds change,
 * sized to 80% of the smaller cell side. clear() recycles the bitmaps, and a later layout with
 * changed bounds builds new ones.
 */
package com.android.thinkive.gesturelock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.android.thinkive.gesturelock.util.ByteUtils;

public class LockPatternIndicator extends View {

    private static final String TAG = "GestureLock";
    /**
     * Used by onMeasure as the desired width and height in pixels. It is the size when the spec is
     * UNSPECIFIED and the upper limit under AT_MOST.
     */
    private final int MIN_LOCK_INDICATOR_VIEW_WIDTH = 40;
    private int mSquareWidth;
    private int mSquareHeight;
    private int mIndicatorWidth;
    private int mIndicatorHeight;
    private Bitmap mIndicatorDefault;
    private Bitmap mIndicatorHighLight;
    private Paint mPaint;
    /**
     * Grid indexed [row][column]; true means the cell belongs to the current pattern and is drawn
     * with the highlight bitmap.
     */
    private boolean[][] mSelectedCell = new boolean[3][3];
    /**
     * Reused for every cell; setTranslate in drawCircleIndicator resets it before the
     * pre-operations are added.
     */
    private Matrix mIndicatorMatrix = new Matrix();
    private String mPatternPwd;
    private int mIndicatorDefaultColor;
    private int mIndicatorHighLightColor;

    /**
     * 该View用于表示当前的解锁状态
     */
    public LockPatternIndicator(Context context) {
        super(context);
        initData();
    }

    public LockPatternIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData();
    }

    private void initData() {
        mIndicatorDefaultColor = Color.GRAY;
        mIndicatorHighLightColor = Color.BLUE;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    private void initBitmap() {
        mIndicatorDefault = drawIndicatorDefault();
        mIndicatorHighLight = drawIndicatorHighLight();
    }

    /**
     * Builds a width x height ARGB bitmap with a filled circle of radius width/2 centred in it,
     * using the default colour at the time of the call. A colour set later only shows once a
     * changed layout rebuilds the bitmap.
     */
    private Bitmap drawIndicatorDefault() {
        mIndicatorDefault = Bitmap.createBitmap(mIndicatorWidth, mIndicatorHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas();
        canvas.setBitmap(mIndicatorDefault);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(mIndicatorDefaultColor);
        canvas.drawCircle(mIndicatorWidth / 2, mIndicatorHeight / 2, mIndicatorWidth / 2, paint);
        return mIndicatorDefault;
    }

    /**
     * Same construction as drawIndicatorDefault, but filled with the highlight colour.
     */
    private Bitmap drawIndicatorHighLight() {
        mIndicatorHighLight = Bitmap.createBitmap(mIndicatorWidth, mIndicatorHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas();
        canvas.setBitmap(mIndicatorHighLight);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(mIndicatorHighLightColor);
        canvas.drawCircle(mIndicatorWidth / 2, mIndicatorHeight / 2, mIndicatorWidth / 2, paint);
        return mIndicatorHighLight;
    }

    /**
     * UNSPECIFIED gives desired, AT_MOST gives the smaller of spec and desired, EXACTLY gives the
     * spec size. For example, AT_MOST 300 with desired 40 yields 40, while EXACTLY 300 yields 300.
     */
    private int resolveMeasured(int measureSpec, int desired) {
        int result = 0;
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (MeasureSpec.getMode(measureSpec)) {
            case MeasureSpec.UNSPECIFIED:
                result = desired;
                break;
            case MeasureSpec.AT_MOST:
                result = Math.min(specSize, desired);
                break;
            case MeasureSpec.EXACTLY:
            default:
                result = specSize;
        }
        return result;
    }

    private void drawCircleIndicator(Canvas canvas, int leftX, int topY, boolean partOfPattern) {
        Bitmap currentIndicator;
        if (partOfPattern) {
            currentIndicator = mIndicatorHighLight;
        } else {
            currentIndicator = mIndicatorDefault;
        }
        // Centres the circle in its cell. For example, square 50 and indicator 32 give an offset
        // of 9.
        int offsetX = (int) ((mSquareWidth - mIndicatorWidth) / 2f);
        int offsetY = (int) ((mSquareHeight - mIndicatorHeight) / 2f);
        // The integer division runs before min. Because onLayout makes the indicator at most 80%
        // of the smaller side, the quotient is at least 1, so sx and sy come out as 1.0.
        float sx = Math.min(mSquareWidth / mIndicatorWidth, 1.0f);
        float sy = Math.min(mSquareHeight / mIndicatorHeight, 1.0f);
        mIndicatorMatrix.setTranslate(leftX + offsetX, topY + offsetY); // 控制小圆居中显示
        // Read bottom-up, these pre-operations move the bitmap centre to the origin, scale it, and
        // move it back. This scales about the circle centre before the cell translate places it.
        mIndicatorMatrix.preTranslate(mIndicatorWidth / 2, mIndicatorHeight / 2);
        mIndicatorMatrix.preScale(sx, sy);
        mIndicatorMatrix.preTranslate(-mIndicatorWidth / 2, -mIndicatorHeight / 2);
        canvas.drawBitmap(currentIndicator, mIndicatorMatrix, mPaint);
    }

    public void clearLockPatternIndicator() {
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                mSelectedCell[i][j] = false;
            }
        }
    }

    /**
     * Each byte is a cell index from 0 to 8. For example, byte 5 gives row 1, column 2. Any byte
     * outside 0-8, including a negative one, makes checkRange throw, and cells already marked
     * earlier in the loop stay marked.
     */
    private void setSelectedCell(String patternPwd) {
        byte[] bytes = ByteUtils.hexString2ByteArray(patternPwd);
        Log.e(TAG, "bytes length = " + bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            byte b = bytes[i];
            int row = b / 3;
            int column = b % 3;
            checkRange(row, column);
            Log.e(TAG, "row = " + row + " column = " + column);
            mSelectedCell[row][column] = true;
        }
    }

    /**
     * Throws IllegalArgumentException when either index falls outside 0-2.
     */
    private void checkRange(int row, int column) {
        if (row < 0 || row > 2) {
            throw new IllegalArgumentException("row must be in range 0-2");
        }

        if (column < 0 || column > 2) {
            throw new IllegalArgumentException("column must be in range 0-2");
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int paddingTop = getPaddingTop();
        int paddingLeft = getPaddingLeft();
        for (int i = 0; i < 3; i++) {
            float topY = paddingTop + i * mSquareHeight;
            for (int j = 0; j < 3; j++) {
                float leftX = paddingLeft + j * mSquareWidth;
                drawCircleIndicator(canvas, (int) leftX, (int) topY, mSelectedCell[i][j]);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            mSquareWidth = getWidth() / 3;
            mSquareHeight = getHeight() / 3;
            float minWidth = Math.min(mSquareWidth, mSquareHeight);
            mIndicatorWidth = (int) (minWidth * 0.8);
            mIndicatorHeight = (int) (minWidth * 0.8);
            initBitmap();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = resolveMeasured(widthMeasureSpec, MIN_LOCK_INDICATOR_VIEW_WIDTH);
        int height = resolveMeasured(heightMeasureSpec, MIN_LOCK_INDICATOR_VIEW_WIDTH);
        setMeasuredDimension(width, height);
    }

    /**
     * Frees both bitmaps' pixel memory and drops the references.
     */
    public void clear() {
        if (mIndicatorDefault != null) {
            mIndicatorDefault.recycle();
            mIndicatorDefault = null;
        }
        if (mIndicatorHighLight != null) {
            mIndicatorHighLight.recycle();
            mIndicatorHighLight = null;
        }
    }

    /**
     * 设置用户九宫格解锁手势密码
     *
     * @param pattern 十六进制手势密码
     */
    public void setPatternPwd(String pattern) {
        // The grid is reset first so that cells from a previous pattern do not stay lit.
        // postInvalidate lets this be called from a non-UI thread.
        this.mPatternPwd = pattern;
        clearLockPatternIndicator();
        setSelectedCell(pattern);
        postInvalidate();
    }

    public int getIndicatorHighLightColor() {
        return mIndicatorHighLightColor;
    }

    /**
     * 设置九宫格解锁指示器选中的颜色(默认颜色蓝色)
     *
     * @param indicatorHighLightColor 颜色值
     */
    public void setIndicatorHighLightColor(int indicatorHighLightColor) {
        // This does not invalidate or rebuild the bitmap; the new colour appears after the next
        // layout with changed bounds.
        this.mIndicatorHighLightColor = indicatorHighLightColor;
    }

    public int getIndicatorDefaultColor() {
        return mIndicatorDefaultColor;
    }

    /**
     * 设置九宫格解锁指示器默认的颜色(默认颜色灰色)
     *
     * @param indicatorDefaultColor 颜色值
     */
    public void setIndicatorDefaultColor(int indicatorDefaultColor) {
        this.mIndicatorDefaultColor = indicatorDefaultColor;
    }
}
