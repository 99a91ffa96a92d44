package com.norledex.mdm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norledex.mdm.constant.SP.Constants;

import mdmserver.MdmServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Not a test: the README's start command. It starts the app as Android would (the Application class
 * and the launcher activity that the manifest names), with the MDM server stand-in on 127.0.0.1
 * serving stubs/server/mdmserver/data, prints the texts on its first screen and writes a picture of it to
 * target/screen.png. Surefire leaves it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		MdmServerStandIn server = new MdmServerStandIn(new File("stubs/server/mdmserver/data"), 0);
		Constants.serviceUrl = server.serviceUrl();
		Constants.serviceUpdatesUrl = server.serviceUpdatesUrl();
		try {
			show();
		} finally {
			server.stop();
		}
	}

	private void show() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
		String name = launch.getComponent().getClassName();
		Class<?> launcher;
		try {
			launcher = Class.forName(name);
		} catch (ClassNotFoundException e) {
			System.out.println("The manifest's launcher " + name + " is not built yet.");
			return;
		}
		Activity activity = Robolectric.buildActivity(launcher.asSubclass(Activity.class), launch).setup().get();
		ShadowLooper.idleMainLooper();

		View screen = activity.getWindow().getDecorView();
		System.out.println("== " + name + " shows:");
		printTexts(screen);

		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== picture: " + png.getAbsolutePath());
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// an empty field shows its hint
			CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
			if (shown != null && shown.length() > 0)
				System.out.println(shown);
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
