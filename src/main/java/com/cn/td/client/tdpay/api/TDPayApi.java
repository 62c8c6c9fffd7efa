/*
 * Sends each payment-client request through one shared AsyncHttpClient held by a lazily created
 * singleton. A public method takes the caller's values and an AsyncHttpResponseHandler, turns the
 * values into a request body with a builder inherited from TDPayBaseApi, and passes both to the
 * client. Nothing is returned, so every result reaches the caller only through the handler.
 * Requests that share a body layout differ only in the endpoint path. getMobileVerifyCodeByEmail
 * is the only method that reads client state first, checking User.umobile before it sends
 * anything.
 */
package com.cn.td.client.tdpay.api;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.cn.td.client.tdpay.activity.BindMobileActivity;
import com.cn.td.client.tdpay.activity.TDPayApplication;
import com.cn.td.client.tdpay.global.Constant;
import com.cn.td.client.tdpay.global.User;
import com.cn.td.client.tdpay.http.AsyncHttpClient;
import com.cn.td.client.tdpay.http.AsyncHttpResponseHandler;
import com.cn.td.client.tdpay.http.RequestParams;
import com.cn.td.client.tdpay.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Facade over the HTTP client for every server endpoint. Most methods build one encoded string
 * with the inherited builder of the same name and post it as the single form field "sText" to
 * Constant.ROOT_URL plus a TDPayBaseUrl path. upLoadImage, authorCheck, getBankLogo and the
 * trade-number and pay-result calls follow other rules and are noted where they occur.
 */
public class TDPayApi extends TDPayBaseApi {
	/**
	 * Stays null until the first getInstance call and is never reset, so all later callers share
	 * this object and its client.
	 */
	private static TDPayApi instance = null;
	/**
	 * Built once in the constructor and used by every request method; protected so subclasses
	 * reach the same client.
	 */
	protected AsyncHttpClient mAsyncHttpClient = null;
	/**
	 * Read from the application class's static field when the instance is constructed, so it holds
	 * whatever that field held at the first getInstance call.
	 */
	protected Context mContext = TDPayApplication.mApplicationContext;

	/**
	 * Private, so the only way to get an instance is getInstance.
	 */
	private TDPayApi() {
		mAsyncHttpClient = new AsyncHttpClient();
	}

	/**
	 * Returns the shared API instance.
	 */
	public static TDPayApi getInstance() {
		// The first call builds the instance and its client; every later call returns that same
		// object.
		if (instance == null) {
			instance = new TDPayApi();
		}
		return instance;
	}

	/**
	 * Builds the login string from mobile number, password and code and posts it to USER_LOGIN_IN,
	 * passing the application context as the first client argument, as most methods here do.
	 */
	public void login(String mobileNumber, String loginPassword,String code, AsyncHttpResponseHandler handler) {
		String paramString = userLogin(mobileNumber, loginPassword,code);
		RequestParams params = new RequestParams();
		params.put("sText", paramString);
		// Logs the root address so the log shows which server the login went to.
		Logger.d("LOGIN", "login:ip--->" + Constant.ROOT_URL);
		mAsyncHttpClient.post(TDPayApplication.mApplicationContext, Constant.ROOT_URL + TDPayBaseUrl.USER_LOGIN_IN, params, handler);
	}
	
	/**
	 * Generic sender for callers that already hold an encoded string and a path, for example
	 * post("x.tran", s, h) sends s as sText to ROOT_URL plus "x.tran"; unlike the named methods it
	 * passes no context to the client.
	 */
	public void post(String url,String str,AsyncHttpResponseHandler handler){
		RequestParams params = new RequestParams();
		params.put("sText", str);
		// Writes the whole address to the log with the sText value appended as a query string;
		// this is for the log only, and the value is still sent as a form field.
		Logger.d("", "[请求路径=]" + Constant.ROOT_URL + url + "?sText=" + str);
		mAsyncHttpClient.post(Constant.ROOT_URL + url, params, handler);
	}

	/**
	 * Asks for the profile of userAccount; the reply arrives only through handler.
	 */
	public void getUserInfo(String userAccount, AsyncHttpResponseHandler handler) {
		// This uses the getUserInfoDefaultKey builder, while userLogout, balance, fee, bank-list,
		// pre-card-list and mobile-bind-status requests all use the getUserInfo builder with the
		// same single account argument.
		String paramString = getUserInfoDefaultKey(userAccount);
		RequestParams params = new RequestParams();
		params.put("sText", paramString);

		mAsyncHttpClient.post(TDPayApplication.mApplicationContext, Constant.ROOT_URL + TDPayBaseUrl.GET_USER_INFO, params, handler);
	}
	
	
	/**
	 * random, type and service go to the builder unchanged; getMobileVerifyCodeByEmail posts to
	 * this same GET_IDENTIFYING_CODE endpoint.
	 */
	public void getMobileVerifyCode(String userMobile, String random,String type,String service, AsyncHttpResponseHandler handler) {
		String paramString = getMobileVerifyCode(userMobile,random,type,service);
		RequestParams params = new RequestParams();
		params.put("sText", paramString);
		
		mAsyncHttpClient.post(TDPayApplication.mApplicationContext, Constant.ROOT_URL + TDPayBaseUrl.GET_IDENTIFYING_CODE, params,
				handler);
	}

