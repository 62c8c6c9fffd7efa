/*
 * Builds the request payloads a payment client sends to its server: each method arranges named
 * fields into a key=value query joined with '&', adds a signature, and returns the result as text.
 * Most string-returning methods take the same path: makeURL joins the fields, an MD5 hash of the
 * query plus a signing key is appended as sign, the whole string is Base64-encoded, filter strips
 * line breaks, and URLEncoder percent-encodes it. Methods that carry a password first pass it
 * through CipherUtil and then DESCryptUtils with a fresh 8-digit random key, and put that key into
 * the query as G_RANDOM (or G_RANDOM1/G_RANDOM2) before signing. The signing key is either a fixed
 * literal or the static MD5_KEY_VALUE, which the constructor loads from shared preferences, so
 * methods that use it depend on an instance having been built first. getTradeNo, sendPayResult and
 * AuthorCheck return RequestParams instead, and upLoadImage returns a query that is only
 * URL-encoded and carries no signature.
 */
package com.cn.td.client.tdpay.api;

import com.cn.td.client.tdpay.activity.TDPayApplication;
import com.cn.td.client.tdpay.http.RequestParams;
import com.cn.td.client.tdpay.utils.AmountUtils;
import com.cn.td.client.tdpay.utils.Base64Util;
import com.cn.td.client.tdpay.utils.CipherUtil;
import com.cn.td.client.tdpay.utils.DESCryptUtils;
import com.cn.td.client.tdpay.utils.Logger;
import com.cn.td.client.tdpay.utils.MD5Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * <p>类描述： TD基础api</p>
 *
 */

public class  TDPayBaseApi {
    protected String mDeviceUUID;
    /**
     * Signing key shared by most methods below. It is static but written in the constructor, so
     * the most recently built instance sets it for every static method. Until the first
     * construction it is null, and the string concatenation in the signing step then appends the
     * text "null" in place of a key.
     */
    private static String MD5_KEY_VALUE ;
    /**
     * Hashed as the final GDZ field in getTradeNo and sendPayResult. It goes only into the string
     * that is hashed and is never put into the returned RequestParams.
     */
    private static final String MD5_LUOJIE_KEY_VALUE = "YOUR_GDZ_SIGN_KEY";

    /**
     * Loads the stored SignKey into the shared static field, and falls back to the fixed literal
     * key when the stored value is null or empty. This needs TDPayApplication.mSharedPref to be
     * initialised before any subclass is constructed.
     */
    protected TDPayBaseApi() {
        String signKey = TDPayApplication.mSharedPref.getSharePrefString("SignKey");
        if(signKey != null && !signKey.equals("")) {
            MD5_KEY_VALUE = signKey;
        } else {
            MD5_KEY_VALUE = "0123456789ABCDEF";
        }
        Logger.e("signKey-->", signKey);
    }

