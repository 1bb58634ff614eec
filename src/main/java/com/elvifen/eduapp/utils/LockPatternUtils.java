/*
 * Saves the lock pattern as a digit string in its own shared preferences file, and checks an
 * entered pattern by encoding it the same way and comparing the strings.
 */
package com.elvifen.eduapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.elvifen.eduapp.ui.LockPatternView;

import java.util.List;

/**
 * 手势密码的保存、校验与清除。手势按点的顺序存成字符串，
 * 每个点一位数字 row*3+column（0~8），例如 (0,0)(0,1)(1,1) → "014"。
 */
public class LockPatternUtils {

	private static final String PREFS = "lock_pattern";
	private static final String KEY = "pattern";

	private final SharedPreferences prefs;

	public LockPatternUtils(Context context) {
		prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static String patternToString(List<LockPatternView.Cell> pattern) {
		StringBuilder sb = new StringBuilder();
		for (LockPatternView.Cell cell : pattern) {
			// Each cell becomes one digit from '0' to '8' on a 3×3 grid; for example, row 2,
			// column 1 gives '7'. Order is kept, so the same cells drawn in another order do not
			// match.
			sb.append((char) ('0' + cell.getRow() * 3 + cell.getColumn()));
		}
		return sb.toString();
	}

	public void saveLockPattern(List<LockPatternView.Cell> pattern) {
		// commit writes synchronously, so checkPattern sees the new value at once.
		prefs.edit().putString(KEY, patternToString(pattern)).commit();
	}

	/**
	 * @return 1 与保存的手势一致，0 不一致，-1 还没有保存过手势
	 */
	public int checkPattern(List<LockPatternView.Cell> pattern) {
		String saved = prefs.getString(KEY, null);
		// An empty saved string still counts as saved; only a missing key returns -1.
		if (saved == null) {
			return -1;
		}
		return saved.equals(patternToString(pattern)) ? 1 : 0;
	}

	public void clearLock() {
		prefs.edit().remove(KEY).commit();
	}
}
