/*
 * Implements IOperateData in the app's internal storage, under a root folder inside getFilesDir()
 * named by a string resource. Databases sit under root/<bundle_id>/<database dir> and are either
 * created by openOrCreateDatabase or copied from assets by downloadDBFile. Images and other files
 * sit under root/root_directory/<files dir>/(tip or uploads). Every method catches its own
 * exceptions, and those that return a value report failure as null or false.
 */
package mobi.pelrilio.lanhai.cqgg_s.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import mobi.pelrilio.lanhai.cqgg_s.R;

public class OperateMemoryData implements IOperateData
{

	@Override
	public boolean dbIsExists(Context context, String bundle_id, String dbname) {
		
		boolean result = false;

		try {

			// Checks the file named by the root_directory_database_dbname resource under
			// root/<bundle_id>/<database dir>. isFile already implies that the file exists, and
			// any exception leaves the result false.
			File dbfile = new File(context.getFilesDir(), 
    				String.format("%s/%s/%s/%s", 
    						context.getString(R.string.root), 
    						bundle_id, 
    						context.getString(R.string.root_directory_database), 
    						context.getString(R.string.root_directory_database_dbname)));
			
			if(dbfile != null && dbfile.isFile()) {
				
				result = dbfile.exists();
			}

		}catch (Exception e) {
		}
		
		return result;
	}
	
	@Override
	public boolean deleteDatabase(Context context, String dbname) {
		boolean result = false;
		try {

			// Resolves root/root_directory/<database dir>/dbname, without the bundle_id level used
			// by the other database methods. A missing directory or file counts as deleted and
			// returns true; false comes only from a failed delete or an exception.
			File root = new File(context.getFilesDir(), context.getString(R.string.root));
			
			if(root != null && root.exists()) {
				
				File root_directory = new File(root, context.getString(R.string.root_directory));
				
				if(root_directory != null && root_directory.exists()) {
					
					File database = new File(root_directory, context.getString(R.string.root_directory_database));
					
					if(database != null && database.exists()) {
						
						File dbfile = new File(database, dbname);
						
						result = dbfile.exists() ? dbfile.delete() : true;
					}else {
						result = true;
					}
				}else {
					result = true;
				}
			}else {
				result = true;
			}
			
		}catch (Exception e) {
			System.out.println("OperateMemoryData:deleteDatabase---->" + e.getMessage());
		}
		
		return result;
	}

	/**
	 * Copies assets database/<dbname> into root/bundle_id/database once; an existing file is never
	 * overwritten. Errors are only printed, and a copy that fails is deleted so a later call retries.
	 */
	@Override
    public void downloadDBFile(Context context, String bundle_id, String dbname) {
		
		FileOutputStream fos = null;
		InputStream is = null;
		File copying = null;
		try {
			
			File parent = new File(context.getFilesDir(), String.format("%s/%s/%s", context.getString(R.string.root), bundle_id, context.getString(R.string.root_directory_database)));
			
			if(parent == null) {
				return;
			}
			
			if (!parent.exists()) {
				parent.mkdirs();
			}
			
			// The result of mkdirs is not checked, so this test catches both a failed create and a
			// plain file occupying the path.
			if (parent.isDirectory() == false) {
				return;
			}

			File file = new File(parent, dbname);

			// An existing file is left as it is, and createNewFile returning false also skips the
			// copy.
			if (!file.exists()) {

				if (file.createNewFile()) {
					// Set before writing so that the catch block deletes a half-written copy.
					copying = file;
					byte buffer[] = new byte[1024];
					is = context.getAssets().open(
							String.format("%s/%s", "database", dbname));
					fos = new FileOutputStream(file);
					int d = 0;
					while (true) {

						if ((d = is.read(buffer)) == -1) {
							break;
						}

						fos.write(buffer, 0, d);
					}

					fos.flush();
					// Cleared only after the whole asset is written and flushed, which keeps the
					// finished file.
					copying = null;
				}
			}

		}catch (Exception e) {
			if (copying != null) {
				copying.delete();
			}
			System.out.println("OperateMemoryData:downloadDBFile---->" + e.getMessage());
		}finally {
			try{
					if(is != null)
						is.close();
					if(fos != null) 
						fos.close();		
			}catch (Exception e) {
				System.out.println("OperateMemoryData:downloadDBFile:Stream---->" + e.getMessage());
			}
		} 
    }
	
