/*
 * Shows the list of saved exhibits and lets the user open or delete them. On create it opens a
 * writable database, reads every contents_id in saved_contents, looks each one up in the exhibit
 * table, and builds entries with a view URL, a floor zone and a title in the current language. It
 * then shows either the list or the empty layout. The edit button, the back key, the saved
 * broadcast and the delete flow switch all adapter items between edit and view state through
 * _isEdit. A delete request arrives as a HANDLER_REMOVE_ITEM message, is confirmed in a dialog,
 * and the list is then re-read and redrawn.
 */
package kr.go.fenvomex.history;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kr.go.fenvomex.history.util.DatabaseHelper;
import kr.go.fenvomex.history.util.PullToRefreshBase;
import kr.go.fenvomex.history.util.PullToRefreshListView;
import kr.go.fenvomex.history.util.RecycleUtils;
import kr.go.fenvomex.history.util.userListAdapter;

public class Tab02 extends Activity {
	private final static String _tag = "Tab02";

	final Activity _activity = this;

	private List<SavedContents> _originalListItems;
	private static Handler _mHandler;
	private PullToRefreshListView _mPullRefreshListView;
	private userListAdapter _m_adapter;
	private RelativeLayout _listLayout;
	private RelativeLayout _noListLayout;
	private ListView _actualListView;
	/**
	 * True while list rows show their edit state; it changes how key presses, item clicks and the
	 * saved broadcast are handled.
	 */
	private boolean _isEdit;

	private SQLiteDatabase _db = null;

	/**
	 * Holds the contents_id from the last remove message until the user answers the dialog. If a
	 * second message arrives before the answer, it overwrites the first id.
	 */
	private String _removeItem = "";

	private DialogInterface.OnClickListener _yesListener;
	private DialogInterface.OnClickListener _noListener;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In edit state any key leaves edit state and is consumed; in view state it returns false
		// and the key is not handled here.
		if(_isEdit){
			EditComitList();
			return true;
		}else
			return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLocale();
		setContentView(R.layout.activity_tab02);
		
		_isEdit = false;

		// The database stays open for the activity's lifetime and is used by ReadContents and
		// RemoveListItem; onDestroy closes it.
		_db = new DatabaseHelper(this).getWritableDatabase();
		Log.d(_tag, "db Open");

		// CreateView must run before CreateListener and DrawList, since both use the views it
		// looks up.
		CreateView();
		CreateListener();

		ReadContents();
		DrawList();

		// getHandler returns this static field. A HANDLER_REMOVE_ITEM message must carry the
		// contents_id in obj.
		_mHandler = new CustomHandler(this);

		IntentFilter filter = new IntentFilter();
		filter.addAction(getString(R.string.static_saved));
		registerReceiver(bReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		unregisterReceiver(bReceiver);
		Log.d(_tag, "unregisterReceiver()...");
		
		if(_db.isOpen()){
			_db.close();
			Log.d(_tag, "db Close");
		}
		_db = null;

		_originalListItems = null;
		// The adapter is only created when DrawList finds items, so it can still be null here.
		if(_m_adapter != null)	_m_adapter.recycle();
		_m_adapter = null;
		_listLayout = null;
		_noListLayout = null;
		_actualListView = null;
		_mPullRefreshListView = null;
		_yesListener = null;
		_noListener = null;

		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
	}

	public Handler getHandler() {
		return _mHandler;
	}