	/**
	 * Sends the same request as getMobileVerifyCode, but only when the signed-in user has a mobile
	 * in User.umobile; otherwise it asks the user to bind one.
	 */
	public void getMobileVerifyCodeByEmail(String userMobile, String random,String type,String service, AsyncHttpResponseHandler handler) {
		// A null or empty User.umobile takes this branch: no request is made and handler is never
		// called, so callers must not wait for a reply in this case.
		if(TextUtils.isEmpty(User.umobile)) { 
			try {
				// The dialog is built on the application context from TDPayApplication; any
				// exception while building or showing it is caught below and only printed.
				AlertDialog.Builder alert = new AlertDialog.Builder(TDPayApplication.mApplicationContext);
				alert.setTitle("账号提示")
				.setMessage("当前账号未绑定手机，立即绑定？")
				.setPositiveButton("lijibangding", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The positive button opens BindMobileActivity, started from the
						// application context.
						Intent intent = new Intent(TDPayApplication.mApplicationContext, BindMobileActivity.class);
						TDPayApplication.mApplicationContext.startActivity(intent);
					}
				});
				// Back and outside taps do not dismiss it, and the only button set is the one that
				// opens the bind screen.
				alert.setCancelable(false);
				alert.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else {
			String paramString = getMobileVerifyCode(userMobile,random,type,service);
			RequestParams params = new RequestParams();
			params.put("sText", paramString);
			mAsyncHttpClient.post(TDPayApplication.mApplicationContext, Constant.ROOT_URL + TDPayBaseUrl.GET_IDENTIFYING_CODE, params,
					handler);
		}
	}

	/**
	 * Sends the mobile, the code the user typed and the service, built by checkMobileVerifyCode,
	 * to CHECKING_MOBILE_CODE.
	 */
	public void checkMobileVerifyCode(String userMobile, String verifyNum,String service, AsyncHttpResponseHandler handler) {
		String paramString = checkMobileVerifyCode(userMobile,verifyNum,service);
		RequestParams params = new RequestParams();
		params.put("sText", paramString);
		mAsyncHttpClient.post(TDPayApplication.mApplicationContext, Constant.ROOT_URL + TDPayBaseUrl.CHECKING_MOBILE_CODE, params,
				handler);
	}
	
	/**
	 * All seven account fields travel in one string, and the builder receives them in the same
	 * order as this method's parameters.
	 */
	public void userRegister(String mobileNumber, String loginPassword,String payPassword, 
			String userName,String IDtype,String userNo,String email,AsyncHttpResponseHandler handler) {
		
		String paramString = userRegister(mobileNumber,loginPassword,payPassword,userName,IDtype,userNo,email);
		RequestParams params = new RequestParams();
		params.put("sText", paramString);

		mAsyncHttpClient.post(TDPayApplication.mApplicationContext, Constant.ROOT_URL + TDPayBaseUrl.USER_REGISTER, params,
				handler);
	}
	
	/**
	 * Updates profile fields for userMobile; unlike registration, no password is included.
	 */
	public void modifyUserInfo(String userMobile, String userName,String IDtype,String userNo,
							   String email,	AsyncHttpResponseHandler handler) {
		String paramString = modifyUserInfo(userMobile,userName,IDtype,userNo,email);
		RequestParams params = new RequestParams();
		params.put("sText", paramString);
		mAsyncHttpClient.post(TDPayApplication.mApplicationContext, Constant.ROOT_URL + TDPayBaseUrl.UPDATE_USER_INFO, params,
				handler);
	}
	
	/**
	 * Sends the account with its current and new login passwords to UPDATE_LOGIN_PASSWORD.
	 */
	public void modifyLoginPassword(String userAccount, String loginPassword,
			String newPassword, AsyncHttpResponseHandler handler) {
		String paramString = modifyLoginPassword(userAccount,loginPassword,newPassword);
		RequestParams params = new RequestParams();
		params.put("sText", paramString);
		mAsyncHttpClient.post(TDPayApplication.mApplicationContext, Constant.ROOT_URL + TDPayBaseUrl.UPDATE_LOGIN_PASSWORD, params,
				handler);
	}

