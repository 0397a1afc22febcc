/*
 * Holds one saved item's ID, title, URL, zone text, spot ID and an edit flag as plain mutable
 * fields with getters and setters; the constructor starts every string empty and the flag false,
 * so an unset field reads as empty rather than null.
 */
package kr.go.fenvomex.history;

public class SavedContents {
	private String _id, _title, _url, _strZone, _spotID;
	private boolean _isEdit;
	
	public SavedContents() {
		_id = "";
		_title = "";
		_url = "";
		_strZone = "";
		_spotID = "";
		_isEdit = false;
	}
	
	public void setSpotID(String spotID) {
		_spotID = spotID;
	}
	
	public String getSpotID() {
		return _spotID;
	}
	
	public void setZone(String zone) {
		_strZone = zone;
	}
	
	public String getZone() {
		return _strZone;
	}
	
	public boolean isEdit() {
		return _isEdit;
	}
	
	public void setEdit(boolean isEdit) {
		_isEdit = isEdit;
	}
	
	public String getID() {
		return _id;
	}
	
	public String getTitle() {
		return _title;
	}
	
	public String getURL() {
		return _url;
	}
	
	/**
	 * Each setter stores the argument as given, so passing null replaces the empty default.
	 */
	public void setID(String id) {
		_id = id;
	}
	
	public void setTitle(String title) {
		_title = title;
	}
	
	public void setURL(String url) {
		_url = url;
	}
}
