/*
 * Robolectric tests for the storage layer: how OperateRouter picks between OperateMemoryData and
 * OperateSdcardData and keeps that pick, the copy, open and delete cycle of the bundled database
 * on each storage, image folders and image lookup with its fallback, and the single callback of
 * JudgeNetworkState. ShadowEnvironment switches the external storage state, and each test starts
 * with the router's cached choice cleared.
 */
package mobi.pelrilio.lanhai.cqgg_s.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.pelrilio.lanhai.cqgg_s.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StorageTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/** A new launch: OperateRouter's choice lives in a static field for the whole process. */
	@Before
	public void forgetStorageChoice() throws Exception {
		// Clearing this static field by reflection makes the next getOperate choose again;
		// StandInServerTest calls this method too, so renaming the field in OperateRouter breaks
		// both classes.
		Field entity = OperateRouter.class.getDeclaredField("entity");
		entity.setAccessible(true);
		entity.set(null, null);
	}

	/** Puts a 16x16 PNG (the marker drawable) at folder/name. */
	public static void writeImage(Context context, File folder, String name) throws Exception {
		try (InputStream in = context.getResources().openRawResource(R.drawable.icon_marka);
				FileOutputStream out = new FileOutputStream(new File(folder, name))) {
			in.transferTo(out);
		}
	}

	@Test
	public void storageChoiceIsSavedAndKept() throws Exception {
		// With no saved choice and Robolectric's default storage state, memory is chosen and
		// saved, so mounting the card afterwards still yields memory.
		assertTrue(OperateRouter.getOperate(context) instanceof OperateMemoryData);
		forgetStorageChoice();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue("saved choice wins", OperateRouter.getOperate(context) instanceof OperateMemoryData);

		// A mounted card wins only after the saved preference in "ec" is cleared, and the new
		// choice is written under key "datasource".
		context.getSharedPreferences("ec", Context.MODE_PRIVATE).edit().clear().commit();
		forgetStorageChoice();
		assertTrue(OperateRouter.getOperate(context) instanceof OperateSdcardData);
		assertEquals("sdcard", context.getSharedPreferences("ec", Context.MODE_PRIVATE).getString("datasource", null));
		// The static field is not cleared here, so the cached sdcard choice outlives the card's
		// removal.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertTrue("kept for the process", OperateRouter.getOperate(context) instanceof OperateSdcardData);
	}

	@Test
	public void bundledDatabaseIsCopiedFoundOpenedAndDeleted() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String bundle = context.getString(R.string.root_directory);
		String dbname = context.getString(R.string.root_directory_database_dbname);
		// A name that is not in the bundle must leave no empty file behind in either storage.
		new OperateMemoryData().downloadDBFile(context, bundle, "missing.db");
		new OperateSdcardData().downloadDBFile(context, bundle, "missing.db");
		assertFalse("no empty copy stays", new File(context.getFilesDir(), "cqgg_s/cqgg/database/missing.db").exists());
		assertFalse("no empty copy stays", new File(Environment.getExternalStorageDirectory(), "cqgg_s/cqgg/database/missing.db").exists());
		for (IOperateData operate : new IOperateData[] {new OperateMemoryData(), new OperateSdcardData()}) {
			assertFalse(operate.dbIsExists(context, bundle, dbname));
			operate.downloadDBFile(context, bundle, dbname);
			assertTrue(operate.dbIsExists(context, bundle, dbname));
			SQLiteDatabase db = operate.openOrCreateDatabase(context, bundle, dbname);
			try (Cursor locations = db.rawQuery("SELECT latitude, longitude FROM location", null)) {
				// The bundled database holds a location table that starts with no rows.
				assertEquals(0, locations.getCount());
			}
			db.close();
			assertTrue(operate.deleteDatabase(context, dbname));
			assertFalse(operate.dbIsExists(context, bundle, dbname));
			// deleteDatabase still returns true when the file is already gone.
			assertTrue("nothing left to delete", operate.deleteDatabase(context, dbname));
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// Once the card is removed, deleting on sdcard reports false.
		assertFalse(new OperateSdcardData().deleteDatabase(context, dbname));
	}

	@Test
	public void imageFoldersAndImages() throws Exception {
		IOperateData operate = new OperateMemoryData();
		// Directory codes map to folders: 0 is tip, 1 is uploads, 2 is files.
		assertEquals("uploads", operate.openOrCreateDirectory(context, 1).getName());
		assertEquals("files", operate.openOrCreateDirectory(context, 2).getName());
		File tip = operate.openOrCreateDirectory(context, 0);
		assertEquals("tip", tip.getName());
		writeImage(context, tip, "shop.dat");
		// shop.dat in tip is found as "shop" with the flag true and decodes 16 wide; with false,
		// or with a blank name, the 32-wide default drawable comes back.
		assertEquals(16, operate.getImg(context, "shop", R.drawable.img_default, true).getWidth());
		assertEquals("not in uploads", 32, operate.getImg(context, "shop", R.drawable.img_default, false).getWidth());
		assertEquals("blank name", 32, operate.getImg(context, " ", R.drawable.img_default, true).getWidth());
	}

	@Test
	public void networkCheckRunsOneCallback() {
		final List<String> calls = new ArrayList<String>();
		JudgeNetworkState.NetworkStateCallback callback = new JudgeNetworkState.NetworkStateCallback() {
			public void avaiableHandler() {
				calls.add("available");
			}

			public void unAvaiableHandler() {
				calls.add("unavailable");
			}
		};
		// Robolectric's default active network counts as available and a null one as unavailable;
		// each call runs exactly one handler.
		JudgeNetworkState.networkState(context, callback);
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		JudgeNetworkState.networkState(context, callback);
		assertEquals(Arrays.asList("available", "unavailable"), calls);
	}
}