	@Override
	public SQLiteDatabase openOrCreateDatabase(Context context, String bundle_id, String dbname) {
		SQLiteDatabase sqLiteDatabase = null;
		try {

			// Creates root, bundle_id and the database dir in turn through
			// CustomFunction.createDirectory and stops with null if any level is not a directory.
			// The SQLite file is then opened, or created if absent, with the default cursor
			// factory.
			File root = CustomFunction.createDirectory(context.getFilesDir(), context.getString(R.string.root));
			if (root != null && root.isDirectory()) {

				File apps = CustomFunction.createDirectory(root, bundle_id);
				if (apps != null && apps.isDirectory()) {

					File database = CustomFunction.createDirectory(apps, context.getString(R.string.root_directory_database));
					if (database != null && database.isDirectory()) {
						File dbfile = new File(database, dbname);
						if (dbfile != null) {
							sqLiteDatabase = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
						}
					}
				}
			}
		}catch (Exception e) {
		}
		return sqLiteDatabase;
	}

	@Override
	public Bitmap getImg(Context context, String image_name, int Resource_drawable, boolean isTip) {
		
		Bitmap bitmap = null;
		try {
			// A null image_name throws here and is caught, so null is returned without the
			// fallback, while a blank name goes straight to the drawable. For example, image_name
			// "a" with isTip true decodes root/root_directory/<files dir>/<tip
			// dir>/a.<image_custom_ext>.
			if(!image_name.trim().equals("")) {
				bitmap = BitmapFactory.decodeFile(
						String.format(context.getFilesDir().getAbsolutePath() + "/%s/%s/%s/%s/%s",
								context.getString(R.string.root),
								context.getString(R.string.root_directory),
								context.getString(R.string.root_directory_files),
								isTip ? context.getString(R.string.root_directory_files_tip) : 
									context.getString(R.string.root_directory_files_uploads),
								String.format("%s.%s", image_name, context.getString(R.string.image_custom_ext))
						));
			}
			// This also covers a file that is missing or cannot be decoded. The drawable must be a
			// BitmapDrawable, or the cast throws and null is returned.
			if(bitmap == null) {
				bitmap = ((BitmapDrawable)context.getResources().getDrawable(Resource_drawable)).getBitmap();
			}
		}catch (Exception e){
			System.out.println("OperateMemoryData:getImg---->" + e.getMessage());
		}
		return bitmap;
	}

	@Override
	public File openOrCreateDirectory(Context context, int type) {
		File result = null;
		try {
			result = CustomFunction.createDirectory(context.getFilesDir(), context.getString(R.string.root));
			if (result != null && result.isDirectory()) {
				result = CustomFunction.createDirectory(result, context.getString(R.string.root_directory));
				if (result != null && result.isDirectory()) {
					result = CustomFunction.createDirectory(result, context.getString(R.string.root_directory_files));
					if (result != null && result.isDirectory()) {
						// Type 0 adds the tip folder, type 1 the uploads folder, and any other
						// value returns the files folder itself. If a level fails, the last value
						// from createDirectory is returned, which may be null or not a directory.
						switch (type) {
							case 0:
								// tip images
								result = CustomFunction.createDirectory(result, context.getString(R.string.root_directory_files_tip));
								break;
							case 1:
								// uploaded files
								result = CustomFunction.createDirectory(result, context.getString(R.string.root_directory_files_uploads));
								break;
							default :
								break;
						}
					}
				}
			}
		}catch (Exception e) {
		}
		return result;
	}
	
}
