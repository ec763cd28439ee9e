/*
 * Robolectric tests of VerifyLockPatternActivity with native graphics. Each test builds the screen
 * through start, which first saves a stored pattern for the account, and feeds gestures through
 * draw. It then checks toasts, the account text, recorded CallBack calls, finishing, the
 * process-kill flag and rendered pixels. The static helpers are shared with GestureLockExample,
 * and setUp gives the activity's static fields known values before every test.
 */
package com.android.thinkive.gesturelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.Process;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.android.thinkive.gesturelock.util.ByteUtils;
import com.android.thinkive.viewlibrary.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VerifyLockPatternActivityTest {

    /**
     * Hex for cells 0, 1, 2 and 4.
     */
    private static final String STORED = "00010204";
    private final StringBuilder mCalls = new StringBuilder();

    @Before
    public void setUp() {
        VerifyLockPatternActivity.mCallBack = callBack(mCalls);
        VerifyLockPatternActivity.mMaxVerifyCount = 5;
        VerifyLockPatternActivity.mUserImagePath = null;
        VerifyLockPatternActivity.mUserImageBitmap = null;
    }

    // a CallBack that writes the name of each call
    static VerifyLockPatternActivity.CallBack callBack(Appendable out) {
        return (VerifyLockPatternActivity.CallBack) Proxy.newProxyInstance(VerifyLockPatternActivity.CallBack.class.getClassLoader(),
                new Class<?>[]{VerifyLockPatternActivity.CallBack.class}, (proxy, method, args) -> out.append(method.getName() + "\n") == null);
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("lock_pattern", 0);
    }

    static Activity start(String account, String stored, boolean showAccount, String isCanBack) {
        // commit writes synchronously, so the pattern is saved before the activity is built.
        prefs().edit().putString("gesture_pwd_" + account, stored).commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerifyLockPatternActivity.class)
                .putExtra("account", account).putExtra("show_account", showAccount).putExtra("isCanBack", isCanBack);
        // setup drives the activity to the resumed, visible state, so it is laid out and takes
        // touches.
        return Robolectric.buildActivity(VerifyLockPatternActivity.class, intent).setup().get();
    }

    // touch events through the centres of the hex pattern's cells
    static void draw(Activity activity, String pattern) {
        View pad = activity.findViewById(R.id.lock_pattern_view);
        byte[] cells = ByteUtils.hexString2ByteArray(pattern);
        float x = 0, y = 0;
        for (int i = 0; i < cells.length; i++) {
            // Cell n sits at column n % 3 and row n / 3; cell 5 maps to x = 5/6 of the width and y
            // = 1/2 of the height, the centre of its square.
            x = pad.getWidth() * (cells[i] % 3 * 2 + 1) / 6f;
            y = pad.getHeight() * (cells[i] / 3 * 2 + 1) / 6f;
            // The first point is a DOWN and the rest are MOVE events with no history, followed by
            // an UP at the last point.
            pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    static Bitmap render(View view) {
        // createBitmap rejects a zero size, so the view must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static int centre(Bitmap bitmap, int cell) {
        // Samples the centre of a cell's ninth of the bitmap; in a 90 px image, cell 4 is read at
        // (45, 45).
        return bitmap.getPixel(bitmap.getWidth() * (cell % 3 * 2 + 1) / 6, bitmap.getHeight() * (cell / 3 * 2 + 1) / 6);
    }

    @Test
    public void rightPatternVerifies() {
        Activity activity = start("a", STORED, true, "1");
        draw(activity, STORED);
        assertEquals(activity.getString(R.string.unlock_pattern_suc), ShadowToast.getTextOfLatestToast());
        // A right pattern gives exactly one call, onVerifySucceed.
        assertEquals("onVerifySucceed\n", mCalls.toString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongPatternCountsDownUntilThePasswordIsDropped() {
        VerifyLockPatternActivity.mMaxVerifyCount = 2;
        Activity activity = start("a", STORED, true, "1");
        View pad = activity.findViewById(R.id.lock_pattern_view);
        TextView account = activity.findViewById(R.id.tv_account);
        // 0306 is cells 3 and 6, the two lower cells of the left column, so it does not match.
        draw(activity, "0306");
        // With a limit of two, one wrong try leaves one, shown in red with an animation, and the
        // pad shows the drawn cells in red.
        assertEquals(activity.getString(R.string.unlock_pattern_fail, 1), account.getText().toString());
        assertEquals(Color.RED, account.getCurrentTextColor());
        assertNotNull(account.getAnimation());
        assertEquals(Color.RED, centre(render(pad), 3));
        // After 500 ms the test expects cell 3 back at #EEEEEE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(Color.parseColor("#EEEEEE"), centre(render(pad), 3));
        assertFalse(activity.isFinishing());

        activity = start("a", STORED, true, "1"); // the count outlives the screen
        draw(activity, "0306");
        // The second wrong try reaches the limit: the stored pattern is removed and only
        // onVerifyFailed is called.
        assertFalse(prefs().contains("gesture_pwd_a"));
        assertEquals("onVerifyFailed\n", mCalls.toString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void linksCallTheirCallbacks() {
        Activity activity = start("a", STORED, true, "1");
        // Forgetting the password removes the stored pattern and closes the screen.
        activity.findViewById(R.id.tv_forget_password).performClick();
        assertFalse(prefs().contains("gesture_pwd_a"));
        assertTrue(activity.isFinishing());
        activity = start("a", STORED, true, "1");
        activity.findViewById(R.id.tv_use_other_account).performClick();
        // Calls from both screens collect in one recorder, in click order.
        assertEquals("onClickForgetPassword\nonClickUseOtherAccount\n", mCalls.toString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backClosesTheScreenOrTheWholeApp() {
        Activity activity = start("a", STORED, false, "0");
        // With show_account false and isCanBack "0", the test expects the back control gone and
        // the system back to finish only this screen.
        assertEquals(View.GONE, activity.findViewById(R.id.back).getVisibility());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        Activity other = start("b", STORED, false, "0");
        activity = start("a", STORED, true, "1");
        // With isCanBack "1", the back control is expected to finish every open screen, the other
        // account's too, and kill the process.
        activity.findViewById(R.id.back).performClick();
        assertTrue(other.isFinishing() && activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void headerPhotoFromAFileOrHidden() throws Exception {
        // A 20 px solid green PNG in a temp file serves as the user image.
        File file = File.createTempFile("photo", ".png");
        Bitmap photo = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        VerifyLockPatternActivity.mUserImagePath = file.getPath();
        Bitmap shown = render(start("a", STORED, true, "1").findViewById(R.id.account_large_photo));
        assertEquals(Color.GREEN, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        // Centre green and corner fully transparent, so the photo does not fill the view's
        // corners.
        assertEquals(0, shown.getPixel(0, 0));

        VerifyLockPatternActivity.mUserImagePath = null;
        assertEquals(View.INVISIBLE, start("a", STORED, true, "1").findViewById(R.id.account_large_photo).getVisibility());
    }

    @Test
    public void indicatorHighlightsExactlyThePatternCells() {
        LockPatternIndicator indicator = new LockPatternIndicator(RuntimeEnvironment.getApplication());
        indicator.layout(0, 0, 90, 90);
        // Cells (0,0), (1,1), (2,1) encode as 000407, so cells 0, 4 and 7 must be blue and the
        // rest gray.
        indicator.setPatternPwd(LockPatternView.patternToString(Arrays.asList(
                new LockPatternView.Cell(0, 0), new LockPatternView.Cell(1, 1), new LockPatternView.Cell(2, 1))));
        Bitmap bitmap = render(indicator);
        for (int cell = 0; cell < 9; cell++) {
            assertEquals("cell " + cell, cell == 0 || cell == 4 || cell == 7 ? Color.BLUE : Color.GRAY, centre(bitmap, cell));
        }
        try {
            // Byte 09 lies outside cells 0 to 8, and the indicator must reject it with
            // IllegalArgumentException.
            indicator.setPatternPwd("0009");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
