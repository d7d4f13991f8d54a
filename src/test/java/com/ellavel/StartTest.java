/*
 * Starts MainActivity and checks that the home list comes from the server: ten rows, one header
 * view, a loaded head image and the headline text. It then prints the screen's texts and draws the
 * window into a PNG. Native graphics mode lets the drawing produce real pixels.
 */
package com.ellavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.ellavel.fragment.ShouyeListFragment;
import com.ellavel.ui.MainActivity;

import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** The start: MainActivity shows the home list from the server; prints its texts, saves a picture. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {
	@Test
	public void launcherShowsHomeListFromServer() throws Exception {
		final MainActivity main = start(MainActivity.class, null);
		final ShouyeListFragment home = (ShouyeListFragment) main.getSupportFragmentManager().findFragmentByTag("main"
				+ com.ellavel.dnb.R.id.main_home);
		waitFor("home list", () -> home.mlistAdapter.datas.size() == 10);
		assertEquals("home 第1条", home.mlistAdapter.datas.get(0).title);
		ListView list = home.mListview;
		// The home list has exactly one header view, which is why item positions elsewhere are one
		// higher than adapter indexes.
		assertEquals(1, list.getHeaderViewsCount());
		View decor = main.getWindow().getDecorView();
		waitFor("home rows", () -> texts(decor).contains("home 第1条"));
		ImageView head = (ImageView) decor.findViewById(com.ellavel.dnb.R.id.head_icon);
		// Waits for the head image to load before capturing, so the picture includes it.
		waitFor("head image", () -> head.getDrawable() != null);
		List<String> shown = texts(decor);
		System.out.println("Screen texts: " + shown);
		assertTrue(shown.contains("home 头条"));
		// The bitmap takes the decor view's laid-out width and height, and the PNG goes to
		// target/start.png relative to the working directory.
		Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(picture));
		FileOutputStream out = new FileOutputStream("target/start.png");
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen picture: target/start.png");
	}
}
