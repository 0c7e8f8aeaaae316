package com.abc.trustpay.client;

/**
 * A failed transaction step: a return code, a message and an optional detail. The request
 * classes throw it from checkRequest; TrxRequest.postRequest and AgentSignResult turn it into
 * ReturnCode / ErrorMessage.
 */
public class TrxException extends Exception {

	private String iCode = "";
	private String iMessage = "";
	private String iDetailMessage = "";

	public TrxException(String aCode, String aMessage, String aDetailMessage) {
		super(aMessage + " - " + aDetailMessage);
		iCode = aCode;
		iMessage = aMessage;
		iDetailMessage = aDetailMessage;
	}

	public TrxException(String aCode, String aMessage) {
		this(aCode, aMessage, "");
	}

	public String getCode() {
		return iCode;
	}

	public String getMessage() {
		return iMessage;
	}

	public String getDetailMessage() {
		return iDetailMessage;
	}
}
