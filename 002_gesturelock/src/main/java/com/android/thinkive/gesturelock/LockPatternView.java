/*
 * Three-by-three gesture pad. Touches are mapped to cells by hitIndex and appended to mPattern,
 * with any cell jumped over in a straight line added first, while mPatternDrawLookup keeps a cell
 * from being taken twice. The listener hears of the start, each added cell and the finished
 * pattern. onLayout sizes the grid and prebuilds the default, touched and error circle bitmaps.
 * onDraw draws the path, the circles for the current DisplayMode and arrows between consecutive
 * cells. patternToString gives a pattern's hex form.
 */
package com.android.thinkive.gesturelock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.thinkive.gesturelock.util.ByteUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 九宫格手势解锁控件
 */
public class LockPatternView extends View {

    /**
     * These colours are read only when onLayout builds the circle bitmaps, so a change shows after
     * the next layout that changes the view's bounds.
     */
    private int mDefaultInnerCircleColor = Color.GRAY;
    private int mDefaultOuterCircleColor = Color.GRAY;
    private int mTouchedInnerCircleColor = Color.BLUE;
    private int mTouchedOuterCircleColor = Color.BLUE;
    private int mErrorInnerCircleColor = Color.RED;
    private int mErrorOuterCircleColor = Color.RED;
    private int mMoveAspectArrowColor = Color.BLUE;
    private int mErrorAspectArrowColor = Color.RED;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Chosen cells in touch order; kept in step with mPatternDrawLookup, which is indexed
     * [row][column].
     */
    private final ArrayList<Cell> mPattern = new ArrayList<>();
    private final boolean[][] mPatternDrawLookup = new boolean[3][3];
    private DisplayMode mDisplayMode = DisplayMode.Correct;
    private OnPatternListener mOnPatternListener;
    private boolean mPatternInProgress;
    private float mInProgressX;
    private float mInProgressY;
    /**
     * Size of one grid square inside the padding; it stays zero until the first layout, and while
     * zero hitIndex matches no cell.
     */
    private float mSquareWidth;
    private float mSquareHeight;
    private float mCircleRadius;
    private Bitmap mCircleDefault;
    private Bitmap mCircleTouched;
    private Bitmap mCircleError;

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Round-capped stroke whose width comes from setMovePathLineWidth; it stays 0, a hairline,
        // until that is called.
        mPathPaint.setStyle(Paint.Style.STROKE);
        mPathPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setDefaultInnerCircleColor(int color) {
        mDefaultInnerCircleColor = color;
    }

    public void setDefaultOuterCircleColor(int color) {
        mDefaultOuterCircleColor = color;
    }

    public void setTouchedInnerCircleColor(int color) {
        mTouchedInnerCircleColor = color;
    }

    public void setTouchedOuterCircleColor(int color) {
        mTouchedOuterCircleColor = color;
    }

    public void setErrorInnerCircleColor(int color) {
        mErrorInnerCircleColor = color;
    }

    public void setErrorOuterCircleColor(int color) {
        mErrorOuterCircleColor = color;
    }

    public void setMoveAspectArrowColor(int color) {
        mMoveAspectArrowColor = color;
    }

    public void setErrorAspectArrowColor(int color) {
        mErrorAspectArrowColor = color;
    }

    public void setMovePathLineWidth(float width) {
        mPathPaint.setStrokeWidth(width);
    }

    public void setOnPatternListener(OnPatternListener onPatternListener) {
        mOnPatternListener = onPatternListener;
    }

    /**
     * Wrong switches the path and the chosen circles to the error colours; the next touch down
     * resets it to Correct.
     */
    public void setDisplayMode(DisplayMode displayMode) {
        mDisplayMode = displayMode;
        invalidate();
    }

    /**
     * Unlike resetPattern, also redraws and tells the listener.
     */
    public void clearPattern() {
        resetPattern();
        invalidate();
        if (mOnPatternListener != null) {
            mOnPatternListener.onPatternCleared();
        }
    }

    private void resetPattern() {
        mPattern.clear();
        for (boolean[] row : mPatternDrawLookup) {
            Arrays.fill(row, false);
        }
        mDisplayMode = DisplayMode.Correct;
    }

