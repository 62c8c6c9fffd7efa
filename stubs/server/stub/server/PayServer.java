/*
 * The back-end stand-in (the real server can't be had here): a small HTTP server on the JDK's
 * com.sun.net.httpserver that decodes each request as the app's TDPayBaseApi encodes it and lets Bank
 * answer it. It also serves uploaded avatars, a UnionPay WAP page that leaves every order unpaid, and
 * the back office's real-name review at /admin/review?USRMP=<account>&STATUS=2 (passed) or 3 (refused).
 * Start: see README; the port comes from the tdpay.server setting (default http://localhost:8089/).
 */
package stub.server;

import com.cn.td.client.tdpay.utils.DESCryptUtils;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class PayServer implements HttpHandler {
	/** 以 DES 加密、带 G_RANDOM 密钥的密码字段 */
	private static final List<String> PASSWORD_KEYS = Arrays.asList("USRPWD", "NUSRPWD", "PAYPWD", "PAY_PW", "USERPAYPWD");
	private final Bank bank;

	private PayServer(Bank bank) {
		this.bank = bank;
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("back-end stand-in at " + System.getProperty("tdpay.server", "http://localhost:8089/"));
	}

	/** 在 tdpay.server 设置的端口上启动 */
	public static Bank start() throws IOException {
		Bank bank = new Bank("stubs/server/stub/server/data.json");
		int port = URI.create(System.getProperty("tdpay.server", "http://localhost:8089/")).getPort();
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", new PayServer(bank));
		server.start();
		return bank;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> params = parse(exchange.getRequestURI().getRawQuery(), true);
			params.putAll(parse(new String(readAll(exchange.getRequestBody()), "UTF-8"), true));
			String name = path.substring(path.lastIndexOf('/') + 1);
			if (path.contains("/images/userhead/")) {
				byte[] image = bank.avatar(name.replace("hd.png", ""));
				send(exchange, image == null ? 404 : 200, "image/jpeg", image == null ? new byte[0] : image);
			} else if (path.endsWith("/upop/pay")) {
				send(exchange, 200, "text/html; charset=UTF-8", ("<html><body><h3>银联在线支付</h3><p>订单 "
						+ params.get("PAYORDNO") + " 未支付</p></body></html>").getBytes("UTF-8"));
			} else if (path.equals("/admin/review")) {
				boolean done = bank.review(params.get("USRMP"), params.get("STATUS"));
				send(exchange, done ? 200 : 404, "text/plain; charset=UTF-8", (done ? "ok" : "no such user").getBytes("UTF-8"));
			} else {
				if (params.containsKey("sText")) {
					params = decodeSText(params.get("sText"));
				}
				String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + path.substring(0, path.lastIndexOf('/') + 1);
				String code = name.contains(".") ? name.substring(0, name.indexOf('.')) : name;
				String reply = new Gson().toJson(bank.handle(code, params, base));
				System.out.println("[" + code + "] " + reply);
				send(exchange, 200, "application/json; charset=UTF-8", reply.getBytes("UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
		}
	}

	/**
	 * sText：URL编码的Base64，内容为 K=V&...&sign=...；密码字段用 G_RANDOM（两个密码时为 G_RANDOM1、G_RANDOM2）解密
	 */
	private static Map<String, String> decodeSText(String sText) throws Exception {
		Map<String, String> fields = parse(new String(Base64.getMimeDecoder().decode(URLDecoder.decode(sText, "UTF-8")),
				"UTF-8"), false);
		int n = 0;
		for (Map.Entry<String, String> field : fields.entrySet()) {
			if (PASSWORD_KEYS.contains(field.getKey())) {
				n++;
				String key = fields.containsKey("G_RANDOM") ? fields.get("G_RANDOM") : fields.get("G_RANDOM" + n);
				field.setValue(DESCryptUtils.decrypt(field.getValue(), key));
			}
		}
		return fields;
	}

	/** K=V&K=V，urlEncoded 时键和值按表单编码解码 */
	private static Map<String, String> parse(String form, boolean urlEncoded) throws IOException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		if (form == null || form.isEmpty()) {
			return params;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(urlEncoded ? URLDecoder.decode(key, "UTF-8") : key, urlEncoded ? URLDecoder.decode(value, "UTF-8") : value);
		}
		return params;
	}

	/** 登录返回的 SIGNKEY：AES/ECB/PKCS5Padding，密钥取前16字节（不足补0），十六进制 */
	static String aesEncrypt(String text, String key) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.getBytes("UTF-8"), 16), "AES"));
			byte[] out = cipher.doFinal(text.getBytes("UTF-8"));
			return String.format("%0" + (out.length * 2) + "X", new BigInteger(1, out));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
