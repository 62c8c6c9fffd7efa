/*
 * Application subclass that on startup publishes itself and a SharedPref store through static
 * fields. It creates the shared LockPatternUtils and configures Constant with the saved
 * "server_type", or 1 when none is saved. It keeps a list of activities that screens add
 * themselves to; this list is used to finish all of them and exit, or to finish only those named
 * InitActivity. It also holds the current UserInfo and GesPwd. mApplicationContext and mSharedPref
 * are assigned only in onCreate, so code using them depends on onCreate having run.
 */
package com.cn.td.client.tdpay.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.cn.td.client.tdpay.entity.GesPwd;
import com.cn.td.client.tdpay.entity.UserInfo;
import com.cn.td.client.tdpay.global.Constant;
import com.cn.td.client.tdpay.global.User;
import com.cn.td.client.tdpay.sharedpref.SharedPref;
import com.cn.td.client.tdpay.utils.Logger;
import com.way.view.LockPatternUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TDPayApplication extends Application implements Thread.UncaughtExceptionHandler {

	public static TDPayApplication mApplicationContext = null;
	public static SharedPref mSharedPref = null;
	private List<Activity> activityList = new ArrayList<Activity>();
	private UserInfo userInfo = new UserInfo();
	private static TDPayApplication instance;

	private GesPwd ges;

	public void initGesPwd() {
		ges = new GesPwd();
	}

	public LockPatternUtils getLockPatternUtils() {
		return mLockPatternUtils;
	}

	/**
	 * 切换手势密码文件
	 * 
	 * @param custid
	 *            该用户的账号
	 */
	public void switchLockFile(String custid) {
		// Delegates to the shared LockPatternUtils, passing the application as context.
		mLockPatternUtils.changeAccountPwd(mApplicationContext, custid);
	}

	public void deleteGesFile(Context ctx, String custId) {
		Logger.d("", "-------------删除密码文件----------------");
		try {
			System.out.println("删除文件==" + ctx.getFilesDir().getAbsolutePath() + custId + ".key");
			// Deletes <filesDir>/<custId>.key and then clears the lock; any exception is printed
			// and not rethrown.
			File temp = new File(ctx.getFilesDir().getAbsolutePath(), custId + ".key");
			temp.delete();
			mLockPatternUtils.clearLock();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static LockPatternUtils mLockPatternUtils;

	public void setmLockPatternUtils(LockPatternUtils mLockPatternUtils) {
		TDPayApplication.mLockPatternUtils = mLockPatternUtils;
	}

	/**
	 * 切换到当前用户的手势密码文件
	 */
	public void changePwd(String custId) {
		System.out.println("application==" + custId);
		mLockPatternUtils.changeAccountPwd(mApplicationContext, custId);
		Logger.d("[]", "切换密码文件-----------");

	}

	@Override
	public void onCreate() {
		super.onCreate();
		TDPayApplication.mApplicationContext = this;
		instance = this;
		mLockPatternUtils = new LockPatternUtils(this);
		TDPayApplication.mSharedPref = SharedPref.getInstance("sharedpref", this);
		// Reads the saved server type, defaulting to 1 when the key is absent, before any screen
		// uses Constant.
		Constant.initServer(mSharedPref.getSharePrefInteger("server_type", 1));
	}

	public static TDPayApplication getInstance() {
		// Returns the object set in onCreate; if called before that, it constructs a new instance
		// instead.
		if (instance == null) {
			instance = new TDPayApplication();
		}
		return instance;
	}

	/**
	 * 移除activity
	 * 
	 * @param activity
	 */
	public void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	/**
	 * 增加Activity
	 * 
	 * @param activity
	 */
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * finish所有的activity
	 */
	public void finishAllActivity() {
		// Finishes every listed non-null activity and then ends the process with System.exit(0),
		// without clearing the list.
		for (Activity activity : activityList) {
			if (activity != null) {
				activity.finish();
			}
		}
		System.exit(0);
	}

	public void finishInitActivity() {
		for (int i = 0; i < activityList.size(); i++) {
			// Matches getLocalClassName exactly, meaning the class name relative to the app
			// package, so only an activity named plainly InitActivity there is finished and
			// removed.
			if (activityList.get(i).getLocalClassName().equals("InitActivity")) {
				activityList.get(i).finish();
				activityList.remove(i);
			}
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Logger.d("Test", "system crush!!!");
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
	
	public GesPwd getGesBean() {
		return ges;
	}
	public void setGesBean(GesPwd ges) {
		this.ges = ges;
	}
	
	
}
