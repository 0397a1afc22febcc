/*
 * Splash screen that keeps the local exhibit table in step with the server before opening the tab
 * screen. onCreate opens the database, creates the handler, builds the worker runnable, shows a
 * progress dialog and starts the worker thread. The worker reads the server's version string and
 * compares it with the stored one. Only when they differ does it fetch all exhibits, replace the
 * exhibit table and store the new version. It then messages the handler, which opens TabHost, or
 * shows a toast and finishes on a network error.
 */
package kr.go.fenvomex.history;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import kr.go.fenvomex.history.util.DatabaseHelper;
import kr.go.fenvomex.history.util.MyProgressDialog;
import kr.go.fenvomex.history.util.RecycleUtils;
import kr.go.fenvomex.history.util.clsWebServiceCall;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Index extends Activity {
	/**
	 * Activity reference used as the progress dialog's context from inside the anonymous runnable.
	 */
	final Activity _activity = this;
	private SQLiteDatabase _db = null;
	private clsWebServiceCall _webService;
	private MyProgressDialog _mProgress;
	private Runnable _getData;
	/**
	 * Static, so each onCreate replaces the handler that the worker thread posts to.
	 */
	private static CustomHandler _mHandler;
	private static final String _tag = "Index";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index);

		_db = new DatabaseHelper(this).getWritableDatabase();
		Log.d(_tag, "db Open");

		_mHandler = new CustomHandler(this);

		this.SetRunnable();

		// The dialog is created at most once per instance; onDestroy sets it back to null.
		if (_mProgress == null) {
			_mProgress = MyProgressDialog.show(_activity, "", "", true, true,
					null);
		}
		// Network and database work runs off the UI thread; results reach the UI only as _mHandler
		// messages, HANDLER_COMIT to continue and HANDLER_NET_ERROR for a network error. The thread
		// holds its own reference to the database, which stays open after onDestroy closes it until
		// the thread lets go.
		_db.acquireReference();
		new Thread(_getData).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (_db.isOpen()) {
			_db.close();
			Log.d(_tag, "db Close");
		}
		_getData = null;
		_mProgress = null;

		// Runs after the database is closed, so the view tree is recycled only once the activity's
		// own resources are released.
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
	}

	private void SetRunnable() {

		// Runs on a plain thread, so every result goes back through _mHandler rather than touching
		// views directly.
		_getData = new Runnable() {
			public void run() {
				_webService = new clsWebServiceCall();

				// Version Check
				_webService.SetServerURL(getString(R.string.api_getVersion));
				_webService.SetWebServicePath("");

				String json;
				json = _webService.LoadWebService();

				JSONArray jArray = _webService.JsonParserToArray(json);

				// instant net error
				if (jArray == null) {
					// The posted runnable runs on the handler's looper (the UI thread that created
					// it in onCreate) and only queues the message there.
					_mHandler.post(new Runnable() {

						public void run() {
							_mHandler.sendEmptyMessage(StaticResources.HANDLER_NET_ERROR);
						}
					});
				} else {
					String row_version = "", db_version = "";
					try {
						JSONObject jObject = jArray.getJSONObject(0);
						row_version = (String) jObject.get("MSG");
					} catch (JSONException e) {
						System.out.println("json error");
					}

					// version check cursor
					Cursor cursor = _db
							.rawQuery("SELECT version FROM version", null);
					Log.d(_tag, "Cursor Open");
					if (cursor.moveToFirst()) {
						do {
							db_version = cursor.getString(0);
						} while (cursor.moveToNext());
					}
					cursor.close();
					Log.d(_tag, "Cursor Close");

					// if version is new
					if (!db_version.equals(row_version)) {
						// Data Web service
						_webService
								.SetServerURL(getString(R.string.api_getData));
						_webService.SetWebServicePath("");

						json = _webService.LoadWebService();

						jArray = _webService.JsonParserToArray(json);

						// instant net error
						if (jArray == null) {
							_mHandler.post(new Runnable() {

								public void run() {
									_mHandler.sendEmptyMessage(StaticResources.HANDLER_NET_ERROR);
								}
							});
							// Released here because this return skips the release at the end of
							// run().
							_db.releaseReference();
							return;
						} else {
							//delete table and save data to DB
							_db.delete("exhibit", "", null);
							for (int i = 0; i < jArray.length(); i++) {
								// A row missing a required field or with a bad entry is skipped;
								// rows inserted before it stay in the table.
								try {
									JSONObject jObject = jArray
											.getJSONObject(i);
									ContentValues addRowValue = new ContentValues();
									addRowValue.put("lcate",
											(String) jObject.get("lcate"));
									addRowValue.put("mcate",
											(String) jObject.get("mcate"));
									addRowValue.put("scate",
											(String) jObject.get("scate"));
									addRowValue.put("fcate",
											(String) jObject.get("fcate"));
									addRowValue.put("_id",
											(String) jObject.get("contentid"));
									addRowValue.put("spot_id",
											(String) jObject.get("spotid"));

									// titlekr is required; its absence throws and drops the whole
									// row, unlike the other titles.
									String titleKR = (String) jObject
											.get("titlekr"), titleUS = titleKR, titleCN = titleKR, titleJP = titleKR, titleFR = titleKR, titleES = titleKR;
									//missing titles fall back to the Korean title
									try {
										titleUS = (String) jObject
												.get("titleus");
									} catch (JSONException e) {
										System.out.println("json Error");
									}
									try {
										titleCN = (String) jObject
												.get("titlecn");
									} catch (JSONException e) {
										System.out.println("json Error");
									}
									try {
										titleJP = (String) jObject
												.get("titlejp");
									} catch (JSONException e) {
										System.out.println("json Error");
									}
									try {
										titleFR = (String) jObject
												.get("titlefr");
									} catch (JSONException e) {
										System.out.println("json Error");
									}
									try {
										titleES = (String) jObject
												.get("titlees");
									} catch (JSONException e) {
										System.out.println("json Error");
									}

									//unescape angle brackets
									titleKR = (titleKR.replace("&lt;", "<")
											.replace("&gt;", ">"));
									titleUS = (titleUS.replace("&lt;", "<")
											.replace("&gt;", ">"));
									titleCN = (titleCN.replace("&lt;", "<")
											.replace("&gt;", ">"));
									titleJP = (titleJP.replace("&lt;", "<")
											.replace("&gt;", ">"));
									titleFR = (titleFR.replace("&lt;", "<")
											.replace("&gt;", ">"));
									titleES = (titleES.replace("&lt;", "<")
											.replace("&gt;", ">"));

									addRowValue.put("titlekr", titleKR);
									addRowValue.put("titleus", titleUS);
									addRowValue.put("titlecn", titleCN);
									addRowValue.put("titlejp", titleJP);
									addRowValue.put("titlefr", titleFR);
									addRowValue.put("titlees", titleES);

									// "_id" is the null-column hack passed to insert; rows are
									// keyed by the server's contentid.
									_db.insert("exhibit", "_id", addRowValue);
									addRowValue.clear();
								} catch (JSONException e) {
									System.out.println("json Error");
								}

							}

							// new version enroll
							String whereClause = "1";
							ContentValues update = new ContentValues();
							update.put("version", row_version);
							// The version is written only after the inserts, so a failed data
							// download returns before this point and leaves the old version to be
							// retried.
							_db.update("version", update, "_id=?",
									new String[] { whereClause });
							update.clear();
						}
					}

					if (_mProgress != null && _mProgress.isShowing()) {
						_mProgress.dismiss();
					}

					_mHandler.post(new Runnable() {

						public void run() {
							_mHandler.sendEmptyMessage(StaticResources.HANDLER_COMIT);
						}
					});
				}
				_db.releaseReference();
			}
		};
	}

	/**
	 * Turns the worker's two message codes into UI actions on the activity it was built with.
	 */
	private class CustomHandler extends Handler {
		private Index activity;

		public CustomHandler(Index index) {
			this.activity = index;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case StaticResources.HANDLER_COMIT:
				// a visitor who backed out during the sync is not sent on to the tabs
				if (isFinishing())
					break;
				Intent homeIntent = new Intent(this.activity, TabHost.class);
				startActivity(homeIntent);
				// Finishing removes the splash from the back stack, so Back from the tabs does not
				// return here.
				finish();
				break;
			case StaticResources.HANDLER_NET_ERROR:
				Toast.makeText(this.activity,
						getString(R.string.alert_net_error), Toast.LENGTH_SHORT)
						.show();
				if (_mProgress != null && _mProgress.isShowing())
					_mProgress.dismiss();

				// A network error ends the activity whether or not the data fetch had begun.
				finish();
				break;
			}
		}
	}
}
