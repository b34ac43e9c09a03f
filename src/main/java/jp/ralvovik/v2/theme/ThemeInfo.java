/*
 * Holds one theme's id, display name and three font names in mutable fields, with a getter and
 * setter for each. The no-argument constructor sets every field to an empty string, so getters
 * return non-null until null is stored through a setter or the other constructor.
 */
package jp.ralvovik.v2.theme;

public class ThemeInfo {

	private String mId;
	private String mName;
	private String mTextFontName;
	private String mBoldFontName;
	private String mNumberFontName;
	
	public ThemeInfo() {
		mId = "";
		mName = "";
		mTextFontName = "";
		mBoldFontName = "";
		mNumberFontName = "";
	}
	
	/**
	 * Stores each argument as given, with no checks. All five are Strings in the order id, name,
	 * text, bold, number, so swapped arguments still compile.
	 */
	public ThemeInfo( String id, String name, String textFontName, String boldFontName, String numberFontName ) {
		mId = id;
		mName = name;
		mTextFontName = textFontName;
		mBoldFontName = boldFontName;
		mNumberFontName = numberFontName;
	}
	
	
	public String getBoldFontName() {
		return mBoldFontName;
	}

	public String getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	public String getNumberFontName() {
		return mNumberFontName;
	}

	public String getTextFontName() {
		return mTextFontName;
	}

	public void setBoldFontName(String boldFontName) {
		this.mBoldFontName = boldFontName;
	}

	public void setId(String id) {
		this.mId = id;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public void setNumberFontName(String numberFontName) {
		this.mNumberFontName = numberFontName;
	}

	public void setTextFontName(String textFontName) {
		this.mTextFontName = textFontName;
	}
}
