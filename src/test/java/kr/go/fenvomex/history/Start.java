/*
 * Prints each tab's title, numbered from 1, from the home activity that launch() returns; it
 * checks nothing and only shows what a visitor first sees.
 */
package kr.go.fenvomex.history;

import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Test;

/**
 * The start: launches the app as a visitor does and prints what its first screen shows. Run it
 * with `mvn test -Dtest=Start`; the default test run leaves it out.
 */
public class Start extends Phone {
	@Test
	public void start() {
		TabWidget tabs = launch().getTabHost().getTabWidget();
		for (int i = 0; i < tabs.getTabCount(); i++) {
			System.out.println("tab " + (i + 1) + ": "
					+ ((TextView) tabs.getChildTabViewAt(i).findViewById(android.R.id.title)).getText());
		}
	}
}
