/*
 * Starts StandInServer, launches MainActivity so that its startup calls reach that server, then
 * draws the window into a bitmap and saves it as a PNG.
 */
package mobi.pelrilio.lanhai.cqgg_s;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;

import standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, not a test: the stand-in server, then MainActivity under Robolectric (the Android
 * host here), its screen saved to target/screenshot.png. Run with `mvn -B test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		// The server starts before launch, so onCreate's init finds it on StandInServer.PORT.
		StandInServer.start(StandInServer.PORT);
		try {
			MainActivity activity = Robolectric.setupActivity(MainActivity.class);
			shadowOf(Looper.getMainLooper()).idle();
			View screen = activity.getWindow().getDecorView();
			// The bitmap takes the decor view's size as laid out by setupActivity.
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		} finally {
			// The server is stopped in finally, so the port is freed even when drawing fails.
			StandInServer.stop();
		}
	}
}
