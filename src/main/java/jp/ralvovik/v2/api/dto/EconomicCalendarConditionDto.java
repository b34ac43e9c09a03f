/*
 * Carries four string filter values for an economic calendar query, set either through the setters
 * or through the fluent builder, whose build step copies its collected values into a new instance.
 * No field has a default and nothing is validated, so any value left unset stays null.
 */
package jp.ralvovik.v2.api.dto;

public class EconomicCalendarConditionDto {

    private String announceDate;
    private String giCurrencyCode;
    private String importance;
    private String resultAnnounce;

    /**
     * Each call returns a fresh builder, so values set on one builder never appear in another.
     */
    public static EconomicCalendarConditionDtoBuilder builder() {
        return new EconomicCalendarConditionDtoBuilder();
    }

    public String getAnnounceDate() {
        return announceDate;
    }

    public String getGiCurrencyCode() {
        return giCurrencyCode;
    }

    public String getImportance() {
        return importance;
    }

    public String getResultAnnounce() {
        return resultAnnounce;
    }

    public void setAnnounceDate(String announceDate) {
        this.announceDate = announceDate;
    }

    public void setGiCurrencyCode(String giCurrencyCode) {
        this.giCurrencyCode = giCurrencyCode;
    }

    public void setImportance(String importance) {
        this.importance = importance;
    }

    public void setResultAnnounce(String resultAnnounce) {
        this.resultAnnounce = resultAnnounce;
    }

    /**
     * Holds its values apart from any DTO, so build can be called more than once, and each call
     * yields a new, independent object carrying the current values.
     */
    public static final class EconomicCalendarConditionDtoBuilder {
        private String announceDate;
        private String giCurrencyCode;
        private String importance;
        private String resultAnnounce;

        private EconomicCalendarConditionDtoBuilder() {
        }

        public EconomicCalendarConditionDtoBuilder announceDate(String announceDate) {
            this.announceDate = announceDate;
            return this;
        }

        /**
         * Copies all four fields through the setters, including null for any field the caller
         * skipped.
         */
        public EconomicCalendarConditionDto build() {
            EconomicCalendarConditionDto userCodeCheckDto = new EconomicCalendarConditionDto();
            userCodeCheckDto.setAnnounceDate(announceDate);
            userCodeCheckDto.setGiCurrencyCode(giCurrencyCode);
            userCodeCheckDto.setImportance(importance);
            userCodeCheckDto.setResultAnnounce(resultAnnounce);
            return userCodeCheckDto;
        }

        public EconomicCalendarConditionDtoBuilder giCurrencyCode(String giCurrencyCode) {
            this.giCurrencyCode = giCurrencyCode;
            return this;
        }

        public EconomicCalendarConditionDtoBuilder importance(String importance) {
            this.importance = importance;
            return this;
        }

        public EconomicCalendarConditionDtoBuilder resultAnnounce(String resultAnnounce) {
            this.resultAnnounce = resultAnnounce;
            return this;
        }
    }
}
