/*
 * Holds one rate setting as seven string fields, among them the symbol, price, trigger condition,
 * expiry and notification mail address, all kept as text with no parsing or checks. Instances are
 * filled either through setters or by the nested builder, whose build step copies every collected
 * field into a new object. Setters accept any string, and any field never set stays null.
 */
package jp.ralvovik.v2.api.dto;

public class SpecifiedRateSettingDto {

    /**
     * Dates are stored as raw strings with no format enforced here, so the code that writes them
     * and the code that reads them must use the same format.
     */
    private String expireDate;
    private String mailAddress;
    private String registDateTime;
    private String settingId;
    /**
     * The price is text, so comparing or calculating with it needs parsing elsewhere; this class
     * keeps the string exactly as given.
     */
    private String settingPrice;
    private String symbolCode;
    private String triggerCondition;

    /**
     * Starts a new, empty builder on each call; all builder fields begin as null.
     */
    public static SpecifiedRateSettingDtoBuilder builder() {
        return new SpecifiedRateSettingDtoBuilder();
    }

    public String getExpireDate() {
        return expireDate;
    }

    public String getMailAddress() {
        return mailAddress;
    }

    public String getRegistDateTime() {
        return registDateTime;
    }

    public String getSettingId() {
        return settingId;
    }

    public String getSettingPrice() {
        return settingPrice;
    }

    public String getSymbolCode() {
        return symbolCode;
    }

    public String getTriggerCondition() {
        return triggerCondition;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public void setMailAddress(String mailAddress) {
        this.mailAddress = mailAddress;
    }

    public void setRegistDateTime(String registDateTime) {
        this.registDateTime = registDateTime;
    }

    public void setSettingId(String settingId) {
        this.settingId = settingId;
    }

    public void setSettingPrice(String settingPrice) {
        this.settingPrice = settingPrice;
    }

    public void setSymbolCode(String symbolCode) {
        this.symbolCode = symbolCode;
    }

    public void setTriggerCondition(String triggerCondition) {
        this.triggerCondition = triggerCondition;
    }

    /**
     * Mutable with no synchronization, so fill and build one builder from a single thread;
     * building again after more changes produces a second DTO with the updated values.
     */
    public static final class SpecifiedRateSettingDtoBuilder {
        private String expireDate;
        private String mailAddress;
        private String registDateTime;
        private String settingId;
        private String settingPrice;
        private String symbolCode;
        private String triggerCondition;

        private SpecifiedRateSettingDtoBuilder() {
        }

        /**
         * The order of the setter calls does not matter because each one writes a distinct field;
         * all seven are copied even when null.
         */
        public SpecifiedRateSettingDto build() {
            SpecifiedRateSettingDto userCodeCheckDto = new SpecifiedRateSettingDto();
            userCodeCheckDto.setMailAddress(mailAddress);
            userCodeCheckDto.setRegistDateTime(registDateTime);
            userCodeCheckDto.setExpireDate(expireDate);
            userCodeCheckDto.setSettingPrice(settingPrice);
            userCodeCheckDto.setSettingId(settingId);
            userCodeCheckDto.setSymbolCode(symbolCode);
            userCodeCheckDto.setTriggerCondition(triggerCondition);
            return userCodeCheckDto;
        }

        public SpecifiedRateSettingDtoBuilder expireDate(String expireDate) {
            this.expireDate = expireDate;
            return this;
        }

        public SpecifiedRateSettingDtoBuilder mailAddress(String mailAddress) {
            this.mailAddress = mailAddress;
            return this;
        }

        public SpecifiedRateSettingDtoBuilder registDateTime(String registDateTime) {
            this.registDateTime = registDateTime;
            return this;
        }

        public SpecifiedRateSettingDtoBuilder settingId(String settingId) {
            this.settingId = settingId;
            return this;
        }

        public SpecifiedRateSettingDtoBuilder settingPrice(String settingPrice) {
            this.settingPrice = settingPrice;
            return this;
        }

        public SpecifiedRateSettingDtoBuilder symbolCode(String symbolCode) {
            this.symbolCode = symbolCode;
            return this;
        }

        public SpecifiedRateSettingDtoBuilder triggerCondition(String triggerCondition) {
            this.triggerCondition = triggerCondition;
            return this;
        }
    }
}
