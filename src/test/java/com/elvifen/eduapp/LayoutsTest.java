/*
 * Inflates each layout id in R.layout inside a bare Activity and fails with a list of every layout
 * that threw.
 */
package com.elvifen.eduapp;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/** Every layout of the app inflates, custom views included, in a screen's context. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
	@Test
	public void everyLayoutInflates() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LayoutInflater inflater = LayoutInflater.from(activity);
		List<String> failed = new ArrayList<String>();
		Field[] layouts = R.layout.class.getFields();
		for (Field f : layouts) {
			try {
				// Attaching to a throwaway parent lets layouts whose root is a merge tag inflate.
				inflater.inflate(f.getInt(null), new FrameLayout(activity), true);
			} catch (RuntimeException e) {
				failed.add(f.getName() + ": " + e);
			}
		}
		assertTrue(failed.toString(), failed.isEmpty());
		// Stops an empty or shrunken R.layout from making the first assertion pass trivially.
		assertTrue(layouts.length > 250);
	}
}
