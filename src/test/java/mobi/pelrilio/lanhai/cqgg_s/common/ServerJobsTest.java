/*
 * Calls DataAccess and WeiboTools directly, without any activity, and checks their replies and the
 * posts StandInServer records. params builds request maps the way MainActivity does, and
 * verifierFrom reads the authorize page so that sign-in completes without a person.
 */
package mobi.pelrilio.lanhai.cqgg_s.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.WeakHashMap;

import mobi.pelrilio.lanhai.cqgg_s.R;
import standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest extends StandInServerTest {
	/**
	 * The Robolectric application supplies the string resources and the files directory.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/** Reads the verifier off the authorize page, as a person would. */
	public static String verifierFrom(String authorizeUrl) throws Exception {
		// The \A delimiter makes next return the whole page; the greedy pattern keeps the digits
		// in the last <b>…</b>, so a page ending "<b>4821</b></p>" gives "4821", and a page with
		// no match comes back unchanged.
		try (Scanner page = new Scanner(new URL(authorizeUrl).openStream(), "UTF-8")) {
			return page.useDelimiter("\\A").next().replaceAll("(?s).*<b>(\\d+)</b>.*", "$1");
		}
	}

	/**
	 * parms alternate key and value; an odd count throws ArrayIndexOutOfBoundsException.
	 */
	private WeakHashMap<String, String> params(String classname, String... parms) {
		WeakHashMap<String, String> params = new WeakHashMap<String, String>();
		params.put("version", "2");
		params.put("classname", classname);
		params.put("method", "list");
		for (int i = 0; i < parms.length; i += 2) {
			params.put(parms[i], parms[i + 1]);
		}
		return params;
	}

	@Test
	public void syncPostCarriesEveryParam() throws Exception {
		// The text param holds '&' and '<' to check that they reach the server unescaped.
		String reply = new DataAccess(context).HandlerByHttpPostRequest(params("Product", "id", "7", "page", "3", "text", "a & b <c>"));
		assertTrue(reply, reply.contains("<BasfMessage version=\"2\"><Reply path=\"/sync\"><classname>Product</classname><method>list</method>"));
		assertTrue(reply, reply.contains("<Parms><key>id</key><value>7</value></Parms>"));
		assertTrue(reply, reply.contains("<Parms><key>page</key><value>3</value></Parms>"));
		assertTrue("user text arrives as typed", reply.contains("<Parms><key>text</key><value>a & b <c></value></Parms>"));
		assertEquals("no body, refused", "", new DataAccess(context).HandlerByHttpPostRequest(new WeakHashMap<String, String>()));
	}

	@Test
	public void versionCheckReachesTheVersionAddress() throws Exception {
		String reply = new DataAccess(context).PostXmlForVersionUpdate(params("VersionUpdate"));
		assertTrue(reply, reply.contains("<Reply path=\"/version\"><classname>VersionUpdate</classname>"));
	}

	@Test
	public void initDataPostsThePackagedRequest() throws Exception {
		String url = context.getString(R.string.server_address) + context.getString(R.string.server_action_sync_url);
		String reply = new DataAccess(context).InitData("<ActionName><classname>DataSync</classname><method>init</method></ActionName>", url);
		assertTrue(reply, reply.contains("<BasfMessage version=\"1.0\"><Reply path=\"/sync\"><classname>DataSync</classname><method>init</method>"));
		// A bad URL yields OPERATE_ERROR and a stopped server yields WEBSERVER_EXCEPTION; the
		// server restarts in finally for the tests that follow.
		assertEquals("not a URL", String.valueOf(DataAccess.OPERATE_ERROR), new DataAccess(context).InitData("", "no url"));
		StandInServer.stop();
		try {
			assertEquals(String.valueOf(DataAccess.WEBSERVER_EXCEPTION), new DataAccess(context).InitData("", url));
		} finally {
			StandInServer.start(StandInServer.PORT);
		}
	}

	@Test
	public void initDataWithoutDatabase() throws Exception {
		// A plain file is made where the database belongs, and InitData is expected to return
		// "-6".
		File database = new File(context.getFilesDir(), "cqgg_s/cqgg/database");
		database.getParentFile().mkdirs();
		assertTrue(database.createNewFile());
		assertEquals("-6", new DataAccess(context).InitData("", "http://127.0.0.1:18080/sync"));
	}

	@Test
	public void weiboSignIn() throws Exception {
		String url = WeiboTools.getUrlForRequestToken();
		// The authorize URL carries the request token now held in WeiboTools.requestToken.
		assertEquals("http://127.0.0.1:18080/cgi-bin/authorize?oauth_token=" + WeiboTools.requestToken, url);
		WeiboTools.getAccessToken(context, "1");
		assertEquals("wrong verifier saves nothing", Arrays.asList("", ""), WeiboTools.getTokenAndScrect(context));
		WeiboTools.getAccessToken(context, verifierFrom(url));
		List<String> pair = Arrays.asList(WeiboTools.accessToken, WeiboTools.accessTokenSecret);
		assertTrue(pair.toString(), WeiboTools.accessToken.length() > 0 && WeiboTools.accessTokenSecret.length() > 0);
		// With the static field cleared, getTokenAndScrect must return the pair from what was
		// saved.
		WeiboTools.accessToken = null;
		assertEquals(pair, WeiboTools.getTokenAndScrect(context));
	}

	@Test
	public void weiboPostsTextAndPictures() throws Exception {
		WeiboTools.getAccessToken(context, verifierFrom(WeiboTools.getUrlForRequestToken()));
		int before = StandInServer.posts.size();
		// Non-ASCII text checks the UTF-8 encoding end to end.
		WeiboTools.sendMessage("hello 重庆");
		WeiboTools.sendMessageWidthPic("two pictures", Arrays.asList(
				Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		// An unknown token is refused, so only the first two posts are recorded.
		WeiboTools.accessToken = "unknown";
		WeiboTools.sendMessage("not signed in");
		List<String> posts = StandInServer.posts.subList(before, StandInServer.posts.size());
		assertEquals(2, posts.size());
		assertEquals("hello 重庆", posts.get(0));
		// The recorded post gives the picture count after the text.
		assertTrue(posts.get(1), posts.get(1).startsWith("two pictures +2 pictures: "));
	}
}
