/*
 * Wraps one layout callback as a Runnable so it can be handed to post. run picks the layout method
 * by kind: 0 parses the mail setting, 1 handles a confirm failure, and any other value shows the
 * mail-setting error.
 */
package jp.ralvovik.v2.ui.specified_rate_setting.layout;

/**
 * UIスレッドで実行する処理を種類ごとに振り分ける
 */
public final class DeferredAction implements Runnable {

	public final int kind;

	public final SpecifiedRateSettingDetailContentLayout owner;

	public final Object payload;

	@Override
	public final void run() {
		switch (kind) {
		case 0:
			owner.parseMailSetting(payload);
			break;
		case 1:
			owner.onConfirmFailure(payload);
			break;
		default:
			owner.showMailSettingError(payload);
			break;
		}
	}

	public DeferredAction(SpecifiedRateSettingDetailContentLayout owner, Object payload, int kind) {
		this.kind = kind;
		this.owner = owner;
		this.payload = payload;
	}
}
