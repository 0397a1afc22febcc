/*
 * Keeps process-wide static state for the current map index, language code and locale, together
 * with integer message codes for handlers and a screen-size check.
 */
package kr.go.fenvomex.history;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public class StaticResources {
	/**
	 * Several codes share the values 0 and 1, so a received number alone cannot be mapped back to
	 * one constant's name.
	 */
	public static final int HANDLER_COMIT = 0,
							HANDLER_NET_ERROR = 1,
							HANDLER_DOUBLE_TAB = 2,
							HANDLER_ZOOM_VISIBLE = 3,
							HANDLER_ZOOM_HIDDEN = 4,
							HANDLER_MEDIA_PLAYER = 0,
							HANDLER_VIEW_SIZE_CONTROL = 1,
							HANDLER_ZOOM_CONTROL = 0,
							HANDLER_REMOVE_ITEM = 0,
							HANDLER_BACK = 0;
	
	/**
	 * These defaults (map 0, code "kr", Korean locale) are shared by every caller in the process;
	 * setting the language code does not change the locale, so the two match only when callers
	 * update both.
	 */
	private static int CURRENT_MAP = 0;
	private static String CURRENT_LANG_CODE = "kr";
	private static Locale CURRENT_LOCALE = Locale.KOREAN;
	
	/**
	 * Large (3) lacks the xlarge size bit (4) in the screen-layout bits, so only xlarge reports
	 * true.
	 */
	public static boolean isTablet(Context context) {
		Configuration config = context.getResources().getConfiguration();
		return ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_XLARGE)
				== Configuration.SCREENLAYOUT_SIZE_XLARGE);
	}
	
	public static int getCURRENT_MAP() {
		return CURRENT_MAP;
	}
	
	public static void setCURRENT_MAP(int cURRENT_MAP) {
		CURRENT_MAP = cURRENT_MAP;
	}
	
	public static String getCURRENT_LANG_CODE() {
		return CURRENT_LANG_CODE;
	}
	
	public static void setCURRENT_LANG_CODE(String cURRENT_LANG_CODE) {
		CURRENT_LANG_CODE = cURRENT_LANG_CODE;
	}
	
	public static Locale getCURRENT_LOCALE() {
		return CURRENT_LOCALE;
	}
	
	public static void setCURRENT_LOCALE(Locale cURRENT_LOCALE) {
		CURRENT_LOCALE = cURRENT_LOCALE;
	}
}
