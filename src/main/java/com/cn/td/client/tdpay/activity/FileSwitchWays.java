/*
 * Collects an ID card number and two photos (front and back) and submits them for identity review.
 * Tapping either image records the active slot in currentImg, then a dialog sends the user to the
 * gallery (request 132) or to the camera, which writes into a file created beforehand at path
 * (request 1322). onActivityResult decodes a downsampled bitmap, shows it in the active slot and
 * marks that slot selected. The upload button validates the number and both selections. A worker
 * thread then Base64-encodes both bitmaps into the shared map and messages the UI-thread handler,
 * which sends the request and closes the screen on success.
 */
package com.cn.td.client.tdpay.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.td.client.tdpay.api.TDPayApi;
import com.cn.td.client.tdpay.custom.L;
import com.cn.td.client.tdpay.global.User;
import com.cn.td.client.tdpay.http.AsyncHttpResponseHandler;
import com.cn.td.client.tdpay.utils.ExpresssoinValidateUtil;
import com.cn.td.client.tdpay.utils.ImageUtils;
import com.cn.td.client.tdpay.utils.Utils;
import com.td.app.swt.pay.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FileSwitchWays extends BaseActivity implements View.OnClickListener {

	ImageView cardImg1, cardImg2;
	private Context context;
	private View btn_back;
	private Button doupload;

	String id;
	String marker;

	/**
	 * Paths of every image picked or shot, in order; only its size is read here, to show the
	 * upload button after the first decoded image.
	 */
	private ArrayList<String> imguri = new ArrayList<String>();

	private String path;
	private Uri uri;
	private String tag = FileSwitchWays.class.getSimpleName() + ".class";

	private String userAccount;

	private EditText et_cardnum;

	private TextView tv_inverise;

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 0: {
			ProgressDialog progress = new ProgressDialog(this);
			progress.setCanceledOnTouchOutside(false);
			progress.setMessage(getString(R.string.loading));
			return progress;
		}
		default:
			return super.onCreateDialog(id);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imgswitchways_layout);
		context = FileSwitchWays.this;
		// 拍照时被回收重建后，照片仍从保存的路径读到原来的位置
		if (savedInstanceState != null) {
			path = savedInstanceState.getString("path");
			currentImg = savedInstanceState.getInt("currentImg");
		}
		init();
		// 默认隐藏软键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Read from shared preferences and later sent as USRMP in the upload map.
		userAccount = TDPayApplication.mSharedPref.getSharePrefString("userAccount");
	}

	private void init() {
		tv_inverise = (TextView) findViewById(R.id.tv_imgswitch_fanmian);
		et_cardnum = (EditText) findViewById(R.id.et_author_cardnum);
		cardImg1 = (ImageView) findViewById(R.id.img_idauthor1);
		cardImg2 = (ImageView) findViewById(R.id.img_idauthor2);
		// Both images and the upload button share this activity as listener; onClick tells them
		// apart by view id.
		cardImg1.setOnClickListener(this);
		cardImg2.setOnClickListener(this);

		doupload = (Button) findViewById(R.id.btn_switchfile_doupload);
		doupload.setOnClickListener(this);
		btn_back = findViewById(R.id.title_back);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private String cardnum;
	/**
	 * Each flag is set only when a bitmap for its slot decodes, and both must be true before
	 * exeUpload runs.
	 */
	private boolean selected1 = false, selected2 = false;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_idauthor1:
			currentImg = 1;
			chooseFile(currentImg);
			break;
		case R.id.img_idauthor2:
			currentImg = 2;
			chooseFile(currentImg);
			break;
		case R.id.btn_switchfile_doupload:
			// Checks run in this order: empty, Chinese characters, ID card format, front photo,
			// back photo. The first failing check shows its toast and nothing is sent.
			cardnum = et_cardnum.getText().toString().trim();
			if (TextUtils.isEmpty(cardnum)) {
				showCustomToast("请输入证件号码");
			} else {
				if (ExpresssoinValidateUtil.isChineseString(cardnum)) {
					showCustomToast("证件号码中存在中文字符");
				} else if (!ExpresssoinValidateUtil.isIdCard(cardnum))
					showCustomToast("身份证号码有误，请核对后输入");
				else if (!selected1)
					showCustomToast("请选择身份证正面照片");
				else if (!selected2)
					showCustomToast("请选择身份证反面照片");
				else
					exeUpload();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Slot that the next gallery or camera result fills: 1 fills the front image, and any other
	 * value fills the back. It is saved in onSaveInstanceState because the activity may be
	 * recreated while the camera runs.
	 */
	private int currentImg = 1;

	private void chooseFile(int mark) {

		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle("请选择文件");
		String[] items = new String[] { "从相册选择", "相机拍照" };
		// Item 0 opens the gallery; any other item opens the camera.
		alert.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					Intent intent = new Intent(Intent.ACTION_PICK);
					intent.setType("image/*");
					startActivityForResult(intent, 132);
				} else {
					// The target file is created up front under DCIM/Camera with a time-stamped
					// name, and its path is kept in the field because the camera result is read
					// back from this path rather than from the returned intent.
					path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera/"
							+ getFormatFileName();
					File file = new File(path);
					if (!file.exists()) {
						try {
							file.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					uri = Uri.fromFile(file);
					// 跳转到相机
					Intent intent = new Intent();
					intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra("orientation", 0);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					// Request codes 132 (gallery) and 1322 (camera) select the branch in
					// onActivityResult.
					startActivityForResult(intent, 1322);
				}

			}
		});
		alert.show();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 132) {
			/***
			 * 相册响应事件
			 * */
			Bitmap temp;
			if (null != data) {
				String path = null;
				Uri uri = data.getData();
				if (uri != null) {
					path = ImageUtils.getAbsoluteImagePath(FileSwitchWays.this, uri);
					Log.d(tag, "图片地址:" + path);
				}
				if (path == null) {
					// 图片路径无法解析
					return;
				}

				File file = new File(path);
				BitmapFactory.Options op = new BitmapFactory.Options();
				// Sample size comes from the file size in units of 1000 bytes. For example, 120000
				// bytes gives 120 and inSampleSize 2, which decodes at half width and half height.
				// Under 50 the image decodes at full size, and over 1500 it uses 8.
				long length = file.length() / 1000;
				if (length < 50) {
					op.inSampleSize = 1;
				} else if (length > 50 && length < 100) {
					op.inSampleSize = 2;
				} else if (length > 100 && length < 200) {
					op.inSampleSize = 2;
				} else if (length > 300 && length < 500) {
					op.inSampleSize = 4;
				} else if (length > 500 && length < 1000) {
					op.inSampleSize = 4;
				} else if (length > 1000 && length < 1500) {
					op.inSampleSize = 6;
				} else if (length > 1500)
					op.inSampleSize = 8;

				op.inJustDecodeBounds = false;
				op.outHeight = 500;
				op.outWidth = 500;
				temp = BitmapFactory.decodeFile(path, op);
				if (temp == null) {
					// 不是可以解码的图片
					return;
				}
				BitmapDrawable drawable = new BitmapDrawable(temp);

				if (currentImg == 1) {
					cardImg1.setBackgroundDrawable(drawable);
					// The decoded bitmap is kept because the upload encodes bitmap1 and bitmap2
					// rather than re-reading the files.
					bitmap1 = temp;
					selected1 = true;
				} else {
					cardImg2.setBackgroundDrawable(drawable);
					bitmap2 = temp;
					selected2 = true;
				}
				imguri.add(path);
				if (imguri.size() > 0) {
					doupload.setVisibility(View.VISIBLE);
				}
			}
		} else if (requestCode == 1322) {
			/**
			 * 相机响应事件
			 */
			File file = new File(path);
			Bitmap temp;
			// resultCode is not checked. Because the file was created empty before capture, a
			// length of at least 10 bytes is what lets the photo through; otherwise the result is
			// ignored.
			if (file.length() >= 10) {
				Uri uri = Uri.fromFile(file);
				BitmapFactory.Options op = new BitmapFactory.Options();
				// The default is 6. For example, 1800000 bytes gives 1800 and 7, and 2500000 gives
				// 8.
				op.inSampleSize = 6;
				op.outHeight = 500;
				op.outWidth = 500;
				long length = file.length() / 1000;
				if (length > 2000)
					op.inSampleSize = 8;
				else if (length > 1500 && length < 2000)
					op.inSampleSize = 7;
				op.inJustDecodeBounds = false;

				// A copy of the downsampled bitmap is written under DCIM with a fresh time-stamped
				// name at quality 100. A failed write is only logged, and the photo is still shown
				// and used.
				File fileSave = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/"
						+ getFormatFileName());

				temp = BitmapFactory.decodeFile(path, op);
				if (temp != null) {
					try {
						ImageUtils.saveImageToSD(fileSave, temp, 100);
					} catch (IOException e) {
						e.printStackTrace();
					}

					BitmapDrawable draw = new BitmapDrawable(temp);

					if (currentImg == 1) {
						cardImg1.setBackgroundDrawable(draw);
						bitmap1 = temp;
						selected1 = true;
					} else {
						cardImg2.setBackgroundDrawable(draw);
						bitmap2 = temp;
						selected2 = true;
					}
					imguri.add(path);
					if (imguri.size() > 0) {
						doupload.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	/**
	 * Compresses the bitmap through Utils.Bitmap2IS at quality 100, reads the stream into a buffer
	 * sized by available(), and returns it as Base64 text with the DEFAULT flags, which insert
	 * line breaks.
	 */
	private String Bitmap2String(Bitmap bitmap) {
		InputStream in = Utils.Bitmap2IS(bitmap, 100);
		byte[] data = null;
		try {
			data = new byte[in.available()];
			in.read(data);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		byte[] encode = Base64.encode(data, Base64.DEFAULT);
		return new String(encode);
	}

	/**
	 * Filled by the worker thread in exeUpload before message 10 is sent, then read by the handler
	 * when it builds the request.
	 */
	HashMap<String, String> map = new HashMap<>();

	/**
	 * Created with the activity on the UI thread, so message 10 sent from the worker thread runs
	 * the request and its toasts on the UI thread.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 10) {
				TDPayApi.getInstance().authorCheck(map, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						L.d(tag, content);
						if (content != null) {
							try {
								JSONObject obj = new JSONObject(content);
								// RSPCOD 000000 means the submission was accepted: show a toast
								// and close. Any other code shows RSPMSG and keeps the screen
								// open.
								if (obj.optString("RSPCOD").equals("000000")) {
									showCustomToast("已提交审核...");
									finish();
								} else
									showCustomToast(obj.optString("RSPMSG"));
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}

					@Override
					public void onStart() {

					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Dismisses the loading dialog that exeUpload showed, after success or
						// failure.
						dismissLoadingDialog();
					}

					@Override
					public void onFailure(Throwable error, String content) {
						showCustomToast("网络错误，请重试");
					}

				});
			}
		}

	};

	private Bitmap bitmap1, bitmap2;

	/**
	 * Shows the loading dialog, fills the map on a new thread with IDTYPECOD fixed at "0" and both
	 * bitmaps encoded, then hands control to handler with message 10.
	 */
	public void exeUpload() {
		showLoadingDialog();
		new Thread(new Runnable() {

			@Override
			public void run() {
				map.put("USRID", User.uid);
				map.put("USRMP", userAccount);
				map.put("IDTYPECOD", "0");
				map.put("IDCARDNUM", cardnum);
				map.put("fileupload1", Bitmap2String(bitmap1));
				map.put("fileupload2", Bitmap2String(bitmap2));
				handler.sendEmptyMessage(10);
			}
		}).start();
	}

	/**
	 * The name has one-second resolution, so two calls within the same second produce the same
	 * file name.
	 */
	private String getFormatFileName() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		return dateFormat.format(new Date()) + ".jpg";
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the restore in onCreate so a camera result after recreation still finds its
		// file and slot.
		outState.putString("path", path);
		outState.putInt("currentImg", currentImg);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		setResult(100);
	}
}
