/*
 * Checks network availability through CustomFunction.networkIsAvaiable and calls at most one of
 * the two callback methods on the caller's thread. The class lock serializes checks, and
 * exceptions from the check or from either callback are printed, not rethrown.
 */
package mobi.pelrilio.lanhai.cqgg_s.common;

import android.content.Context;

public class JudgeNetworkState
{

	/**
	 * networkState:辅助功能方法
	 * 检查网络连接状态
	 */
	public synchronized static void networkState(Context context,
			NetworkStateCallback networkStateCallback) {
		try {

			if(CustomFunction.networkIsAvaiable(context)) {

				//网络可用
				networkStateCallback.avaiableHandler();
				
			}else {
				
				//网络不可用
				networkStateCallback.unAvaiableHandler();
			}

		}catch (Exception e) {
			System.out.println("JudgeNetworkState:networkState---->" + e.getMessage());
		}
	}
	
	public interface NetworkStateCallback
	{

		public void avaiableHandler();
		
		public void unAvaiableHandler();
		
	}
	
}
