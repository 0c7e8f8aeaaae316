package com.abc.trustpay.client;

/**
 * A gateway result in XML form (a verified notice): ReturnCode, ErrorMessage and, on success,
 * the document its other fields are read from.
 */
public class TrxResponse {

	public static final String RC_SUCCESS = "0000";

	private String iReturnCode = "";
	private String iErrorMessage = "";
	private XMLDocument iResponseMessage = new XMLDocument("");

	protected TrxResponse() {
	}

	protected void init(XMLDocument aXMLDocument) throws TrxException {
		String tReturnCode = aXMLDocument.getValue("ReturnCode");
		if (tReturnCode == null)
			throw new TrxException("1303", "无法辨识网上支付平台的交易结果", "无法取得[ReturnCode]!");
		setReturnCode(tReturnCode);

		String tErrorMessage = aXMLDocument.getValue("ErrorMessage");
		if (tErrorMessage != null)
			setErrorMessage(tErrorMessage);

		if (isSuccess())
			iResponseMessage = aXMLDocument;
	}

	public boolean isSuccess() {
		return iReturnCode.equals(RC_SUCCESS);
	}

	public TrxResponse setReturnCode(String aReturnCode) {
		iReturnCode = aReturnCode.trim();
		return this;
	}

	public String getReturnCode() {
		return iReturnCode;
	}

	public TrxResponse setErrorMessage(String aErrorMessage) {
		iErrorMessage = aErrorMessage.trim();
		return this;
	}

	public String getErrorMessage() {
		return iErrorMessage;
	}

	/** A field of a successful result, or "" when absent. */
	public String getValue(String aTag) {
		String tValue = iResponseMessage.getValue(aTag);
		return tValue == null ? "" : tValue;
	}
}