	/**
	 * Resets the password without the old one: only mobile and new password go to the shared
	 * retrievePwd builder with the flag true, and retrievePayPassword calls the same builder with
	 * false.
	 */
	public void retrieveLoginPassword(String mobileNumber,
			 String newloginPassword, AsyncHttpResponseHandler handler) {
		String paramString = retrievePwd(mobileNumber, newloginPassword,true);
		RequestParams params = new RequestParams();
		params.put("sText", paramString);
		mAsyncHttpClient.post(TDPayApplication.mApplicationContext, Constant.ROOT_URL + TDPayBaseUrl.REGET_LOGIN_PASSWORD, params,
				handler);
	}
	
	/**
	 * Uses the modifyLoginPassword builder, the same one as the login-password change, so the two
	 * requests share one body layout and differ only in the UPDATE_PAY_PASSWORD path.
	 */
	public void modifyPayPassword(String userAccount, String payPassword,String newPassword, AsyncHttpResponseHandler handler) {
		String paramString = modifyLoginPassword(userAccount,payPassword,newPassword);
		RequestParams params = new RequestParams();
		params.put("sText", paramString);
		mAsyncHttpClient.post(TDPayApplication.mApplicationContext, Constant.ROOT_URL + TDPayBaseUrl.UPDATE_PAY_PASSWORD, params,
				handler);
	}

	public void retrievePayPassword(String mobileNumber, String newPayPassword,
			AsyncHttpResponseHandler handler) {
		// The false flag is what separates this from retrieveLoginPassword in the body; the path
		// differs as well.
		String paramString = retrievePwd(mobileNumber, newPayPassword,false);
		RequestParams params = new RequestParams();
		params.put("sText", paramString);
		
		mAsyncHttpClient.post(TDPayApplication.mApplicationContext, Constant.ROOT_URL + TDPayBaseUrl.REGET_PAY_PASSWORD, params, handler);
	}

	/**
	 * Logout needs only the account, so it reuses the getUserInfo builder and is told apart from
	 * the other single-account calls only by USER_LOGOUT.
	 */
	public void userLogout(String userAccount, AsyncHttpResponseHandler handler) {
		String paramString = getUserInfo(userAccount);
		RequestParams params = new RequestParams();
		params.put("sText", paramString);
		mAsyncHttpClient.post(TDPayApplication.mApplicationContext, Constant.ROOT_URL + TDPayBaseUrl.USER_LOGOUT, params,
				handler);
	}

	
	/**
	 * The body is the same as logout's; the request is sent to QUERY_BALANCE.
	 */
	public void getUserBalance(String userAccount,AsyncHttpResponseHandler handler){
		
		String paramString = getUserInfo(userAccount);
		RequestParams params = new RequestParams();
		params.put("sText", paramString);
		
		mAsyncHttpClient.post(TDPayApplication.mApplicationContext, Constant.ROOT_URL + TDPayBaseUrl.QUERY_BALANCE, params,
				handler);
	}
	
/**
 * The path is a literal string, not a TDPayBaseUrl constant, so changing this endpoint means
 * editing this line.
 */
public void getFunFee(String userAccount,AsyncHttpResponseHandler handler){
		
		String paramString = getUserInfo(userAccount);
		RequestParams params = new RequestParams();
		params.put("sText", paramString);
		
		mAsyncHttpClient.post(TDPayApplication.mApplicationContext, Constant.ROOT_URL + "800054.tran", params,
				handler);
	}
	
	
	/**
	 * Top-up from a card: card number, pay password and amount go with order type, charge way,
	 * account, remark and code, in parameter order.
	 */
	public void userCashIn(String orderType, String chargeWay,
			String cardNo, String payPwd,String txAmount, String userAccount,
			String remark, String code, AsyncHttpResponseHandler handler) {
		String paramString = userCashIn(orderType,chargeWay,cardNo,payPwd,txAmount,userAccount,remark,code);
		RequestParams params = new RequestParams();
		params.put("sText", paramString);
		mAsyncHttpClient.post(TDPayApplication.mApplicationContext, Constant.ROOT_URL + TDPayBaseUrl.USER_FILL_MONEY, params,
				handler);
	}

