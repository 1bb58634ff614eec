package com.elvifen.eduapp.jobs;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elvifen.eduapp.JobTestBase;
import com.elvifen.eduapp.TrunActivity;

/** What the office job tests (J42-J49) share: opening a job the way the home grid does, list rows. */
public abstract class OaJobBase extends JobTestBase {
	/** The screen TrunActivity opens for a menu alias, started with the extras it gives. */
	protected static Activity openMenu(String alias, String title) {
		TrunActivity.trunToActivity(context(), alias, "m-" + alias, null, title, "1", "0", "#ffffff", "mk1", "1", "1");
		return startIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** Starts the screen an intent names, as the system would. */
	@SuppressWarnings("unchecked")
	protected static Activity startIntent(Intent intent) {
		try {
			return start((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Data rows a list shows (headers and footers left out). */
	protected static int rows(ListView list) {
		ListAdapter a = list.getAdapter();
		if (a instanceof HeaderViewListAdapter) {
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		}
		return a == null ? 0 : a.getCount();
	}

	/** The view of data row i, as the list draws it. */
	protected static View row(ListView list, int i) {
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	protected static String rowText(ListView list, int i, int id) {
		return ((TextView) row(list, i).findViewById(id)).getText().toString();
	}

	/** Taps data row i. */
	protected static void clickRow(ListView list, int i) {
		int position = list.getHeaderViewsCount() + i;
		list.performItemClick(row(list, i), position, list.getAdapter().getItemId(position));
	}
}
