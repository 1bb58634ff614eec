/*
 * An adapter-like contract for an item count and for each item's view and data by index.
 */
package com.elvifen.eduapp.ui;

import android.view.View;

public interface MyLinearLayout {
	int getCount();

	View getView(int i);

	Object getItem(int i);

}
