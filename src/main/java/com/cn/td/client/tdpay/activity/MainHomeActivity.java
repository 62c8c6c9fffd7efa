/*
 * Drives the signed-in home screen. It loads the user profile and balances from the server, stores
 * them in shared preferences, and draws them through a Handler on the main thread. onCreate starts
 * an update check, registers a receiver that reloads the balance or avatar, requests user info,
 * and starts location polling that stops after the first fix with a city. Clicks open the
 * transfer, payment, scan, recharge and account screens, and transfers are allowed only for the
 * stored status "2". Changing the avatar runs gallery or camera, then a 150x150 crop, then a
 * Base64 upload, and the camera file path is kept across recreation.
 */
package com.cn.td.client.tdpay.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.cn.td.client.tdpay.api.TDPayApi;
import com.cn.td.client.tdpay.custom.CircularImage;
import com.cn.td.client.tdpay.custom.L;
import com.cn.td.client.tdpay.custom.T;
import com.cn.td.client.tdpay.entity.Balance;
import com.cn.td.client.tdpay.entity.TDPayResponse;
import com.cn.td.client.tdpay.entity.UserInfo;
import com.cn.td.client.tdpay.global.Constant;
import com.cn.td.client.tdpay.global.User;
import com.cn.td.client.tdpay.http.AsyncHttpResponseHandler;
import com.cn.td.client.tdpay.utils.AsyncImageLoader;
import com.cn.td.client.tdpay.utils.DESCryptUtils;
import com.cn.td.client.tdpay.utils.Logger;
import com.cn.td.client.tdpay.utils.Utils;
import com.td.app.swt.pay.R;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.zxing.activity.CaptureActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * Implements OnClickListener so one onClick method handles every view wired in initView.
 */
public class MainHomeActivity extends BaseActivity implements View.OnClickListener {

