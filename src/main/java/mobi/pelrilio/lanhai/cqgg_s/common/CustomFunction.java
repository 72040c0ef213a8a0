/*
 * Small static helpers: storage and network checks, making folders, copying the bundled database
 * in on demand, wrapping XML in the message envelope and turning an exception into an error code.
 */
package mobi.pelrilio.lanhai.cqgg_s.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

import mobi.pelrilio.lanhai.cqgg_s.R;

/**
 * Helpers shared by the storage back ends, the network check and DataAccess.
 */
public class CustomFunction
{
	
	public static boolean sdcardIsAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	
	public static boolean networkIsAvaiable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network counts as offline.
		return info != null && info.isConnected();
	}
	
	/**
	 * Returns the folder parent/name, made when missing; callers check isDirectory.
	 */
	public static File createDirectory(File parent, String name) {
		File directory = new File(parent, name);
		if(!directory.exists()) {
			directory.mkdirs();
		}
		return directory;
	}
	
	/**
	 * Copies the bundled database when it is missing, and tells whether it is there now.
	 */
	public static boolean asyncCreateDatabase(Context context) {
		IOperateData operate = OperateRouter.getOperate(context);
		String bundle = context.getString(R.string.root_directory);
		String dbname = context.getString(R.string.root_directory_database_dbname);
		if(!operate.dbIsExists(context, bundle, dbname)) {
			operate.downloadDBFile(context, bundle, dbname);
		}
		return operate.dbIsExists(context, bundle, dbname);
	}
	
	/**
	 * Wraps xmlStr in the BasfMessage envelope that DataAccess writes.
	 */
	public static String packageXML(Context context, String xmlversion, String msgversion, String xmlStr) {
		// With xmlversion "1.0" and msgversion "2", xmlStr "<a/>" becomes <?xml version="1.0"
		// encoding=…?><BasfMessage version="2"><a/></BasfMessage>; xmlStr goes in unescaped.
		return String.format("<?xml version=\"%s\" encoding=\"%s\"?><BasfMessage version=\"%s\">%s</BasfMessage>",
				xmlversion, context.getString(R.string.dataaccess_encoding), msgversion, xmlStr);
	}
	
	public static int setExceptionFlag(Exception e) {
		// Any IOException subclass counts as a server fault, and every other exception as an
		// operate error.
		return e instanceof IOException ? DataAccess.WEBSERVER_EXCEPTION : DataAccess.OPERATE_ERROR;
	}
	
}