	/**
	 * Withdrawal to a bank account; all ten values reach the builder in parameter order, with
	 * service last.
	 */
	public void userCashOut(String PrdOrdType, String UsrMP,
			String payPassword,String bankPayUserNm,String GetBankCode, String bankPayAcNo, 
			String txAmt,String Filed, String code,String service, AsyncHttpResponseHandler handler) {
		String paramString = userCashOut(PrdOrdType,UsrMP,payPassword,bankPayUserNm,GetBankCode,bankPayAcNo,txAmt,Filed,code,service);
		RequestParams params = new RequestParams();
		params.put("sText", paramString);
		mAsyncHttpClient.post(TDPayApplication.mApplicationContext, Constant.ROOT_URL + TDPayBaseUrl.USER_CASH_OUT, params,
				handler);
	}


	/**
	 * Top-up variant without card number, pay password or code, carrying bankCode instead, posted
	 * to CASH_IN_UNION.
	 */
	public void userCashInUnion(String orderType, String chargeWay,
			String txAmount, String userAccount, String remark,String bankCode, AsyncHttpResponseHandler handler) {
		String paramString = userCashInUnion(orderType,chargeWay,txAmount,userAccount,remark,bankCode);
		RequestParams params = new RequestParams();
		params.put("sText", paramString);
		mAsyncHttpClient.post(TDPayApplication.mApplicationContext, Constant.ROOT_URL + TDPayBaseUrl.CASH_IN_UNION, params,
				handler);
	}

	/**
	 * Single transfer from userAccount to toAccount; transferSum is passed exactly as the caller
	 * formatted it.
	 */
	public void userTransfer(String orderType, String userAccount,
			String payPassword, String toAccount, String transferSum,
			 String remark, AsyncHttpResponseHandler handler) {
		String paramString = userTransfer(orderType,userAccount,payPassword,toAccount,transferSum,remark);
		RequestParams params = new RequestParams();
		params.put("sText", paramString);
		mAsyncHttpClient.post(TDPayApplication.mApplicationContext, Constant.ROOT_URL + TDPayBaseUrl.USER_TRANSFER, params,
				handler);
	}
	
	/*
	 * 多人转账
	 */
public void multiUserTransfer(String orderType, String userAccount,String payPassword,
			String addAmt,String nums,String remark,String[] accounts,String[]amts,String verifyCode,String code, AsyncHttpResponseHandler handler) {
		// The accounts and amts arrays go to the builder as given, together with nums and addAmt;
		// this method does not compare their lengths.
		String paramString = multiUserTransfer(orderType,userAccount,payPassword,addAmt,nums,remark,accounts,amts,verifyCode,code);
		RequestParams params = new RequestParams();
		params.put("sText", paramString);
		mAsyncHttpClient.post(TDPayApplication.mApplicationContext, Constant.ROOT_URL + TDPayBaseUrl.USER_TRANSFER_MULTI, params,
				handler);
	}

	/**
	 * History query for a date range, order type and page; every value, including pageNum, is
	 * passed as a string.
	 */
	public void getOrderList(String userName, String startDate, String endDate,
			String type, String pageNum, AsyncHttpResponseHandler handler) {
		String paramString = getOrderList(userName,startDate,endDate,type,pageNum);
		RequestParams params = new RequestParams();
		params.put("sText", paramString);
		mAsyncHttpClient.post(TDPayApplication.mApplicationContext, Constant.ROOT_URL + TDPayBaseUrl.USER_ORDER_LIST, params,
				handler);
	}

	
	/**
	 * This method and the next seven, covering detail queries, cancel, delay and refund, all build
	 * the same getOrderDetail body from order number and account; only the endpoint path tells
	 * them apart.
	 */
	public void  transferOutOrderDetails(String orderNum,String userAccount, AsyncHttpResponseHandler handler){
		String paramString = getOrderDetail(orderNum,userAccount);
		RequestParams params = new RequestParams();
		params.put("sText", paramString);
		mAsyncHttpClient.post(TDPayApplication.mApplicationContext, Constant.ROOT_URL + TDPayBaseUrl.QUERY_ORDER_DETAILS_TRANSFER_OUT, params,
				handler);
	}
	
	public void consumeOrderDetails(String orderNum,String userAccount, AsyncHttpResponseHandler handler){

		String paramString = getOrderDetail(orderNum,userAccount);
		RequestParams params = new RequestParams();
		params.put("sText", paramString);
		mAsyncHttpClient.post(TDPayApplication.mApplicationContext, Constant.ROOT_URL + TDPayBaseUrl.QUERY_ORDER_DETAILS_CONSUME, params,
				handler);
	}
	
	/**
	 * The body is the same as the detail queries'; the request is posted to ORDER_CANCLE.
	 */
	public void orderCancle(String orderNum,String userAccount, AsyncHttpResponseHandler handler){

		String paramString = getOrderDetail(orderNum,userAccount);
		RequestParams params = new RequestParams();
		params.put("sText", paramString);
		mAsyncHttpClient.post(TDPayApplication.mApplicationContext, Constant.ROOT_URL + TDPayBaseUrl.ORDER_CANCLE, params,
				handler);
	}
	
