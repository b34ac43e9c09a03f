package app.trading;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 銘柄リスト
 */
public final class SymbolTable {
	
	public JSONObject json;
	
	public HashMap indexById;

	public SymbolInfo[] symbolsByIndex;
	
	public HashMap symbolsById;

	public SymbolInfo[] symbolsArray;
	
	public SymbolTable() {
	}

	/**
	 * 指定した銘柄コードに対する銘柄情報を返します。
	 * @param symbolCode 銘柄コード
	 * @return 銘柄情報
	 */
	public final SymbolInfo getBySymbolCodeText(String symbolCode) {
		// Throws NumberFormatException for non-numeric text, and returns null for an unknown code.
		return getById(Integer.parseInt(symbolCode));
	}

	/**
	 * 指定した銘柄コードに対する銘柄情報を返します。
	 * @param symbolCode 銘柄コード
	 * @return 銘柄情報
	 */
	public final SymbolInfo getById(int symbolCode) {
		// The int is boxed to Integer, so the map must be keyed by Integer.
		return (SymbolInfo) symbolsById.get(symbolCode);
	}

	/**
	 * この銘柄テーブルのインデックス内に、指定されたキーが含まれているかを判定します。
	 * @param symbolCode 銘柄コード
	 * @return 指定された銘柄コードが含まれている場合true
	 */
	public final boolean containsId(int symbolCode) {
		// Checks indexById, not symbolsById; the two maps are separate.
		return indexById.containsKey(symbolCode);
	}

}
