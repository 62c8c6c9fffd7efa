/*
 * The back-end stand-in's books (the real server can't be had here): users, balances, bank cards,
 * pre-paid cards, orders and SMS codes, kept in memory. Bank card numbers, pre-paid cards, property
 * bills and merchant orders come from data.json beside this file. Every method answers one request
 * code with the JSON keys that the app reads; passwords arrive already DES-decrypted (see PayServer).
 */
package stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class Bank {
	static final String OK = "000000";
	/** 状态码与名称：未支付、交易成功、待确认收货、已撤销、已退款 */
	static final String UNPAID = "00", PAID = "01", AWAIT_CONFIRM = "12", CANCELLED = "03", REFUNDED = "04";
	private static final Map<String, String> STATE_NAMES = new HashMap<String, String>();
	static {
		STATE_NAMES.put(UNPAID, "未支付");
		STATE_NAMES.put(PAID, "交易成功");
		STATE_NAMES.put(AWAIT_CONFIRM, "待确认收货");
		STATE_NAMES.put(CANCELLED, "已撤销");
		STATE_NAMES.put(REFUNDED, "已退款");
	}
	/** PAGEFLAGS：1转出 2消费 3提现 4充值 5转入 */
	static final String TRANSFER_OUT = "1", CONSUME = "2", CASH_OUT = "3", RECHARGE = "4", TRANSFER_IN = "5";

	static class User {
		String account, usrId, loginPwd, payPwd, name, idNo, email = "", mobile, status = "0", head = "";
		BigDecimal cash = BigDecimal.ZERO;
		final List<JsonObject> cards = new ArrayList<JsonObject>();
		final List<JsonObject> preCards = new ArrayList<JsonObject>();
		List<Map<String, Object>> bills;
	}

	static class Order {
		String no, owner, flag, type, title, state, merchant = "", card = "", bankName = "", bankLogo = "";
		String fromAccount = "", fromName = "", toAccount = "", toName = "", billNo;
		BigDecimal amount;
		boolean escrow;
		final Date date = new Date();
	}

	private final JsonObject data;
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final Set<String> verifiedMobiles = new HashSet<String>();
	private final Map<String, byte[]> avatars = new HashMap<String, byte[]>();
	private final SecureRandom random = new SecureRandom();
	private int sequence = 10000000;

	public Bank(String dataFile) throws IOException {
		InputStreamReader in = new InputStreamReader(new FileInputStream(dataFile), "UTF-8");
		try {
			data = new Gson().fromJson(in, JsonObject.class);
		} finally {
			in.close();
		}
	}

	/** 短信网关：最近一次发给该手机号的验证码 */
	public synchronized String smsCode(String mobile) {
		return smsCodes.get(mobile);
	}

	/** 后台审核实名认证：2 通过，3 不通过 */
	public synchronized boolean review(String account, String status) {
		User user = users.get(account);
		if (user == null) {
			return false;
		}
		user.status = status;
		return true;
	}

	public synchronized byte[] avatar(String usrId) {
		return avatars.get(usrId);
	}

	private static final List<String> CODES = Arrays.asList("800000", "800001", "800002", "800003", "800005",
			"800006", "800007", "800008", "800011", "800012", "800013", "800014", "800015", "800018", "800019",
			"800020", "800021", "800022", "800023", "800024", "800025", "800026", "800027", "800029", "800030",
			"800031", "800032", "800033", "800034", "800035", "800036", "800037", "800038", "800039", "800040",
			"800043", "800044", "800045", "800047", "800048", "800049", "800054", "800055", "mobiletrade",
			"mobilePayQuery");

	public synchronized Map<String, Object> handle(String code, Map<String, String> p, String base) {
		if (!CODES.contains(code)) {
			return fail("100099", "不支持的交易：" + code);
		}
		if (code.equals("800000")) {
			String sms = String.valueOf(100000 + random.nextInt(900000));
			smsCodes.put(p.get("USRMP"), sms);
			// The code only goes to standard output here, where a real back end would send it to
			// the phone by SMS; smsCode returns it.
			System.out.println("[SMS] " + p.get("USRMP") + " 验证码: " + sms);
			return ok("验证码已发送");
		}
		if (code.equals("800001")) {
			if (!codeMatches(p.get("USRMP"), p.get("VERIFYNUM"))) {
				return fail("100004", "短信验证码错误");
			}
			verifiedMobiles.add(p.get("USRMP"));
			return ok("验证成功");
		}
		if (code.equals("800002")) {
			return register(p);
		}
		if (code.equals("mobiletrade") || code.equals("mobilePayQuery")) {
			return unionPay(code, p);
		}
		User user = findUser(p.get("USRMP"));
		if (user == null) {
			return fail("100001", "用户不存在");
		}
		if (code.equals("800006") || code.equals("800008")) {
			if (!verifiedMobiles.remove(p.get("USRMP"))) {
				return fail("100004", "请先验证手机号");
			}
			if (code.equals("800006")) {
				user.loginPwd = p.get("NUSRPWD");
			} else {
				user.payPwd = p.get("NUSRPWD");
			}
			return ok("密码已重置");
		}
		if (code.equals("800003")) {
			Map<String, Object> reply = ok("查询成功");
			reply.put("USRID", user.usrId);
			reply.put("USERNAME", user.name);
			reply.put("USERNO", user.idNo);
			reply.put("USR_STATUS", user.status);
			reply.put("EMAIL", user.email);
			reply.put("USRHEAD", user.head);
			return reply;
		}
		if (code.equals("800011")) {
			if (!user.loginPwd.equals(p.get("USRPWD"))) {
				return fail("100002", "用户名或密码错误");
			}
			Map<String, Object> reply = ok("登录成功");
			reply.put("SIGNKEY", PayServer.aesEncrypt(String.format("%016X", random.nextLong()), "AES_KEY_PLACEHOLDER"));
			reply.put("USRID", user.usrId);
			reply.put("USERNO", user.idNo);
			reply.put("USR_STATUS", user.status);
			reply.put("USR_MOBILE", user.mobile == null ? "" : user.mobile);
			return reply;
		}
		if (code.equals("800005") || code.equals("800007")) {
			boolean login = code.equals("800005");
			if (!p.get("USRPWD").equals(login ? user.loginPwd : user.payPwd)) {
				return fail("100003", "原密码错误");
			}
			if (login) {
				user.loginPwd = p.get("NUSRPWD");
			} else {
				user.payPwd = p.get("NUSRPWD");
			}
			return ok("密码修改成功");
		}
		if (code.equals("800012")) {
			return ok("已退出");
		}
		if (code.equals("800013")) {
			Map<String, Object> reply = ok("查询成功");
			reply.put("CASH", money(user.cash));
			BigDecimal frozen = frozen(user);
			reply.put("USERAMT", money(user.cash.add(frozen)));
			reply.put("FROZBALANCE", money(frozen));
			return reply;
		}
		if (code.equals("800032")) {
			if (user.mobile == null) {
				return fail("100010", "未绑定手机");
			}
			Map<String, Object> reply = ok("已绑定手机");
			reply.put("USR_MOBILE", user.mobile);
			return reply;
		}
		if (code.equals("800033")) {
			JsonObject bin = bankBin(p.get("BANKCARDNO"));
			if (bin == null) {
				return fail("100007", "暂不支持该银行卡");
			}
			Map<String, Object> reply = ok("查询成功");
			reply.put("BANKNAME", bin.get("bank").getAsString());
			reply.put("BANKCARDTYPE", bin.get("type").getAsString());
			reply.put("BANKLOGO", bin.get("logo").getAsString());
			return reply;
		}
		if (code.equals("800025")) {
			if (user.cards.isEmpty()) {
				return fail("100011", "您还没有绑定银行卡");
			}
			Map<String, Object> reply = ok("查询成功");
			reply.put("GRP", user.cards);
			return reply;
		}
		if (code.equals("800024")) {
			JsonObject card = boundCard(user, p.get("BANKCARDNO"));
			if (card == null) {
				return fail("100007", "未绑定该银行卡");
			}
			user.cards.remove(card);
			return ok("解绑成功");
		}
		if (code.equals("800035")) {
			StringBuilder names = new StringBuilder();
			int nums = Integer.parseInt(p.get("NUMS"));
			for (int i = 1; i <= nums; i++) {
				User receiver = users.get(p.get("CUST_LOGIN" + i));
				names.append(i > 1 ? "," : "").append(receiver == null ? "null" : receiver.name);
			}
			Map<String, Object> reply = ok("查询成功");
			reply.put("RETURNCUSTNAMES", names.toString());
			return reply;
		}
		if (code.equals("800036")) {
			return orderList(user, p);
		}
		if (code.equals("800043")) {
			if (user.preCards.isEmpty()) {
				return fail("100011", "您还没有绑定预付卡");
			}
			Map<String, Object> reply = ok("查询成功");
			reply.put("PPNUM", user.preCards.size());
			reply.put("GRP", user.preCards);
			return reply;
		}
		if (code.equals("800047")) {
			Map<String, Object> refusal = preCardRefusal(p.get("BANKNOP"));
			return refusal == null ? ok("卡号有效") : refusal;
		}
		if (code.equals("800048")) {
			avatars.put(user.usrId, java.util.Base64.getMimeDecoder().decode(p.get("HEAD")));
			user.head = "images/userhead/" + user.usrId + "hd.png";
			return ok("上传成功");
		}
		if (code.equals("800049")) {
			user.status = "1";
			user.idNo = p.get("IDCARDNUM");
			return ok("已提交审核");
		}
		if (code.equals("800054")) {
			Map<String, Object> reply = ok("查询成功");
			List<Map<String, Object>> open = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> bill : bills(user)) {
				Order order = orders.get(bill.get("BILL_PRDORDNO"));
				if (order == null || order.state.equals(UNPAID)) {
					open.add(bill);
				}
			}
			reply.put("GRP", open);
			return reply;
		}
		if (code.equals("800055")) {
			return billOrder(user, p.get("BILL_PRDORDNO"));
		}
		if (Arrays.asList("800018", "800026", "800027", "800029", "800030", "800020", "800021", "800022")
				.contains(code)) {
			Order order = orders.get(p.get("PRDORDNO"));
			if (order == null || !order.owner.equals(user.account)) {
				return fail("100008", "订单不存在");
			}
			return orderAction(code, user, order);
		}
		if (code.equals("800037")) {
			return unionRecharge(user, p, base);
		}
		if (code.equals("800038")) {
			String pwd = p.get("USERPAYPWD");
			if (pwd != null && !pwd.equals(user.payPwd)) {
				return fail("100003", "支付密码错误");
			}
			Order order = orders.get(first(p, "OrderNum", "ORDERNUM"));
			if (order == null || !order.state.equals(UNPAID)) {
				return fail("100008", "订单不能支付");
			}
			return payPage(order, base);
		}
		// 以下交易需要支付密码
		String payPwd = first(p, "PAYPWD", "PAY_PW", "USERPAYPWD", "USRPWD");
		if (!user.payPwd.equals(payPwd)) {
			return fail("100003", "支付密码错误");
		}
		if (code.equals("800039")) {
			return ok("支付密码正确");
		}
		if (code.equals("800044")) {
			Map<String, Object> refusal = preCardRefusal(p.get("BANKNOP"));
			if (refusal != null) {
				return refusal;
			}
			for (JsonElement card : data.getAsJsonArray("preCards")) {
				JsonObject c = card.getAsJsonObject();
				if (c.get("no").getAsString().equals(p.get("BANKNOP"))) {
					JsonObject bound = new JsonObject();
					bound.addProperty("BANK_NO", c.get("bank").getAsString());
					bound.addProperty("CARD_NO", p.get("BANKNOP"));
					bound.addProperty("CANO", last4(p.get("BANKNOP")));
					bound.addProperty("BANKNOTYPE", c.get("type").getAsString());
					user.preCards.add(bound);
				}
			}
			return ok("绑定成功");
		}
		if (code.equals("800045")) {
			for (JsonObject card : user.preCards) {
				if (card.get("CARD_NO").getAsString().equals(p.get("BANKNOP"))) {
					user.preCards.remove(card);
					return ok("删除成功");
				}
			}
			return fail("100007", "未绑定该卡");
		}
		if (code.equals("800034")) {
			return transfer(user, p);
		}
		// 以下交易还需要短信验证码
		String mobile = code.equals("800031") ? p.get("BINDMOBILE") : user.mobile;
		if (!codeMatches(mobile, p.get("VERIFYNUM"))) {
			return fail("100004", "短信验证码错误");
		}
		Map<String, Object> reply = withCode(code, user, p);
		if (OK.equals(reply.get("RSPCOD"))) {
			smsCodes.remove(mobile);
		}
		return reply;
	}

	private Map<String, Object> withCode(String code, User user, Map<String, String> p) {
		if (code.equals("800031")) {
			if (findUser(p.get("BINDMOBILE")) != null) {
				return fail("100006", "该手机号已被使用");
			}
			user.mobile = p.get("BINDMOBILE");
			return ok("绑定成功");
		}
		if (code.equals("800023")) {
			JsonObject bin = bankBin(p.get("BANKCARDNO"));
			if (bin == null || !bin.get("type").getAsString().equals("01")) {
				return fail("100007", "只支持借记卡");
			}
			if (boundCard(user, p.get("BANKCARDNO")) != null) {
				return fail("100007", "该银行卡已绑定");
			}
			JsonObject card = new JsonObject();
			card.addProperty("CANO", last4(p.get("BANKCARDNO")));
			card.addProperty("BANKNAME", bin.get("bank").getAsString());
			card.addProperty("BANKCARDTYPE", "01");
			card.addProperty("BANKLOGO", bin.get("logo").getAsString());
			card.addProperty("BANKCARDNO", p.get("BANKCARDNO"));
			card.addProperty("BANKCODE", bin.get("code").getAsString());
			user.cards.add(card);
			return ok("绑定成功");
		}
		if (code.equals("800040")) {
			Order order = orders.get(p.get("PRDORDNO"));
			if (order == null || !order.owner.equals(user.account) || !order.state.equals(AWAIT_CONFIRM)) {
				return fail("100008", "订单不是待确认收货状态");
			}
			order.state = PAID;
			return ok("已确认收货");
		}
		if (code.equals("800019")) {
			Order order = orders.get(p.get("OrderNum"));
			if (order == null || !order.owner.equals(user.account) || !order.state.equals(UNPAID)) {
				return fail("100008", "订单不能支付");
			}
			if (user.cash.compareTo(order.amount) < 0) {
				return fail("100005", "余额不足");
			}
			user.cash = user.cash.subtract(order.amount);
			order.state = order.escrow ? AWAIT_CONFIRM : PAID;
			return ok("支付成功");
		}
		BigDecimal amount = new BigDecimal(p.get("TXAMT"));
		boolean cashIn = code.equals("800014");
		JsonObject card = boundCard(user, p.get(cashIn ? "BANKCARDNO" : "BANKPAYACNO"));
		if (card == null) {
			return fail("100007", "未绑定该银行卡");
		}
		if (amount.signum() <= 0) {
			return fail("100009", "金额有误");
		}
		if (!cashIn && user.cash.compareTo(amount) < 0) {
			return fail("100005", "余额不足");
		}
		user.cash = cashIn ? user.cash.add(amount) : user.cash.subtract(amount);
		Order order = newOrder(user, cashIn ? RECHARGE : CASH_OUT, cashIn ? "充值" : "提现", amount);
		order.title = cashIn ? "银行卡充值" : "提现到银行卡";
		order.state = PAID;
		order.card = last4(card.get("BANKCARDNO").getAsString());
		order.bankName = card.get("BANKNAME").getAsString();
		order.bankLogo = card.get("BANKLOGO").getAsString();
		return ok(cashIn ? "充值成功" : "提现成功");
	}

	private Map<String, Object> register(Map<String, String> p) {
		if (users.containsKey(p.get("USRMP"))) {
			return fail("100006", "该手机号已注册");
		}
		User user = new User();
		user.account = p.get("USRMP");
		user.mobile = user.account.matches("1\\d{10}") ? user.account : null;
		user.usrId = String.valueOf(++sequence);
		user.loginPwd = p.get("USRPWD");
		user.payPwd = p.get("PAYPWD");
		user.name = p.get("USERNAME");
		user.idNo = p.get("USERNO");
		user.email = p.get("EMAIL");
		users.put(user.account, user);
		// 商户为新用户开出的订单
		for (JsonElement e : data.getAsJsonArray("merchantOrders")) {
			JsonObject m = e.getAsJsonObject();
			Order order = newOrder(user, CONSUME, "消费", new BigDecimal(m.get("amount").getAsString()));
			order.title = m.get("title").getAsString();
			order.merchant = m.get("merchant").getAsString();
			order.escrow = m.get("escrow").getAsBoolean();
		}
		return ok("注册成功");
	}

	private Map<String, Object> transfer(User user, Map<String, String> p) {
		int nums = Integer.parseInt(p.get("NUMS"));
		List<User> receivers = new ArrayList<User>();
		List<BigDecimal> amounts = new ArrayList<BigDecimal>();
		BigDecimal total = BigDecimal.ZERO;
		for (int i = 1; i <= nums; i++) {
			User receiver = users.get(p.get("TGETACCNO" + i));
			if (receiver == null || receiver == user) {
				return fail("100001", "收款账户不存在：" + p.get("TGETACCNO" + i));
			}
			BigDecimal amount = new BigDecimal(p.get("TXAMT" + i));
			if (amount.signum() <= 0) {
				return fail("100009", "金额有误");
			}
			receivers.add(receiver);
			amounts.add(amount);
			total = total.add(amount);
		}
		if (user.cash.compareTo(total) < 0) {
			return fail("100005", "余额不足");
		}
		for (int i = 0; i < nums; i++) {
			User receiver = receivers.get(i);
			user.cash = user.cash.subtract(amounts.get(i));
			receiver.cash = receiver.cash.add(amounts.get(i));
			for (Order order : new Order[] { newOrder(user, TRANSFER_OUT, "转账", amounts.get(i)),
					newOrder(receiver, TRANSFER_IN, "转账", amounts.get(i)) }) {
				order.state = PAID;
				order.title = String.valueOf(p.get("FIELD")).isEmpty() ? "转账" : p.get("FIELD");
				order.fromAccount = user.account;
				order.fromName = user.name;
				order.toAccount = receiver.account;
				order.toName = receiver.name;
			}
		}
		return ok("转账成功");
	}

	private Map<String, Object> orderAction(String code, User user, Order order) {
		if (code.equals("800021")) {
			if (!order.state.equals(UNPAID)) {
				return fail("100008", "订单不能撤销");
			}
			order.state = CANCELLED;
			return ok("撤销成功");
		}
		if (code.equals("800020")) {
			return order.state.equals(AWAIT_CONFIRM) ? ok("已延长收货时间") : fail("100008", "订单不是待确认收货状态");
		}
		if (code.equals("800022")) {
			if (!order.state.equals(PAID) || !order.flag.equals(CONSUME)) {
				return fail("100008", "订单不能退款");
			}
			order.state = REFUNDED;
			user.cash = user.cash.add(order.amount);
			return ok("退款成功");
		}
		Map<String, Object> reply = ok("查询成功");
		reply.putAll(orderFields(order));
		return reply;
	}

	private Map<String, Object> orderList(User user, Map<String, String> p) {
		String type = p.get("BUSITYPE");
		List<String> flags = type.equals("2") ? Arrays.asList(CONSUME) : type.equals("3") ? Arrays.asList(RECHARGE)
				: type.equals("4") ? Arrays.asList(CASH_OUT) : type.equals("5") ? Arrays.asList(TRANSFER_OUT, TRANSFER_IN)
						: Arrays.asList(TRANSFER_OUT, CONSUME, CASH_OUT, RECHARGE, TRANSFER_IN);
		SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
		TreeMap<String, List<Order>> months = new TreeMap<String, List<Order>>();
		for (Order order : orders.values()) {
			String date = day.format(order.date);
			if (order.owner.equals(user.account) && flags.contains(order.flag)
					&& date.compareTo(p.get("STARTDATE")) >= 0 && date.compareTo(p.get("ENDDATE")) <= 0) {
				String month = date.substring(0, 6);
				if (!months.containsKey(month)) {
					months.put(month, new ArrayList<Order>());
				}
				months.get(month).add(0, order);
			}
		}
		if (months.isEmpty()) {
			return fail("000002", "暂无交易记录");
		}
		List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
		for (String month : months.descendingKeySet()) {
			BigDecimal in = BigDecimal.ZERO, out = BigDecimal.ZERO;
			List<Map<String, Object>> group = new ArrayList<Map<String, Object>>();
			for (Order order : months.get(month)) {
				if (!Arrays.asList(UNPAID, CANCELLED, REFUNDED).contains(order.state)) {
					if (income(order)) {
						in = in.add(order.amount);
					} else {
						out = out.add(order.amount);
					}
				}
				group.add(orderFields(order));
			}
			Map<String, Object> record = new LinkedHashMap<String, Object>();
			record.put("RECORD_DATE", month);
			record.put("ADD_KEY_BALANCE", money(in));
			record.put("SUB_KEY_BALANCE", money(out));
			record.put("GRP", group);
			records.add(record);
		}
		Map<String, Object> reply = ok("查询成功");
		reply.put("RECORD", records);
		return reply;
	}

	private Map<String, Object> unionRecharge(User user, Map<String, String> p, String base) {
		BigDecimal amount = new BigDecimal(p.get("TXAMT"));
		if ("UPOP".equals(p.get("BANKCODE"))) {
			amount = amount.movePointLeft(2);
		}
		if (amount.signum() <= 0) {
			return fail("100009", "金额有误");
		}
		Order order = newOrder(user, RECHARGE, "充值", amount);
		order.title = "银联充值";
		order.bankName = "银联";
		return payPage(order, base);
	}

	/** 银联支付页面地址与支付订单号；银联是支付服务，订单在那里不会被支付 */
	private Map<String, Object> payPage(Order order, String base) {
		Map<String, Object> reply = ok("订单已生成");
		reply.put("PAYORDNO", order.no);
		reply.put("UPOPWAPPAYURL", base + "upop/pay?PAYORDNO=" + order.no);
		reply.put("TXNAMT", order.amount.movePointRight(2).toPlainString());
		reply.put("ORDERID", order.no);
		return reply;
	}

	/** 银联控件的交易流水号（mobiletrade.htm）与支付结果（mobilePayQuery.htm） */
	private Map<String, Object> unionPay(String code, Map<String, String> p) {
		Order order = orders.get(p.get("PAYORDERNO"));
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		if (order == null || !order.state.equals(UNPAID)) {
			reply.put("respCode", "01");
			reply.put("respMsg", "订单不存在或已支付");
			return reply;
		}
		reply.put("respCode", "00");
		reply.put("respMsg", "成功");
		if (code.equals("mobiletrade")) {
			reply.put("tnNo", "TN" + order.no);
		} else {
			order.state = PAID;
			User owner = users.get(order.owner);
			owner.cash = owner.cash.add(order.amount);
		}
		return reply;
	}

	private List<Map<String, Object>> bills(User user) {
		if (user.bills == null) {
			user.bills = new ArrayList<Map<String, Object>>();
			for (JsonElement e : data.getAsJsonArray("bills")) {
				JsonObject b = e.getAsJsonObject();
				Map<String, Object> bill = new LinkedHashMap<String, Object>();
				bill.put("BILL_PRDORDNO", "B" + (++sequence));
				bill.put("BILL_MONEY", money(new BigDecimal(b.get("amountFen").getAsString()).movePointLeft(2)));
				bill.put("BILL_ROOM_NAME", b.get("room").getAsString());
				bill.put("BILL_CUST_NAME", b.get("customer").getAsString());
				bill.put("BILL_ITEM_TYPE", b.get("type").getAsString());
				bill.put("BILL_MEMO", b.get("memo").getAsString());
				bill.put("amountFen", b.get("amountFen").getAsString());
				user.bills.add(bill);
			}
		}
		return user.bills;
	}

	/** 账单生成消费订单，订单号即账单号 */
	private Map<String, Object> billOrder(User user, String billNo) {
		for (Map<String, Object> bill : bills(user)) {
			if (bill.get("BILL_PRDORDNO").equals(billNo)) {
				Order order = orders.get(billNo);
				if (order == null) {
					BigDecimal amount = new BigDecimal((String) bill.get("amountFen")).movePointLeft(2);
					order = newOrder(user, CONSUME, "消费", amount);
					orders.remove(order.no);
					order.no = billNo;
					orders.put(billNo, order);
					order.title = "物业缴费";
					order.merchant = "物业服务中心";
				}
				Map<String, Object> reply = ok("订单已生成");
				reply.put("ORDAMT", order.amount.movePointRight(2).toPlainString());
				return reply;
			}
		}
		return fail("100008", "账单不存在");
	}

	private Map<String, Object> preCardRefusal(String cardNo) {
		for (User other : users.values()) {
			for (JsonObject card : other.preCards) {
				if (card.get("CARD_NO").getAsString().equals(cardNo)) {
					return fail("100007", "该卡已被绑定");
				}
			}
		}
		for (JsonElement card : data.getAsJsonArray("preCards")) {
			if (card.getAsJsonObject().get("no").getAsString().equals(cardNo)) {
				return null;
			}
		}
		return fail("100007", "卡号不存在");
	}

	private Map<String, Object> orderFields(Order order) {
		Map<String, Object> o = new LinkedHashMap<String, Object>();
		o.put("PRDORDNO", order.no);
		o.put("ORDERDATE", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(order.date));
		o.put("TRANSORTNAME", order.type);
		o.put("ORDAMT", money(order.amount));
		o.put("CASHAMT", money(order.amount));
		o.put("ORDSTATUS", order.state);
		o.put("ORDSTATUSNAME", STATE_NAMES.get(order.state));
		o.put("PAGEFLAGS", order.flag);
		o.put("PRDNAME", order.title);
		o.put("OPERSTATUS", income(order) ? "+" : "-");
		o.put("MERNAME", order.merchant);
		o.put("BANKNAME", order.bankName);
		o.put("BANKPAYACNO", order.card);
		o.put("BANKLOGO", order.bankLogo);
		o.put("PAYORDNO", order.no);
		o.put("ACCTONO", order.toAccount);
		o.put("GETNAME", order.toName);
		o.put("ACCFROMNO", order.fromAccount);
		o.put("PAYNAME", order.fromName);
		return o;
	}

	private static boolean income(Order order) {
		return order.flag.equals(RECHARGE) || order.flag.equals(TRANSFER_IN);
	}

	private Order newOrder(User user, String flag, String type, BigDecimal amount) {
		Order order = new Order();
		order.no = new SimpleDateFormat("yyyyMMdd").format(order.date) + (++sequence);
		order.owner = user.account;
		order.flag = flag;
		order.type = type;
		order.amount = amount;
		order.state = UNPAID;
		orders.put(order.no, order);
		return order;
	}

	/** 已付款待确认收货的担保订单金额 */
	private BigDecimal frozen(User user) {
		BigDecimal frozen = BigDecimal.ZERO;
		for (Order order : orders.values()) {
			if (order.owner.equals(user.account) && order.state.equals(AWAIT_CONFIRM)) {
				frozen = frozen.add(order.amount);
			}
		}
		return frozen;
	}

	/** 按账号查找，找不到时按绑定的手机号查找 */
	private User findUser(String accountOrMobile) {
		User user = users.get(accountOrMobile);
		if (user != null || accountOrMobile == null) {
			return user;
		}
		for (User u : users.values()) {
			if (accountOrMobile.equals(u.mobile)) {
				return u;
			}
		}
		return null;
	}

	private JsonObject bankBin(String cardNo) {
		for (JsonElement bin : data.getAsJsonArray("bankBins")) {
			if (cardNo != null && cardNo.startsWith(bin.getAsJsonObject().get("prefix").getAsString())) {
				return bin.getAsJsonObject();
			}
		}
		return null;
	}

	private static JsonObject boundCard(User user, String cardNo) {
		for (JsonObject card : user.cards) {
			if (card.get("BANKCARDNO").getAsString().equals(cardNo)) {
				return card;
			}
		}
		return null;
	}

	private boolean codeMatches(String mobile, String code) {
		return code != null && code.equals(smsCodes.get(mobile));
	}

	private static String first(Map<String, String> p, String... keys) {
		for (String key : keys) {
			if (p.containsKey(key)) {
				return p.get(key);
			}
		}
		return null;
	}

	private static String last4(String cardNo) {
		return cardNo.substring(Math.max(0, cardNo.length() - 4));
	}

	static String money(BigDecimal amount) {
		return amount.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	static Map<String, Object> ok(String msg) {
		return fail(OK, msg);
	}

	static Map<String, Object> fail(String code, String msg) {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("RSPCOD", code);
		reply.put("RSPMSG", msg);
		return reply;
	}
}
