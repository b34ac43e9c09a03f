/*
 * Holds one position's profit figures, built from seven BigDecimal values, along with a parsed
 * text form of the evaluation price and a labelled one-line toString.
 */
package app.trading;

import java.math.BigDecimal;

public final class AdditionalPositionProfit {
	/**
	 * The constructor does not set code, name, category or market, so they stay null until
	 * assigned.
	 */
	public String code;
	public String name;
	public String category;
	public String market;
	public final BigDecimal evaluationPrice;
	public final FixedDecimal evaluationPriceText;
	public final BigDecimal evaluationProfit;
	public final BigDecimal unrealizedProfit;
	public final BigDecimal pipProfit;
	public final BigDecimal requiredMargin;
	public final BigDecimal yenConversionRate;
	public final BigDecimal yenConversionRateMid;

	@Override
	public final String toString() {
		// Each label part is built in its own StringBuilder and appended, giving
		// "AdditionalPosProfit:" followed by bracketed values separated by spaces;
		// evaluationPriceText is not printed.
		StringBuilder builder = new StringBuilder();
		builder.append("AdditionalPosProfit:");
		StringBuilder part = new StringBuilder();
		part.append("評価価格(評価レート)=[");
		part.append(this.evaluationPrice);
		part.append("]");
		builder.append(part.toString());
		part = new StringBuilder();
		part.append(" 未実現為替差損益(ポジション損益)=[");
		part.append(this.unrealizedProfit);
		part.append("]");
		builder.append(part.toString());
		part = new StringBuilder();
		part.append(" pip損益=[");
		part.append(this.pipProfit);
		part.append("]");
		builder.append(part.toString());
		part = new StringBuilder();
		part.append(" 必要証拠金=[");
		part.append(this.requiredMargin);
		part.append("]");
		builder.append(part.toString());
		part = new StringBuilder();
		part.append(" 評価損益=[");
		part.append(this.evaluationProfit);
		part.append("]");
		builder.append(part.toString());
		part = new StringBuilder();
		part.append(" 円転レート=[");
		part.append(this.yenConversionRate);
		part.append("]");
		builder.append(part.toString());
		part = new StringBuilder();
		part.append(" 円転レート(レバレッジ計算用(中値))=[");
		// The other fields go through append, which prints a null as "null". This one calls
		// toString directly, so a null mid rate throws NullPointerException.
		part.append(this.yenConversionRateMid.toString());
		part.append("]");
		builder.append(part.toString());
		return builder.toString();
	}

	public AdditionalPositionProfit(BigDecimal evaluationPrice, BigDecimal evaluationProfit, BigDecimal unrealizedProfit, BigDecimal pipProfit, BigDecimal requiredMargin, BigDecimal yenConversionRate, BigDecimal yenConversionRateMid) {
		this.evaluationPrice = evaluationPrice;
		// Derived by parsing the price's string form, so evaluationPrice must not be null; for
		// example, a BigDecimal 145.123 is parsed from the text "145.123".
		this.evaluationPriceText = FixedDecimal.parse(evaluationPrice.toString());
		this.evaluationProfit = evaluationProfit;
		this.unrealizedProfit = unrealizedProfit;
		this.pipProfit = pipProfit;
		this.requiredMargin = requiredMargin;
		this.yenConversionRate = yenConversionRate;
		this.yenConversionRateMid = yenConversionRateMid;
	}
}
