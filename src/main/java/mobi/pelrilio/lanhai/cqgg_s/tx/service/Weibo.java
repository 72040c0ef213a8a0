/*
 * Each public call fills a sorted TreeMap of parameters and hands it to request, which adds the
 * OAuth fields and signs them. It then sends a GET with a query string, a form POST, or a
 * multipart POST when pictures are given. Token calls parse the form-encoded reply into a map;
 * posting calls return the raw reply text. The sign-in order is getRequestToken, the user
 * authorizing, getAccessToken with that token's secret and the verifier, then add or addWithPic
 * with the access token and secret. No state is kept between calls.
 */
package mobi.pelrilio.lanhai.cqgg_s.tx.service;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * The app's client of Tencent Weibo's open API, signed with OAuth 1.0 (HMAC-SHA1). The server, the
 * app key and the app secret are the system properties weibo.server, weibo.app_key and
 * weibo.app_secret. A failed call gives an empty map or an empty string.
 */
public class Weibo
{
	
	/**
	 * The property is read on every request, so setting it redirects the next call.
	 */
	public static String getServer() {
		return System.getProperty("weibo.server", "https://open.t.qq.com");
	}
	
	public Map<String, String> getRequestToken() {
		TreeMap<String, String> params = new TreeMap<String, String>();
		// The literal text "null" is sent and signed as the callback.
		params.put("oauth_callback", "null");
		return parseForm(request("GET", "/cgi-bin/request_token", params, "", null));
	}
	
	public Map<String, String> getAccessToken(String token, String tokenSecret, String verifier) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("oauth_token", token);
		params.put("oauth_verifier", verifier);
		// The request token's secret joins the signing key here.
		return parseForm(request("GET", "/cgi-bin/access_token", params, tokenSecret, null));
	}
	
	public String add(String token, String tokenSecret, String format, String content, String clientip) {
		return request("POST", "/api/t/add", postParams(token, format, content, clientip), tokenSecret, null);
	}
	
	/**
	 * Multipart post: the signed text fields, then each bitmap as a "pic" part.
	 */
	public String addWithPic(String token, String tokenSecret, String format, String content, String clientip, List<Bitmap> pics) {
		return request("POST", "/api/t/add_pic", postParams(token, format, content, clientip), tokenSecret, pics);
	}
	
	/**
	 * A TreeMap keeps keys sorted, which is the order the signature base string needs.
	 */
	private TreeMap<String, String> postParams(String token, String format, String content, String clientip) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("oauth_token", token);
		params.put("format", format);
		params.put("content", content);
		params.put("clientip", clientip);
		return params;
	}
	
	@SuppressWarnings("deprecation")
	private String request(String method, String path, TreeMap<String, String> params, String tokenSecret, List<Bitmap> pics) {
		String result = "";
		DefaultHttpClient httpclient = null;
		try {
			String url = getServer() + path;
			// These fields go into the caller's map, so after the call that map also carries them
			// and oauth_signature.
			params.put("oauth_consumer_key", System.getProperty("weibo.app_key", ""));
			params.put("oauth_signature_method", "HMAC-SHA1");
			params.put("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			// Masking the sign bit keeps the nonce non-negative.
			params.put("oauth_nonce", String.valueOf(new SecureRandom().nextLong() & Long.MAX_VALUE));
			params.put("oauth_version", "1.0");
			StringBuilder query = new StringBuilder();
			for(Map.Entry<String, String> entry : params.entrySet()) {
				query.append(query.length() == 0 ? "" : "&").append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
			}
			Mac mac = Mac.getInstance("HmacSHA1");
			// The key is the encoded app secret, '&', then the encoded token secret; the
			// request-token call passes "", so its key ends in '&'.
			mac.init(new SecretKeySpec((encode(System.getProperty("weibo.app_secret", "")) + "&" + encode(tokenSecret)).getBytes("UTF-8"), "HmacSHA1"));
			// The base is built before oauth_signature is put in, so the signature never signs
			// itself.
			String base = method + "&" + encode(url) + "&" + encode(query.toString());
			params.put("oauth_signature", Base64.encodeToString(mac.doFinal(base.getBytes("UTF-8")), Base64.NO_WRAP));
			
			HttpUriRequest request;
			if("GET".equals(method)) {
				// The signature is appended after the sorted query, which already holds every
				// other encoded field.
				request = new HttpGet(url + "?" + query + "&oauth_signature=" + encode(params.get("oauth_signature")));
			}else if(pics == null) {
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				for(Map.Entry<String, String> entry : params.entrySet()) {
					pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
				}
				HttpPost post = new HttpPost(url);
				post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
				request = post;
			}else {
				MultipartEntityBuilder builder = MultipartEntityBuilder.create();
				for(Map.Entry<String, String> entry : params.entrySet()) {
					builder.addTextBody(entry.getKey(), entry.getValue(), ContentType.create("text/plain", "UTF-8"));
				}
				// Pictures are sent as JPEG at quality 90 and are not part of the signed base
				// string.
				for(Bitmap pic : pics) {
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					pic.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
					builder.addBinaryBody("pic", bytes.toByteArray(), ContentType.create("image/jpeg"), "pic.jpg");
				}
				HttpPost post = new HttpPost(url);
				post.setEntity(builder.build());
				request = post;
			}
			httpclient = new DefaultHttpClient();
			HttpResponse response = httpclient.execute(request);
			// Any status but 200 leaves the result empty.
			if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(response.getEntity(), "UTF-8");
			}
		}catch (Exception e) {
			System.out.println("Weibo:request---->" + e.getMessage());
		}finally {
			if(httpclient != null) {
				httpclient.getConnectionManager().shutdown();
			}
		}
		return result;
	}
	
	/**
	 * RFC 3986 percent-encoding, as OAuth 1.0 signs it.
	 */
	private static String encode(String value) throws Exception {
		return URLEncoder.encode(value == null ? "" : value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}
	
	private static Map<String, String> parseForm(String body) {
		Map<String, String> map = new HashMap<String, String>();
		try {
			for(String pair : body.split("&")) {
				// Only the first '=' splits, so values may hold '='; pairs with no key or no '='
				// are skipped, and an empty body gives an empty map.
				int index = pair.indexOf('=');
				if(index > 0) {
					map.put(URLDecoder.decode(pair.substring(0, index), "UTF-8"), URLDecoder.decode(pair.substring(index + 1), "UTF-8"));
				}
			}
		}catch (Exception e) {
			System.out.println("Weibo:parseForm---->" + e.getMessage());
		}
		return map;
	}
	
}
