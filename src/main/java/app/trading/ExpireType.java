/*
 * Order expiry choices, each with a display label, a short label and the numeric code sent as
 * orderExpireType.
 */
package app.trading;

public enum ExpireType {
	DAY("当日", "当日", 1),
	GTC("無期限", "無期限", 3),
	GTD("時間指定", "時間", 6),
	GTDD("日付指定", "日付", 8);

	public final int code;
	public final String label;
	public final String shortLabel;

	private ExpireType(String label, String shortLabel, int code) {
		this.code = code;
		this.label = label;
		this.shortLabel = shortLabel;
	}

	/**
	 * Scans values() in order; a code that matches no constant, such as 2, returns null.
	 */
	public static ExpireType fromCode(int expireType) {
		ExpireType[] types = values();
		int count = types.length;

		for (int index = 0; index < count; ++index) {
			ExpireType type = types[index];
			if (type.code == expireType) {
				return type;
			}
		}

		return null;
	}
}
