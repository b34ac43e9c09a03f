/*
 * Static checks for order-form input. Each check throws a ValidateException carrying a Japanese
 * user-facing message at the first rule that fails. All of them are built on validateTrue.
 */
package jp.ralvovik.v2.orderform;

import app.trading.Amount;
import app.trading.ExpireTime;
import app.trading.ExpireType;
import app.trading.FixedDecimal;
import app.trading.Rate;
import app.trading.SimpleDate;
import app.trading.SymbolInfo;

import jp.ralvovik.v2.ui.order.OrderForm;

public class Validation {
	public static class ValidateException extends Exception {
		public ValidateException(String s) {
			super(s);
		}
	}

	public static void validateCP(SymbolInfo cp) throws ValidateException {
		validateTrue(cp != null, "通貨ペアを指定してください");
	}
	
	public static void validateTrue(boolean f,String msg) throws ValidateException{
		if(!f) throw new ValidateException(msg);
	}

	public static void validateRate(Rate rate) throws ValidateException {
		validateTrue(rate != null,
				"現在レートの配信がない通貨ペアのため注文できません");
	}
	
	public static void validatePrice(FixedDecimal price,String errorMsg) throws ValidateException{
		validateTrue(price != null&& price.signum() > 0,
				errorMsg);
	}

	/**
	 * Unlike validatePrice, zero passes here; only null or negative values fail.
	 */
	public static void validatePip(Amount pip, String errorMsg)
			throws ValidateException {
		validateTrue(pip != null&&Long.signum(pip.value)>=0, errorMsg);
	}

	/**
	 * Accepts 0 to 999 inclusive. The null test runs first, so the value reads in the later checks
	 * never see null.
	 */
	public static void validateSlippage(Amount slippage)
			throws ValidateException {
		validateTrue(slippage != null, "許容スリップに正しい値を入れてください");
		validateTrue(Long.signum(slippage.value)>= 0, "許容スリップに正しい値を入れてください");
		validateTrue(slippage.value <= 999, "許容スリップに999を超えない値を入れてください");
	}

	/**
	 * Rules are checked in order: positive, at least cp.newOrderMinimumLimit, then at most
	 * cp.orderMaxLot. %,3d prints with grouping separators and a minimum width of 3, so a minimum
	 * of 10000 shows as 10,000 in an English locale.
	 */
	public static void validateLot(SymbolInfo cp, Amount lot)
			throws ValidateException {
		validateTrue(lot != null&&Long.signum(lot.value)>0,
				"Lot数に正しい値を入れてください");
		long minLot = cp.newOrderMinimumLimit;
		validateTrue(
				minLot <= lot.value,
				String.format(
						"Lot数は最小発注可能数%,3dLot以上の値を入れてください",
						minLot));
		long maxLot=cp.orderMaxLot;
		validateTrue(
				maxLot >= lot.value,
				String.format("ご注文いただける最大Lot数は%,3dLot以下となっております",
						maxLot));
	}

	/**
	 * An unavailable position fails before the amount is looked at. The amount must then be
	 * positive and, by compareValue, not greater than the position's remaining exit-possible
	 * quantity.
	 */
	public static void validateLotForClose(SymbolInfo cp,
			OrderForm.ClosePositionModel pos, Amount v)
			throws ValidateException {
		validateTrue(pos.isAvailable(), "選択されたポジションはすでに決済されております。");
		validateTrue(v != null&&Long.signum(v.value)>0,
				"Lot数に正しい値を入れてください");
		Amount exitPossibleQty = pos.getExitPossibleQty();
		validateTrue(
				v.compareValue(exitPossibleQty) <= 0,
				String.format("決済Lot数は、残Lot数(%,d)以内で指定してください", exitPossibleQty.value));
	}

	/**
	 * GTDD needs a date, and GTD needs both a date and a time. Any other non-null expire type
	 * passes with no further checks.
	 */
	public static void validateOrderExpire(ExpireType expireType,SimpleDate expireDay,ExpireTime expireTime) throws ValidateException{
		validateTrue(expireType!=null,"有効期限を指定してください");
		if(expireType==ExpireType.GTDD){
			validateTrue(expireDay!=null,"有効期限日付を指定してください");
		}else if(expireType==ExpireType.GTD){
			validateTrue(expireDay!=null&&expireTime!=null,"有効期限時間を指定してください");
		}
	}
}
