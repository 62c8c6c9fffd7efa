/*
 * Startup router: it reads saved preferences and the gesture-password record kept in Hawk, decides
 * where the app goes next, then finishes itself. The stored user id (USRID) is the key for the
 * gesture record. With no record, a fresh one is saved and the user goes to first-time login. With
 * an enabled record, the saved account and password are replayed through TDPayApi.login, and
 * success leads to the gesture unlock screen. With a disabled record, the user goes to password
 * login. Every branch ends in finish(), so this activity never stays on the back stack.
 */
package com.cn.td.client.tdpay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.cn.td.client.tdpay.api.TDPayApi;
import com.cn.td.client.tdpay.entity.GesPwd;
import com.cn.td.client.tdpay.entity.LoginInfo;
import com.cn.td.client.tdpay.global.User;
import com.cn.td.client.tdpay.http.AsyncHttpResponseHandler;
import com.td.app.swt.pay.R;
import com.way.pattern.UnlockGesturePasswordActivity;
import com.way.tool.Hawk;
import com.way.tool.LogLevel;

import org.json.JSONException;
import org.json.JSONObject;

public class InitActivity extends BaseActivity{
    /**
     * When this action arrives on the launching intent, the gesture check is skipped and
     * LoginActivity opens with its own switch-account action; both constants hold "0".
     */
    public final static String ACTION_SWITCH_ACCOUNT = "0";
    private String userAccount,passWord,custid;
    private String userId = "-1";
    
    public LocationClient mLocationClient = null;
    public BDLocationListener myListener = new MyLocationListener();
    private boolean first = false,gesEnable = true;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        TDPayApplication.mApplicationContext.addActivity(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.init_activity);
        Hawk.initWithoutEncryption(this, LogLevel.FULL);
        
        // USRID is written by the login success handlers here and in LoginActivity; its value is
        // the key for the gesture record looked up below.
        custid = TDPayApplication.mSharedPref.getSharePrefString("USRID", "");
        System.out.println("read=custid="+custid);
        userAccount = TDPayApplication.mSharedPref.getSharePrefString("userAccount", "");
        passWord = TDPayApplication.mSharedPref.getSharePrefString("loginPassWord", "");
        
        String action = getIntent().getAction();
        if(ACTION_SWITCH_ACCOUNT.equals(action)){
            System.out.println("切换账号--------------------");
            Intent loginIntent = new Intent(InitActivity.this,LoginActivity.class).setAction(LoginActivity.ACTION_SWITCH_ACCOUNT);
            startActivity(loginIntent);
            finish();
        }else {
            // A null record means none was saved for this id, so the user goes to first-time
            // login.
            GesPwd ges = Hawk.get(custid,null);
            System.out.println("================================");
            if(ges == null){
                System.out.println("InitActivity...\nges===null");
                Intent loginIntent =  new Intent(InitActivity.this,LoginActivity.class).setAction(LoginActivity.ACTION_FIRST_INTO);
                // The fresh gesture bean is saved under the same id so that a later startup finds
                // a record.
                TDPayApplication.getInstance().initGesPwd();
                Hawk.put(custid,TDPayApplication.getInstance().getGesBean());
                startActivity(loginIntent);
                finish();
            }else {
                System.out.println("2"+custid);
                TDPayApplication.getInstance().setGesBean(ges);
                if(ges.isEnable()){
                    TDPayApplication.getInstance().changePwd(custid);
                    // Replays the credentials that LoginActivity saved after its last successful
                    // login.
                    login(userAccount,passWord);
                }else {
                    SystemClock.sleep(1000);
                    Intent loginIntent =  new Intent(InitActivity.this,LoginActivity.class).setAction(LoginActivity.ACTION_NEED_PWD_LOGIN);
                    startActivity(loginIntent);
                    finish();
                }
            }
        }
    }


    /**
     * Every outcome starts another activity and finishes this one. On network failure
     * LoginActivity gets no action, which it treats as ACTION_NEED_PWD_LOGIN.
     */
    private void login(String userAccount,String passWord) {
        TDPayApi.getInstance().login(userAccount, passWord, "", new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                Intent i = new Intent(InitActivity.this, LoginActivity.class);
                startActivity(i);
                InitActivity.this.finish();
            }

            @Override
            public void onSuccess(String content) {
                LoginInfo info = LoginInfo.fromJson(content);
                // Only status "000000" counts as success; any other code sends the user to
                // password login.
                if(info.getStatus_code().equals("000000")){
					try {
						// The user fields come from the raw JSON; a parse error is only printed
						// and the flow continues.
						JSONObject obj = new JSONObject(content);
						User.uid = obj.optString("USRID");
						User.uidcard = obj.optString("USERNO");
						User.ustatus = obj.optString("USR_STATUS");
						User.umobile = obj.optString("USR_MOBILE");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					TDPayApplication.mSharedPref.putSharePrefString("SignKey", info.getwKey());
                    // Storing the returned id means the next startup looks up the gesture record
                    // under the server's user id.
                    TDPayApplication.mSharedPref.putSharePrefString("USRID",User.uid);
                    Intent loginIntent = new Intent(InitActivity.this,UnlockGesturePasswordActivity.class);
                    loginIntent.setAction("ACTION_AUTO_LOGIN_UNLOCK");
                    startActivity(loginIntent);
                    InitActivity.this.finish();
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }else{
                    Intent loginIntent = new Intent(InitActivity.this,LoginActivity.class).setAction(LoginActivity.ACTION_NEED_PWD_LOGIN);
                    startActivity(loginIntent);
                    InitActivity.this.finish();
                }
            }
        });
    }
    

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed so the user cannot leave while routing is still pending.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.out.println("ondestroy-------------------");
    }
    
    class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                System.out.println(location.getAddrStr());
            }else{
                System.out.println("定位失败....");
            }
        }
    }
}