    /**
     * 用户登录
     */
    protected static String userLogin(String mobileNumber, String loginPassword, final String code) {
        // Signs with the fixed literal key rather than MD5_KEY_VALUE, so the login payload does
        // not depend on the stored SignKey. If CipherUtil.encrypt throws, the exception is only
        // printed and the unmodified password goes on into the DES step.
        try {
            loginPassword = CipherUtil.encrypt(loginPassword);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // RandomNumber(89999999) returns 0..89999998, and adding 10000000 gives
        // 10000000..99999998, so the key always has exactly 8 digits. A draw of 0 gives
        // "10000000".
        String randomKey = String.valueOf(RandomNumber(89999999) + 10000000);
        loginPassword = DESCryptUtils.encrypt(loginPassword, randomKey);
        final String[] keys = new String[]{
                "USRMP", "USRPWD","VERIFYNUM"
        };
        final String[] params = new String[]{ mobileNumber, loginPassword,code
        };
        // The order matters: G_RANDOM is appended before hashing, so it is covered by the
        // signature, and sign is appended after hashing. Example:
        // "USRMP=a&USRPWD=x&VERIFYNUM=1&G_RANDOM=12345678" is hashed together with the key, then
        // "&sign=<hash>" is added.
        String str = makeURL(keys,params);
        StringBuilder sb = new StringBuilder(str);
        sb.append('&').append("G_RANDOM").append('=').append(randomKey);
        str = sb.toString();
        String sign = MD5Util.getMD5Str(str+ "0123456789ABCDEF");
        StringBuilder url = new StringBuilder(str);
        url.append('&').append("sign").append('=').append(sign);
        // getBytes() uses the platform default charset. The resulting Base64 text is made only of
        // ASCII letters, digits, '+', '/' and '='.
        str = Base64Util.encode(url.toString().getBytes());
        try {
            // filter removes any CR/LF that the Base64 encoder inserted. URL encoding then turns
            // '+', '/' and '=' into percent escapes, so the payload survives as a single form
            // value.
            str = filter(str);
            str = URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;
    }
    /**
     * get用户资料
     */
    protected static String getUserInfo(final String userAccount) {
        final String[] keys = new String[]{
                "USRMP"
        };
        final String[] params = new String[]{
                userAccount
        };
        // Read-only lookup with no password field. It is signed with MD5_KEY_VALUE through
        // commonWithNoPassword.
        return commonWithNoPassword(keys, params);
    }
    /**
     * get用户资料，以固定签名密钥签名
     */
    protected static String getUserInfoDefaultKey(final String userAccount) {
        final String[] keys = new String[]{
                "USRMP"
        };
        final String[] params = new String[]{
                userAccount
        };
        // Same single-field payload as getUserInfo, but signed with the fixed literal key, so it
        // does not depend on which SignKey the constructor loaded.
        return commonWithNoPasswordDefaultKey(keys, params);
    }
    /**
     * 获取手机验证码
     */
    protected static String getMobileVerifyCode(String userMobile, String random, String type, String serviceType) {
        final String[] keys = new String[]{
                "USRMP", "RANDOM", "SMS_TYP", "SERVICE_TYPE"
        };
        final String[] params = new String[]{
                userMobile, random, type, serviceType
        };
        // RANDOM is sent as an ordinary signed field. Unlike G_RANDOM it is not used to encrypt
        // anything here.
        return commonWithNoPasswordDefaultKey(keys, params);
    }

    /**
     * Sends the user's code under VERIFYNUM with the service type, signed with the fixed literal
     * key like the other verification-code calls.
     */
    protected static String checkMobileVerifyCode(String userMobile, String verifyNum, String serviceType) {
        final String[] keys = new String[]{
                "USRMP", "VERIFYNUM","SERVICE_TYPE"
        };
        final String[] params = new String[]{
                userMobile, verifyNum, serviceType
        };
        return commonWithNoPasswordDefaultKey(keys, params);
    }
    /**
     * 立即注册
     */
   protected static String userRegister(String mobileNumber, String loginPassword,String payPassword,String userName,String IDtype,String userNo,String email) {
        // Both passwords are encrypted inside one try block. If encrypting the login password
        // throws, the pay password is never passed to CipherUtil and continues to the DES step as
        // given.
        try {
            loginPassword = CipherUtil.encrypt(loginPassword);
            payPassword = CipherUtil.encrypt(payPassword);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each password gets its own independent 8-digit key. The login password is paired with
        // G_RANDOM1 and the pay password with G_RANDOM2, so swapping these lines would mismatch
        // the keys.
        String randomKey = String.valueOf(RandomNumber(89999999) + 10000000);
        String randomKey2 = String.valueOf(RandomNumber(89999999) + 10000000);
        loginPassword = DESCryptUtils.encrypt(loginPassword, randomKey);
        payPassword = DESCryptUtils.encrypt(payPassword, randomKey2);
        final String[] keys = new String[]{
                "USRMP", "USRPWD","PAYPWD","USERNAME","IDTYPECOD","USERNO","EMAIL"

        };
        final String[] params = new String[]{ mobileNumber, loginPassword,payPassword,userName,IDtype,userNo,email
        };
        String str = makeURL(keys,params);
        StringBuilder sb = new StringBuilder(str);
        sb.append('&').append("G_RANDOM1").append('=').append(randomKey);
        sb.append('&').append("G_RANDOM2").append('=').append(randomKey2);
        str = sb.toString();
        // Registration, like login, is signed with the fixed literal key rather than the stored
        // SignKey.
        String sign = MD5Util.getMD5Str(str+"0123456789ABCDEF");

        StringBuilder url = new StringBuilder(str);
        url.append('&').append("sign").append('=').append(sign);
        str = Base64Util.encode(url.toString().getBytes());
        try {
            str = filter(str);
            str = URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;
    }
    /**
     * 修改用户资料
     *
     */
    protected static String modifyUserInfo(String userMobile,String userName,String IDtype,String userNo,String email) {
        final String[] keys = new String[]{
               "USRMP","USERNAME","IDTYPECOD","USERNO","EMAIL"

        };
        final String[] params = new String[]{ userMobile,userName,IDtype,userNo,email
        };
        // Sends profile fields in plain form, with no encryption. It is signed with MD5_KEY_VALUE.
        return commonWithNoPassword(keys,params);
    }
    /**
     * 修改登录密码
     */
    protected static String modifyLoginPassword(String userAccount, String loginPassword,String newPassword) {
        // The old password goes under USRPWD encrypted with randomKey (G_RANDOM1), and the new one
        // under NUSRPWD with randomKey2 (G_RANDOM2). If the first CipherUtil call throws, the
        // second is skipped.
        try {
            loginPassword = CipherUtil.encrypt(loginPassword);
            newPassword = CipherUtil.encrypt(newPassword);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String randomKey = String.valueOf(RandomNumber(89999999) + 10000000);
        String randomKey2 = String.valueOf(RandomNumber(89999999) + 10000000);
        loginPassword = DESCryptUtils.encrypt(loginPassword, randomKey);
        newPassword = DESCryptUtils.encrypt(newPassword, randomKey2);
        final String[] keys = new String[]{
                "USRMP", "USRPWD","NUSRPWD"
        };
        final String[] params = new String[]{ userAccount, loginPassword,newPassword
        };
        String str = makeURL(keys,params);
        StringBuilder sb = new StringBuilder(str);
        sb.append('&').append("G_RANDOM1").append('=').append(randomKey);
        sb.append('&').append("G_RANDOM2").append('=').append(randomKey2);
        str = sb.toString();
        // Unlike login and registration, this request is signed with the stored MD5_KEY_VALUE.
        String sign = MD5Util.getMD5Str(str+ MD5_KEY_VALUE);
        StringBuilder url = new StringBuilder(str);
        url.append('&').append("sign").append('=').append(sign);
        str = Base64Util.encode(url.toString().getBytes());
        try {
            str = filter(str);
            str = URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * 设置交易密码 or 登录密码
     */
    protected static String retrievePwd(String mobileNumber, String password,boolean isPay) {
        // Sends one new password under NUSRPWD, DES-encrypted with a single G_RANDOM key. isPay
        // decides only which signing key is used, not the field names.
        try {
            password = CipherUtil.encrypt(password);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String randomKey = String.valueOf(RandomNumber(89999999) + 10000000);
        password = DESCryptUtils.encrypt(password, randomKey);
        final String[] keys = new String[]{
                "USRMP", "NUSRPWD"
        };
        final String[] params = new String[]{ mobileNumber, password
        };
        String str = makeURL(keys,params);
        StringBuilder sb = new StringBuilder(str);
        sb.append('&').append("G_RANDOM").append('=').append(randomKey);
        str = sb.toString();
        String sign = null;
        // isPay true signs with the fixed literal key, and false signs with MD5_KEY_VALUE. The
        // payload layout is identical in both branches.
        if(isPay){
            sign = MD5Util.getMD5Str(str+"0123456789ABCDEF");
        }else{
            sign = MD5Util.getMD5Str(str+MD5_KEY_VALUE);
        }
        StringBuilder url = new StringBuilder(str);
        url.append('&').append("sign").append('=').append(sign);
        str = Base64Util.encode(url.toString().getBytes());
        try {
            str = filter(str);
            str = URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;
    }
    /**
     * 订单历史
     */
    public static String getOrderList(String userAccount, String startDate,String endDate, String busiType,String page) {
        final String[] keys = new String[]{
                "USRMP","STARTDATE", "ENDDATE","BUSITYPE","PAGENUM"
        };
        final String[] params = new String[]{
                userAccount,startDate,endDate,busiType,page
        };
        // All filters, including the page number, are sent as given strings. Null arguments appear
        // as the text "null" in the query.
        return commonWithNoPassword(keys, params);
    }

    /**
     * 用户充值
     */
    public static String userCashIn(String prdOrdType, String txChannel,String bankCardNo, String payPassword,String txAmt, String userAccount,String  filed,String code) {
        // Top-up with a pay password: CipherUtil and then DES with G_RANDOM, signed with
        // MD5_KEY_VALUE. Fields are hashed in the order the arrays list them.
        try {
            payPassword = CipherUtil.encrypt(payPassword);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String randomKey = String.valueOf(RandomNumber(89999999) + 10000000);
        payPassword = DESCryptUtils.encrypt(payPassword, randomKey);
        final String[] keys = new String[]{
                "PRDORDTYPE", "TXCHANNEL","BANKCARDNO", "PAYPWD","TXAMT","USRMP","FILED","VERIFYNUM"
        };
        final String[] params = new String[]{
                prdOrdType, txChannel,bankCardNo, payPassword,txAmt,userAccount,filed,code
        };
        String str = makeURL(keys, params);
        StringBuilder sb = new StringBuilder(str);
        sb.append('&').append("G_RANDOM").append('=').append(randomKey);
        str = sb.toString();
        String sign = MD5Util.getMD5Str(str + MD5_KEY_VALUE);

        StringBuilder url = new StringBuilder(str);
        url.append('&').append("sign").append('=').append(sign);
        str = Base64Util.encode(url.toString().getBytes());
        try {
            str = filter(str);
            str = URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;
    }
    /**
     * 提现
     */
    public static String userCashOut(String PrdOrdType, String UsrMP,String payPassword, String bankPayUserNm,String GetBankCode, String bankPayAcNo,String txAmt, String Filed, String code, String serviceType) {
        try {
            payPassword = CipherUtil.encrypt(payPassword);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String randomKey = String.valueOf(RandomNumber(89999999) + 10000000);
        payPassword = DESCryptUtils.encrypt(payPassword, randomKey);
        // Here the encrypted password is sent under PAY_PW, not PAYPWD. Key names are copied
        // verbatim into the signed string, so renaming one changes both the payload and the
        // signature.
        final String[] keys = new String[]{
                "PRDORDTYPE", "USRMP","PAY_PW", "BANKPAYUSERNM","GETBANKCODE","BANKPAYACNO","TXAMT","FILED","VERIFYNUM","SERVICE_TYPE"
        };
        final String[] params = new String[]{
                PrdOrdType, UsrMP,payPassword, bankPayUserNm,GetBankCode,bankPayAcNo,txAmt,Filed,code,serviceType
        };
        String str = makeURL(keys, params);
        StringBuilder sb = new StringBuilder(str);
        sb.append('&').append("G_RANDOM").append('=').append(randomKey);
        str = sb.toString();
        String sign = MD5Util.getMD5Str(str + MD5_KEY_VALUE);

        StringBuilder url = new StringBuilder(str);
        url.append('&').append("sign").append('=').append(sign);
        str = Base64Util.encode(url.toString().getBytes());
        try {
            str = filter(str);
            str = URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;
    }
    /**
     * 用户充值 银联
     */
    public static String userCashInUnion(String prdOrdType, String txChannel, String txAmt,String userAccount,String  filed,String bankcode) {
        final String[] keys = new String[]{
                "PRDORDTYPE", "TXCHANNEL","TXAMT","USRMP","FILED","BANKCODE"
        };
        final String[] params = new String[]{
                prdOrdType, txChannel, txAmt,userAccount,filed,bankcode
        };
        // Top-up variant with no password, so there is no G_RANDOM field. It is signed with
        // MD5_KEY_VALUE through commonWithNoPassword.
        return commonWithNoPassword(keys, params);
    }

    /**
     * 用户转账
     */
    protected static String userTransfer(String orderType, String userAccount,String payPassword, String toAccount,String transferSum,String remark) {
        // The note travels under FIELD, a different key name from the FILED used by userCashIn and
        // userCashOut. Each key name is signed exactly as written.
        try {
            payPassword = CipherUtil.encrypt(payPassword);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String randomKey = String.valueOf(RandomNumber(89999999) + 10000000);
        payPassword = DESCryptUtils.encrypt(payPassword, randomKey);
        final String[] keys = new String[]{
                "PRDORDTYPE", "USRMP","PAYPWD","TGETACCNO","TXAMT","FIELD"
        };
        final String[] params = new String[]{
                orderType, userAccount,payPassword, toAccount,transferSum,remark
        };
        String str = makeURL(keys,params);
        StringBuilder sb = new StringBuilder(str);
        sb.append('&').append("G_RANDOM").append('=').append(randomKey);
        str = sb.toString();
        String sign = MD5Util.getMD5Str(str+MD5_KEY_VALUE);

        StringBuilder url = new StringBuilder(str);
        url.append('&').append("sign").append('=').append(sign);
        str = Base64Util.encode(url.toString().getBytes());
        try {
            str = filter(str);
            str = URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;
    }
    /**
     * 用户合并转账
     */
    protected static String multiUserTransfer(String orderType, String userAccount,String payPassword, String addAmt,String nums,String remark,
                                              String[] accounts,String[] amts,String verifyCode,String verifyNum) {
        // Batch transfer whose key list grows with the number of payees. accounts sets the count,
        // and amts must hold at least that many entries or the loop throws
        // ArrayIndexOutOfBoundsException. nums is sent as given and is not compared with the array
        // length.
        try {
            payPassword = CipherUtil.encrypt(payPassword);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String randomKey = String.valueOf(RandomNumber(89999999) + 10000000);
        payPassword = DESCryptUtils.encrypt(payPassword, randomKey);
        // Eight fixed fields are followed by one account key and one amount key per payee, which
        // gives length * 2 + 8 slots.
        int length = accounts.length;
        final String[] keys = new String[length * 2 + 8];
        keys[0] = "PRDORDTYPE";
        keys[1] = "USRMP";
        keys[2] = "PAYPWD";
        keys[3] = "ADDAMT";
        keys[4] = "NUMS";
        keys[5] = "FIELD";
        keys[6] = "verifyCode";
        keys[7] = "VERIFYNUM";
        final String[] params = new String[length * 2 + 8];
        params[0] = orderType;
        params[1] = userAccount;
        params[2] = payPassword;
        params[3] = addAmt;
        params[4] = nums;
        params[5] = remark;
        params[6] = verifyCode;
        params[7] = verifyNum;
        // First all accounts, then all amounts, each numbered from 1. Example with two payees:
        // index 8 is TGETACCNO1, 9 is TGETACCNO2, 10 is TXAMT1 (amts[0]), 11 is TXAMT2 (amts[1]).
        for (int i = 0; i < length * 2; i++) {
            if (i < length) {
                keys[i + 8] = "TGETACCNO" + (i + 1);
                params[i + 8] = accounts[i];
            } else {
                keys[i + 8] = "TXAMT" + (i - length + 1);
                params[i + 8] = amts[i - length];
            }
        }
        String str = makeURL(keys, params);
        StringBuilder sb = new StringBuilder(str);
        sb.append('&').append("G_RANDOM").append('=').append(randomKey);
        str = sb.toString();
        String sign = MD5Util.getMD5Str(str+MD5_KEY_VALUE);

        StringBuilder url = new StringBuilder(str);
        url.append('&').append("sign").append('=').append(sign);
        str = Base64Util.encode(url.toString().getBytes());
        try {
            str = filter(str);
            str = URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;
    }
    /**
     * 订单详情
     */
    protected static String getOrderDetail(String prdOrdNo,String userAccount) {
        final String[] keys = new String[]{
                "PRDORDNO", "USRMP"
        };

        final String[] params = new String[]{
                prdOrdNo, userAccount
        };

        return commonWithNoPassword(keys, params);

    }
    /**
     * 支付(有支付密码)
     */
    protected static String orderPay(String payType, String usrmp,String orderNum, String payNo, String userPayPwd,String bankNo, String orderAmt,String payAmt,String code) {

       // Key names here use mixed case (PayType, OrderNum, USERPAYPWD). They are copied verbatim
       // into the signed string, unlike the upper-case keys in orderPayUnion.
       try {
            userPayPwd = CipherUtil.encrypt(userPayPwd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String randomKey = String.valueOf(RandomNumber(89999999) + 10000000);
        userPayPwd  = DESCryptUtils.encrypt(userPayPwd, randomKey);
        final String[] keys = new String[]{
                "PayType", "USRMP","OrderNum", "PayNo","USERPAYPWD","BankNo","OrderAmt","PayAmt","VERIFYNUM"
        };
        final String[] params = new String[]{
                payType, usrmp,orderNum, payNo,userPayPwd,bankNo,orderAmt,payAmt,code
        };
        String str = makeURL(keys, params);
        // Logs the joined fields before G_RANDOM and sign are appended, so the logged text is not
        // the signed string.
        Logger.d("[orderpay=]",str);
        StringBuilder sb = new StringBuilder(str);
        sb.append('&').append("G_RANDOM").append('=').append(randomKey);
        str = sb.toString();
        String sign = MD5Util.getMD5Str(str+MD5_KEY_VALUE);

        StringBuilder url = new StringBuilder(str);
        url.append('&').append("sign").append('=').append(sign);
        str = Base64Util.encode(url.toString().getBytes());
        try {
            str = filter(str);
            str = URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;

    }
    /**
     * 支付(无支付密码) 银联
     */
    protected static String orderPayUnion(String payType, String usrmp,String orderNum, String orderAmt,String payAmt,String bankcode) {

        final String[] keys = new String[]{
                "PAYTYPE", "USRMP","ORDERNUM","ORDERAMT","PAYAMT","BANKCODE"
        };
        final String[] params = new String[]{
                payType, usrmp,orderNum, orderAmt,payAmt,bankcode
        };
        // Payment without a password, so there is no G_RANDOM. It is signed with MD5_KEY_VALUE.
        return commonWithNoPassword(keys, params);

    }
    /**
     * 混合支付
     */
    protected static String orderPayMix(String payType, String MulType, String accAmt, String mulAmt,String usrmp,String userPayPwd,String orderNum, String orderAmt,String payAmt,String bankcode,String code) {

        try {
            userPayPwd = CipherUtil.encrypt(userPayPwd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String randomKey = String.valueOf(RandomNumber(89999999) + 10000000);
        userPayPwd  = DESCryptUtils.encrypt(userPayPwd, randomKey);
        // Mixed payment with upper-case keys and the password under PAYPWD. Amounts are sent
        // exactly as passed.
        final String[] keys = new String[]{
                "PAYTYPE", "MULTYPE", "ACCAMT", "MULAMT","USRMP","PAYPWD","ORDERNUM","ORDERAMT","PAYAMT","BANKCODE","VERIFYNUM"

        };
        final String[] params = new String[]{
                payType, MulType,accAmt, mulAmt,usrmp,userPayPwd,orderNum,orderAmt,payAmt,bankcode,code
        };
        String str = makeURL(keys, params);
        StringBuilder sb = new StringBuilder(str);
        sb.append('&').append("G_RANDOM").append('=').append(randomKey);
        str = sb.toString();
        String sign = MD5Util.getMD5Str(str+MD5_KEY_VALUE);

        StringBuilder url = new StringBuilder(str);
        url.append('&').append("sign").append('=').append(sign);
        str = Base64Util.encode(url.toString().getBytes());
        try {
            str = filter(str);
            str = URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;

    }
    /**
     * 混合支付  银联->投点
     */
    protected static String orderPayMixUnion(String payType, String MulType, String accAmt, String mulAmt,String usrmp,String userPayPwd,String orderNum, String orderAmt,String payAmt,String bankcode) {

        try {
            userPayPwd = CipherUtil.encrypt(userPayPwd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String randomKey = String.valueOf(RandomNumber(89999999) + 10000000);
        userPayPwd  = DESCryptUtils.encrypt(userPayPwd, randomKey);
        final String[] keys = new String[]{
                "PayType", "MulType", "accAmt", "mulAmt","USRMP","USERPAYPWD","OrderNum","OrderAmt","PayAmt","BANKCODE"

        };
        // The four amounts pass through AmountUtils.changeY2F before joining, so the converted
        // values are both sent and signed. BANKCODE is always the literal "UPOP".
        final String[] params = new String[]{
                payType, MulType,AmountUtils.changeY2F(accAmt), AmountUtils.changeY2F(mulAmt),usrmp,userPayPwd,orderNum,AmountUtils.changeY2F(orderAmt),AmountUtils.changeY2F(payAmt),"UPOP"
        };
        String str = makeURL(keys, params);
        // Logs the query without G_RANDOM and sign.
        Logger.d("[paymix]",str);
        StringBuilder sb = new StringBuilder(str);
        sb.append('&').append("G_RANDOM").append('=').append(randomKey);
        str = sb.toString();
        String sign = MD5Util.getMD5Str(str+MD5_KEY_VALUE);

        StringBuilder url = new StringBuilder(str);
        url.append('&').append("sign").append('=').append(sign);
        str = Base64Util.encode(url.toString().getBytes());
        try {
            str = filter(str);
            str = URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;

    }
    /**
     * 绑定银行卡
     */
    protected static String bindBankCard(String usrmp, String bankCardNo,String payPassword,String verifyNum, String serviceType) {
        // Binding a card carries the encrypted pay password, the SMS code and the service type,
        // with G_RANDOM covered by the MD5_KEY_VALUE signature.
        try {
            payPassword = CipherUtil.encrypt(payPassword);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String randomKey = String.valueOf(RandomNumber(89999999) + 10000000);
        payPassword = DESCryptUtils.encrypt(payPassword, randomKey);
        final String[] keys = new String[]{
                "USRMP", "BANKCARDNO","PAYPWD","VERIFYNUM","SERVICE_TYPE"
        };
        final String[] params = new String[]{
                usrmp, bankCardNo,payPassword,verifyNum,serviceType
        };
        String str = makeURL(keys, params);
        StringBuilder sb = new StringBuilder(str);
        sb.append('&').append("G_RANDOM").append('=').append(randomKey);
        str = sb.toString();

        String sign = MD5Util.getMD5Str(str+MD5_KEY_VALUE);

        StringBuilder url = new StringBuilder(str);
        url.append('&').append("sign").append('=').append(sign);
        str = Base64Util.encode(url.toString().getBytes());
        try {
            str = filter(str);
            str = URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;

    }
    /**
     * 解绑银行卡
     */
    protected static String unBindCard(String usrmp, String bankCardNo) {
        // Unbinding sends only the account and card number, with no password or code.
        final String[] keys = new String[]{
                "USRMP", "BANKCARDNO"
        };
        final String[] params = new String[]{
                usrmp, bankCardNo
        };
        return commonWithNoPassword(keys, params);

    }
    /**
     * 预绑卡验证
     */
    protected static String preCardValidate(String usrmp, String cardName, String cardNo) {
        // The card number travels under BANKNOP here, while bindBankCard uses BANKCARDNO.
        final String[] keys = new String[]{
                "USRMP", "CARDNAME","BANKNOP"
        };
        final String[] params = new String[]{
                usrmp, cardName,cardNo
        };
        return commonWithNoPassword(keys, params);

    }
    /**
     * 绑定预绑卡
     */
    protected static String bindPreCard(String userAccount, String cardName, String cardNo,String payPassword) {
        // Same fields as preCardValidate plus the encrypted pay password and its G_RANDOM key.
        try {
            payPassword = CipherUtil.encrypt(payPassword);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String randomKey = String.valueOf(RandomNumber(89999999) + 10000000);
        payPassword = DESCryptUtils.encrypt(payPassword, randomKey);
        final String[] keys = new String[]{
                "USRMP", "CARDNAME","BANKNOP","PAYPWD"
        };
        final String[] params = new String[]{
                userAccount, cardName,cardNo,payPassword
        };
        String str = makeURL(keys, params);
        StringBuilder sb = new StringBuilder(str);
        sb.append('&').append("G_RANDOM").append('=').append(randomKey);
        str = sb.toString();
        String sign = MD5Util.getMD5Str(str+MD5_KEY_VALUE);

        StringBuilder url = new StringBuilder(str);
        url.append('&').append("sign").append('=').append(sign);
        str = Base64Util.encode(url.toString().getBytes());
        try {
            str = filter(str);
            str = URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;

    }
    /**
     * 确认解绑预绑卡
     */
    protected static String unbindPreCard(String userAccount, String cardNo,String payPassword) {
        // The card is identified only by number under BANKNOP, together with the encrypted pay
        // password.
        try {
            payPassword = CipherUtil.encrypt(payPassword);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String randomKey = String.valueOf(RandomNumber(89999999) + 10000000);
        payPassword = DESCryptUtils.encrypt(payPassword, randomKey);
        final String[] keys = new String[]{
                "USRMP","BANKNOP","PAYPWD"
        };

        final String[] params = new String[]{
                userAccount, cardNo,payPassword
        };
        String str = makeURL(keys, params);
        StringBuilder sb = new StringBuilder(str);
        sb.append('&').append("G_RANDOM").append('=').append(randomKey);
        str = sb.toString();
        String sign = MD5Util.getMD5Str(str+MD5_KEY_VALUE);

        StringBuilder url = new StringBuilder(str);
        url.append('&').append("sign").append('=').append(sign);
        str = Base64Util.encode(url.toString().getBytes());
        try {
            str = filter(str);
            str = URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;

    }
    /**
     * 用户充值
     */
    public static String cashIn(String userAccount, String amt) {

        // The top-up fields PRDORDTYPE, TXCHANNEL and BANKCODE are fixed literals here, and only
        // the account and amount vary.
        final String[] keys = new String[]{
                "USRMP","TXAMT","PRDORDTYPE","TXCHANNEL","BANKCODE"
        };
        final String[] params = new String[]{
                userAccount, amt,"1","01","UPOP"
        };
        // There is no password, so no G_RANDOM is added. The signature covers exactly the five
        // fields.
        String str = makeURL(keys, params);

        String sign = MD5Util.getMD5Str(str+MD5_KEY_VALUE);

        StringBuilder url = new StringBuilder(str);
        url.append('&').append("sign").append('=').append(sign);
        str = Base64Util.encode(url.toString().getBytes());
        try {
            str = filter(str);
            str = URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;

    }
    /**
     * 绑定手机
     */
    protected static String bindMobile(String usrmp, String pay_pw, String mobile, String code, String serviceType) {
        // The account goes under USRMP and the new number under BINDMOBILE. The pay password is
        // encrypted and keyed by G_RANDOM as in the other password calls.
        try {
            pay_pw = CipherUtil.encrypt(pay_pw);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String randomKey = String.valueOf(RandomNumber(89999999) + 10000000);
        pay_pw = DESCryptUtils.encrypt(pay_pw, randomKey);
        final String[] keys = new String[]{
                "USRMP", "PAYPWD", "BINDMOBILE", "VERIFYNUM", "SERVICE_TYPE"
        };
        final String[] params = new String[]{
                usrmp, pay_pw, mobile, code, serviceType
        };
        String str = makeURL(keys, params);
        StringBuilder sb = new StringBuilder(str);
        sb.append('&').append("G_RANDOM").append('=').append(randomKey);

        str = sb.toString();

        String sign = MD5Util.getMD5Str(str+MD5_KEY_VALUE);

        StringBuilder url = new StringBuilder(str);
        url.append('&').append("sign").append('=').append(sign);
        str = Base64Util.encode(url.toString().getBytes());
        try {
            str = filter(str);
            str = URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;
    }
    /**
     * 银行卡信息
     */
    protected static String getBankCardInfo(String userAccount,String bankCardNo) {
        // Lookup by account and card number, signed with MD5_KEY_VALUE.
        final String[] keys = new String[]{
                "USRMP", "BANKCARDNO"
        };
        final String[] params = new String[]{
                userAccount, bankCardNo
        };
        return commonWithNoPassword(keys, params);
    }
    /**
     * 获取收款人信息
     */
    protected static String getReceiverAccountInfo(String usrmp,String nums,String[] accounts) {
        // Each account becomes CUST_LOGIN1..n after the two fixed fields. Example: two accounts
        // give keys USRMP, NUMS, CUST_LOGIN1, CUST_LOGIN2. nums is sent as given.
        int size = accounts.length;//投点账号列表
        final String[] keys = new String[size + 2];
        keys[0] = "USRMP";
        keys[1] = "NUMS";

        final String[] params = new String[size + 2];
        params[0] = usrmp;
        params[1] = nums;

        for (int i = 0; i < size; i++) {
            keys[i + 2] = "CUST_LOGIN" + (i + 1);
            params[i + 2] = accounts[i];
        }
        return commonWithNoPassword(keys, params);

    }
    /**
     * 密码校验
     */
    protected static String payPwdCheck(String mobileNumber, String loginPassword) {
        // Sends the given password under USRPWD, encrypted the same way as at login, but signed
        // with MD5_KEY_VALUE instead of the fixed key.
        try {
            loginPassword = CipherUtil.encrypt(loginPassword);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String randomKey = String.valueOf(RandomNumber(89999999) + 10000000);
        loginPassword = DESCryptUtils.encrypt(loginPassword, randomKey);

        final String[] keys = new String[]{
                "USRMP", "USRPWD"
        };

        final String[] params = new String[]{
                mobileNumber,loginPassword
        };
        String str = makeURL(keys,params);
        StringBuilder sb = new StringBuilder(str);
        sb.append('&').append("G_RANDOM").append('=').append(randomKey);
        str = sb.toString();
        String sign = MD5Util.getMD5Str(str + MD5_KEY_VALUE);
        StringBuilder url = new StringBuilder(str);
        url.append('&').append("sign").append('=').append(sign);
        str = Base64Util.encode(url.toString().getBytes());
        try {
            str = filter(str);
            str = URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;
    }
    /**
     * 确认支付
     */
    protected static String assureOrdConfirmPay(String prdOrdNo, String usrMp, final String payPassword, String code) {
        // The parameter is final, so the local copy holds the encrypted value. If CipherUtil
        // throws, the copy still holds the original password when it enters the DES step.
        String userPayPwd = payPassword;
        try {
            userPayPwd = CipherUtil.encrypt(payPassword);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String randomKey = String.valueOf(RandomNumber(89999999) + 10000000);
        userPayPwd  = DESCryptUtils.encrypt(userPayPwd, randomKey);
        final String[] keys = new String[]{
                "PRDORDNO", "USRMP", "PAYPWD", "VERIFYNUM"
        };
        final String[] params = new String[]{
                prdOrdNo, usrMp, userPayPwd, code
        };

        String str = makeURL(keys, params);
        StringBuilder sb = new StringBuilder(str);
        sb.append('&').append("G_RANDOM").append('=').append(randomKey);
        str = sb.toString();
        String sign = MD5Util.getMD5Str(str + MD5_KEY_VALUE);
        StringBuilder url = new StringBuilder(str);
        url.append('&').append("sign").append('=').append(sign);
        str = Base64Util.encode(url.toString().getBytes());
        try {
            str = filter(str);
            str = URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;
    }
    /**
     * 转账确认支付
     */
    protected static String transferDetailPay(String usrMp, String TraNo, String BatNo, final String payPassword) {
        // Fields go in the order TRANO, USRMP, PAYPWD, BATNO, which is not the order of the
        // method's parameters. The signature follows the key array order.
        String userPayPwd = payPassword;
        try {
            userPayPwd = CipherUtil.encrypt(payPassword);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String randomKey = String.valueOf(RandomNumber(89999999) + 10000000);
        userPayPwd = DESCryptUtils.encrypt(userPayPwd, randomKey);
        final String[] keys = new String[]{
                "TRANO", "USRMP", "PAYPWD", "BATNO"
        };
        final String[] params = new String[]{
                TraNo, usrMp, userPayPwd, BatNo
        };
        String str = makeURL(keys, params);
        StringBuilder sb = new StringBuilder(str);
        sb.append('&').append("G_RANDOM").append('=').append(randomKey);
        str = sb.toString();
        String sign = MD5Util.getMD5Str(str + MD5_KEY_VALUE);
        StringBuilder url = new StringBuilder(str);
        url.append('&').append("sign").append('=').append(sign);
        str = Base64Util.encode(url.toString().getBytes());
        try {
            str = filter(str);
            str = URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;
    }
    /**
     * 上传头像
     */
    protected static String upLoadImage(String userAccount,String headString) {
        // Upload payload with no signature and no Base64 step. Only the joined query is
        // URL-encoded, so '&' and '=' in it become percent escapes.
        final String[] keys = new String[]{
                "USRMP", "HEAD"
        };
        final String[] params = new String[]{
                userAccount, headString
        };
        String str = makeURL(keys, params);
        try {
        str = URLEncoder.encode(str, "UTF-8");
    } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
    }
        return str;

    }
    /**
     * trade no
     */
    protected static RequestParams getTradeNo(String amt,String orderno,String desc,String cardtype) {
        // Returns a RequestParams object rather than an encoded string. AMT, PAYORDERNO, DESC and
        // CARDTYPE are sent as plain fields, and SIGNATURE is their hash.
        RequestParams params = new RequestParams();
        params.put("AMT", amt);
        params.put("PAYORDERNO", orderno);
        params.put("DESC", desc);
        params.put("CARDTYPE", cardtype);

        // The hash order is PAYORDERNO, AMT, DESC, CARDTYPE, GDZ, which is independent of the put
        // order above. GDZ is hashed but never added to params.
        final String[] keys = new String[]{
                "PAYORDERNO", "AMT","DESC","CARDTYPE","GDZ"
        };
        final String[] values = new String[]{
                orderno, amt, desc, cardtype, MD5_LUOJIE_KEY_VALUE
        };
        String origin_params = makeURL(keys, values);
        // The hash is taken with MD5Util.md5 over the query alone. No signing key is appended,
        // because the GDZ constant is already inside the string.
        String sign = MD5Util.md5(origin_params);
        params.put("SIGNATURE", sign);
        return params;
    }
    /**
     * send result
     */
    protected static RequestParams sendPayResult(String amt,String paytradeno,String paytime) {
        // Same pattern as getTradeNo: the plain fields plus SIGNATURE, which hashes PAYORDERNO,
        // AMT, PAYTIME and the GDZ constant in that order.
        RequestParams params = new RequestParams();
        params.put("AMT", amt);
        params.put("PAYORDERNO", paytradeno);
        params.put("PAYTIME", paytime);
        final String[] keys = new String[]{
                "PAYORDERNO", "AMT","PAYTIME","GDZ"
        };
        final String[] values = new String[]{
                paytradeno, amt, paytime, MD5_LUOJIE_KEY_VALUE
        };
        String origin_params = makeURL(keys, values);
        String sign = MD5Util.md5(origin_params);
        params.put("SIGNATURE", sign);
        return params;
    }
    /**
     * author param
     */

    protected static RequestParams AuthorCheck(HashMap<String,String> map) {
        // Joins the map into key=value pairs and puts the joined text itself, not a hash, into
        // SIGNATURE. Pairs follow the map's iteration order, which HashMap leaves unspecified.
        // Example: {a=1} gives SIGNATURE "a=1".
        StringBuilder sb = new StringBuilder();
        for(String key : map.keySet()) {
            sb.append("&"+key+"="+map.get(key));
        }
        String signature = sb.toString().replaceFirst("&", "");
        RequestParams param = new RequestParams("SIGNATURE", signature);
        return param;
    }
    /**
     * 随机数，用作密码加密密钥
     */
    private static int RandomNumber(int num) {
        // A new SecureRandom is made on each call. nextInt(num) returns a value in 0..num-1 and
        // throws if num is not positive.
        Random random = new SecureRandom();
        return random.nextInt(num);
    }
    /**
     * Shared path for requests without a password: join, hash with MD5_KEY_VALUE, append sign,
     * Base64, strip line breaks, URL-encode. keys and params must be the same length, because
     * makeURL returns null otherwise.
     */
    public static String commonWithNoPassword(String[] keys,String[] params){
        String str = makeURL(keys, params);
        String sign = MD5Util.getMD5Str(str+MD5_KEY_VALUE);
        StringBuilder url = new StringBuilder(str);
        url.append('&').append("sign").append('=').append(sign);
        str = Base64Util.encode(url.toString().getBytes());
        try {
            str = filter(str);
            str = URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return str;
    }
    /**
     * Identical to commonWithNoPassword except that it signs with the fixed literal key, so the
     * result does not depend on the stored SignKey.
     */
    public static String commonWithNoPasswordDefaultKey(String[] keys,String[] params){
        String str = makeURL(keys, params);
        String sign = MD5Util.getMD5Str(str+"0123456789ABCDEF");
        StringBuilder url = new StringBuilder(str);
        url.append('&').append("sign").append('=').append(sign);
        str = Base64Util.encode(url.toString().getBytes());
        try {
            str = filter(str);
            str = URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;
    }
    public static String commonWithNoPasswordDefaultKey(HashMap<String,String>  map){
        // An empty map returns null without encoding anything. Otherwise the pairs are signed in
        // the HashMap's iteration order, so the same entries can yield differently ordered query
        // strings.
        String str=null;
        if(!map.isEmpty()){
            StringBuilder url = new StringBuilder();
            Set<Map.Entry<String, String>> entrySet = map.entrySet();
            for(Iterator<Map.Entry<String, String>> iterator = entrySet.iterator();iterator.hasNext();){
                Map.Entry<String, String> mapentry = iterator.next();
                url.append('&').append(mapentry.getKey()).append('=').append(mapentry.getValue());
            }
            str = url.toString().replaceFirst("&", "");
            String sign = MD5Util.getMD5Str(str+"0123456789ABCDEF");
            StringBuilder urll = new StringBuilder(str);
            urll.append('&').append("sign").append('=').append(sign);
            // Logs the full signed query before Base64 encoding.
            Logger.d("","[参数==]"+urll.toString());
            str = Base64Util.encode(urll.toString().getBytes());
            try {
                str = filter(str);
                str = URLEncoder.encode(str, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            return str;
        }

        return null;

    }
    /**
     * get URL param 用&连接
     */
    private static String makeURL(String[] keys, String[] params) {
        // Joins the pairs by position and strips the leading '&'. Values are not escaped, so a
        // value containing '&' or '=' merges into the structure. Example: keys {A,B} and params
        // {1,2} give "&A=1&B=2", then "A=1&B=2". Empty arrays give "". Arrays of different lengths
        // give null.
        if (keys.length == params.length) {
            StringBuilder url = new StringBuilder();
            for (int i = 0; i < params.length; i++) {
                url.append('&').append(keys[i]).append('=').append(params[i]);
            }
            // replaceFirst takes a regular expression, and '&' has no special meaning there, so
            // only the first literal '&' is removed.
            return url.toString().replaceFirst("&", "");
        } else {
            return null;
        }
    }
    /**
     * 去掉换行符
     */
    private static String filter(String str) throws UnsupportedEncodingException {
        // Copies every character except LF (10) and CR (13), so a Base64 string wrapped over
        // several lines becomes one line. The result is then converted to bytes with the default
        // charset and decoded as UTF-8. For the ASCII-only Base64 text this returns the same
        // characters, provided the default charset is ASCII-compatible.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < str.length(); i++) {
            int asc = str.charAt(i);
            if (asc == 10 || asc == 13)
                continue;
            else {
                sb.append(str.subSequence(i, i + 1));
            }
        }
        // encoding
        str = new String(sb.toString().getBytes(), "UTF-8");

        return str;
    }
}
