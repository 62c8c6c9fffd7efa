/*
 * Stand-in for the gesture-password library's LockPatternUtils (com.way.view), which no registry serves:
 * keeps one account's pattern in <filesDir>/<account>.key, as the drawn cells' numbers 0-8 in order.
 */
package com.way.view;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class LockPatternUtils {
	/** 至少连接的点数 */
	public static final int MIN_LOCK_PATTERN_SIZE = 4;
	private File file;

	public LockPatternUtils(Context context) {
		file = new File(context.getFilesDir(), "null.key");
	}

	/** 之后的读写使用该账号的密码文件 */
	public void changeAccountPwd(Context context, String account) {
		file = new File(context.getFilesDir(), account + ".key");
	}

	public void clearLock() {
		file.delete();
	}

	public void saveLockPattern(List<LockPatternView.Cell> pattern) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(patternToString(pattern).getBytes());
		} finally {
			out.close();
		}
	}

	/** 与保存的图案相同时返回true，没有保存的图案时返回false */
	public boolean checkPattern(List<LockPatternView.Cell> pattern) {
		byte[] stored = new byte[(int) file.length()];
		try {
			FileInputStream in = new FileInputStream(file);
			try {
				in.read(stored);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return false;
		}
		return stored.length > 0 && new String(stored).equals(patternToString(pattern));
	}

	/** 依次为各点的编号0-8，如"0125" */
	public static String patternToString(List<LockPatternView.Cell> pattern) {
		StringBuilder sb = new StringBuilder();
		for (LockPatternView.Cell cell : pattern) {
			sb.append(cell.row * 3 + cell.column);
		}
		return sb.toString();
	}
}
