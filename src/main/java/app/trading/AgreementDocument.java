/*
 * Copies the string fields of an agreement JSON object into final fields; optString yields an
 * empty string rather than throwing when a key is absent.
 */
package app.trading;

import org.json.JSONObject;

public final class AgreementDocument {
	public final String documentUrl;
	public final String deadlineFlag;
	public final String consentDocumentId;
	public final String canAgreementMessage;
	public final String cantAgreementMessage;

	public AgreementDocument(JSONObject json) {
		this.documentUrl = json.optString("documentUrl");
		json.optString("deadlineDate");
		this.deadlineFlag = json.optString("deadlineFlag");
		this.consentDocumentId = json.optString("consentDocumentId");
		this.canAgreementMessage = json.optString("canAgreementMsg");
		this.cantAgreementMessage = json.optString("cantAgreementMsg");
	}
}
