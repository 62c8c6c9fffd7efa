/*
 * Lists the user's property-fee bills and starts payment of a chosen one. On creation, loadData
 * posts 800054.tran with the user's mobile, turns each GRP entry into a FunFeeBean in adavals, and
 * attaches the adapter the first time. Tapping a row calls createOrder, which posts 800055.tran
 * with the mobile and that bill's order number. On success it fills the shared ConsumeOrderDetails
 * with the order number and an amount converted from fen to yuan, then opens the cashier
 * confirmation screen. Each request shows a loading dialog on start and dismisses it on finish.
 */
package com.cn.td.client.tdpay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.td.client.tdpay.api.TDPayApi;
import com.cn.td.client.tdpay.custom.T;
import com.cn.td.client.tdpay.entity.ConsumeOrderDetails;
import com.cn.td.client.tdpay.entity.FunFeeBean;
import com.cn.td.client.tdpay.global.User;
import com.cn.td.client.tdpay.http.AsyncHttpResponseHandler;
import com.cn.td.client.tdpay.utils.AmountUtils;
import com.cn.td.client.tdpay.utils.Logger;
import com.td.app.swt.pay.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FunctionFeeActivity extends BaseActivity {
	private ListView lv;
	private ArrayList<FunFeeBean> adavals = new ArrayList<FunFeeBean>();
	private FuntionFeeAdapter adapter;
	/**
	 * A single order object reused for every tap: its title is set once in init, while the number
	 * and amount are overwritten for each order before it is passed as the TRADE_DETAIL extra.
	 */
	private ConsumeOrderDetails en = new ConsumeOrderDetails();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.function_fee_layout);
		init();
		loadData();
	}

	private void init() {
		lv = (ListView) findViewById(R.id.lv_about_message);
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position >= 0) {
					createOrder(position);
				}
			}
		});
		en.setOrderTitle("物业缴费");
	}

	/**
	 * 生成消费订单
	 * 
	 * @param position
	 */
	private void createOrder(int position) {
		FunFeeBean bean = adavals.get(position);
		// The order number is set before the request, but the amount is only set on a 000000
		// response.
		en.setOrderNumber(bean.getOrdId());

		String params = TDPayApi.commonWithNoPassword(new String[] { "USRMP",
				"BILL_PRDORDNO" },
				new String[] { User.umobile, bean.getOrdId() });
		TDPayApi.getInstance().post("800055.tran", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						if (content != null) {
							try {
								Logger.d("[]", content);
								JSONObject json = new JSONObject(content);
								if (json.optString("RSPCOD").equals("000000")) {
									// ORDAMT arrives in fen and is stored in yuan. The same object
									// is then sent as TRADE_DETAIL, with its order number also
									// sent as ORDER_NO.
									en.setOrderAmount(AmountUtils
											.changeFen2Yuan(json
													.optString("ORDAMT")));
									startActivity(new Intent(mContext,
											CashierDeskConfirmPayActivity.class)
											.setAction(
													"ACTION_FROM_TRADE_DETAIL_TO_CASHIER_DESK")
											.putExtra("TRADE_DETAIL", en)
											.putExtra("ORDER_NO",
													en.getOrderNumber()));
								} else {
									// A non-success code shows RSPMSG and leaves the screen in
									// place.
									T.sl(mContext, json.optString("RSPMSG"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onStart() {
						super.onStart();
						showLoadingDialog();
					}

					@Override
					public void onFailure(Throwable error) {
						super.onFailure(error);
						networkError(0, error);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						dismissLoadingDialog();
					}

				});
	};

	@Override
	protected void loadData() {
		super.loadData();
		String params = TDPayApi.commonWithNoPassword(new String[] { "USRMP" },
				new String[] { User.umobile });
		TDPayApi.getInstance().post("800054.tran", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						Logger.d("[物业缴费]", content);
						if (content != null) {
							try {
								JSONObject json = new JSONObject(content);
								if (json.optString("RSPCOD").equals("000000")) {
									JSONArray array = json.optJSONArray("GRP");
									// A missing GRP array yields no rows rather than an error.
									// Fields are read with optString, so absent keys become empty
									// strings.
									for (int i = 0; array != null && i < array.length(); i++) {
										JSONObject obj = array
												.getJSONObject(i);
										FunFeeBean bean = new FunFeeBean();
										bean.setAmt(obj.optString("BILL_MONEY"));
										bean.setRoomName(obj
												.optString("BILL_ROOM_NAME"));
										bean.setCusName(obj
												.optString("BILL_CUST_NAME"));
										bean.setType(obj
												.optString("BILL_ITEM_TYPE"));
										bean.setMemo(obj.optString("BILL_MEMO"));
										bean.setOrdId(obj
												.optString("BILL_PRDORDNO"));
										adavals.add(bean);
									}
									// The adapter is created and attached only once; it reads
									// adavals directly, so the rows reflect whatever the list
									// holds when the view draws.
									if (adapter == null) {
										adapter = new FuntionFeeAdapter();
										lv.setAdapter(adapter);
									}

								} else
									T.sl(mContext, json.optString("RSPMSG"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						networkError(1, error);
					}

					@Override
					public void onStart() {
						super.onStart();
						showLoadingDialog();
					}

					public void onFinish() {
						super.onFinish();
						dismissLoadingDialog();
					};
				});
	}

	/**
	 * Works on adavals directly, without a copy of its own; row position doubles as item id.
	 */
	class FuntionFeeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return adavals.size();
		}

		@Override
		public Object getItem(int position) {
			return adavals.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Row views are recycled, and the ViewHolder stored in the tag avoids repeating the
			// findViewById lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_funfee_layout, null);
				holder.tv_amt = (TextView) convertView.findViewById(R.id.tv_amt);
				holder.tv_des = (TextView) convertView.findViewById(R.id.tv_des);
				holder.tv_title = (TextView) convertView
						.findViewById(R.id.tv_title);
				holder.tv_type = (TextView) convertView
						.findViewById(R.id.tv_type);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			FunFeeBean bean = adavals.get(position);
			holder.tv_amt.setText(bean.getAmt());
			holder.tv_des.setText(bean.getMemo());
			// The title line reads "customer name(room name)".
			holder.tv_title.setText(bean.getCusName() + "("
					+ bean.getRoomName() + ")");
			holder.tv_type.setText(bean.getType());

			return convertView;
		}

		class ViewHolder {
			TextView tv_title, tv_des, tv_amt, tv_type;

		}
	}
}