	/**
	 * The body is the same as the detail queries'; the request is posted to ORDER_DELAY.
	 */
	public void orderDelay(String orderNum,String userAccount, AsyncHttpResponseHandler handler){

		String paramString = getOrderDetail(orderNum,userAccount);
		RequestParams params = new RequestParams();
		params.put("sText", paramString);
		mAsyncHttpClient.post(TDPayApplication.mApplicationContext, Constant.ROOT_URL + TDPayBaseUrl.ORDER_DELAY, params,
				handler);
	}
	
	/**
	 * The body is the same as the detail queries'; the request is posted to ORDER_REFUND.
	 */
	public void orderRefund(String orderNum,String userAccount, AsyncHttpResponseHandler handler){

		String paramString = getOrderDetail(orderNum,userAccount);
		RequestParams params = new RequestParams();
		params.put("sText", paramString);
		mAsyncHttpClient.post(TDPayApplication.mApplicationContext, Constant.ROOT_URL + TDPayBaseUrl.ORDER_REFUND, params,
				handler);
	}

	public void rechargeOrderDetails(String orderNum,String userAccount, AsyncHttpResponseHandler handler){

		String paramString = getOrderDetail(orderNum,userAccount);
		RequestParams params = new RequestParams();
		params.put("sText", paramString);
		mAsyncHttpClient.post(TDPayApplication.mApplicationContext, Constant.ROOT_URL + TDPayBaseUrl.QUERY_ORDER_DETAILS_RECHARGE, params,
				handler);
	}

	public void cashOutOrderDetails(String orderNum,String userAccount, AsyncHttpResponseHandler handler){

		String paramString = getOrderDetail(orderNum,userAccount);
		RequestParams params = new RequestParams();
		params.put("sText", paramString);
		mAsyncHttpClient.post(TDPayApplication.mApplicationContext, Constant.ROOT_URL + TDPayBaseUrl.QUERY_ORDER_DETAILS_CASH_OUT, params,
				handler);		
	}
	
	public void transferInOrderDetails(String orderNum,String userAccount, AsyncHttpResponseHandler handler){

		String paramString = getOrderDetail(orderNum,userAccount);
		RequestParams params = new RequestParams();
		params.put("sText", paramString);
		mAsyncHttpClient.post(TDPayApplication.mApplicationContext, Constant.ROOT_URL + TDPayBaseUrl.QUERY_ORDER_DETAILS_TRANSFER_IN, params,
				handler);		
	}

	public void orderPay(String payType, String userAccount,
			String orderNo, String payAccount,String payPassword,
			String cardNo, String orderSum, String payNum, String code,
			AsyncHttpResponseHandler handler) {
		
		// All nine payment values reach the orderPay builder in the same order as this method's
		// parameters.
		String paramString = orderPay(payType,userAccount,orderNo,payAccount,payPassword,cardNo,orderSum,payNum,code);
		RequestParams params = new RequestParams();
		params.put("sText", paramString);
		mAsyncHttpClient.post(TDPayApplication.mApplicationContext, Constant.ROOT_URL + TDPayBaseUrl.PAY_ORDER, params,
				handler);
	}
	
	
	/**
	 * Payment without pay password or code, carrying bankCode instead, posted to PAY_ORDER_UNION.
	 */
	public void orderPayUnion(String payType, String userAccount,
			 String orderNo,String orderSum,
			String payNum,String bankCode,  AsyncHttpResponseHandler handler) {
		
		String paramString = orderPayUnion(payType,userAccount,orderNo,orderSum,payNum,bankCode);
		RequestParams params = new RequestParams();
		params.put("sText", paramString);
		mAsyncHttpClient.post(TDPayApplication.mApplicationContext, Constant.ROOT_URL + TDPayBaseUrl.PAY_ORDER_UNION, params,
				handler);
	}
	
	public void orderPayMix(String payType, String MulType, 
			String accAmt,String mulAmt, String userAccount, 
			String payPassword, String orderNo, String orderSum, 
			String payNum, String bankCode, String code, AsyncHttpResponseHandler handler) {
		// Same arguments as orderPayMixUnion plus code, and it posts to PAY_ORDER, the endpoint used
		// by orderPay.
		String paramString = orderPayMix(payType, MulType, accAmt,
				mulAmt, userAccount, payPassword, orderNo, orderSum, 
				payNum, bankCode, code);
		RequestParams params = new RequestParams();
		params.put("sText", paramString);
		mAsyncHttpClient.post(TDPayApplication.mApplicationContext, Constant.ROOT_URL + TDPayBaseUrl.PAY_ORDER, params,
				handler);
	}
	
