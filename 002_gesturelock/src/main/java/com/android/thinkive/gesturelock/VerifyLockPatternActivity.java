/*
 * Verifies a drawn gesture against the pattern stored for an account in the "lock_pattern"
 * SharedPreferences, under the keys gesture_pwd_<account> and gesture_fail_count_<account>.
 * onCreate reads the intent extras and wires up the views. onResume loads the preferences and the
 * persisted failure count. LockPatternView then reports each finished gesture to
 * onPatternDetected. A match clears the failure count, notifies the callback and finishes. A
 * mismatch raises and stores the count; at the limit it wipes the stored pattern and count,
 * notifies the callback and finishes, and otherwise it shows the remaining tries and clears the
 * wrong pattern after 500 ms. The static callback, limit and avatar fields are read but not
 * assigned here, so they hold whatever was set on the class before launch.
 */
package com.android.thinkive.gesturelock;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.android.thinkive.framework.CoreApplication;
import com.android.thinkive.viewlibrary.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * 验证手势密码界面
 */
public class VerifyLockPatternActivity extends Activity implements LockPatternView.OnPatternListener {

    private static final String TAG = "GestureLock";
    /**
     * Passed as the message what; the handler clears the pattern for any message regardless of its
     * value.
     */
    private final int PATTERN_WRONG = 0x1000;
    private int mVerifyFailedCount = 0;
    /**
     * Static, so changing it affects every instance. A failure is final once the count reaches
     * this value.
     */
    protected static int mMaxVerifyCount = 5;
    private SharedPreferences mPref;
    private LockPatternView mLockPatternView;
    private String mGesturePwd;
    private TextView backTv;
    private CircleThumbnail mHeaderPhoto;
    private TextView mAccountInfoTv;
    private TextView mUseOtherAccountTv;
    private TextView mForgetPasswordTv;
    /**
     * Static and shared across instances; every use checks it for null first.
     */
    protected static CallBack mCallBack;
    private String mAccount;
    private boolean showAccount = false;
    /**
     * 是否可以返回上一界面
     */
    private String isCanBack;
    /**
     * 头像路径
     */
    protected static String mUserImagePath;
    /**
     * 头像Bitmap
     */
    protected static Bitmap mUserImageBitmap;
    /**
     * Created on the UI thread during field initialisation, so handleMessage can touch the view
     * directly.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mLockPatternView.clearPattern();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_lock_pattern);
        // Without the extra, mAccount is null and the preference keys end in "null" through string
        // concatenation.
        mAccount = getIntent().getStringExtra("account");
        isCanBack = getIntent().getStringExtra("isCanBack");
        try {
            // Decides both the header text and whether back exits the app.
            showAccount = getIntent().getBooleanExtra("show_account", false);
        } catch (Exception e) {

        }
        initView();
        setListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mLockPatternView.clear();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
        if (showAccount) {
            mAccountInfoTv.setText(mAccount);
        } else {
            mAccountInfoTv.setText("请输入密码");
        }
        mAccountInfoTv.setTextColor(Color.parseColor("#1199EE"));
    }

    private void initView() {
        backTv = findViewById(R.id.back);
        backTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The back control is shown only when the extra equals "1"; a missing extra hides it.
        if (isCanBack != null && isCanBack.equals("1")) {
            backTv.setVisibility(View.VISIBLE);
        } else {
            backTv.setVisibility(View.GONE);
        }

        mAccountInfoTv = findViewById(R.id.tv_account);
        mLockPatternView = findViewById(R.id.lock_pattern_view);

        mLockPatternView.setDefaultInnerCircleColor(Color.parseColor("#EEEEEE"));
        mLockPatternView.setDefaultOuterCircleColor(Color.parseColor("#EEEEEE"));
        mLockPatternView.setTouchedInnerCircleColor(Color.parseColor("#1199EE"));
        mLockPatternView.setTouchedOuterCircleColor(Color.parseColor("#1199EE"));
        mLockPatternView.setErrorInnerCircleColor(Color.RED);
        mLockPatternView.setErrorOuterCircleColor(Color.RED);

        //设置移动箭头颜色
        String lineStyle = getIntent().getStringExtra("lineStyle");
        // "0" hides the arrows by making them transparent; any other value, or no value, shows
        // them.
        if (lineStyle != null && lineStyle.equals("0")) {
            mLockPatternView.setMoveAspectArrowColor(Color.TRANSPARENT);
            mLockPatternView.setErrorAspectArrowColor(Color.TRANSPARENT);
        } else {
            mLockPatternView.setMoveAspectArrowColor(Color.parseColor("#1199EE"));
            mLockPatternView.setErrorAspectArrowColor(Color.RED);
        }
        mLockPatternView.setMovePathLineWidth(4);//设置移动轨迹线的宽度

        mUseOtherAccountTv = findViewById(R.id.tv_use_other_account);
        mUseOtherAccountTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallBack != null) {
                    mCallBack.onClickUseOtherAccount();
                }
                finish();
            }
        });
        mForgetPasswordTv = findViewById(R.id.tv_forget_password);
        mForgetPasswordTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallBack != null) {
                    // Removes both keys for the account synchronously with commit, but only when a
                    // callback is set; finish() runs either way.
                    mPref.edit().remove("gesture_pwd_" + mAccount).remove("gesture_fail_count_" + mAccount).commit();
                    mCallBack.onClickForgetPassword();
                }
                finish();
            }
        });
        mHeaderPhoto = findViewById(R.id.account_large_photo);
        //设置头像
        if (mUserImageBitmap != null) {
            mHeaderPhoto.setImage(mUserImageBitmap);
        } else if (!TextUtils.isEmpty(mUserImagePath)) {
            if (mUserImagePath.startsWith("http://") || mUserImagePath.startsWith("https://")) {
                new ImageDownloadTask().execute(mUserImagePath);
            } else {
                mHeaderPhoto.setImage(BitmapFactory.decodeFile(mUserImagePath));
            }
        } else {
            mHeaderPhoto.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // When the account is shown, back exits the whole application through CoreApplication.exit
        // instead of just closing this screen.
        if (showAccount) {
            CoreApplication.getInstance().exit();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        return super.dispatchKeyEvent(event);
    }

    private void initData() {
        mPref = getSharedPreferences("lock_pattern", Context.MODE_PRIVATE);
        mVerifyFailedCount = mPref.getInt("gesture_fail_count_" + mAccount, 0);
    }

    private void setListener() {
        mLockPatternView.setOnPatternListener(this);

    }

    @Override
    public void onPatternStart() {
    }

    @Override
    public void onPatternCleared() {

    }

    @Override
    public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
    }

    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        // Serialises the drawn cells with LockPatternView.patternToString and compares the result
        // with the stored string for this account.
        String pwd = LockPatternView.patternToString(pattern);
        mGesturePwd = mPref.getString("gesture_pwd_" + mAccount, "");
        if (pwd.equals(mGesturePwd)) {
            //验证成功
            mPref.edit().remove("gesture_fail_count_" + mAccount).commit();
            if (mCallBack != null) {
                mCallBack.onVerifySucceed();
            }
            lockPatternCorrect();
        } else { //手势密码校验失败，需要做错误处理
            mVerifyFailedCount++;
            // The count is written on every failure, so it survives restarts. With the limit at 5,
            // the fifth straight failure triggers the reset.
            mPref.edit().putInt("gesture_fail_count_" + mAccount, mVerifyFailedCount).commit();
            if (isVerifyCountExceed(mVerifyFailedCount)) {
                showToast("你的手势密码已经失效，请重新登录！");
                mPref.edit().remove("gesture_pwd_" + mAccount).remove("gesture_fail_count_" + mAccount).commit();
                if (mCallBack != null) {
                    mCallBack.onVerifyFailed();
                }
                finish();
            }
            // This also runs on the attempt that hits the limit, after finish() has been
            // requested.
            updateErrorNum();
        }
    }

    /**
     * 验证次数是否超过设定值
     *
     * @param num 当前验证次数
     * @return true 超过 false 没有超过
     */
    private boolean isVerifyCountExceed(int num) {
        // The check is >=, so a count equal to the limit already counts as exceeded.
        if (num >= mMaxVerifyCount) {
            return true;
        }
        return false;
    }

