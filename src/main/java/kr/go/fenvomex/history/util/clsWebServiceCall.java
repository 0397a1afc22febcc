/*
 * Builds an HTTP request from a server address, a path and ampersand-joined post data, sends it
 * and returns the response text, with helpers that parse JSON replies. Callers set the URL, path
 * and data through the setters, then call LoadWebService, which joins URL and path and posts the
 * data. Errors are printed and become an empty string or null instead of exceptions.
 */
package kr.go.fenvomex.history.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class clsWebServiceCall {

	private String _strUrl 	= null;
	private String _strData = null;
	private String _strPath = null;

	public clsWebServiceCall()
	{
		_strUrl = "";
		_strData = "";
		_strPath = "";
	}

	public String GetServerURL() {
		return _strUrl;
	}

	public String GetPostData() {
		return _strData;
	}

	public String GetWebservicePath() {
		return _strPath;
	}

	/**
	 * Joins the pairs with &, so {"a=1","b=2"} gives "a=1&b=2"; an empty array leaves the data
	 * empty.
	 */
	public void SetPostData(String[] arrData) {
		_strData = "";
		for (int i = 0; i < arrData.length; i++) {
			_strData += arrData[i];
			if (i < arrData.length - 1)
				_strData += "&";
		}
	}

	/**
	 * Adds a trailing slash, but the one-argument form adds none, so with that form the path must
	 * supply the separator.
	 */
	public void SetServerURL(String strSvrIP, String strSvrPort) {
		_strUrl = "Http://" + strSvrIP + ":" + strSvrPort + "/";
	}

	public void SetServerURL(String strSvrIP) {
		_strUrl = "Http://" + strSvrIP;
	}

	public void SetWebServicePath(String strPath) {
		_strPath = strPath;
	}

	public String LoadWebService() {
		return DownloadXml(_strUrl, _strPath, _strData);
	}
	public String JsonParserToString(String txt, String title)
	{
		String result = "";
		
		try
		{
			JSONObject jsonObject  = new JSONObject(txt);
			// getString also throws JSONException for a missing key, so both bad JSON and an
			// absent title give an empty string.
			result = jsonObject.getString(title);
		}
		catch(JSONException e){
			System.out.println("parser Error");
		}
		
		return result;
	}
	public JSONArray JsonParserToArray( String txt )
	{
		// Stays null when the text is not a JSON array, so callers must check for null.
		JSONArray array = null;
		
		try
		{
			array = new JSONArray(txt);
		}
		catch(JSONException e)
		{
			System.out.println("json error");
		}
		
		return array;
	}
	private String DownloadXml(String addr, String strPath, String strData) {
		StringBuilder html = new StringBuilder();
		URL url = null;
		try {
			url = new URL(addr+strPath);
		} catch (MalformedURLException e) {
			System.err.println("url error");
			return html.toString();
		}

		try {
			URLConnection conn = url.openConnection();
			if (conn != null) {
				conn.setConnectTimeout(10000);
				conn.setUseCaches(false);
				// Enabling output makes an HTTP connection send a POST, even when no data is
				// written.
				conn.setDoOutput(true);

				OutputStreamWriter wr = new OutputStreamWriter(
						conn.getOutputStream());

				if( !strData.matches(""))
					wr.write(strData);

				wr.flush();

				BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
				
				String line = "";
				while ((line = rd.readLine()) != null) {
					// Each line gets a newline, so a non-empty result ends with one; after an I/O
					// error the text read so far is returned.
					html.append(line + '\n');
				}

				wr.close();
				rd.close();
			}
		} catch (IOException e) {
			System.err.println("conn error");
		}
		return html.toString();
	}

}