	public void orderPayMixUnion(String payType, String MulType, 
			String accAmt,String mulAmt, String userAccount, 
			String payPassword, String orderNo, String orderSum, 
			String payNum, String bankCode, String code, AsyncHttpResponseHandler handler) {
		// The builder is given ten values, from payType through bankCode, and the request goes to
		// PAY_MIX rather than PAY_ORDER.
		String paramString = orderPayMixUnion(payType, MulType, accAmt,
				mulAmt, userAccount, payPassword, orderNo, orderSum, 
				payNum, bankCode);
		RequestParams params = new RequestParams();
		params.put("sText", paramString);
		mAsyncHttpClient.post(TDPayApplication.mApplicationContext, Constant.ROOT_URL + TDPayBaseUrl.PAY_MIX, params,
				handler);
	}
	
	
	/**
	 * Binds cardNo to userAccount; payPassword, code and service are sent with it to
	 * BANK_CARD_BOUND.
	 */
	public void bindBankCard(String userAccount, String cardNo,String payPassword,String code,String service,AsyncHttpResponseHandler handler){
		String paramString = bindBankCard(userAccount,cardNo,payPassword,code,service);
		RequestParams params = new RequestParams();
		params.put("sText", paramString);
		
		mAsyncHttpClient.post(TDPayApplication.mApplicationContext, Constant.ROOT_URL + TDPayBaseUrl.BANK_CARD_BOUND, params,
				handler);
	}
	
	/**
	 * Unbinding a bank card sends only account and card number, with no password.
	 */
	public void unBindCard(String userAccount, String bankCardNo,AsyncHttpResponseHandler handler){
		String paramString = unBindCard(userAccount,bankCardNo);
		RequestParams params = new RequestParams();
		params.put("sText", paramString);
		
		mAsyncHttpClient.post(TDPayApplication.mApplicationContext, Constant.ROOT_URL + TDPayBaseUrl.BANK_CARD_UNBOUND, params,
				handler);
	}
	/**
	 * The bound-card list uses the single-account getUserInfo body.
	 */
	public void getUserBindBankList(String userAccount, AsyncHttpResponseHandler handler){
		String paramString = getUserInfo(userAccount);
		RequestParams params = new RequestParams();
		params.put("sText", paramString);
		
		mAsyncHttpClient.post(TDPayApplication.mApplicationContext, Constant.ROOT_URL + TDPayBaseUrl.BANK_CARD_BOUND_LIST, params,
				handler);
	}
	
	
	/**
	 * The prepaid-card list also uses the single-account getUserInfo body, sent to
	 * GET_PRECARD_LIST.
	 */
	public void getPreCardList(String userAccount,AsyncHttpResponseHandler handler){
		String paramString = getUserInfo(userAccount);
		RequestParams params = new RequestParams();
		params.put("sText", paramString);
		
		mAsyncHttpClient.post(TDPayApplication.mApplicationContext, Constant.ROOT_URL + TDPayBaseUrl.GET_PRECARD_LIST, params,
				handler);
	}
	/*
	 * 绑定预付卡
	 */
	public void bindPreCard(String userAccount,String cardName,String cardNo,String payPassword,AsyncHttpResponseHandler handler){
		// Sends the card name and number with payPassword to PRECARD_BIND.
		String paramString = bindPreCard(userAccount,cardName,cardNo,payPassword);
		RequestParams params = new RequestParams();
		params.put("sText", paramString);
		
		mAsyncHttpClient.post(TDPayApplication.mApplicationContext, Constant.ROOT_URL + TDPayBaseUrl.PRECARD_BIND, params,
				handler);
	}
	
	/*
	 * 解绑预付卡
	 */
	public void unBindPreCard(String userAccount,String bankCardNo,String payPassword,AsyncHttpResponseHandler handler){
		// Calls unbindPreCard, the prepaid-card builder, which is a different method from the
		// unBindCard builder used for bank cards.
		String paramString = unbindPreCard(userAccount,bankCardNo,payPassword);
		RequestParams params = new RequestParams();
		params.put("sText", paramString);
		
		mAsyncHttpClient.post(TDPayApplication.mApplicationContext, Constant.ROOT_URL + TDPayBaseUrl.PRECARD_UNBIND, params,
				handler);
	}
	
	/*
	 * 预付卡卡信息比对
	 */
	
