/*
 * A plain data holder with one private text field per column and a getter and setter for each.
 * Nothing is parsed or checked, so a field never set stays null, and callers must turn dates,
 * times and numbers into values themselves.
 */
package jp.ralvovik.v2.api.dto;

/**
 * One row of the economic calendar as the server sends it (all values as text, e.g. announceDate
 * "2024.05.01", announceTime "09:15" or "--:--").
 */
public class EconomicCalendarDto {

    private String announceDate;
    /**
     * Can hold a placeholder instead of a time, so code that parses it as hours and minutes must
     * handle that case.
     */
    private String announceTime;
    private String giCurrencyCode;
    private String indicatorName;
    /**
     * The estimate, result and last values are kept as text; turning them into numbers is left to
     * the caller and can fail on values that are not numeric.
     */
    private String estimateValue;
    private String resultValue;
    private String lastValue;
    /**
     * The level as text; importanceName holds its label, and the two are set separately, so
     * nothing here keeps them in step.
     */
    private String importance;
    private String importanceName;

    public String getAnnounceDate() {
        return announceDate;
    }

    public void setAnnounceDate(String announceDate) {
        this.announceDate = announceDate;
    }

    public String getAnnounceTime() {
        return announceTime;
    }

    public void setAnnounceTime(String announceTime) {
        this.announceTime = announceTime;
    }

    public String getGiCurrencyCode() {
        return giCurrencyCode;
    }

    public void setGiCurrencyCode(String giCurrencyCode) {
        this.giCurrencyCode = giCurrencyCode;
    }

    public String getIndicatorName() {
        return indicatorName;
    }

    public void setIndicatorName(String indicatorName) {
        this.indicatorName = indicatorName;
    }

    public String getEstimateValue() {
        return estimateValue;
    }

    public void setEstimateValue(String estimateValue) {
        this.estimateValue = estimateValue;
    }

    public String getResultValue() {
        return resultValue;
    }

    public void setResultValue(String resultValue) {
        this.resultValue = resultValue;
    }

    public String getLastValue() {
        return lastValue;
    }

    public void setLastValue(String lastValue) {
        this.lastValue = lastValue;
    }

    public String getImportance() {
        return importance;
    }

    public void setImportance(String importance) {
        this.importance = importance;
    }

    public String getImportanceName() {
        return importanceName;
    }

    public void setImportanceName(String importanceName) {
        this.importanceName = importanceName;
    }
}
