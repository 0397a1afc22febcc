/*
 * Shows a guide page in a WebView with JavaScript on, keeping navigation inside the view. The one
 * exception is a single fixed tel: URL, which opens the dialer. A progress dialog shows while a
 * page loads. A load error sets flgErr, clears history and cache, and swaps the WebView for the
 * laysecond layout. The next onResume reloads the guide URL and clears the flag, and the page
 * finishing without error shows the WebView again.
 */
package kr.go.fenvomex.history;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.util.Locale;

import kr.go.fenvomex.history.util.MyProgressDialog;
import kr.go.fenvomex.history.util.RecycleUtils;

public class Tab03 extends Activity {
	private static final String _tag = "Tab03";
	
	private WebView mWebView;
	final Activity activity  = this;
	
	/**
	 * Set by onReceivedError and cleared in onResume after the reload; while it is true,
	 * onPageFinished leaves the error layout showing.
	 */
	private boolean flgErr = false;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps back through WebView history while it can; otherwise the method returns false
		// and the key is not handled here.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return false;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState){
		// The locale is set before the layout is inflated, so resources load in the chosen
		// language.
		setLocale();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab03);
		
		mWebView = (WebView)findViewById(R.id.webView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new MyWebViewClient());

		mWebView.setVerticalScrollbarOverlay(true);
		
		mWebView.loadUrl(getString(R.string.guide_url));
	}

	// 페이지 에러 발생 → 다시 loading event 
	@Override
	protected void onResume() {
		super.onResume();
		
		if(flgErr){
			mWebView.clearHistory();
			mWebView.clearCache(true);
			mWebView.loadUrl(getString(R.string.guide_url));
			flgErr = false;
		}
		
		setLocale();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// a destroyed WebView calls its client no more
		mWebView.stopLoading();
		mWebView.destroy();
		mWebView = null;
		
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
	}
	
	private class MyWebViewClient extends WebViewClient {
		MyProgressDialog mProgress;
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			// With no regex symbols in the pattern, matches() is an exact string test, so only
			// that one tel URL goes to the dialer. ACTION_DIAL only pre-fills the number.
			if(url.matches("tel:0212345678")){
				// 전화 링크는 다이얼러로 연결
				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			}else{
				view.loadUrl(url);	
			}
			
			// Returning true tells the WebView the URL was handled here, either by the dialer or
			// by the loadUrl call.
			return true;
		}

		@Override
	    public void onPageStarted(WebView view, String url, Bitmap favicon) {
	        // A page start shows a dialog unless one is still showing, as on a redirect. It is
	        // dismissed in onPageFinished or onReceivedError.
	        if (mProgress == null || !mProgress.isShowing())
	        	mProgress = MyProgressDialog.show(activity, "", "", true, true, null);
	    }
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failngUrl) {
			Log.d(_tag, "page Error");
			Toast.makeText(activity, "Loading Error" + description, Toast.LENGTH_SHORT).show();
			
			// Clearing history means the back key cannot step back to the failed page.
			flgErr = true;

			view.clearHistory();
			mWebView.clearCache(true);
			
			findViewById(R.id.laysecond).setVisibility(View.VISIBLE);	// visible layout
			mWebView.setVisibility(View.GONE);
			
			if(mProgress != null && mProgress.isShowing())	mProgress.dismiss();
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			if(mProgress != null && mProgress.isShowing()) mProgress.dismiss();
			
			// If onPageFinished follows an error, the flag is still set and the error layout stays
			// visible.
			if(!flgErr){
				findViewById(R.id.laysecond).setVisibility(View.GONE);	// invisible layout
				mWebView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Same rule as in Tab02: for "es" the locale is built from the language code; any other value
	 * uses CURRENT_LOCALE as it is.
	 */
	public void setLocale(){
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
