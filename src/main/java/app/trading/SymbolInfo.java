/*
 * Holds one tradable symbol's limits, margin figures, display digits and names, which populateFrom
 * fills from a JSON reader. equals and hashCode compare only symbolCode, while compareTo orders by
 * symbolSequence. So two infos can compare as 0 and still be unequal.
 */
package app.trading;

import util.CurrencyPairParts;

public final class SymbolInfo implements Comparable {
	
	/**
	 * 銘柄コード
	 */
	public int symbolCode;
	
	/**
	 * Decimal text of symbolCode, set by populateFrom; for example, code 12 gives "12".
	 */
	public String symbolCodeText;
	
	/**
	 * 1枚あたりの数量
	 */
	public long lotAmount;
	
	/**
	 * 注文可能枚数上限
	 */
	public long orderMaxLot;
	
	/**
	 * 決済注文可能枚数上限
	 */
	public long exitOrderMaxLot;
	
	/**
	 * 建玉可能枚数上限
	 */
	public long positionMaxLot;
	
	/**
	 * 新規注文下限
	 */
	public long newOrderMinimumLimit;
	
	/**
	 * 売ポジションに必要な証拠金
	 */
	public long sellMargin;
	
	/**
	 * 買ポジションに必要な証拠金
	 */
	public long buyMargin;
	
	/**
	 * 証拠金率
	 */
	public FixedDecimal marginRate;
	
	/**
	 * 注文レートの小数点桁数
	 */
	public int decimalDigits;
	
	/**
	 * リスク算定基準値レートの小数点桁数
	 */
	public int decimalDigitsBasisPips;
	
	/**
	 * 円評価対象銘柄コード
	 */
	public Amount yenEvaluationSymbolCode;
	
	/**
	 * 銘柄名称
	 */
	public String symbolText;
	
	/**
	 * 銘柄画面表示用連番
	 */
	public long symbolSequence;

	public String currencyPairText;

	public int largeDiscernment;

	/**
	 * True only for the symbol whose code is 2091; set at the end of populateFrom.
	 */
	public boolean yenEvaluated;

	/**
	 * 一覧に出さない銘柄 (hiddenFlg "1")
	 */
	public boolean hidden;

	public CurrencyPairParts currencyPair;

	@Override
	public final String toString() {
		// For example, code 12 with symbol text X prints "CP(12:X)".
		return "CP("+symbolCode+":"+symbolText+")";
	}
	
	@Override
	public final int hashCode() {
		// Equals the code itself, the same as Integer.hashCode, which is consistent with equals
		// comparing only symbolCode.
		return Integer.valueOf( symbolCode ).hashCode();
	}

	/**
	 * フィールドの値を設定します。
	 */
	public static void populateFrom(SymbolInfo instance,JsonFieldReader reader) {
		instance.symbolCode = reader.readInt(0, "symbolCode");
		instance.symbolCodeText = Integer.toString(instance.symbolCode);
		instance.lotAmount = reader.readLong("lotAmount");
		instance.orderMaxLot = reader.readLong("orderMaxLot");
		instance.exitOrderMaxLot = reader.readLong("exitOrderMaxLot");
		instance.positionMaxLot = reader.readLong("positionMaxLot");
		instance.newOrderMinimumLimit = reader.readLong("newOrderMinimumLimit");
		instance.sellMargin = reader.readLong("sellMargin");
		instance.buyMargin = reader.readLong("buyMargin");
		instance.marginRate = reader.readAmount("marginRate");
		// JSON keys differ from field names here: decimalEffectiveDigit fills decimalDigits, and
		// decimalEffectiveDigitBasisPips fills decimalDigitsBasisPips.
		instance.decimalDigits = reader.readInt(0, "decimalEffectiveDigit");
		instance.decimalDigitsBasisPips = reader.readInt(0, "decimalEffectiveDigitBasisPips");
		// This value is read but not stored on the instance; the same holds for currencyPairCode
		// below.
		reader.readRate("priceQuotation");
		instance.yenEvaluationSymbolCode = reader.readValue("yenEvaluationSymbolCode");
		instance.symbolText = reader.readString("symbolText");
		instance.symbolSequence = reader.readLong("symbolSequence");
		reader.readInt(0, "currencyPairCode");
		instance.currencyPairText = reader.readString("currencyPairText");
		instance.largeDiscernment = reader.readInt(0, "largeDiscernment");
		// Only the exact string "1" hides the symbol; any other value, including null, leaves it
		// listed.
		instance.hidden = "1".equals(reader.readString("hiddenFlg"));

		// A new CurrencyPairParts is created on every call, so a re-populated instance no longer shares the
		// previous CurrencyPairParts.
		instance.currencyPair = new CurrencyPairParts(instance.currencyPairText);

		// Derived from the code just read, so it stays in line with every re-population.
		instance.yenEvaluated = instance.symbolCode == 2091;
	}

	/**
	 * このインスタンスと指定した銘柄を順序付けします。
	 * @param o 銘柄
	 * @return 銘柄表示用順序
	 */
	@Override
	public final int compareTo(Object o) {
		SymbolInfo otherSymbolInfo=(SymbolInfo) o;
		// The sign of the difference gives -1, 0 or 1; for example, sequences 3 and 10 give -1, so
		// the lower sequence sorts first.
		return Long.signum(symbolSequence - otherSymbolInfo.symbolSequence);
	}

	/**
	 * このインスタンスの値が同じであるかを検査します。
	 * @param obj インスタンス
	 * @return 同じである場合true
	 */
	@Override
	public final boolean equals(Object obj) {
		if (!(obj instanceof SymbolInfo)) {
			return false;
		}
		SymbolInfo other = (SymbolInfo) obj;
		// Infos from different loads with the same code are equal even when their other fields
		// differ.
		return other.symbolCode == symbolCode;
	}
	
}
