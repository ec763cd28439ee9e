/*
 * Runs the verify screen with an account and stored pattern taken from system properties and draws
 * each requested pattern. After each one it prints the account line, the latest toast and the
 * finishing state. It then saves PNG renders of the screen and of a pattern indicator. Native
 * graphics mode makes the canvas produce real pixels for those images.
 */
package com.android.thinkive.gesturelock;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.TextView;

import com.android.thinkive.viewlibrary.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

// Verifies drawn patterns and saves pictures: -Daccount, -Dstored (hex pattern), -Ddraw (hex patterns, comma-separated)
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GestureLockExample {

    @Test
    public void run() throws IOException {
        // 00010204 is cells 0, 1, 2 and 4: the top row and the centre.
        String stored = System.getProperty("stored", "00010204");
        VerifyLockPatternActivity.mCallBack = VerifyLockPatternActivityTest.callBack(System.out);
        Activity activity = VerifyLockPatternActivityTest.start(System.getProperty("account", "alice"), stored, true, "1");
        // By default one two-cell wrong attempt, 0306, is drawn before the right pattern.
        for (String pattern : System.getProperty("draw", "0306,00010204").split(",")) {
            VerifyLockPatternActivityTest.draw(activity, pattern);
            System.out.println("drew " + pattern + ": account line \"" + ((TextView) activity.findViewById(R.id.tv_account)).getText()
                    + "\", toast \"" + ShadowToast.getTextOfLatestToast() + "\", finishing " + activity.isFinishing());
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // lays the screen out again
        save(VerifyLockPatternActivityTest.render(activity.getWindow().getDecorView()), "target/verify.png");
        LockPatternIndicator indicator = new LockPatternIndicator(activity);
        // A 90 px square gives each cell 30 px.
        indicator.layout(0, 0, 90, 90);
        indicator.setPatternPwd(stored);
        save(VerifyLockPatternActivityTest.render(indicator), "target/indicator.png");
    }

    private static void save(Bitmap bitmap, String path) throws IOException {
        // The target directory must already exist, since FileOutputStream does not create it.
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + path);
    }
}
