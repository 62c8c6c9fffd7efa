/*
 * Binds a list of MessageBean items to rows that show a title, the content and a reformatted date.
 * Rows are inflated once and reused through converView, and each call overwrites the text views
 * from the item at that position.
 */
package com.cn.td.client.tdpay.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cn.td.client.tdpay.entity.MessageBean;
import com.td.app.swt.pay.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AboutMessageAdapter extends BaseAdapter {
	
	private Context mContext;
	private ArrayList<MessageBean> beanlist;
	private LayoutInflater inflater;

	public AboutMessageAdapter(Context context, ArrayList<MessageBean> list) {
		this.mContext = context;
		this.beanlist = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return beanlist.size();
	}

	@Override
	public Object getItem(int position) {
		return beanlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(int position, View converView, ViewGroup parent) {
		if (converView == null) {
			converView = inflater.inflate(R.layout.about_message_item, null);
		}

		MessageBean message = beanlist.get(position);
		TextView tvTitle = (TextView) converView
				.findViewById(R.id.tv_about_message_title);
		// String.valueOf renders a null title as the text null instead of throwing.
		tvTitle.setText(new StringBuilder(String.valueOf(message.getTitle())).toString());

		TextView tvContent = (TextView) converView
				.findViewById(R.id.tv_about_message_content);
		tvContent.setText(new StringBuilder(String.valueOf(message.getContent())).toString());

		TextView tvTime = (TextView) converView
				.findViewById(R.id.tv_about_message_time);

		SimpleDateFormat sdf;
		try {
			// 先将字符串转为跟原格式相同的日期格式
			sdf = new SimpleDateFormat("yyyyMMdd");
			// 将字符串转换为跟指定格式相同的Date
			Date date = sdf.parse(message.getTime().subSequence(0, 8).toString());
			// 再将Date转为String类型
			sdf = new SimpleDateFormat("yyyy-MM-dd");
			String time = sdf.format(date);
			tvTime.setText(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return converView;
	}

}
