package jp.ralvovik.v2.ui.specified_rate_setting.data;

import jp.ralvovik.v2.api.dto.SpecifiedRateSettingDto;

/**
 * One specified rate (limit mail) setting as the list shows it: the server's values plus the
 * display text of its currency pair.
 */
public class SpecifiedRateSettingData extends SpecifiedRateSettingDto {

    private String symbolText;

    public String getSymbolText() {
        return symbolText;
    }

    public void setSymbolText(String symbolText) {
        this.symbolText = symbolText;
    }
}
