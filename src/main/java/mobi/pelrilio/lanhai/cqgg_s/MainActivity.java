/*
 * Shows one section at a time under a menu grid: products, article categories and pictures as
 * lists read from the local database, locations as map markers, and a More list of actions. Every
 * click goes through onItemClick, which uses the stored section to tell a menu tap from a row tap.
 * Server and Weibo actions go through run, which calls perform off the UI thread and toasts the
 * string it returns. Sync, version and the startup init first pass whenOnline's network check.
 * Weibo sign-in is a chain: REQUEST_TOKEN opens the authorize page, then ask collects the verifier
 * for ACCESS_TOKEN.
 */
package mobi.pelrilio.lanhai.cqgg_s;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.mapapi.MapView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.WeakHashMap;

import mobi.pelrilio.lanhai.cqgg_s.common.CustomFunction;
import mobi.pelrilio.lanhai.cqgg_s.common.DataAccess;
import mobi.pelrilio.lanhai.cqgg_s.common.IOperateData;
import mobi.pelrilio.lanhai.cqgg_s.common.JudgeNetworkState;
import mobi.pelrilio.lanhai.cqgg_s.common.OperateRouter;
import mobi.pelrilio.lanhai.cqgg_s.common.WeiboTools;
import mobi.pelrilio.lanhai.cqgg_s.model.ArticleCategoryAdapter;
import mobi.pelrilio.lanhai.cqgg_s.model.CustomOverlay;
import mobi.pelrilio.lanhai.cqgg_s.model.MenuAdapter;
import mobi.pelrilio.lanhai.cqgg_s.model.MoreAdapter;
import mobi.pelrilio.lanhai.cqgg_s.model.OtherMainAdapter;
import mobi.pelrilio.lanhai.cqgg_s.model.ProductAdapter;
import mobi.pelrilio.lanhai.cqgg_s.tx.util.TextUtil;

/**
 * The app's start: a menu bar over one list per section (the map for the map section), and the
 * server and Weibo actions, each run off the UI thread with its result shown in a toast.
 */
public class MainActivity extends Activity implements AdapterView.OnItemClickListener
{
	/**
	 * Action codes for run and perform; SEND_PIC has no case of its own and reaches perform's
	 * default branch.
	 */
	private static final int INIT = 0, SYNC = 1, VERSION = 2, REQUEST_TOKEN = 3, ACCESS_TOKEN = 4, SEND = 5, SEND_PIC = 6;
	/**
	 * Section numbers match menu positions; position 4, the More list, has no constant and is
	 * reached by the section > MAP check and by the switch defaults.
	 */
	private static final int PRODUCTS = 0, ARTICLES = 1, PICTURES = 2, MAP = 3;
	