	/**
	 * On the saved broadcast the list is re-read and rebuilt with a new adapter. Edit state is
	 * applied again only if items remain and edit was on; otherwise the list drops to view state.
	 */
	BroadcastReceiver bReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ReadContents();	// db 갱신
			if(DrawList() && _isEdit)
				EditList();	// edit상태일 때
			else
				EditComitList();	// 보기 상태로 바꿈
		}
	};

	private synchronized void ReadContents(){
		// built aside and set whole, as the refresh task reads on another thread
		List<SavedContents> items = new ArrayList<SavedContents>();
		SavedContents _conts;
		// Two passes: all ids are collected and this cursor is closed first, then one exhibit
		// query runs per id. An id with no exhibit row adds no entry.
		Cursor constantsCursor = _db.rawQuery("SELECT contents_id FROM saved_contents ", null);
		Log.d(_tag, "Cursor Open");

		ArrayList<String> arrList = new ArrayList<String>();
		if (constantsCursor.moveToFirst()) {
			do {
				arrList.add(constantsCursor.getString(0));
			} while (constantsCursor.moveToNext());
		}
		constantsCursor.close();
		Log.d(_tag, "Cursor Close");

		// Three-letter ISO 639-2 code, such as "kor" for Korean; it picks the title column below.
		String language = getResources().getConfiguration().locale.getISO3Language();

		for(int i=0; i<arrList.size(); i++){
			constantsCursor = _db.rawQuery("SELECT *  FROM exhibit WHERE _id="+arrList.get(i), null);
			Log.d(_tag, "Cursor Open");

			if (constantsCursor.moveToFirst()) {
				do {
					_conts = new SavedContents();
					_conts.setID(constantsCursor.getString(0));

					// Columns 2 to 5 fill the four category parameters and column 0 fills
					// prodCode, appended to the contents_url resource.
					String url = getString(R.string.contents_url) +
							"?menuType=product&mode=view" +
							"&lcate=" +	    constantsCursor.getString(2) +
							"&mcate=" +	    constantsCursor.getString(3) +
							"&scate=" +     constantsCursor.getString(4) +
							"&fcate=" +     constantsCursor.getString(5) +
							"&prodCode="+   constantsCursor.getString(0);

					_conts.setURL(url);

					String zone = "";
					// A pattern with no regex symbols makes matches() a whole-string test: "001"
					// gives 3F, "002" gives 4F, and any other value gives 5F.
					if(constantsCursor.getString(2).matches("001")){
						zone = "3F";
					}else if(constantsCursor.getString(2).matches("002")){
						zone = "4F";
					}else{
						zone = "5F";
					}
					_conts.setZone(zone);


					// Title column by language: kor 6, eng 7, zho 8, jpn 9, fra 10, spa 11. Any
					// other language leaves the title unset.
					if(language.matches("kor"))
						_conts.setTitle(constantsCursor.getString(6));
					else if(language.matches("eng"))
						_conts.setTitle(constantsCursor.getString(7));
					else if(language.matches("zho"))
						_conts.setTitle(constantsCursor.getString(8));
					else if(language.matches("jpn"))
						_conts.setTitle(constantsCursor.getString(9));
					else if(language.matches("fra"))
						_conts.setTitle(constantsCursor.getString(10));
					else if(language.matches("spa"))
						_conts.setTitle(constantsCursor.getString(11));

					items.add(_conts);
				} while (constantsCursor.moveToNext());
			}
			constantsCursor.close();
			Log.d(_tag, "Cursor Close");
		}
		// The list is published in one assignment once it is complete.
		_originalListItems = items;
	}

	/**
	 * Returns true when there are items. Each call builds a new adapter whose items have not been
	 * given an edit state, so callers follow it with EditList or EditComitList.
	 */
	private boolean DrawList(){
		boolean b = false;
		if (_originalListItems.size() == 0) {
			// 저장된 컨텐츠가 없을 때
			_listLayout.setVisibility(View.GONE);
			_noListLayout.setVisibility(View.VISIBLE);
			findViewById(R.id.btnEdit).setVisibility(View.GONE);
		} else {
			// 저장된 컨텐츠가 있을 때
			_m_adapter = new userListAdapter(this, _originalListItems);
			_actualListView.setAdapter(_m_adapter);
			_actualListView.setItemsCanFocus(false);

			_listLayout.setVisibility(View.VISIBLE);
			_noListLayout.setVisibility(View.GONE);
			findViewById(R.id.btnEdit).setVisibility(View.VISIBLE);
			b = true;
		}
		
		return b;
	}

	/**
	 * delete 선택한 항목
	 */
	private void RemoveListItem(String ID){
		// Only the saved_contents row is deleted; the exhibit row stays.
		String sql = "DELETE from saved_contents WHERE contents_id="+ID;
		_db.execSQL(sql);
		Log.d(_tag, "item delete");
		ReadContents();	// db 갱신

		Toast.makeText(_activity, getString(R.string.toast_del_end), Toast.LENGTH_SHORT).show();

		// Edit state is kept while items remain, so the user can delete further items; an empty
		// list returns to view state.
		if(DrawList()){
			EditList();
		}else{
			EditComitList();
		}
	}

	/**
	 * edit 상태로 리스트 바꿈
	 */
	private void EditList(){
		// Marks every adapter item as in edit state, swaps the button to the confirm image, and
		// redraws the rows.
		for(int i=0; i<_m_adapter.getCount(); i++){
			_m_adapter.getItem(i).setEdit(true);
		}
		_isEdit = true;
		((ImageButton) findViewById(R.id.btnEdit)).setImageResource(R.drawable.btn_modify_ok_list);
		_m_adapter.notifyDataSetChanged();
	}

	/**
	 * 보기 상태로 리스트 바꿈
	 */
	private void EditComitList(){
		// Reverses EditList: clears the flag and every item's edit state, and restores the edit
		// button image.
		_isEdit = false;
		for(int i=0; i<_m_adapter.getCount(); i++){
			_m_adapter.getItem(i).setEdit(false);
		}
		((ImageButton) findViewById(R.id.btnEdit)).setImageResource(R.drawable.btn_modify_list);
		_m_adapter.notifyDataSetChanged();
	}

	private void CreateView(){
		_listLayout = (RelativeLayout) findViewById(R.id.list_layout);
		_noListLayout = (RelativeLayout) findViewById(R.id.layNoList);

		_mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// The inner ListView of the pull-to-refresh wrapper; the adapter and the item click
		// listener are set on it.
		_actualListView = _mPullRefreshListView.getRefreshableView();
	}

	private void CreateListener(){
		// Set a listener to be invoked when the list should be refreshed.
		_mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				_mPullRefreshListView.setLastUpdatedLabel(DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
				new GetDataTask().execute();
			}
		});

		_actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Clicks open the content only in view state; in edit state they are ignored. The
				// saved URL is sent with "&savedItem=f" appended.
				if(!_isEdit){
					// Click Url
					SavedContents item = (SavedContents) _actualListView.getItemAtPosition(arg2);
					Intent intent = new Intent(_activity, ContentsView.class);
					intent.putExtra("title", item.getTitle());
					intent.putExtra("url", item.getURL()+"&savedItem=f");
					startActivity(intent);
				}
			}
		});

		// Yes deletes whichever id _removeItem holds when the button is pressed.
		_yesListener = new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				RemoveListItem(_removeItem);
			}
		};

		_noListener = new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.cancel();
			}
		};
	}

	/**
	 * Handler for button clicks set from the layout; only btnEdit is acted on, and it toggles
	 * between the two states.
	 */
	public void buttonClick(View target) {
		switch(target.getId()){
		    case R.id.btnEdit:
		    	if(_isEdit)
		    		EditComitList();
		    	else
		    		EditList();
		        break;
		}
	}
	
	/**
	 * Re-reads the database off the UI thread. onPostExecute then redraws, forces view state and
	 * ends the refresh animation; the null result is unused.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			ReadContents();	// db 갱신

			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			DrawList();
			EditComitList();
			
			// Call onRefreshComplete when the list has been refreshed.
			_mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	private class CustomHandler extends Handler {
		private Tab02 activity;
		public CustomHandler(Tab02 activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case StaticResources.HANDLER_REMOVE_ITEM:
				// Any message value other than HANDLER_REMOVE_ITEM is ignored. For this one, obj
				// must be non-null because toString is called on it.
				_removeItem = msg.obj.toString();
				ShowMessageYesNo(activity, "", getString(R.string.alert_del), _yesListener, _noListener);
				break;
			}
		}
	}

	public static void ShowMessageYesNo(Context context, String title, String message,
			DialogInterface.OnClickListener YesListener, 
			DialogInterface.OnClickListener NoListener) {
		// The dialog cannot be cancelled, so only its yes or no buttons close it.
		AlertDialog.Builder alterBuilder = new AlertDialog.Builder(context);
		alterBuilder.setMessage(message).setCancelable(false).setPositiveButton(android.R.string.yes, YesListener).setNegativeButton(android.R.string.no, NoListener);
		AlertDialog alert = alterBuilder.create();
		alert.setTitle(title); 
		alert.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Applied again on every resume, so a language chosen elsewhere takes effect when this tab
		// returns.
		setLocale();
	}
	
	public void setLocale(){
		// For "es" the locale is built from CURRENT_LANG_CODE. For any other value,
		// CURRENT_LOCALE is used as it is. This runs in onCreate and again in onResume.
		if(StaticResources.getCURRENT_LANG_CODE().matches("es")){
			Locale locale = new Locale(StaticResources.getCURRENT_LANG_CODE());
		    Configuration config = new Configuration();
		    config.locale = locale;
		    getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());
		} else {
			Configuration config = new Configuration();
		    config.locale = StaticResources.getCURRENT_LOCALE();
		    getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());
		}
	}
}
