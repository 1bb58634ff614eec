package com.elvifen.eduapp;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * The app's host here: starts the stand-in school server with its example data, then the app from its manifest's
 * launcher as a phone would, lets the splash move on, prints the screen it routes to and saves a picture of it.
 * Run: mvn -q test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends JobTestBase {
	@Test
	public void start() throws Exception {
		startServer(new String(Files.readAllBytes(Paths.get("stubs/server/example-data.json")), StandardCharsets.UTF_8));
		directoryAtServer();
		Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		Activity splash = launch(launch);
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted(splash)) != null);
		Activity screen = launch(next[0]);
		for (int i = 0; i < 50; i++) {
			idle();
			Thread.sleep(20);
		}
		System.out.println("Screen: " + screen.getClass().getName());
		View root = screen.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: target/start-screen.png");
	}

	private static Activity launch(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().visible().get();
	}
}
