/*
 * Settlement kinds, each with a label, a short label and a numeric code.
 */
package app.trading;

public enum SettlementType {
	SELLBUY("売買", "売買", 1),
	REQUIDATION("指定決済", "指決", 2),
	CLOSE("決済", "決済", 3),
	SEARCHINGCLOSE("決済（検索用）", "", 4);

	public final int code;
	public final String label;
	public final String shortLabel;

	private SettlementType(String label, String shortLabel, int code) {
		this.code = code;
		this.label = label;
		this.shortLabel = shortLabel;
	}

	/**
	 * Parses the text as an int and scans values(). "2" gives REQUIDATION and "5" gives null, and
	 * text that does not parse, such as null or " 2", also gives null.
	 */
	public static SettlementType fromCode(String text) {
		try {
			int parsed = Integer.parseInt(text);
			SettlementType[] types = values();
			int count = types.length;

			for (int index = 0; index < count; ++index) {
				SettlementType type = types[index];
				if (type.code == parsed) {
					return type;
				}
			}

			return null;
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
