/*
 * Shows a user info screen with a toolbar, three UserInfoItem rows and a sign-out button, opened
 * through ARouter or one of the two start helpers. onCreate reads the optional RegisterUserBean
 * extra, inflates the layout and makes the toolbar's back arrow finish the screen. initViews then
 * looks up the rows and attaches the sign-out handler. Signing out removes stored keys through
 * SettingStore inside a DeferredHolder promise, and the activity closes only when that promise
 * completes.
 */
package com.melvivan.utman.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.Button;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.R;
import com.melvivan.utman.beans.RegisterUserBean;
import com.melvivan.utman.widget.UserInfoItem;

import app.touch.DeferredHolder;
import org.jdeferred.FailCallback;
import app.touch.SettingStore;
import org.jdeferred.DoneCallback;

@Route(path = "/ui/activity/user_info")
public class UserInfoActivity extends AppCompatActivity {

    /**
     * Intent extra keys and SettingStore preference keys; in this class only SPKEY_EXPIRE_TIME,
     * SPKEY_USER_ID and SPKEY_REFRESH_TOKEN are used, all on sign-out.
     */
    public static final String EXTRA_USER_BEAN = "com.melvivan.user.ServerBean";
    public static final String EXTRA_REG_TYPE= "register_type";
    public static final String EXTRA_DATA= "data";
    public static final String SPKEY_REG_TYPE= "user_sign_in_reg";
    public static final String SPKEY_USER_ID= "user_sign_in_id";
    public static final String SPKEY_USER_NAME= "user_sign_in_name";
    public static final String SPKEY_USER_GENDER= "user_sign_in_gender";
    public static final String SPKEY_USER_AVATAR= "user_sign_in_avatar";//头像
    public static final String SPKEY_TOKEN= "server_user_token";
    public static final String SPKEY_REFRESH_TOKEN= "server_user_refresh_token";
    public static final String SPKEY_EXPIRE_TIME= "server_user_token_expire_time";
    private static final String TAG = UserInfoActivity.class.getSimpleName();
    private UserInfoItem mUserPortrait;
    private UserInfoItem mUserName;
    private UserInfoItem mUserGender;
    private Button mSignOutBtn;
    private RegisterUserBean mUserBean;

    /**
     * regType is stored as a byte extra, so a reader must use getByteExtra under EXTRA_REG_TYPE;
     * this overload sets no EXTRA_USER_BEAN.
     */
    public static void start(Context context, String data, byte regType) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        intent.putExtra(EXTRA_DATA, data);
        intent.putExtra(EXTRA_REG_TYPE, regType);
        context.startActivity(intent);
    }

    public static void start(Context context, RegisterUserBean diplayBean) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        intent.putExtra(EXTRA_USER_BEAN, diplayBean);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate; it is null when the activity was started through the
        // data/regType overload or without extras.
        mUserBean = getIntent().getParcelableExtra(EXTRA_USER_BEAN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        Toolbar toolbar = (Toolbar) findViewById(R.id.common_tool_bar);
        toolbar.setTitle(R.string.user_info_titlebar);
        toolbar.setNavigationOnClickListener(v->{
            finish();
        });

        initViews();
    }

    private void initViews() {

        mUserPortrait = (UserInfoItem) findViewById(R.id.user_portrait);
        mUserName = (UserInfoItem) findViewById(R.id.user_name);
        mUserGender = (UserInfoItem) findViewById(R.id.user_gender);
        mSignOutBtn = (Button) findViewById(R.id.sign_out_btn);

        mSignOutBtn.setOnClickListener(v -> {
            // The three removals run as one deferred task: on success done finishes the activity,
            // and on any Throwable fail only logs at debug level, so the screen stays open.
            DeferredHolder.getPromises().when(()-> {
                SettingStore.getInstance(UserInfoActivity.this).remove(SPKEY_EXPIRE_TIME);
                SettingStore.getInstance(UserInfoActivity.this).remove(SPKEY_USER_ID);
                SettingStore.getInstance(UserInfoActivity.this).remove(SPKEY_REFRESH_TOKEN);
            }).done((DoneCallback<Void>) aVoid->{
                finish();
            }).fail((FailCallback<Throwable>) throwable -> {
                MelvivanLog.debug(TAG,"clear user data error",throwable);
            });
        });

    }
}
