package jp.ralvovik.v2.ui.common;

import java.util.Objects;

/**
 * One dict record of a settings XML file read by ResultXmlParser.parseSettings: the text of its
 * integer element (value) and of its string element (label). Two records are equal when both
 * texts are.
 */
public class SettingDictionary {

	private String mValue;
	private String mLabel;

	public void setValue(String value) {
		this.mValue = value;
	}

	public void setLabel(String label) {
		this.mLabel = label;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof SettingDictionary)) {
			return false;
		}
		SettingDictionary other = (SettingDictionary) o;
		return Objects.equals(mValue, other.mValue) && Objects.equals(mLabel, other.mLabel);
	}

	@Override
	public int hashCode() {
		return Objects.hash(mValue, mLabel);
	}
}
