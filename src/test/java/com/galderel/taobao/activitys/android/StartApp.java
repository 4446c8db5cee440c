package com.galderel.taobao.activitys.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start example (README): starts the app from its launcher with the stand-in server running,
 * prints the main screen's current tab and the home list, and writes a screenshot to
 * target/main-screen.png. Run it with: mvn test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTest {

	@Test
	public void startTheApp() throws Exception {
		MainActivity main = start();
		HomeActivity home = (HomeActivity) main.getLocalActivityManager().getCurrentActivity();
		System.out.println("current tab: " + main.vTabHost.getCurrentTabTag());
		ListView list = (ListView) home.findViewById(R.id.lv);
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			System.out.println("  " + ((TextView) row.findViewById(R.id.tv)).getText());
		}
		waitUntil(() -> home.findViewById(R.id.progress).getVisibility() == View.GONE);
		View screen = main.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/main-screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: target/main-screen.png");
	}
}
