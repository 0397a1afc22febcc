package kr.go.fenvomex.history;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public class StaticResources {
	/**
	 * Values repeat across groups, so a constant is only meaningful to the handler that receives
	 * it.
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
	
	private static int CURRENT_MAP = 0;
	private static String CURRENT_LANG1 = "kr";
	private static Locale CURRENT_LANG2 = Locale.KOREAN;
	
	/**
	 * 0x4 is the xlarge size value in the screen-layout bits. Large (3) lacks this bit, so only
	 * xlarge reports true.
	 */
	public static boolean isTablet(Context context) {
		int xlargeBit = 0x00000004;
		Configuration config = context.getResources().getConfiguration();
		return ((config.screenLayout & xlargeBit) == xlargeBit);			
	}
	
	public static int getCURRENT_MAP() {
		return CURRENT_MAP;
	}
	
	public static void setCURRENT_MAP(int cURRENT_MAP) {
		CURRENT_MAP = cURRENT_MAP;
	}
	
	public static String getCURRENT_LANG1() {
		return CURRENT_LANG1;
	}
	
	public static void setCURRENT_LANG1(String cURRENT_LANG1) {
		CURRENT_LANG1 = cURRENT_LANG1;
	}
	
	public static Locale getCURRENT_LANG2() {
		return CURRENT_LANG2;
	}
	
	public static void setCURRENT_LANG2(Locale cURRENT_LANG2) {
		CURRENT_LANG2 = cURRENT_LANG2;
	}
}