	public void preCardValidate(String userAccount,String cardName,String bankCardNo,AsyncHttpResponseHandler handler){
		// Sends account, card name and card number to PRECARD_VALIDATE; no password is included.
		String paramString = preCardValidate(userAccount,cardName,bankCardNo);
		RequestParams params = new RequestParams();
		params.put("sText", paramString);
		
		mAsyncHttpClient.post(TDPayApplication.mApplicationContext, Constant.ROOT_URL + TDPayBaseUrl.PRECARD_VALIDATE, params,
				handler);
	}
	
	/*
	 * 绑定手机号
	 */
	
	public void bindMobile(String userAccount, String payPassword,String bindMobile, String code, String service, AsyncHttpResponseHandler handler){
		// The five values reach the builder in parameter order and are posted to MAIL_BIND_MOBILE.
		String paramString = bindMobile(userAccount, payPassword, bindMobile, code, service);
		RequestParams params = new RequestParams();
		params.put("sText", paramString);
		
		mAsyncHttpClient.post(TDPayApplication.mApplicationContext, Constant.ROOT_URL + TDPayBaseUrl.MAIL_BIND_MOBILE, params,
				handler);
	}
	
	/**
	 * Asks the server for the bind state; getMobileVerifyCodeByEmail decides from User.umobile
	 * instead and does not call this.
	 */
	public void getMobileBindStatus(String userAccount, AsyncHttpResponseHandler handler){
		String paramString = getUserInfo(userAccount);
		RequestParams params = new RequestParams();
		params.put("sText", paramString);
		mAsyncHttpClient.post(TDPayApplication.mApplicationContext, Constant.ROOT_URL + TDPayBaseUrl.QUERY_MOBILE_BIND_STATUS, params,
				handler);
	}
	
	public void getBankCardInfo(String userAccount,String cardNo,AsyncHttpResponseHandler handler){
		String paramString = getBankCardInfo(userAccount, cardNo);
		RequestParams params = new RequestParams();
		params.put("sText", paramString);
		mAsyncHttpClient.post(TDPayApplication.mApplicationContext, Constant.ROOT_URL + TDPayBaseUrl.GET_BANKCARD_INFO, params,
				handler);
	}
	
	/**
	 * queryAccount holds the accounts to look up, and nums is passed next to it unchanged, to
	 * CHECK_USERACCOUNT_VALIDATE.
	 */
	public void getReceiverAccountInfo(String userAccount,String nums, String[] queryAccount, AsyncHttpResponseHandler handler){
		String paramString = getReceiverAccountInfo(userAccount,nums, queryAccount);
		RequestParams params = new RequestParams();
		params.put("sText", paramString);
		mAsyncHttpClient.post(TDPayApplication.mApplicationContext, Constant.ROOT_URL + TDPayBaseUrl.CHECK_USERACCOUNT_VALIDATE, params,
				handler);
	}
	
	public void getBankLogo(String url,AsyncHttpResponseHandler handler){
		// url is used exactly as given, without ROOT_URL, and no form fields are sent.
		mAsyncHttpClient.post(url,handler);
	}

	
	public void payPwdCheck(String mobileNumber,String payPassword,AsyncHttpResponseHandler handler){
		// Sends mobile and pay password to PASSWROD_PAY_CHECK; the reply comes back in handler.
		String paramString = payPwdCheck(mobileNumber,payPassword);
		RequestParams params = new RequestParams();
		params.put("sText", paramString);
		mAsyncHttpClient.post(TDPayApplication.mApplicationContext, Constant.ROOT_URL + TDPayBaseUrl.PASSWROD_PAY_CHECK, params,
				handler);
	}
	
	/**
	 * 担保确认收货接口
	 */
	public void assureOrdConfirmPay(String prdOrdNo, String usrMp, String payPassword, String code, AsyncHttpResponseHandler handler){
		// The order number, mobile, pay password and code reach the builder in that order.
		String paramString = assureOrdConfirmPay(prdOrdNo,usrMp,payPassword,code);
		RequestParams params = new RequestParams();
		params.put("sText", paramString);
		mAsyncHttpClient.post(TDPayApplication.mApplicationContext, Constant.ROOT_URL + TDPayBaseUrl.ASSURE_ORDER_CONFIRM_PAY, params,
				handler);
	}
	
	
	/*
	 * 购商品转账，继续支付接口
	 */
	
	public void transferDetailPay(String usrMp,String prdOrdNo,String payPassword, String batNo, AsyncHttpResponseHandler handler){
		// The builder receives batNo third and payPassword fourth, the reverse of this method's
		// parameter order, so keep the two in step when changing either.
		String paramString = transferDetailPay(usrMp,prdOrdNo,batNo,payPassword);
		RequestParams params = new RequestParams();
		params.put("sText", paramString);
		mAsyncHttpClient.post(TDPayApplication.mApplicationContext, Constant.ROOT_URL + TDPayBaseUrl.TRANSFER_DETAIL_CONTINUE_PAY, params,
				handler);
	}
	