    /**
     * 手势转为十六进制字符串, 每格一个字节: row * 3 + column
     */
    public static String patternToString(List<Cell> pattern) {
        // One byte per cell: (0,0), (0,1), (0,2), (1,1) give 0, 1, 2, 4 and the string 00010204.
        byte[] bytes = new byte[pattern.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (pattern.get(i).getRow() * 3 + pattern.get(i).getColumn());
        }
        return ByteUtils.byteArray2HexString(bytes);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch starts a new pattern, dropping the old one and any Wrong mode.
                resetPattern();
                mPatternInProgress = true;
                if (mOnPatternListener != null) {
                    mOnPatternListener.onPatternStart();
                }
                addCellAt(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // Batched history points are checked too, so a fast swipe does not skip cells it
                // crossed.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    addCellAt(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                addCellAt(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                mPatternInProgress = false;
                // The listener gets a copy, so later touches cannot change the list it holds; an
                // empty gesture reports nothing.
                if (!mPattern.isEmpty() && mOnPatternListener != null) {
                    mOnPatternListener.onPatternDetected(new ArrayList<>(mPattern));
                }
                break;
            default:
                // Other actions are not consumed and leave the pattern as it is.
                return false;
        }
        mInProgressX = event.getX();
        mInProgressY = event.getY();
        invalidate();
        return true;
    }

    private void addCellAt(float x, float y) {
        int row = hitIndex(y - getPaddingTop(), mSquareHeight);
        int column = hitIndex(x - getPaddingLeft(), mSquareWidth);
        if (row < 0 || column < 0 || mPatternDrawLookup[row][column]) return;
        if (!mPattern.isEmpty()) {
            // the cell passed over between the last one and this is chosen too
            Cell last = mPattern.get(mPattern.size() - 1);
            int dRow = row - last.getRow();
            int dColumn = column - last.getColumn();
            // A jump of two along an axis with no step of one on the other has a middle cell:
            // (0,0) to (0,2) adds (0,1) first, and (0,0) to (2,2) adds (1,1), while (0,0) to (1,2)
            // adds nothing.
            if (Math.abs(dRow) != 1 && Math.abs(dColumn) != 1) {
                addCell(last.getRow() + dRow / 2, last.getColumn() + dColumn / 2);
            }
        }
        addCell(row, column);
    }

    private void addCell(int row, int column) {
        // The middle cell may already be chosen, so this check is needed even though addCellAt
        // tested the target.
        if (mPatternDrawLookup[row][column]) return;
        mPatternDrawLookup[row][column] = true;
        mPattern.add(new Cell(row, column));
        if (mOnPatternListener != null) {
            mOnPatternListener.onPatternCellAdded(new ArrayList<>(mPattern));
        }
    }

    // a finger chooses a cell within 0.35 square of its centre
    private int hitIndex(float pos, float square) {
        // Only a point near a centre counts: with square 100, pos 140 gives index 1 and distance
        // 10, a hit, but pos 110 is 40 away and misses; points past the grid give index 3 or more.
        int index = (int) (pos / square);
        return pos >= 0 && index < 3 && Math.abs(pos - (index + 0.5f) * square) < square * 0.35f ? index : -1;
    }

    private float centerX(int column) {
        return getPaddingLeft() + (column + 0.5f) * mSquareWidth;
    }

    private float centerY(int row) {
        return getPaddingTop() + (row + 0.5f) * mSquareHeight;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs only on a bounds change, so the bitmaps are rebuilt only when the size changes.
        if (changed) {
            mSquareWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
            mSquareHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
            // Squares of 100 by 120 give radius 40, a diameter of 80 that leaves space between
            // circles; the floor of 1 keeps the bitmap size above zero.
            mCircleRadius = Math.max(1, Math.min(mSquareWidth, mSquareHeight) * 0.4f);
            // Recycles the previous bitmaps before new ones replace them.
            clear();
            mCircleDefault = drawCircle(mDefaultOuterCircleColor, mDefaultInnerCircleColor);
            mCircleTouched = drawCircle(mTouchedOuterCircleColor, mTouchedInnerCircleColor);
            mCircleError = drawCircle(mErrorOuterCircleColor, mErrorInnerCircleColor);
        }
    }

