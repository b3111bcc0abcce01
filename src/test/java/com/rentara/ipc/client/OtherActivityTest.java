/*
 * Opens OtherActivity, looks for its help string among the direct children of the layout's top
 * view, then checks that button1 finishes the activity.
 */
package com.rentara.ipc.client;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class OtherActivityTest extends AppTestBase {

	@Test
	public void showsHelpAndBackFinishes() {
		OtherActivity a = Robolectric.buildActivity(OtherActivity.class).setup().get();
		String help = a.getString(R.string.IDS_INFO_HELP);
		boolean shown = false;
		android.view.ViewGroup root = (android.view.ViewGroup) a.findViewById(android.R.id.content);
		android.view.ViewGroup page = (android.view.ViewGroup) root.getChildAt(0);
		// Only that top view's direct children are searched, not deeper levels.
		for (int i = 0; i < page.getChildCount(); i++) {
			if (page.getChildAt(i) instanceof TextView
					&& help.equals(((TextView) page.getChildAt(i)).getText().toString())) {
				shown = true;
			}
		}
		assertTrue(shown);
		a.findViewById(R.id.button1).performClick();
		assertTrue(a.isFinishing());
	}
}