	public void upLoadImage(String userAccount,String headString, AsyncHttpResponseHandler handler){
		RequestParams params = new RequestParams();
		// Sends two named form fields, USRMP and HEAD, instead of the sText wrapper; headString is
		// passed as it is.
		params.put("USRMP", userAccount);
		params.put("HEAD", headString);
		
		mAsyncHttpClient.post(TDPayApplication.mApplicationContext, Constant.ROOT_URL + TDPayBaseUrl.UPLOAD_IMAGE , params,
				handler);
	}
	
	
	/**
	 * 废弃的接口
	 */
	public void getTradeNoOld(String amt,String payOrderNo,String desc,AsyncHttpResponseHandler handler){
		// Sends its parameters as name=value pairs in the address of a GET request, not in a form
		// body; the order of the list sets their order in the string.
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("AMT", amt));
		parameters.add(new BasicNameValuePair("PAYORDERNO", payOrderNo));
		parameters.add(new BasicNameValuePair("DESC", desc));
		parameters.add(new BasicNameValuePair("SIGNATURE","YOUR_SIGNATURE"));
		String url = Constant.ROOT_URL + TDPayBaseUrl.GET_TRADE_NO;
		// The joined pairs are appended straight after the path; getSerialParameters describes how
		// the string is laid out.
		url = url + getSerialParameters(parameters);
		mAsyncHttpClient.get(url,handler);
		
	}
	
	
/**
 * Follows the same pattern as getTradeNoOld, with PAYTIME in place of DESC, sent to
 * SEND_PAY_RESULT.
 */
public void sendPayResultOld(String amt,String payOrderNo,String payTime,AsyncHttpResponseHandler handler){
		
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("AMT", amt));
		parameters.add(new BasicNameValuePair("PAYORDERNO", payOrderNo));
		parameters.add(new BasicNameValuePair("PAYTIME", payTime));
		parameters.add(new BasicNameValuePair("SIGNATURE","YOUR_SIGNATURE"));
		String url = Constant.ROOT_URL +TDPayBaseUrl.SEND_PAY_RESULT;
		url = url + getSerialParameters(parameters);
		mAsyncHttpClient.get(url,handler);
	}

	public void getTradeNo(String amt,String payOrderNo,String desc,String cardType,AsyncHttpResponseHandler handler){
		
		// A GET to GET_TRADE_NO whose parameters come from the inherited four-argument getTradeNo
		// builder, an overload distinct from this five-argument method, passed as the client's
		// params argument.
		mAsyncHttpClient.get(TDPayApplication.mApplicationContext, Constant.ROOT_URL +TDPayBaseUrl.GET_TRADE_NO, this.getTradeNo(amt, payOrderNo, desc,cardType),handler);
		
	}
	
	
	public void sendPayResult(String amt,String payOrderNo,String payTime,AsyncHttpResponseHandler handler){
		// A GET to SEND_PAY_RESULT whose parameters come from the inherited three-argument
		// sendPayResult builder, passed as the client's params argument.
		mAsyncHttpClient.get(TDPayApplication.mApplicationContext, Constant.ROOT_URL +TDPayBaseUrl.SEND_PAY_RESULT, this.sendPayResult(amt, payOrderNo, payTime),handler);
	}

	
	/**
	 * 实名认证
	 */
	public void authorCheck(HashMap<String, String> map,AsyncHttpResponseHandler handler){
		try {
			
			// Prints each entry whose key does not contain "file" to standard output, showing null
			// values as the text null; keys containing "file" are not printed but are still sent.
			for(String key:map.keySet()){
				if(!key.contains("file")){
					System.out.println("key=="+key+"\t value="+(map.get(key)==null?"null":map.get(key)));
				}
			}
			
			// The whole map becomes the form body, each key a field name, and no context is
			// passed; any exception here or in the loop is caught and printed, and handler is then
			// never called.
			mAsyncHttpClient.post(Constant.ROOT_URL+TDPayBaseUrl.IDAUTHOR, new RequestParams(map), handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Joins the pairs as name=value with an ampersand between neighbours and none after the last.
	 * For example, AMT=10 and DESC=ok give "AMT=10&DESC=ok", and an empty list gives an empty
	 * string; values are inserted without any encoding.
	 */
	private String getSerialParameters(List<NameValuePair> parameters){
		String str ="";
		for(int i=0;i<parameters.size();i++){
			NameValuePair nv = parameters.get(i);
			str = str + nv.getName() +"=" + nv.getValue();
			if(i<parameters.size()-1){
				str = str+"&";
			}
		}
		return str;
	}

}
