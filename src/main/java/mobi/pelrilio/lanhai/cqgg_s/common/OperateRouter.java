/*
 * Hands out one shared IOperateData for the process, choosing the storage backend once and saving
 * the choice. With no saved value, it picks OperateSdcardData when
 * CustomFunction.sdcardIsAvailable() is true and OperateMemoryData otherwise, then writes that
 * choice to the "ec" preferences. Later launches rebuild the same backend from the saved value.
 */
package mobi.pelrilio.lanhai.cqgg_s.common;

import android.content.Context;
import android.content.SharedPreferences;

import mobi.pelrilio.lanhai.cqgg_s.R;

public class OperateRouter
{
	
	/**
	 * Cached once chosen; if the preference lookup throws first, it stays null and getOperate
	 * returns null.
	 */
	private static Object entity = null;
	
	private OperateRouter(){}
	
	@SuppressWarnings("unchecked")
	public static synchronized <T extends IOperateData> T getOperate(Context context){
   	 try {
			
			if(entity == null) {	
					
					SharedPreferences preferences = context.getSharedPreferences("ec", Context.MODE_PRIVATE);
					
					if(preferences.getString(context.getString(R.string.data_datasource), null) == null) {
						
						if(CustomFunction.sdcardIsAvailable()) {
							
							entity = new OperateSdcardData();
							
							saveDatasource(context, preferences, R.string.data_sdcard);
						}else {
							
							entity = new OperateMemoryData();
							
							saveDatasource(context, preferences, R.string.data_memory);
						}
					}else {
						
						if(preferences.getString(context.getString(R.string.data_datasource), null).equals(context.getString(R.string.data_sdcard))) {
							
							entity = new OperateSdcardData();
						}else {
							
							entity = new OperateMemoryData();
						}
					}
			}
		}catch (Exception e) {
			System.out.println("OperateRouter:getOperate---->" + e.getMessage());
		}
		// Unchecked cast: asking for a T that is not the cached class fails with a
		// ClassCastException at the caller.
		return  (T) entity;
	}
	
	private static void saveDatasource(Context context, SharedPreferences preferences, int string_id) {
		SharedPreferences.Editor editor = null;
		try {
			
			editor = preferences.edit();
			
			editor.putString(context.getString(R.string.data_datasource), context.getString(string_id));
			
			editor.commit();
		}catch (Exception e) {
			System.out.println("OperateRouter:saveDatasource---->" + e.getMessage());
		}finally {
			// clear() after commit() only marks this editor and is never committed, so the saved
			// value stays.
			if(editor != null)
				editor.clear();
		}
	}
	
}
