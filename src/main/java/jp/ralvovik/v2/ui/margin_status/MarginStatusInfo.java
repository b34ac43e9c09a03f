package jp.ralvovik.v2.ui.margin_status;

/**
 * One row of the margin status list: its label and the value text shown beside it.
 */
public class MarginStatusInfo {
    private String label;
    private String value;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
