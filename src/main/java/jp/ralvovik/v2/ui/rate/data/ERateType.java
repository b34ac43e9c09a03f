package jp.ralvovik.v2.ui.rate.data;

/**
 * What the rate screen shows: the rate list, small or large rate panels, or (a tab of its top
 * bar only) the currency pair settings. The rate screen receives the ordinal as its rate key.
 */
public enum ERateType {
    E_RATELIST,
    E_RATEPANEL_SMALL,
    E_RATEPANEL_LARGE,
    E_CP_SETTING
}