	protected Context mContext;
	private CircularImage avatarImageView;
	private Bitmap myBitmap;
	/**
	 * Request codes for the avatar flow. In onActivityResult, any other code that returns
	 * RESULT_OK, such as the scan started with 0, is handled as a scan result.
	 */
	private static final int PHOTORESULT = 103;
	private static final int CAMERARESULT = 104;
	private static final int PHOTO_REQUEST_CUT = 105;
	/**
	 * Stored USR_STATUS value that allows transfers. onClick treats "1" as verification pending
	 * and any other value as unverified.
	 */
	private static final String USER_IS_PASSED = "2";
	private AsyncImageLoader imageDownloader = new AsyncImageLoader();
	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = new MyLocationListener();
	/**
	 * Only a fix that has a non-null city updates the shared User location and stops the client. A
	 * fix without a city leaves the 5000 ms polling running.
	 */
	class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				if (location.getCity() != null) {
					L.d(tag, location.getAddrStr());
					System.out.println(location.getCity());
					User.ulocation = location.getCity();
					User.longtitude = location.getLongitude();
					User.latitude = location.getLatitude();
					// Stopping after the first usable fix keeps later scans from overwriting User
					// or repeating the toast.
					mLocationClient.stop();
					T.showCustomeShort(mContext, location.getCity());
				}
				L.d(tag, location.getCity());

			} else {
				System.out.println("定位失败....");
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_version2);
		// 拍照时被回收重建后，照片文件仍从保存的路径读取
		if (savedInstanceState != null && savedInstanceState.getString("tempFile") != null) {
			tempFile = new File(savedInstanceState.getString("tempFile"));
		}
		// The update check runs only on Wi-Fi.
		UmengUpdateAgent.setUpdateOnlyWifi(true);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

			@Override
			public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) {
				// Status 0 also saves HAS_NEW_VERSION so the flag outlasts the process. Status 1
				// clears only the in-memory flag and leaves any stored true in place. Other
				// statuses change nothing.
				switch (updateStatus) {
				case 0: // has update
					TDPayApplication.mSharedPref.putSharePrefBoolean("HAS_NEW_VERSION", true);
					User.hasUpdate = true;
					break;
				case 1: // has no update
					User.hasUpdate = false;
					break;
				}
			}
		});
		UmengUpdateAgent.update(this);


		// initData starts the user-info request before initView looks up the views. This works
		// because the result reaches the views only through mHandler, whose message runs after
		// onCreate has returned.
		registerBroadCast();
		initData();
		initView();
		
		
		mLocationClient = new LocationClient(this.getApplicationContext()); 
		mLocationClient.setDebug(true);
		LocationClientOption option = new LocationClientOption();
		// Battery-saving mode with a 5000 ms scan span makes the client report repeatedly until
		// the listener stops it. Address data is requested so that getCity can be filled.
		option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
		option.setCoorType("gcj02");
		option.setScanSpan(5000);
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(false);
		option.setAddrType("all");//返回的定位结果包含地址信息
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener( myListener );
		mLocationClient.start();
	}

	private void registerBroadCast() {
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("ACTION_RECEIVER_REFRESH_RECORD");
		mFilter.addAction("ACTION_BROADCAST_REFRESH_USER_BALANCE");
		mFilter.addAction("ACTION_BROADCAST_REFRESH_AVATAR");
		registerReceiver(mReceiver, mFilter);
	}

	private static final String TAG = "MainHomeActivity------------>";
	/**
	 * Any action other than the record and avatar actions (here only the balance action) reloads
	 * the balance. The record action does nothing.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.d(TAG, "onReceive-->" + intent.getAction());
			if ("ACTION_RECEIVER_REFRESH_RECORD".equals(intent.getAction())) {// 交易详情刷新

			} else if ("ACTION_BROADCAST_REFRESH_AVATAR".equals(intent.getAction())) {// 头像刷新
				// Reads the avatar path stored by getUserInfo or uploadImage and prefixes
				// ROOT_URL. A non-null returned drawable is shown at once, and the callback covers
				// one that arrives later.
				imageUrl = TDPayApplication.mSharedPref.getSharePrefString("avatar_url");
				if (imageUrl != null && !imageUrl.equals("")) {
					Drawable cachedImage = imageDownloader.loadDrawable(Constant.ROOT_URL + imageUrl,
							new AsyncImageLoader.ImageCallback() {
								public void imageLoaded(Drawable imageDrawable, String imageUrl) {
									if (imageDrawable != null) {
										avatarImageView.setImageDrawable(imageDrawable);
									}
								}
							});
					if (cachedImage != null) {
						avatarImageView.setImageDrawable(cachedImage);
					}
				}
			} else {// 主页余额刷新
				getUserBalance(0);
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, including the first. By then getUserInfo has already
		// read userAccount from preferences, so the request has an account.
		getUserBalance(0);
	}

	private void initData() {
		mContext = this;
		getUserInfo();

	}

	private TextView amt_total;
	private TextView amt_balance;
	private TextView amt_cash;

	@Override
	public void initView() {
		findViewById(R.id.main_qr).setOnClickListener(this);
		findViewById(R.id.main_payment).setOnClickListener(this);
		findViewById(R.id.main_transfer).setOnClickListener(this);
		findViewById(R.id.main_recharge).setOnClickListener(this);

		findViewById(R.id.panel_amt).setOnClickListener(this);

		avatarImageView = (CircularImage) findViewById(R.id.avatarImage);
		avatarImageView.setOnClickListener(this);
		tvname = (TextView) findViewById(R.id.tv_name);
		tvaccount = (TextView) findViewById(R.id.tv_account);

		amt_total = (TextView) findViewById(R.id.main_amt_total);
		amt_cash = (TextView) findViewById(R.id.main_amt_cash);
		amt_balance = (TextView) findViewById(R.id.main_amt_balance);

	}

	private void getUserInfo() {
		// Falls back to an empty string when no account is stored.
		userAccount = TDPayApplication.mSharedPref.getSharePrefString("userAccount", "");
		TDPayApi.getInstance().getUserInfo(userAccount, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
                Logger.d(TAG, "onSuccess()content=" + content);
				UserInfo result = UserInfo.fromJson(content);
				// Only status code 000000 counts as success. The fields go into preferences and
				// the Handler reads them back on the main thread. Any other code leaves the screen
				// unchanged.
				if (result.getStatus_code().equals("000000")) {
                    TDPayApplication.mSharedPref.putSharePrefString("USRID", result.getUserId());
                    TDPayApplication.mSharedPref.putSharePrefString("USERNAME", result.getUserName());
                    TDPayApplication.mSharedPref.putSharePrefString("USERNO", result.getUserNumber());
                    TDPayApplication.mSharedPref.putSharePrefString("USR_STATUS", result.getUser_status());
                    TDPayApplication.mSharedPref.putSharePrefString("EMAIL", result.getEmail());
					TDPayApplication.mSharedPref.putSharePrefString("avatar_url", result.getUserImage());
                    Message msg = new Message();
                    msg.what = FLAG_USERINFO_SUCCESS;
                    mHandler.sendMessage(msg);
				}
				
			}

			@Override
			public void onStart() {
				super.onStart();
                showLoadingDialog();
			}

			@Override
			public void onFinish() {
				super.onFinish();
                dismissLoadingDialog();
			}

		});
	}

	/**
	 * Message codes for mHandler. Only FLAG_USERINFO_SUCCESS and FLAG_BALANCE_SUCCESS change the
	 * screen, and FLAG_SYNC_DIALOG is also the dialog id in onCreateDialog.
	 */
	private static final int NO_DATA = 4;
	private static final int NONE = 0;
	private static final int FLAG_USERINFO_SUCCESS = 1;
	private static final int FLAG_ORDER_CANCLE_SUCCESS = 5;
	private static final int FLAG_BALANCE_SUCCESS = 2;
	private static final int GET_DATA_SUCCESS = 3;
	private static final int FLAG_SYNC_DIALOG = 0;

	/**
	 * The balance callback writes total, cash and balance as raw server strings just before it
	 * sends FLAG_BALANCE_SUCCESS, and the Handler reads them.
	 */
	private String total;
	private String cash;
	private String balance;
	private String totalSum;
	private String userAccount;
	private String userName;
	private String imageUrl;
	private TextView tvname;
	private TextView tvaccount;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FLAG_ORDER_CANCLE_SUCCESS:
				break;
			case FLAG_USERINFO_SUCCESS:
				userName = TDPayApplication.mSharedPref.getSharePrefString("USERNAME");
				userAccount = TDPayApplication.mSharedPref.getSharePrefString("userAccount");
				tvname.setText(userName);
				tvaccount.setText("(" + Utils.hiddenMobile(userAccount) + ")");
				imageUrl = TDPayApplication.mSharedPref.getSharePrefString("avatar_url");
				if (imageUrl != null && !imageUrl.equals("")) {
					Drawable cachedImage = imageDownloader.loadDrawable(Constant.ROOT_URL + imageUrl,
							new AsyncImageLoader.ImageCallback() {
								public void imageLoaded(Drawable imageDrawable, String imageUrl) {
									if (imageDrawable != null) {
										avatarImageView.setImageDrawable(imageDrawable);
									}
								}
							});
					if (cachedImage != null) {
						avatarImageView.setImageDrawable(cachedImage);
					}
				}
				break;
			case FLAG_BALANCE_SUCCESS:
				totalSum = TDPayApplication.mSharedPref.getSharePrefString("useramt");
				// The labels show the unformatted strings, for example a total of "100.5" becomes
				// " 100.5元". The amt_balance label shows the frozen balance.
				amt_total.setText(" " + total+"元");
				amt_balance.setText(" " + balance+"元");
				amt_cash.setText(" " + cash+"元");
				
				break;
			case FLAG_SYNC_DIALOG:
			}

		}
	};

	private void getUserBalance(int type) {
		// A response counts only when its code is 000000 and the user amount is not empty;
		// otherwise nothing changes. onFinish is empty, so no loading dialog is dismissed here,
		// unlike in getUserInfo.
		TDPayApi.getInstance().getUserBalance(userAccount, new AsyncHttpResponseHandler() {
			@Override
			public void onFinish() {
			}
			@Override
			public void onSuccess(String content) {
				System.out.println("balance===" + content);
				Balance result = Balance.fromJson(content);
				if (result.getStatus_code().equals("000000") && !TextUtils.isEmpty(result.getUserAmt())) {
					// Saves formatted copies of cash and total to preferences, while the fields
					// keep the raw strings.
					TDPayApplication.mSharedPref.putSharePrefString("cash", Utils.format(result.getCash()));
					TDPayApplication.mSharedPref.putSharePrefString("useramt", Utils.format(result.getUserAmt()));
					total = result.getUserAmt();
					cash = result.getCash();
					balance = result.getFrozeBalance();
					mHandler.sendEmptyMessage(FLAG_BALANCE_SUCCESS);
				}
			}
		});
	}

	private String tag = "[MainHomeActivity]";

	@Override
	public void onClick(View v) {
		String userStatus = TDPayApplication.mSharedPref.getSharePrefString("USR_STATUS");
		switch (v.getId()) {
		case R.id.main_transfer:
			// Status "2" opens the transfer screen and "1" only shows a pending toast. Any other
			// value opens FastPayStartActivity with an action that marks the home-transfer origin.
			if (TDPayApplication.mSharedPref.getSharePrefString("USR_STATUS").equals(USER_IS_PASSED)) {
				Intent transferIntent = new Intent(mContext, TransferAccountActivity.class);
				startActivity(transferIntent);
			} else if (userStatus.equals("1")) {

				showCustomToast("实名认证审核中...");
			} else {
				Intent verifyIntent = new Intent(mContext, FastPayStartActivity.class);
				verifyIntent.setAction("ACTION_FROM_HOME_TRANSFER_TO_VERTIFY");
				showCustomToast("请实名认证通过后再操作");
				startActivity(verifyIntent);
			}
			break;
		case R.id.main_payment:
			startActivity(new Intent(this, FunctionOtherActivity.class));
			break;
		// 扫一扫
		case R.id.main_qr:
			Intent openCameraIntent = new Intent(mContext, CaptureActivity.class);
			// Request code 0 matches none of the avatar codes, so the final RESULT_OK branch of
			// onActivityResult handles the scan result.
			startActivityForResult(openCameraIntent, 0);
			break;
		// 充值
		case R.id.main_recharge:
			Intent cashIn_Intent = new Intent(mContext, CashInActivity2.class);
			startActivity(cashIn_Intent);
			break;
		// 资产
		case R.id.userInfoLinearLayout:
			Intent account_Intent = new Intent(mContext, AccountDetailActivity.class);
			startActivity(account_Intent);
			break;
		case R.id.avatarImage:
			showPhotoDialog();
			break;

		case R.id.panel_amt:
			startActivity(new Intent(this, AccountDetailActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * Camera output file. It is set only when storage is present, saved in onSaveInstanceState,
	 * and restored in onCreate so the crop step can still find it after recreation.
	 */
	private File tempFile;

	private void showPhotoDialog() {
		final CharSequence[] items = { "相册", "拍照", "取消" };
		AlertDialog dlg = new AlertDialog.Builder(this).setTitle("选择图片").setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
				case 0:
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.setType("image/*");
					// The gallery result is not checked against resultCode. onActivityResult sends
					// a non-null data Intent on to crop.
					startActivityForResult(intent, PHOTORESULT);
					break;
				case 1:
					Intent camaraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// Without storage no output file is passed, and onActivityResult then shows
					// the no-storage toast instead of cropping.
					if (Utils.hasSdcard()) {
						tempFile = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
						camaraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
					}
					startActivityForResult(camaraIntent, CAMERARESULT);
					break;
				case 2:
					dialog.cancel();
					break;
				default:
					break;
				}
			}
		}).create();
		dlg.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PHOTORESULT) {
			if (data != null) {
				Uri uri = data.getData();
				crop(uri);
			}
		} else if (requestCode == CAMERARESULT && resultCode == RESULT_OK) {
			if (Utils.hasSdcard()) {
				crop(Uri.fromFile(tempFile));
			} else {
				Toast.makeText(mContext, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == PHOTO_REQUEST_CUT) {
			if (data != null) {
				// Because crop sets return-data, the cropped bitmap arrives as the "data" extra.
				// It is shown at once, the camera file is deleted, and the bitmap is uploaded.
				myBitmap = data.getParcelableExtra("data");
				if (myBitmap != null) {
					avatarImageView.setImageBitmap(myBitmap);
					// The catch also covers the gallery path, where tempFile may never have been
					// set.
					try {
						tempFile.delete();
					} catch (Exception e) {
						e.printStackTrace();
					}
					uploadImage(TDPayApplication.mSharedPref.getSharePrefString("userAccount"), myBitmap);
				}
			}
		}else if (resultCode == Activity.RESULT_OK) {
			// Reached for any other request code that ends with RESULT_OK, which here is the scan.
			// The "result" extra is DES-decrypted and parsed as JSON, and a non-empty "account" is
			// passed as an extra to the transfer screen.
			String transAccountString = data.getExtras().getString("result");

			if (!TextUtils.isEmpty(transAccountString)) {

				try {
					L.d(tag, transAccountString);
					String tempResult = DESCryptUtils.decrypt(transAccountString, "DES_KEY_PLACEHOLDER");
					System.out.println("result=" + tempResult);
					String account = new JSONObject(tempResult).optString("account");
					if (!TextUtils.isEmpty(account)) {
						Intent intent = new Intent(this, TransferAccountActivity.class);
						intent.putExtra("account", account);
						startActivity(intent);
					}
				} catch (Exception e) {
					T.showCustomeShort(mContext, "不是一个有效的账户");
				}
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private void crop(Uri uri) {
		// Requests a 1:1 crop at 150x150 with return-data true, so the bitmap comes back inside
		// the result Intent. The PHOTO_REQUEST_CUT branch depends on this.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true); // no face detection
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/**
	 * Reads the stream from Utils.Bitmap2IS into one array sized by available(). It then
	 * Base64-encodes the bytes with DEFAULT flags, which insert line breaks, and sends the string
	 * with the account.
	 */
	private void uploadImage(String userAccount, Bitmap bitmap) {
		try {
			InputStream input = Utils.Bitmap2IS(bitmap, 100);
			byte[] content_byte = new byte[input.available()];
			input.read(content_byte);
			input.close();
			byte[] encode = Base64.encode(content_byte, Base64.DEFAULT);
			String contentBase64 = new String(encode);
			TDPayApi.getInstance().upLoadImage(userAccount, contentBase64, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					Toast.makeText(mContext, "头像上传中...", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onFailure(Throwable error, String content) {
					Toast.makeText(mContext, "上传失败", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(String content) {
					System.out.println("content----"+content);
					TDPayResponse result = TDPayResponse.parseEntity(content);
					if (result.getStatus_code().equals("000000")) {
						// The stored avatar path is built locally from USRID instead of being read
						// from the response, for example USRID 42 gives images/userhead/42hd.png.
						// No refresh broadcast is sent, so the cropped bitmap stays on screen.
						imageUrl = "images/userhead/"+TDPayApplication.mSharedPref.getSharePrefString("USRID")+"hd.png";
						TDPayApplication.mSharedPref.putSharePrefString("avatar_url", imageUrl);
						Toast.makeText(mContext, "上传成功", Toast.LENGTH_SHORT).show();
					}
				}
			});

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case FLAG_SYNC_DIALOG: {
			dialog = new ProgressDialog(this);
			((ProgressDialog) dialog).setMessage(getString(R.string.loading));
			break;
		}
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (tempFile != null) {
			outState.putString("tempFile", tempFile.getAbsolutePath());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the location client even if the listener already stopped it, and unregisters the
		// receiver registered in onCreate.
		mLocationClient.stop();
		unregisterReceiver(mReceiver);
	}

}