    // an outer ring and an inner dot
    private Bitmap drawCircle(int outerColor, int innerColor) {
        int size = (int) Math.ceil(mCircleRadius * 2);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // A radius of 40 gives stroke 2.4; below a radius of about 33 the 2 px minimum applies.
        float strokeWidth = Math.max(2, mCircleRadius * 0.06f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(outerColor);
        // The ring is drawn half a stroke inside so it is not clipped at the bitmap edge.
        canvas.drawCircle(mCircleRadius, mCircleRadius, mCircleRadius - strokeWidth / 2, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(innerColor);
        canvas.drawCircle(mCircleRadius, mCircleRadius, mCircleRadius / 3, paint);
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn before the first changed layout or after clear().
        if (mCircleDefault == null) return;
        boolean wrong = mDisplayMode == DisplayMode.Wrong;
        if (!mPattern.isEmpty()) {
            Path path = new Path();
            path.moveTo(centerX(mPattern.get(0).getColumn()), centerY(mPattern.get(0).getRow()));
            for (Cell cell : mPattern) {
                path.lineTo(centerX(cell.getColumn()), centerY(cell.getRow()));
            }
            if (mPatternInProgress) {
                path.lineTo(mInProgressX, mInProgressY);
            }
            // The path uses the outer ring colours, not the arrow colours.
            mPathPaint.setColor(wrong ? mErrorOuterCircleColor : mTouchedOuterCircleColor);
            canvas.drawPath(path, mPathPaint);
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                // Unchosen cells use the default bitmap; chosen ones use the error or touched
                // bitmap by mode.
                Bitmap circle = !mPatternDrawLookup[row][column] ? mCircleDefault : wrong ? mCircleError : mCircleTouched;
                canvas.drawBitmap(circle, centerX(column) - mCircleRadius, centerY(row) - mCircleRadius, mPaint);
            }
        }
        mPaint.setColor(wrong ? mErrorAspectArrowColor : mMoveAspectArrowColor);
        for (int i = 0; i < mPattern.size() - 1; i++) {
            drawArrow(canvas, mPattern.get(i), mPattern.get(i + 1));
        }
    }

    // a small triangle in the cell, pointing to the next cell
    private void drawArrow(Canvas canvas, Cell from, Cell to) {
        float x = centerX(from.getColumn());
        float y = centerY(from.getRow());
        float r = mCircleRadius;
        canvas.save();
        // Rotates around the cell centre by the angle to the next centre, so the triangle drawn
        // along +x points there: 0 degrees for the cell to the right, 90 for the one below, since
        // y grows downward.
        canvas.rotate((float) Math.toDegrees(Math.atan2(centerY(to.getRow()) - y, centerX(to.getColumn()) - x)), x, y);
        Path arrow = new Path();
        // Tip at 0.75 radius and base at 0.5 radius, 0.4 radius wide.
        arrow.moveTo(x + r * 0.75f, y);
        arrow.lineTo(x + r * 0.5f, y - r * 0.2f);
        arrow.lineTo(x + r * 0.5f, y + r * 0.2f);
        arrow.close();
        canvas.drawPath(arrow, mPaint);
        canvas.restore();
    }

    public void clear() {
        // The three bitmaps are created together in onLayout, so testing one covers all.
        if (mCircleDefault != null) {
            mCircleDefault.recycle();
            mCircleTouched.recycle();
            mCircleError.recycle();
            mCircleDefault = mCircleTouched = mCircleError = null;
        }
    }

    public enum DisplayMode {
        Correct, Wrong
    }

    public static class Cell {

        private final int row;
        private final int column;

        Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }
    }

    /**
     * Calls come in this order: onPatternStart on touch down, onPatternCellAdded per new cell,
     * then onPatternDetected on release; onPatternCleared comes only from clearPattern.
     */
    public interface OnPatternListener {

        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }
}
