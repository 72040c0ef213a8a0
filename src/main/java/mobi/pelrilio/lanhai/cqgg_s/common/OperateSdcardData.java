/*
 * Keeps the app's SQLite databases and image files on external storage, under a root folder named
 * by the `root` string resource. `openOrCreateDatabase` and `downloadDBFile` both use the path
 * root/catagory/database/dbname. `downloadDBFile` seeds that path once from the bundled assets, so
 * it should run before the database is opened. `dbIsExists` also looks under a category. `getImg`,
 * `deleteDatabase` and `openOrCreateDirectory` work under the `root_directory` folder instead.
 * Every method catches its own exceptions and answers with null, false or a fallback rather than
 * throwing.
 */
package mobi.pelrilio.lanhai.cqgg_s.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import mobi.pelrilio.lanhai.cqgg_s.R;

public class OperateSdcardData implements IOperateData {
	/**
	 * Creates each level (root, catagory, database) in turn and stops as soon as one is not a
	 * directory, so a failure at any level returns null. Null is also returned when storage is
	 * unavailable or opening throws. Example: catagory "news" and dbname "a.db" open
	 * <external>/<root>/news/<database>/a.db.
	 */
	@Override
	public SQLiteDatabase openOrCreateDatabase(Context context, String catagory, String dbname)
	{
		SQLiteDatabase db = null;
		try
		{
			if (CustomFunction.sdcardIsAvailable())
			{
				File path = CustomFunction.createDirectory(Environment.getExternalStorageDirectory(), context.getString(R.string.root));
				if (path != null && path.isDirectory())
				{
					path = CustomFunction.createDirectory(path, catagory);
					if (path != null && path.isDirectory())
					{
						path = CustomFunction.createDirectory(path, context.getString(R.string.root_directory_database));
						if (path != null && path.isDirectory())
						{
							File dbFile = new File(path, dbname);
							if (dbFile != null)
							{
								// With a null cursor factory the default cursors are used; a
								// missing file is created empty.
								db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
							}
						}
					}
				}
			}
		}
		catch (Exception ex)
		{}
		finally
		{
			if (db != null && db.isOpen())
			{
			}
		}
		return db;
	}
	/**
	 * Copies assets/database/<dbname> to root/catagory/database/<dbname> only if the target does
	 * not exist yet, so an existing file is never overwritten. A copy that stops partway is deleted,
	 * so a later call tries again.
	 */
	@Override
	public void downloadDBFile(Context context, String catagory, String dbname)
	{
		FileOutputStream out = null;
		InputStream in = null;
		File copying = null;
		try 
		{
			if(CustomFunction.sdcardIsAvailable())
			{
				File dbFile = new File(Environment.getExternalStorageDirectory(),
						String.format("%s/%s/%s", context.getString(R.string.root), catagory, context.getString(R.string.root_directory_database)));				
				if(dbFile!=null)
				{
					if(!dbFile.exists())
					{
						// The result of mkdirs is not checked here; the isDirectory test below
						// catches a failed create.
						dbFile.mkdirs();
					}
					if(dbFile.isDirectory())
					{
						dbFile = new File(dbFile, dbname);
						if(!dbFile.exists())
						{
							// If the file appears between the exists check and this call,
							// createNewFile returns false and no copy is made.
							if(dbFile.createNewFile())
							{
								// Marks the file as incomplete until the flush succeeds, so the
								// catch block knows whether to remove it.
								copying = dbFile;
								byte[] buffer=new byte[1024];
								in = context.getAssets().open(String.format("%s/%s", "database", dbname));
								out = new FileOutputStream(dbFile);
								int len=0;
								// read returns -1 at end of stream; each pass writes only the len
								// bytes actually read.
								while ((len = in.read(buffer))!=-1) 
								{ 
									out.write(buffer,0,len); 
								} 
								out.flush();
								// Cleared only after a full copy, so a later exception during
								// close cannot delete a finished file.
								copying = null;
							}
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
			if (copying != null)
			{
				copying.delete();
			}
			System.out.println("OperateSdcardData:downloadDBFile---->"+ ex.getMessage());
		}
		finally
		{
			try
			{
				if (in != null)
				{
					in.close();
				}
				if (out != null)
				{
					out.close();
				}
				
			}
			catch (Exception ex)
			{
				System.out.println("OperateSdcardData:downloadDBFile:Stream---->"+ ex.getMessage());
			}
		}
	}
	/**
	 * Builds <external>/<root>/<root_directory>/<files>/<tip or uploads>/<imgname>.<ext> and
	 * decodes it. Example: IsTip true and imgname "a7" read .../<tip>/a7.<ext>. A blank name skips
	 * the file. decodeFile returns null for a missing or unreadable file, and then the
	 * defaultimage resource is used. A null imgname throws inside the try, so null is returned.
	 */
	@Override
	public Bitmap getImg(Context context, String imgname , int defaultimage, boolean IsTip)
	{
		Bitmap mImg = null;
		try
		{
			if(!imgname.trim().equals("")){
				if(CustomFunction.sdcardIsAvailable() && (mImg == null))
				{
					mImg = BitmapFactory.decodeFile(
							String.format(Environment.getExternalStorageDirectory().getAbsolutePath()+"/%s/%s/%s/%s/%s",
									context.getString(R.string.root),
									context.getString(R.string.root_directory),
									context.getString(R.string.root_directory_files),
									IsTip?context.getString(R.string.root_directory_files_tip):context.getString(R.string.root_directory_files_uploads),
									String.format("%s.%s",imgname,context.getString(R.string.image_custom_ext))
							)
					);
				}
			}
			if(mImg == null)
			{
				// The resource must be a bitmap drawable; any other kind fails the cast, is
				// caught, and leaves the result null.
				mImg = ((BitmapDrawable)context.getResources().getDrawable(defaultimage)).getBitmap();
			}
		}
		catch (Exception ex)
		{
			System.out.println("OperateSdcardData:getImg---->"+ ex.getMessage());
		}
		return mImg;
	}
	/**
	 * The file name comes from the root_directory_database_dbname string resource, not from the
	 * dbname argument. isFile already requires the file to exist, so the result is true only for
	 * an existing regular file.
	 */
	@Override
	public boolean dbIsExists(Context context, String catagory, String dbname)
	{
		boolean isExists = false;
		try
		{
			if (CustomFunction.sdcardIsAvailable())
			{
				File file = new File(
						Environment.getExternalStorageDirectory(),
						String.format("%s/%s/%s/%s",
								context.getString(R.string.root),
								catagory,
								context.getString(R.string.root_directory_database),
								context.getString(R.string.root_directory_database_dbname)));
				if (file != null && file.isFile())
				{
					isExists = file.exists();
				}
			}
		}catch(Exception e){}
		finally
		{}
		return isExists;
	}
	/**
	 * Looks for <external>/<root>/<root_directory>/<database>/dbName. It returns true when the
	 * file is deleted or when any folder or the file is already missing, since there is nothing
	 * left to delete. It returns false when storage is unavailable, delete fails, or an exception
	 * occurs.
	 */
	@Override
	public boolean deleteDatabase(Context context, String dbName) 
	{
		boolean flag = false;
		try
		{
			if (CustomFunction.sdcardIsAvailable())
			{
				File root = new File( Environment.getExternalStorageDirectory(),context.getString(R.string.root));
				if(root != null)
				{
					if(root.exists())
					{
						File filedirectory = new File(root,context.getString(R.string.root_directory));
						if(filedirectory != null)
						{
							if(filedirectory.exists())
							{
								filedirectory = new File(filedirectory,context.getString(R.string.root_directory_database));
								if(filedirectory != null)
								{
									if(filedirectory.exists())
									{
										File file = new File(filedirectory,dbName);
										if(file != null)
										{
											if(file.exists())
											{
												flag = file.delete();
											}
											else
											{
												flag = true;
											}
										}
									}
									else
									{
										flag = true;
									}
								}
							}
							else
							{
								flag = true;
							}
						}
					}
					else
					{
						flag = true;
					}
				}
			}
		}catch(Exception ex)
		{
			System.out.println("OperateSdcardData:deleteDatabase---->"+ ex.getMessage());
		}
		finally
		{
		
		}
		return flag;
	}
	/**
	 * Creates <external>/<root>/<root_directory>/<files> level by level, then one more level
	 * chosen by type. Null is returned when storage is unavailable. If a level is not a directory,
	 * whatever that createDirectory call returned is passed back as is.
	 */
	@Override
	public File openOrCreateDirectory(Context context,int type)
	{
		File directory = null;
		try
		{
			if (CustomFunction.sdcardIsAvailable())
			{
				directory = CustomFunction.createDirectory(Environment.getExternalStorageDirectory(),context.getString(R.string.root));
				if(directory != null && directory.isDirectory())
				{
					directory = CustomFunction.createDirectory(directory,context.getString(R.string.root_directory));
					if(directory != null && directory.isDirectory())
					{
						directory = CustomFunction.createDirectory(directory,context.getString(R.string.root_directory_files));
						if(directory != null && directory.isDirectory())
						{
							// Type 0 adds the tip folder and 1 adds the uploads folder; any other
							// value returns the files folder itself.
							switch(type)
							{
								case 0:
									directory = CustomFunction.createDirectory(directory,context.getString(R.string.root_directory_files_tip));
									break;
								case 1:
									directory = CustomFunction.createDirectory(directory,context.getString(R.string.root_directory_files_uploads));
									break;
							}
						}
					}
				}
			}
		}catch(Exception ex){}
		finally
		{
		
		}
		return directory;
	}
}
