/*
 * Walks a view tree depth-first, clearing each view's background and each ImageView's image. Every
 * ViewGroup is emptied after its children have been visited.
 */
package kr.go.fenvomex.history.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Lets go of a view tree's drawables and children once its screen is destroyed.
 */
public class RecycleUtils {

	/**
	 * A null root, as a cleared WeakReference gives, is ignored.
	 */
	public static void recursiveRecycle(View root) {
		if (root == null)
			return;

		root.setBackgroundDrawable(null);
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				// Children are visited before removeAllViews, because after it getChildCount is
				// zero.
				recursiveRecycle(group.getChildAt(i));
			}
			// An AdapterView's children belong to its adapter and can't be removed directly.
			if (!(root instanceof AdapterView)) {
				group.removeAllViews();
			}
		}
		if (root instanceof ImageView) {
			((ImageView) root).setImageDrawable(null);
		}
	}
}
