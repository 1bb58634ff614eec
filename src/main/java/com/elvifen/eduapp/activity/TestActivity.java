/*
 * Empty activity that runs the base onCreate and sets no content view.
 */
package com.elvifen.eduapp.activity;

import android.app.Activity;
import android.os.Bundle;

public class TestActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
