/*
 * A two-tab pager: a layout holding a ViewPager, left and right tab buttons and an amount text
 * view is inflated into this LinearLayout. Tapping a button calls setCurrentItem, true for the
 * left tab (page 0) and false for the right tab (page 1); that moves the pager and restyles both
 * buttons. Swiping gives the same styles through the page listener that setAdapter installs.
 * getBalanceTextView hands the amount view to callers.
 */
package com.cn.td.client.tdpay.custom;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.td.app.swt.pay.R;

/**
 * tab分页控件
 */
public class TabViewPager extends LinearLayout {
	private static final String TAG = "TabViewPager";

	private Context mContext;
	private ViewPager mViewPager;
	private Button tabLeftBtn,tabRightBtn;
	private TextView amoutTextView;


	/**
	 * 构造函数
	 *
	 * @param context
	 * @param attrs
	 */
	public TabViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// Inflation has to come before initView, because initView looks up the child views inside
		// the inflated layout.
		inflate(mContext, R.layout.tab_view_pager, this);
		initView();
	}

	private void initView() {
		mViewPager=(ViewPager)findViewById(R.id.view_pager);
		tabLeftBtn=(Button)findViewById(R.id.tabLeftBtn);
		tabRightBtn=(Button)findViewById(R.id.tabRightBtn);
		amoutTextView=(TextView)findViewById(R.id.amoutTextView);
		tabLeftBtn.setOnClickListener(new TabOnClickListener(true));
		tabRightBtn.setOnClickListener(new TabOnClickListener(false));
	}
	/**
	 * The page listener is attached only here, so swipes restyle the tabs only after setAdapter
	 * has been called.
	 */
	public void setAdapter(PagerAdapter pagerAdapter){
		mViewPager.setAdapter(pagerAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Position 0 selects the left tab. Any other position, including one beyond 1,
				// styles the right tab as selected.
				boolean flag = position==0 ? true:false;
				if (flag) {
					tabLeftBtn.setTextColor(getResources().getColor(R.color.title_bg_color));
					tabLeftBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_tab_left_pressed));

					tabRightBtn.setTextColor(getResources().getColor(R.color.white));
					tabRightBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_tab_rigth));

				}else{
					tabLeftBtn.setTextColor(getResources().getColor(R.color.white));
					tabLeftBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_tab_left));

					tabRightBtn.setTextColor(getResources().getColor(R.color.title_bg_color));
					tabRightBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_tab_right_pressed));
				}
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
	/**
	 * true selects page 0 and the left tab; false selects page 1 and the right tab. The selected
	 * button gets the title colour and the pressed background, and the other one returns to white
	 * text and its normal background.
	 */
	public void setCurrentItem(boolean flag){
		if (flag) {
			mViewPager.setCurrentItem(0);

			tabLeftBtn.setTextColor(getResources().getColor(R.color.title_bg_color));
			tabLeftBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_tab_left_pressed));

			tabRightBtn.setTextColor(getResources().getColor(R.color.white));
			tabRightBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_tab_rigth));
		}else{
			mViewPager.setCurrentItem(1);

			tabLeftBtn.setTextColor(getResources().getColor(R.color.white));
			tabLeftBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_tab_left));

			tabRightBtn.setTextColor(getResources().getColor(R.color.title_bg_color));
			tabRightBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_tab_right_pressed));
		}
	}
	private class TabOnClickListener implements View.OnClickListener {

		/**
		 * Set once in the constructor: true for the left button, false for the right.
		 */
		private boolean viewFlag = true;
		public TabOnClickListener(boolean flag) {
			viewFlag = flag;
		}

		@Override
		public void onClick(View view) {
			setCurrentItem(viewFlag);
		}
	};
	
	public TextView getBalanceTextView(){
		return amoutTextView;
	}
}
