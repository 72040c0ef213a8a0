/*
 * Storage operations for the app's SQLite databases, directories and images, all resolved from a
 * Context. OperateMemoryData implements them in internal storage, and OperateRouter picks which
 * implementation callers receive.
 */
package mobi.pelrilio.lanhai.cqgg_s.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import java.io.File;

public interface IOperateData{
	
	void downloadDBFile(Context context, String bundle_id, String dbname);
	
	boolean dbIsExists(Context context, String bundle_id, String dbname);
	
	File openOrCreateDirectory(Context context, int type);
	
	SQLiteDatabase openOrCreateDatabase(Context context, String bundle_id, String dbname);
	
	Bitmap getImg(Context context, String image_name, int Resource_drawable, boolean isTip);
	
	boolean deleteDatabase(Context context, String dbname);
	
}
