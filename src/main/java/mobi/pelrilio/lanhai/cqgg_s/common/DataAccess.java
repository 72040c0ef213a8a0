/*
 * Sends XML requests to the app's server over HTTP POST and returns the response body as a string.
 * parseXMLStr turns a parameter map into a BasfMessage document, and the two map-based methods
 * post it to URLs read from string resources. InitData first prepares the database through
 * CustomFunction and then posts an XML string that CustomFunction packages. Each request method
 * sets mContext to null when it finishes. One instance can therefore serve a single request, and a
 * later call that reads the context throws a NullPointerException.
 */
package mobi.pelrilio.lanhai.cqgg_s.common;

import android.content.Context;
import android.text.TextUtils;

import java.util.Map;
import java.util.WeakHashMap;

import mobi.pelrilio.lanhai.cqgg_s.R;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class DataAccess
{
	public static final int OPERATE_ERROR      = 0;
	public static final int WEBSERVER_EXCEPTION = 9;
	
	/**
	 * Used only for resource strings and CustomFunction calls, and cleared in the finally block of
	 * every request method.
	 */
	private Context mContext = null;
	
	public DataAccess(Context context) {
		this.mContext = context;
	}
	
	/**
	 * parseXMLStr：辅助功能方法
	 * 将参数封装成服务器可识别的格式
	 */
	private String parseXMLStr(WeakHashMap<String, String> params) {
		
		StringBuilder sbXML = null;
		
		try {
			sbXML = new StringBuilder("");
			
			// A null or empty map yields an empty body rather than an XML document.
			if(params == null || params.isEmpty()) {
				return sbXML.toString();
			}

			sbXML.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			
			// version, classname and method are read here before they are removed below, and a
			// missing key is formatted as the text null.
			sbXML.append(String.format("<BasfMessage version=\"%s\">", params.get("version")));
			
			sbXML.append("<ActionName>");
			sbXML.append(String.format("<classname>%s</classname>", params.get("classname")));
			sbXML.append(String.format("<method>%s</method>", params.get("method")));
			sbXML.append("</ActionName>");
			
			sbXML.append("<UrlParms>");
			// Removing the header keys changes the caller's map, so only the remaining entries
			// become Parms. For example, {version, classname, method, id=7} produces one Parms
			// with key id and value 7.
			if(params.containsKey("version")) {
				params.remove("version");
			}
			if(params.containsKey("classname")) {
				params.remove("classname");
			}
			if(params.containsKey("method")) {
				params.remove("method");
			}
			for(Map.Entry<String, String> entry : params.entrySet()) {
				sbXML.append("<Parms>");
				sbXML.append(String.format("<key>%s</key>", entry.getKey()));
				// Only values are HTML-escaped; keys are written as given.
				sbXML.append(String.format("<value>%s</value>", TextUtils.htmlEncode(entry.getValue())));
				sbXML.append("</Parms>");
			}
			sbXML.append("</UrlParms>");
			
			sbXML.append("</BasfMessage>"); 

		}catch(Exception e) {
			throw e;
		}finally {
			System.out.println(sbXML.toString());
		}

		return sbXML.toString();
	}
	
	@SuppressWarnings("deprecation")
	public String HandlerByHttpPostRequest(String xmlStr, String url) throws Exception
	{
		String result = "";
		HttpPost post = null;
		DefaultHttpClient httpclient = null;
		try {
			
			post = new HttpPost(url);
	        
	        post.addHeader("Content-Type", "text/xml");
	        
	        // The body is sent in the charset named by dataaccess_encoding, and the response is
	        // decoded with the same charset.
	        post.setEntity(new StringEntity(xmlStr, mContext.getString(R.string.dataaccess_encoding)));
	        
	        httpclient = new DefaultHttpClient();
	        
			HttpResponse response = httpclient.execute(post);
			
			// Any status other than 200 returns an empty string instead of throwing, so callers
			// see "" as the failure result.
			if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(response.getEntity(), mContext.getString(R.string.dataaccess_encoding));
			}
			
		}catch (Exception e) {
			throw e;
		}finally {
			mContext = null;
			// Aborting the request and shutting down the connection manager release the connection
			// whether the request succeeded or threw.
			if(post != null && !post.isAborted()) {
				post.abort();
			}
			if(httpclient != null) {
				httpclient.getConnectionManager().shutdown();
			}
		}
		return result;
	}
	
	@SuppressWarnings("deprecation")
	public String HandlerByHttpPostRequest(WeakHashMap<String, String> params) throws Exception
	{
		String result = "";
		HttpPost post = null;
		DefaultHttpClient httpclient = null;
		try {
			
			// The target URL is server_address followed directly by server_action_sync_url.
			String url = String.format("%s%s", mContext.getString(R.string.server_address), mContext.getString(R.string.server_action_sync_url));
			
			post = new HttpPost(url);
	        
	        post.addHeader("Content-Type", "text/xml");
	        
	        post.setEntity(new StringEntity(parseXMLStr(params), mContext.getString(R.string.dataaccess_encoding)));
	        
	        httpclient = new DefaultHttpClient();
	        
			HttpResponse response = httpclient.execute(post);
			
			if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(response.getEntity(), mContext.getString(R.string.dataaccess_encoding));
			}
			
		}catch (Exception e) {
			throw e;
		}finally {
			mContext = null;
			if(post != null && !post.isAborted()) {
				post.abort();
			}
			if(httpclient != null) {
				httpclient.getConnectionManager().shutdown();
			}
		}
		return result;
	}
	
	public String InitData(String xmlStr, String webserver) {
		String result = "";
		try {
			
			// Returns the response body, "-6" when the database step returns false, or the string
			// form of CustomFunction.setExceptionFlag's value for any exception, so this method
			// never throws.
			if(CustomFunction.asyncCreateDatabase(mContext)) {
				result = HandlerByHttpPostRequest(
						CustomFunction.packageXML(mContext, 
								mContext.getString(R.string.timeupdate_params_xmlversion), 
								mContext.getString(R.string.timeupdate_params_msgversion),
								xmlStr),
						webserver);
			}else {
				// database could not be prepared
				result = String.valueOf(-6);	
			}

		}catch (Exception e) {
			result = String.valueOf(CustomFunction.setExceptionFlag(e));
		}
				
		return result;
	}
	
	@SuppressWarnings("deprecation")
	public String PostXmlForVersionUpdate(WeakHashMap<String, String> params) throws Exception {
		String result = "";
		HttpPost post = null;
		DefaultHttpClient httpclient = null;
		try {
			
			// The URL here is server_version_address alone; building the body and handling the
			// response work as in the sync request.
			String url = String.format("%s", mContext.getString(R.string.server_version_address));
			
			post = new HttpPost(url);
	        
	        post.addHeader("Content-Type", "text/xml");
	        
	        post.setEntity(new StringEntity(parseXMLStr(params), mContext.getString(R.string.dataaccess_encoding)));
	        
	        httpclient = new DefaultHttpClient();
	        
			HttpResponse response = httpclient.execute(post);
			
			if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(response.getEntity(), mContext.getString(R.string.dataaccess_encoding));
			}
			
		}catch (Exception e) {
			throw e;
		}finally {
			mContext = null;
			if(post != null && !post.isAborted()) {
				post.abort();
			}
			if(httpclient != null) {
				httpclient.getConnectionManager().shutdown();
			}
		}
		return result;
	}
	
}
