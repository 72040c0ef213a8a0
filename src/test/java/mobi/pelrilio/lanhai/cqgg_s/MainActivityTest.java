/*
 * Drives MainActivity through Robolectric as a user would: launching it, tapping menu and list
 * rows, typing into its dialogs, and checking toasts, started intents, drawn map markers and the
 * posts StandInServer records. insert writes rows straight into the database file the activity
 * reads, so each test seeds data after launch and then taps a section to read it again. AsyncTasks
 * run inline and the main looper is idled after each step, so every result is visible before the
 * next assertion.
 */
package mobi.pelrilio.lanhai.cqgg_s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.pelrilio.lanhai.cqgg_s.common.IOperateData;
import mobi.pelrilio.lanhai.cqgg_s.common.OperateRouter;
import mobi.pelrilio.lanhai.cqgg_s.common.ServerJobsTest;
import mobi.pelrilio.lanhai.cqgg_s.common.StandInServerTest;
import mobi.pelrilio.lanhai.cqgg_s.common.StorageTest;
import standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest extends StandInServerTest {
	private MainActivity activity;

	@Before
	public void runTasksInPlace() {
		// Runs each AsyncTask's background work on the calling thread at once; onPostExecute is
		// then posted to the main looper, which the helpers idle.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private void launch() {
		activity = Robolectric.setupActivity(MainActivity.class);
		// Idling delivers work posted during launch, such as the init toast.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private View tap(int viewId, int position) {
		AdapterView<?> view = activity.findViewById(viewId);
		// The row is built from the adapter, so it exists without a layout pass; position doubles
		// as the id, and the row is returned so its views can be checked.
		View row = view.getAdapter().getView(position, null, view);
		view.performItemClick(row, position, position);
		shadowOf(Looper.getMainLooper()).idle();
		return row;
	}

	private void answerDialog(String text) {
		// The latest dialog's view is the EditText made by ask, and OK hands its text to run.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Needs launch first: it uses the activity, and by then readTable has copied the database in.
	 */
	private void insert(String sql, Object... values) {
		IOperateData operate = OperateRouter.getOperate(activity);
		SQLiteDatabase db = operate.openOrCreateDatabase(activity, activity.getString(R.string.root_directory),
				activity.getString(R.string.root_directory_database_dbname));
		db.execSQL(sql, values);
		db.close();
	}

	@Test
	public void launchInitsDataOnlyWithNetwork() {
		launch();
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains(
				"<Reply path=\"/sync\"><classname>DataSync</classname><method>init</method>"));
		Context context = RuntimeEnvironment.getApplication();
		// With no active network, the second launch's init takes the unavailable branch.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		launch();
		assertEquals("The network is unavailable", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void menuFocusFollowsTheTap() {
		launch();
		tap(R.id.menu, 2);
		AdapterView<?> menu = activity.findViewById(R.id.menu);
		// All five menu entries are checked, so only the tapped one may show the selected
		// background and text colour.
		for (int i = 0; i < 5; i++) {
			View row = menu.getAdapter().getView(i, null, menu);
			assertEquals(i == 2 ? R.drawable.menu_item_bg_s : R.drawable.menu_item_bg_n, shadowOf(row.getBackground()).getCreatedFromResId());
			assertEquals(i == 2 ? 0xFF80E9D8 : 0xFFFEFEFE, ((TextView) row.findViewById(R.id.menu_text)).getCurrentTextColor());
		}
	}

	@Test
	public void listsShowTheirRowsWithStoredImagesOrTheFallback() throws Exception {
		launch();
		insert("INSERT INTO product VALUES (?, ?), (?, ?)", "Tea", "tea", "Rice", "rice");
		insert("INSERT INTO article_category VALUES (?, ?)", "News", "news");
		insert("INSERT INTO picture VALUES (?)", "view");
		IOperateData operate = OperateRouter.getOperate(activity);
		// Only tea and news get image files, in directories 1 and 0; the assertions expect width
		// 16 for a stored image and 32 for the fallback, as rice shows.
		StorageTest.writeImage(activity, operate.openOrCreateDirectory(activity, 1), "tea.dat");
		StorageTest.writeImage(activity, operate.openOrCreateDirectory(activity, 0), "news.dat");

		tap(R.id.menu, 0);
		View tea = tap(R.id.list, 0), rice = tap(R.id.list, 1);
		assertEquals("Tea", ((TextView) tea.findViewById(R.id.item_text)).getText().toString());
		assertEquals(16, ((BitmapDrawable) ((ImageView) tea.findViewById(R.id.item_image)).getDrawable()).getBitmap().getWidth());
		assertEquals("Rice", ((TextView) rice.findViewById(R.id.item_text)).getText().toString());
		assertEquals(32, ((BitmapDrawable) ((ImageView) rice.findViewById(R.id.item_image)).getDrawable()).getBitmap().getWidth());

		tap(R.id.menu, 1);
		View news = tap(R.id.list, 0);
		assertEquals("News", ((TextView) news.findViewById(R.id.item_text)).getText().toString());
		// Article categories show their image as the view's background, not its drawable.
		assertEquals(16, ((BitmapDrawable) news.findViewById(R.id.item_image).getBackground()).getBitmap().getWidth());

		tap(R.id.menu, 2);
		assertEquals(1, ((ListView) activity.findViewById(R.id.list)).getAdapter().getCount());
		assertEquals("only in uploads", 32, ((BitmapDrawable) tap(R.id.list, 0).getBackground()).getBitmap().getWidth());

		// Position 4 is the More list, whose last entry is Clear data.
		tap(R.id.menu, 4);
		ListView more = activity.findViewById(R.id.list);
		View clear = more.getAdapter().getView(3, null, more);
		assertEquals("Clear data", ((TextView) clear.findViewById(R.id.item_text)).getText().toString());
		assertEquals(R.drawable.more_clear, shadowOf(clear.findViewById(R.id.item_image).getBackground()).getCreatedFromResId());
	}

	@Test
	public void mapDrawsAMarkerPerLocation() {
		launch();
		// The rows hold integer coordinates, which show parses and hands to CustomOverlay.
		insert("INSERT INTO location VALUES (?, ?), (?, ?)", 29500000, 106500000, -45000000, -90000000);
		tap(R.id.menu, 3);
		MapView map = activity.findViewById(R.id.map);
		assertEquals(View.VISIBLE, map.getVisibility());
		// The map is laid out at 360 by 180 before drawing; the Canvas subclass records where each
		// bitmap lands instead of painting it.
		map.layout(0, 0, 360, 180);
		final List<Point> drawn = new ArrayList<Point>();
		map.draw(new Canvas(Bitmap.createBitmap(360, 180, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
				drawn.add(new Point((int) left, (int) top));
			}
		});
		Point chongqing = map.getProjection().toPixels(new GeoPoint(29500000, 106500000), null);
		Point south = map.getProjection().toPixels(new GeoPoint(-45000000, -90000000), null);
		// Two bitmap draws are expected at each marker's point, in row order.
		assertEquals(Arrays.asList(chongqing, chongqing, south, south), drawn);
	}
	@Test
	public void syncAndVersionRepliesAreShown() {
		launch();
		tap(R.id.menu, 4);
		// More position 0 is sync and 1 is version; each reply echoes the request, and sync's
		// reply includes appversion as a Parms entry.
		tap(R.id.list, 0);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains(
				"<Reply path=\"/sync\"><classname>DataSync</classname><method>update</method><Parms><key>appversion</key><value>1.0</value></Parms>"));
		tap(R.id.list, 1);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains(
				"<Reply path=\"/version\"><classname>VersionUpdate</classname><method>check</method>"));
	}

	@Test
	public void weiboSignInThenTextAndProductPosts() throws Exception {
		launch();
		insert("INSERT INTO product VALUES (?, ?)", "Tea", "tea");
		tap(R.id.menu, 4);
		// No token is saved yet, so this starts sign-in: the authorize URL opens as an activity
		// and the verifier dialog follows.
		tap(R.id.list, 2);
		String authorize = shadowOf(activity).getNextStartedActivity().getDataString();
		answerDialog(ServerJobsTest.verifierFrom(authorize));
		assertEquals("Signed in to Weibo", ShadowToast.getTextOfLatestToast());

		// Posts are counted from here so that earlier ones do not affect the checks.
		int before = StandInServer.posts.size();
		// With a token saved, the same entry now asks for text and sends it.
		tap(R.id.list, 2);
		answerDialog("hello from the app");
		assertEquals("Sent to Weibo", ShadowToast.getTextOfLatestToast());
		tap(R.id.menu, 0);
		// A product click posts its name with its bitmap.
		tap(R.id.list, 0);
		List<String> posts = StandInServer.posts.subList(before, StandInServer.posts.size());
		assertEquals("hello from the app", posts.get(0));
		assertTrue(posts.get(1), posts.get(1).startsWith("Tea +1 pictures: "));
	}

	@Test
	public void clearDataRemovesTheDatabase() {
		launch();
		IOperateData operate = OperateRouter.getOperate(activity);
		String bundle = activity.getString(R.string.root_directory);
		String dbname = activity.getString(R.string.root_directory_database_dbname);
		// launch already read products, which copied the database in.
		assertTrue(operate.dbIsExists(activity, bundle, dbname));
		tap(R.id.menu, 4);
		tap(R.id.list, 3);
		assertEquals("Data cleared", ShadowToast.getTextOfLatestToast());
		assertFalse(operate.dbIsExists(activity, bundle, dbname));
	}
}
