/*
 * Password login screen: it validates the entered account and password, calls TDPayApi.login and,
 * on success, stores the credentials and user id. It then routes either through gesture-password
 * setup or straight to the main tab host. The launching action defaults to ACTION_NEED_PWD_LOGIN
 * and only matters after login, where "action_forget_pwd" always leads to gesture setup. Each
 * user's gesture record lives in Hawk, keyed by User.uid, and is mirrored in the application's
 * gesture bean. Gesture setup is started for a result, and onActivityResult saves result code 103
 * and opens the tab host.
 */
package com.cn.td.client.tdpay.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.td.client.tdpay.api.TDPayApi;
import com.cn.td.client.tdpay.entity.GesPwd;
import com.cn.td.client.tdpay.entity.LoginInfo;
import com.cn.td.client.tdpay.global.Constant;
import com.cn.td.client.tdpay.global.User;
import com.cn.td.client.tdpay.http.AsyncHttpResponseHandler;
import com.cn.td.client.tdpay.utils.ExpresssoinValidateUtil;
import com.cn.td.client.tdpay.utils.Logger;
import com.td.app.swt.pay.R;
import com.way.pattern.GuideGesturePasswordActivity;
import com.way.tool.Hawk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = LoginActivity.class.getSimpleName();

    // 最大密码长度20位
    private static final int MAX_LENGTH = 21;
    // 最小密码长度6位
    private static final int MIN_LENGTH = 5;
    /**
     * Action values sent by InitActivity; onCreate maps a null action to ACTION_NEED_PWD_LOGIN.
     */
    public static final String ACTION_FIRST_INTO = "1";
    public static final String ACTION_NEED_PWD_LOGIN = "2";
    //切换账号
    public static final String ACTION_SWITCH_ACCOUNT = "0";
    
    private EditText useNameEditText;
    private EditText passWordEditText;
    private ImageView userNameDeleteImageView;
    private ImageView passWordDeleteImageView;
    private Button testBtn;
    private Button loginBtn;
    private Button registerBtn;
    private TextView forgetPwdTextView;
    
    private ValidateCheckCodeActivity.SmsCodeCount smsCodeCount;
    /**
     * action holds the launching intent's action and is compared in the login success handler;
     * code is passed as the third login argument.
     */
    private String userAccount,userPwd,code,action;
    
    /**
     * Dialog id that onCreateDialog turns into the loading progress dialog.
     */
    private static final int FLAG_SYNC_DIALOG = 0;
    
    private Context mContext;
    
    /**
     * Shows the username clear icon only while the field has text.
     */
    private TextWatcher useNameTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // This runs with the text as it was before the edit, so the visibility it sets may be
        // stale; afterTextChanged then sets it again from the final text.
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (!TextUtils.isEmpty(s.toString())) {
                userNameDeleteImageView.setVisibility(View.VISIBLE);
            } else {
                userNameDeleteImageView.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!TextUtils.isEmpty(s.toString())) {
                userNameDeleteImageView.setVisibility(View.VISIBLE);
            } else {
                userNameDeleteImageView.setVisibility(View.GONE);
            }

        }
    };

    /**
     * Same visibility rule for the password clear icon, applied only after each edit.
     */
    private TextWatcher passWordTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!TextUtils.isEmpty(s.toString())) {
                passWordDeleteImageView.setVisibility(View.VISIBLE);
            } else {
                passWordDeleteImageView.setVisibility(View.GONE);
            }
        }

    };

    /**
     * Gesture record for the current user; a successful login replaces it with the copy stored in
     * Hawk.
     */
    GesPwd ges;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ges=TDPayApplication.getInstance().getGesBean();
        TDPayApplication.mApplicationContext.addActivity(LoginActivity.this);
        setContentView(R.layout.login_activity);
        initView();
        action = getIntent().getAction();
        if(action == null){
            action = ACTION_NEED_PWD_LOGIN;
        }
    }

    protected void onResume() {
        super.onResume();
        // Reapplies the server choice every time the screen returns, so a pick made in
        // LoginServerChooseActivity takes effect without a restart. When nothing was saved, 1 is
        // used, which is the second entry of that list.
        Constant.initServer(TDPayApplication.mSharedPref.getSharePrefInteger("server_type", 1));
    }
    
    @Override
    public void initView() {
        useNameEditText = (EditText) findViewById(R.id.userNameEditText);
        passWordEditText = (EditText) findViewById(R.id.passWordEditText);
        userNameDeleteImageView = (ImageView) findViewById(R.id.userNameDeleteImageView);
        passWordDeleteImageView = (ImageView) findViewById(R.id.passWordDeleteImageView);
        testBtn = (Button) findViewById(R.id.testBtn);
        loginBtn = (Button) findViewById(R.id.loginBtn);
        registerBtn = (Button) findViewById(R.id.registerBtn);
        forgetPwdTextView = (TextView) findViewById(R.id.forgetPwdTextView);
        testBtn.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        registerBtn.setOnClickListener(this);
        forgetPwdTextView.setOnClickListener(this);
        userNameDeleteImageView.setOnClickListener(this);
        passWordDeleteImageView.setOnClickListener(this);
        useNameEditText.addTextChangedListener(useNameTextWatcher);
        passWordEditText.addTextChangedListener(passWordTextWatcher);
        // 显示上次登录的账号
    	String userName = TDPayApplication.mSharedPref.getSharePrefString("userAccount");
    	if(!TextUtils.isEmpty(userName)) {
    		useNameEditText.setText(userName);
    		useNameEditText.setSelection(userName.length());
		}
    	
    	// The keyboard Done or Go key hides the keyboard and submits like the login button; other
    	// actions return false so the default handling runs.
    	passWordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO) {
                    InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    Login();
                    handled = true;
                }
                return handled;
			}
		});
    }
    
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.userNameDeleteImageView:
			// 清空上次保存的用户账号
			useNameEditText.setText("");
			// 清空保存的账号信息
			TDPayApplication.mSharedPref.putSharePrefString("userAccount", "");
			break;
		case R.id.passWordDeleteImageView:
			passWordEditText.setText("");
			break;
		case R.id.forgetPwdTextView:
			Intent forgetPwdIntent = new Intent(LoginActivity.this, FastPayStepOneActivity.class);
			forgetPwdIntent.setAction("ACTION_FROM_FORGET_PWD");
			startActivity(forgetPwdIntent);
			break;
		case R.id.registerBtn:
			Intent registerIntent = new Intent(LoginActivity.this, RegisterStepOneActivity.class);
			startActivity(registerIntent);
			break;
		case R.id.loginBtn:
			Login();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Checks run in order, and the first failure shows a toast and stops: developer switch on an
	 * empty account, empty account, empty password, then pattern and length. The length bounds are
	 * exclusive, so with MIN_LENGTH 5 and MAX_LENGTH 21 a password of 6 to 20 characters passes,
	 * while 5 or 21 characters fail.
	 */
	private void Login() {
		userAccount = useNameEditText.getText().toString().trim();
		userPwd = passWordEditText.getText().toString().trim();
		// 账号为空且输入开发环境密码时，跳转到服务器设置界面
		if(TextUtils.isEmpty(userAccount) && userPwd.equals("devserverswitch")) {
			Intent intent = new Intent(LoginActivity.this, LoginServerChooseActivity.class);
			startActivity(intent);
		}
		// 登录时用户名空
		else if(TextUtils.isEmpty(userAccount)) {
			Toast.makeText(LoginActivity.this, getString(R.string.username_null), Toast.LENGTH_SHORT).show();
		}
		// 登录时密码空
		else if (TextUtils.isEmpty(userPwd)) {
			Toast.makeText(LoginActivity.this, getString(R.string.password_null), Toast.LENGTH_SHORT).show();
		}
		// 登录密码规则验证
		else if (!ExpresssoinValidateUtil.isPassword(userPwd) || userPwd.length() <= MIN_LENGTH || userPwd.length() >= MAX_LENGTH) {
			Toast.makeText(LoginActivity.this, getString(R.string.password_not_valid), Toast.LENGTH_SHORT).show();
		} 
		else {
			// Records on User whether the account is an email address; the flag is set even if the
			// request later fails.
			if(ExpresssoinValidateUtil.isEmail(userAccount)) {
				User.isEmail = true;
			}else {
				User.isEmail = false;
			}
			TDPayApi.getInstance().login(userAccount, userPwd, code, new AsyncHttpResponseHandler() {
				// onStart and onFinish bracket the request with the loading dialog.
				@Override
				public void onStart() {
					showLoadingDialog();
				}
				@Override
				public void onFinish() {
					dismissLoadingDialog();
				}
				@Override
				public void onFailure(Throwable error, String content) {
					// On failure only the server text is shown, and the user stays on this screen
					// to retry.
					Toast.makeText(LoginActivity.this, content, Toast.LENGTH_SHORT).show();
					System.out.println(content);
				}
				@Override
				public void onSuccess(String content) {
					Logger.d(TAG, "login--->onSuccess()");
					LoginInfo result = LoginInfo.fromJson(content);
					// Only "000000" counts as success; otherwise the server message is shown and
					// nothing is saved.
					if (result.getStatus_code().equals("000000")) {
						try {
							JSONObject obj = new JSONObject(content);
							User.uid = obj.optString("USRID");
							User.uidcard = obj.optString("USERNO");
							User.ustatus = obj.optString("USR_STATUS");
							User.umobile = obj.optString("USR_MOBILE");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						//保存登入账号，密码
						TDPayApplication.mSharedPref.putSharePrefString("userAccount", userAccount);
						TDPayApplication.mSharedPref.putSharePrefString("loginPassWord", userPwd);
						TDPayApplication.mSharedPref.putSharePrefBoolean("logout", false);
						TDPayApplication.mSharedPref.putSharePrefString("SignKey", result.getwKey());
						// These preferences feed the next startup: InitActivity reads userAccount,
						// loginPassWord and USRID to replay the login and find the gesture record.
						TDPayApplication.mSharedPref.putSharePrefString("USRID", User.uid);
						Toast.makeText(LoginActivity.this, result.getStatus_msg(), Toast.LENGTH_SHORT).show();
						
						// The forget-password action ignores the stored gesture state and always
						// opens gesture setup with the same action, using request code 8.
						if(action.equals("action_forget_pwd")) {
							Intent intent = new Intent(LoginActivity.this,GuideGesturePasswordActivity.class).setAction("action_forget_pwd");
							startActivityForResult(intent,8);
						}else {
							// 登录成功，根据手势密码状态跳转
							if(Hawk.contains(User.uid)) {
								// With gesture enabled, first use opens gesture setup, and later
								// uses refresh the gesture password for this user and open the tab
								// host. With gesture disabled, the tab host opens directly.
								// FLAG_ACTIVITY_CLEAR_TOP plus finish() keeps this screen off the
								// stack.
								ges=(GesPwd) Hawk.get(User.uid);
								TDPayApplication.getInstance().setGesBean(ges);
								if(ges.isEnable()){
								if(ges.isFirst()){
								    Intent intent = new Intent(LoginActivity.this, GuideGesturePasswordActivity.class);
                                    startActivityForResult(intent,8);
								}else {
								    TDPayApplication.getInstance().changePwd(User.uid);
								    Intent intent = new Intent(LoginActivity.this, TabBaseHostActivity.class);
		                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		                            startActivity(intent);
		                            finish();
								}
								
								}else{
									Intent intent = new Intent(LoginActivity.this, TabBaseHostActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
									finish();
								}
							}else {
								// With no record yet, a new bean tagged with this user id is saved
								// before setup, so a later login finds it through Hawk.contains.
								TDPayApplication.getInstance().initGesPwd();
								TDPayApplication.getInstance().getGesBean().setCustId(User.uid);
								Hawk.put(User.uid, TDPayApplication.getInstance().getGesBean());//存进去操作
								
								Intent intent = new Intent(LoginActivity.this, GuideGesturePasswordActivity.class);
								startActivityForResult(intent,8);
							}
						}
						
						
						
					} else {
						Toast.makeText(LoginActivity.this, result.getStatus_msg(), Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}
    
    @Override
    protected Dialog onCreateDialog(int id) {
        // Builds the progress dialog for FLAG_SYNC_DIALOG and leaves any other id to the
        // superclass.
        Dialog dialog;
        switch (id) {
        case FLAG_SYNC_DIALOG:
            dialog = new ProgressDialog(this);
            ((ProgressDialog) dialog).setMessage(getString(R.string.loading));
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }
    

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every gesture-setup launch here uses request code 8, so only result code 103 is checked;
		// any other result leaves the user on this screen.
		if (resultCode == 103) {
			boolean succ=false;
			// A missing result intent counts as failure and disables the gesture password.
			if(data!=null){
	    		succ=data.getBooleanExtra("createsuccess", false);
			}
	    	if(succ){
				TDPayApplication.getInstance().getGesBean().setEnable(true);
				TDPayApplication.getInstance().getGesBean().setFileName("abcdefghijklmn");
				TDPayApplication.mSharedPref.putSharePrefBoolean("ges_enable", true);
	    	}else {
		  		TDPayApplication.getInstance().getGesBean().setEnable(false);
		  		TDPayApplication.mSharedPref.putSharePrefBoolean("ges_enable", false);
	    	}
	    	// The bean is saved under User.uid in both cases, so the next login or startup sees
	    	// the updated enable flag.
	    	Hawk.put(User.uid, TDPayApplication.getInstance().getGesBean());//存进去操作
	    	Intent intent = new Intent(LoginActivity.this, TabBaseHostActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
		}
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		// Back finishes every registered activity instead of returning, ignores any exception from
		// that, and returns true to stop the default handling.
		if (keycode == KeyEvent.KEYCODE_BACK) {
			try {
				TDPayApplication.getInstance().finishAllActivity();
			} catch (Exception e) {} finally {}
			return true;
		} else {
			return super.onKeyDown(keycode, event);
		}
	}
}