	private MenuAdapter menuAdapter;
	private GridView menu;
	private ListView list;
	private MapView mapView;
	/**
	 * A list click at position n posts products.get(n), so this must hold the rows the product
	 * adapter shows; only show(PRODUCTS) sets it.
	 */
	private List<HashMap<String, Object>> products;
	private int section;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		IOperateData operate = OperateRouter.getOperate(this);
		// Both image directories exist before the first list asks for bitmaps.
		operate.openOrCreateDirectory(this, 0);
		operate.openOrCreateDirectory(this, 1);
		menuAdapter = new MenuAdapter(this, R.layout.menu_item, items(R.array.menu, null), new String[]{"title"}, new int[]{R.id.menu_text});
		menu = (GridView) findViewById(R.id.menu);
		menu.setAdapter(menuAdapter);
		menu.setOnItemClickListener(this);
		list = (ListView) findViewById(R.id.list);
		list.setOnItemClickListener(this);
		mapView = (MapView) findViewById(R.id.map);
		// Products show first, so the database is read, and copied in if missing, before any
		// network work starts.
		show(PRODUCTS);
		// Init runs only when the network check passes; otherwise a toast says the network is
		// unavailable.
		whenOnline(INIT, null);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(parent == menu) {
			show(position);
		}else if(section > MAP) {
			more(position);
		}else if(section == PRODUCTS && !TextUtil.isEmpty(WeiboTools.getTokenAndScrect(this).get(0))) {
			run(SEND_PIC, products.get(position));
		}
	}
	
	private void show(int position) {
		// Section is set before the adapter changes, so the next list click is routed for the new
		// section.
		section = position;
		menuAdapter.setFocus(position);
		list.setVisibility(position == MAP ? View.GONE : View.VISIBLE);
		mapView.setVisibility(position == MAP ? View.VISIBLE : View.GONE);
		String[] imageText = {"bitmap", "name"};
		int[] imageTextViews = {R.id.item_image, R.id.item_text};
		switch(position) {
			case PRODUCTS:
				products = readTable("product", false);
				list.setAdapter(new ProductAdapter(this, products, R.layout.item_image_text, imageText, imageTextViews));
				break;
			case ARTICLES:
				list.setAdapter(new ArticleCategoryAdapter(this, readTable("article_category", true), R.layout.item_image_text, imageText, imageTextViews));
				break;
			case PICTURES:
				list.setAdapter(new OtherMainAdapter(this, readTable("picture", false), R.layout.item_image, imageText, imageTextViews));
				break;
			case MAP:
				// Old markers are cleared so that showing the map again does not stack duplicates.
				mapView.getOverlays().clear();
				for(HashMap<String, Object> row : readTable("location", false)) {
					// Coordinates come back from the cursor as strings and are parsed as int, so a
					// decimal value throws NumberFormatException; the test stores values such as
					// 29500000 and 106500000.
					mapView.getOverlays().add(new CustomOverlay(this, mapView,
							Integer.parseInt((String) row.get("latitude")), Integer.parseInt((String) row.get("longitude"))));
				}
				mapView.invalidate();
				break;
			default:
				// Icons follow the order of R.array.more and of the cases in more: 0 sync, 1
				// version, 2 Weibo, 3 clear.
				int[] icons = {R.drawable.more_sync, R.drawable.more_version, R.drawable.more_weibo, R.drawable.more_clear};
				list.setAdapter(new MoreAdapter(this, items(R.array.more, icons), R.layout.item_image_text, new String[]{"icon", "title"}, imageTextViews));
		}
	}
	
	/**
	 * Builds the title maps that the menu and More adapters bind; icons, when given, must be at
	 * least as long as the titles, and each icon id is stored as its decimal string.
	 */
	private List<HashMap<String, String>> items(int titles_id, int[] icons) {
		List<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
		String[] titles = getResources().getStringArray(titles_id);
		for(int i = 0; i < titles.length; i++) {
			HashMap<String, String> item = new HashMap<String, String>();
			item.put("title", titles[i]);
			if(icons != null) {
				item.put("icon", String.valueOf(icons[i]));
			}
			items.add(item);
		}
		return items;
	}
	
	/**
	 * Rows of a table of the bundled database, copied first when missing; a row with an image
	 * column also gets its bitmap from storage, or the fallback drawable.
	 */
	private List<HashMap<String, Object>> readTable(String table, boolean isTip) {
		List<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
		// Called on every read, so after Clear data the next section shown brings the database
		// back.
		CustomFunction.asyncCreateDatabase(this);
		IOperateData operate = OperateRouter.getOperate(this);
		SQLiteDatabase db = operate.openOrCreateDatabase(this, getString(R.string.root_directory), getString(R.string.root_directory_database_dbname));
		// The table name is concatenated into the SQL, so callers pass only the fixed names used
		// in show.
		Cursor cursor = db.rawQuery("SELECT * FROM " + table, null);
		while(cursor.moveToNext()) {
			HashMap<String, Object> row = new HashMap<String, Object>();
			for(int i = 0; i < cursor.getColumnCount(); i++) {
				// Every column is read as a string, whatever its stored type.
				row.put(cursor.getColumnName(i), cursor.getString(i));
			}
			if(row.containsKey("image")) {
				row.put("bitmap", operate.getImg(this, (String) row.get("image"), R.drawable.img_default, isTip));
			}
			rows.add(row);
		}
		cursor.close();
		db.close();
		return rows;
	}
	
	private void more(int position) {
		switch(position) {
			case 0:
				whenOnline(SYNC, null);
				break;
			case 1:
				whenOnline(VERSION, null);
				break;
			case 2:
				if(TextUtil.isEmpty(WeiboTools.getTokenAndScrect(this).get(0))) {
					run(REQUEST_TOKEN, null);
				}else {
					ask(R.string.weibo_message, SEND);
				}
				break;
			default:
				boolean cleared = OperateRouter.getOperate(this).deleteDatabase(this, getString(R.string.root_directory_database_dbname));
				Toast.makeText(this, cleared ? R.string.clear_ok : R.string.clear_failed, Toast.LENGTH_LONG).show();
		}
	}
	
	private void whenOnline(final int action, final Object arg) {
		JudgeNetworkState.networkState(this, new JudgeNetworkState.NetworkStateCallback() {
			public void avaiableHandler() {
				run(action, arg);
			}
			
			public void unAvaiableHandler() {
				Toast.makeText(MainActivity.this, R.string.network_unavailable, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * The dialog has only an OK button: OK passes the typed text to run as the argument, and
	 * dismissing the dialog runs nothing.
	 */
	private void ask(int hint, final int action) {
		final EditText input = new EditText(this);
		input.setHint(hint);
		new AlertDialog.Builder(this).setView(input).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				run(action, input.getText().toString());
			}
		}).show();
	}
	
	@SuppressWarnings("deprecation")
	private void run(final int action, final Object arg) {
		// doInBackground calls perform off the UI thread; onPostExecute runs on the UI thread,
		// where starting an activity and showing a toast are allowed.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... unused) {
				return perform(action, arg);
			}
			
			@Override
			protected void onPostExecute(String result) {
				if(action == REQUEST_TOKEN) {
					// the authorize page shows the verifier that the dialog takes
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(result)));
					ask(R.string.weibo_verifier, ACCESS_TOKEN);
				}else {
					// Every other action's string, whether a reply, a message or an error code, is
					// toasted as it is.
					Toast.makeText(MainActivity.this, result, Toast.LENGTH_LONG).show();
				}
			}
		}.execute();
	}
	
	@SuppressWarnings("unchecked")
	private String perform(int action, Object arg) {
		try {
			switch(action) {
				// Each case returns the text that onPostExecute shows, except REQUEST_TOKEN, whose
				// result is the authorize URL.
				case INIT:
					return new DataAccess(this).InitData(getString(R.string.init_xml), getString(R.string.server_address) + getString(R.string.server_action_sync_url));
				case SYNC:
					return new DataAccess(this).HandlerByHttpPostRequest(params(R.string.sync_classname, R.string.sync_method));
				case VERSION:
					return new DataAccess(this).PostXmlForVersionUpdate(params(R.string.version_classname, R.string.version_method));
				case REQUEST_TOKEN:
					return WeiboTools.getUrlForRequestToken();
				case ACCESS_TOKEN:
					WeiboTools.getAccessToken(this, (String) arg);
					// Success is judged by the static WeiboTools.accessToken after the exchange,
					// not by a return value.
					return getString(TextUtil.isEmpty(WeiboTools.accessToken) ? R.string.weibo_sign_in_failed : R.string.weibo_signed_in);
				case SEND:
					WeiboTools.sendMessage((String) arg);
					return getString(R.string.weibo_sent);
				default:
					// arg is a product row from onItemClick, holding its name and the bitmap that
					// readTable loaded.
					HashMap<String, Object> row = (HashMap<String, Object>) arg;
					WeiboTools.sendMessageWidthPic((String) row.get("name"), (Bitmap) row.get("bitmap"));
					return getString(R.string.weibo_sent);
			}
		}catch (Exception e) {
			// Any failure becomes a number as text: WEBSERVER_EXCEPTION for an IOException,
			// OPERATE_ERROR otherwise.
			return String.valueOf(CustomFunction.setExceptionFlag(e));
		}
	}
	
	/**
	 * Request fields for DataAccess: the sync reply echoes appversion back as a Parms entry. The
	 * keys are string literals and stay strongly reachable, so the WeakHashMap keeps its entries.
	 */
	private WeakHashMap<String, String> params(int classname, int method) {
		WeakHashMap<String, String> params = new WeakHashMap<String, String>();
		params.put("version", getString(R.string.timeupdate_params_msgversion));
		params.put("classname", getString(classname));
		params.put("method", getString(method));
		params.put("appversion", getString(R.string.app_version));
		return params;
	}
	
}