    private void updateErrorNum() {
        // 得到格式化后的字符串
        String failFormat = getResources().getString(R.string.unlock_pattern_fail);
        // Fills the format with the remaining tries. For example, a limit of 5 with 2 failures
        // shows 3.
        String failText = String.format(failFormat, mMaxVerifyCount - mVerifyFailedCount);
        mAccountInfoTv.setText(failText);
        // 设置红色
        mAccountInfoTv.setTextColor(Color.RED);
        // 抖动动画
        Animation shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);

        mAccountInfoTv.startAnimation(shakeAnimation);
        //提示用户错误
        mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
        // Leaves the red wrong-mode pattern visible for 500 ms before the handler clears it.
        mHandler.sendEmptyMessageDelayed(PATTERN_WRONG, 500);
    }

    private void lockPatternCorrect() {
        showToast(getString(R.string.unlock_pattern_suc));
        Log.i("debug", "----in lockPatternCorrect--this->" + this);
        finish();
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * A non-static inner class: it downloads and decodes the image off the UI thread, then hands
     * the bitmap to the avatar view in onPostExecute on the UI thread. On an IOException the
     * bitmap stays null and is passed on as null.
     */
    class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... params) {
            URL myFileUrl = null;
            Bitmap bitmap = null;
            try {
                myFileUrl = new URL(params[0]);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            InputStream is = null;
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) myFileUrl.openConnection();
                conn.setDoInput(true);
                conn.connect();
                is = conn.getInputStream();
                bitmap = BitmapFactory.decodeStream(is);
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            mHeaderPhoto.setImage(bitmap);
        }
    }

    /**
     * Each method is called from a UI-thread event in this activity, and every call is followed by
     * finish().
     */
    interface CallBack {
        /**
         * 验证成功
         */
        void onVerifySucceed();

        /**
         * 验证失败（超出次数）
         */
        void onVerifyFailed();

        /**
         * 忘记密码
         */
        void onClickForgetPassword();

        /**
         * 使用其他账户
         */
        void onClickUseOtherAccount();
    }
}
