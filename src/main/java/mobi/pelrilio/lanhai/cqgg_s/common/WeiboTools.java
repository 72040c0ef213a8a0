/*
 * Runs an OAuth-style sign-in through the Weibo class and posts messages with the resulting token.
 * getUrlForRequestToken must run first: it stores the request token in static fields and returns
 * the authorize URL. getAccessToken then trades those fields and the user's verifier for an access
 * token and saves it in the "AccessToken" preferences. The send methods read only the static
 * access fields, so getAccessToken or getTokenAndScrect must fill them first. All state is static
 * and shared by every caller.
 */
package mobi.pelrilio.lanhai.cqgg_s.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mobi.pelrilio.lanhai.cqgg_s.tx.service.Weibo;
import mobi.pelrilio.lanhai.cqgg_s.tx.util.TextUtil;

public class WeiboTools  {

	/**
	 * Set by getUrlForRequestToken and consumed by getAccessToken.
	 */
	public static String requestToken;
	public static String requestTokenSecret;
	/**
	 * Used by every send method; filled by getAccessToken or reloaded by getTokenAndScrect.
	 */
	public static String accessToken;
	public static String accessTokenSecret;
	
	public static void getAccessToken(Context context,String verifier){
		Weibo weibo = new Weibo();
		Map<String, String> map = weibo.getAccessToken(requestToken,
				requestTokenSecret, verifier);
		accessToken = map.get("oauth_token");
		accessTokenSecret = map.get("oauth_token_secret");
		// The static fields are overwritten even when the exchange yields no token, but
		// preferences are written only for a non-empty token.
		if(!TextUtil.isEmpty(accessToken)){
			SharedPreferences.Editor editor = getPres(context).edit();
			editor.putString("accessToken", accessToken);
			editor.putString("accessTokenSecret", accessTokenSecret);
			editor.commit();
		}
	}
	
	public static SharedPreferences getPres(Context context){
		return context.getSharedPreferences("AccessToken",Context.MODE_PRIVATE);
	}
	
	/**
	 * Returns [accessToken, accessTokenSecret]; both are empty strings when nothing was saved. The
	 * static fields are refreshed as a side effect.
	 */
	public static List<String> getTokenAndScrect(Context context){
		SharedPreferences prefs = context.getSharedPreferences("AccessToken",Context.MODE_PRIVATE);
		accessToken = prefs.getString("accessToken", "");
		accessTokenSecret = prefs.getString("accessTokenSecret", "");
		List<String> list = new ArrayList<String>();
		list.add(0, accessToken);
		list.add(1, accessTokenSecret);
		return list;
	}
	
	public static String getUrlForRequestToken(){
		Weibo weibo = new Weibo();
		Map<String, String> map = weibo.getRequestToken();
		requestToken = map.get("oauth_token");
		requestTokenSecret = map.get("oauth_token_secret");
		String url = "oauth_token=" + requestToken;
		
		// Example: request token "abc" gives <server>/cgi-bin/authorize?oauth_token=abc.
		return Weibo.getServer() + "/cgi-bin/authorize?" + url;
	}
	
	public static void sendMessage(String content){
		Weibo weibo = new Weibo();
		// Asks for a "json" response and sends a fixed client IP string with each post.
		weibo.add(accessToken, accessTokenSecret, "json", content, "127.0.0.1");
	}
	
	/**
	 * Wraps the single bitmap in a one-element list and posts through the list overload.
	 */
	public static void sendMessageWidthPic(String content,Bitmap bitmap){
		List<Bitmap> list = new ArrayList<Bitmap>();
		list.add(bitmap);
		sendMessageWidthPic(content, list);
	}
	
	public static void sendMessageWidthPic(String content,List<Bitmap> list){
		Weibo weibo = new Weibo();
		weibo.addWithPic(accessToken, accessTokenSecret, "json", content, "127.0.0.1", list);
	}
}
