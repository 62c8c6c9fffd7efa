/*
 * Holds the request names the pay client uses. Almost every field is a six-digit transaction code
 * followed by ".tran", and the last two fields are ".htm" page names instead. There is no logic
 * here, only plain static strings gathered in one place for other code to read. Because the fields
 * are public, static and not final, any code that sees the class can read them and also reassign
 * them at run time.
 */
package com.cn.td.client.tdpay.api;

/**
 * 通信链接
 */
@SuppressWarnings("ALL")
public class TDPayBaseUrl {
	
	/**
	 * 获取验证码 - 800000
	 */
	public static String GET_IDENTIFYING_CODE = "800000.tran";

	/**
	 * 校验手机是否注册
	 */
	public static String CHECKING_MOBILE_CODE = "800001.tran";

	/**
	 * 用户注册 - 800002
	 */
	public static String USER_REGISTER = "800002.tran";

	/**
	 * 获取用户信息 - 800003
	 */
	public static String GET_USER_INFO = "800003.tran";

	/**
	 * 修改用户信息 - 800004
	 */
	public static String UPDATE_USER_INFO = "800004.tran";

	/**
	 * 修改登录密码 - 800005
	 */
	public static String UPDATE_LOGIN_PASSWORD = "800005.tran";

	/**
	 * 忘记登录密码 - 800006
	 */
	public static String REGET_LOGIN_PASSWORD = "800006.tran";

	/**
	 * 修改支付密码 - 800007
	 */
	public static String UPDATE_PAY_PASSWORD = "800007.tran";

	/**
	 * 忘记支付密码 - 800008
	 */
	public static String REGET_PAY_PASSWORD = "800008.tran";

	/**
	 * 实名认证 - 800049
	 */
	public static String IDAUTHOR = "800049.tran";
	/**
	 * 用户登录 - 800011
	 */
	public static String USER_LOGIN_IN = "800011.tran";

	/**
	 * 用户退出 - 800012
	 */
	public static String USER_LOGOUT = "800012.tran";

	/**
	 * 查询余额 - 800013
	 */
	public static String QUERY_BALANCE = "800013.tran";

	/**
	 * 充值 - 800014
	 */
	public static String USER_FILL_MONEY = "800014.tran";

	/**
	 * 提现 - 800015
	 */
	public static String USER_CASH_OUT = "800015.tran";

	/**
	 * 转帐 - 800016
	 */
	public static String USER_TRANSFER = "800016.tran";

	/**
	 * 查询转帐订单详情 - 800018
	 */
	public static String QUERY_ORDER_DETAILS_TRANSFER_OUT = "800018.tran";

	/**
	 * 单笔余额支付 - 800019
	 */
	public static String PAY_ORDER = "800019.tran";
	/**
	 * 单笔混合支付 - 800038
	 */
	public static String PAY_MIX = "800038.tran";
	/**
	 * 延迟确认 - 800020
	 */
	public static String ORDER_DELAY = "800020.tran";

	/**
	 * 撤单 - 800021
	 */
	public static String ORDER_CANCLE = "800021.tran";

	/**
	 * 余额支付退款 - 800022
	 */
	public static String ORDER_REFUND = "800022.tran";

	/**
	 * 绑定快捷支付卡 - 800023
	 */
	public static String BANK_CARD_BOUND = "800023.tran";

	/**
	 * 解绑快捷支付卡 - 800024
	 */
	public static String BANK_CARD_UNBOUND = "800024.tran";

	/**
	 * 绑定快捷支付卡列表 - 800025
	 */
	public static String BANK_CARD_BOUND_LIST = "800025.tran";
	/**
	 * 查询消费订单详情 - 800026
	 */
	public static String QUERY_ORDER_DETAILS_CONSUME = "800026.tran";

	/**
	 * 查询提现详请 - 800027
	 */
	public static String QUERY_ORDER_DETAILS_CASH_OUT = "800027.tran";

	/**
	 * 查询充值详情 - 800029
	 */
	public static String QUERY_ORDER_DETAILS_RECHARGE = "800029.tran";

	/**
	 * 查询转入订单详情 - 800030
	 */
	public static String QUERY_ORDER_DETAILS_TRANSFER_IN = "800030.tran";

	/**
	 * 邮箱绑定手机 - 800031
	 */
	public static String MAIL_BIND_MOBILE = "800031.tran";

	/**
	 * 查询移动绑定手机状态 - 800032
	 */
	public static String QUERY_MOBILE_BIND_STATUS = "800032.tran";

	/**
	 * 查询快捷绑卡信息 - 800033
	 */
	public static String GET_BANKCARD_INFO = "800033.tran";

	/**
	 * 批量转账 - 800034
	 */
	public static String USER_TRANSFER_MULTI = "800034.tran";

	/**
	 * 校验交易账号有效性 - 800035
	 */
	public static String CHECK_USERACCOUNT_VALIDATE = "800035.tran";

	/**
	 * 查询用户订单列表 - 800036
	 */
	public static String USER_ORDER_LIST = "800036.tran";

	/**
	 * 支付订单（银联）- 800038
	 */
	public static String PAY_ORDER_UNION = "800038.tran";

	/**
	 * 充值(银联) - 800037
	 */
	public static String CASH_IN_UNION = "800037.tran";

	/**
	 * 密码验证（支付、提现、转帐）- 800039
	 */
	public static String PASSWROD_PAY_CHECK = "800039.tran";

	/**
	 * 担保交易确认支付 - 800040
	 */
	public static String ASSURE_ORDER_CONFIRM_PAY = "800040.tran";


	/**
	 * 转账支付详情-继续支付 - 800042
	 */
	public static String TRANSFER_DETAIL_CONTINUE_PAY = "800042.tran";

	/**
	 * 通卡通周边：获取绑定通周边列表
	 */
	public static String GET_PRECARD_LIST = "800043.tran";

	/**
	 * Like the card-list entry above, this is a ".tran" transaction code. It and the two fields
	 * below carry on the 80004x block that starts at 800043.
	 */
	public static String PRECARD_BIND = "800044.tran";

	/**
	 * Transaction code 800045, named as the counterpart of the bind request just above.
	 */
	public static String PRECARD_UNBIND = "800045.tran";

	/**
	 * Transaction code 800047. Code 800046 appears nowhere in this class, so the block goes
	 * straight from 800045 to this value.
	 */
	public static String PRECARD_VALIDATE = "800047.tran";

	/**
	 * 上传头像 - 800048
	 */
	public static String UPLOAD_IMAGE = "800048.tran";

	/**
	 * 获取对账的TradeNO URL地址
	 */
	public static String GET_TRADE_NO = "mobiletrade.htm";
	/**
	 * This field and the one above are ".htm" page names, not the six-digit ".tran" codes used by
	 * every other entry, so they follow a different naming pattern.
	 */
	public static String SEND_PAY_RESULT = "mobilePayQuery.htm";
}
