/*
 * Holds the transaction-type codes that requests put under their TrxType key, as SettleRequest
 * does with TRX_TYPE_SETTLE. Each constant is a plain string, and several names share one value,
 * so comparing by value cannot tell those names apart.
 */
package com.abc.trustpay.client.ebus;

public class TrxType {

	public static final String TRX_TYPE_PAY_REQ              			= "PayReq";
	public static final String TRX_TYPE_PAY_RESULT           			= "PayResult";
	public static final String TRX_TYPE_REFUND               			= "Refund";
	public static final String TRX_TYPE_QUERY                			= "Query";
	public static final String TRX_TYPE_BATCHREFUND          			= "BatchRefund";
	public static final String TRX_TYPE_QUERYBATCHREFUND     			= "QueryBatchRefund";
	public static final String TRX_TYPE_QUERYTRNXRECORDS     			= "QueryTrnxRecords";
	
	public static final String TRX_TYPE_EBUS_PREAUTHCANCELCONFIRM_REQ  	= "PreAuthCancelConfirm";

	/**
	 * TRX_TYPE_SETTLE and TRX_TYPE_Settle both hold "Settle", so either yields the same code.
	 */
	public static final String TRX_TYPE_SETTLE               			= "Settle";
	public static final String TRX_TYPE_Settle               			= "Settle";
	public static final String TRX_TYPE_CBPSETTLE            			= "CBPSettle";
	
	/**
	 * Same value as TRX_TYPE_QUERYTRNXRECORDS.
	 */
	public static final String TRX_TYPE_TrnxRecords          			= "QueryTrnxRecords";

	// B2C
	public static final String TRX_TYPE_B2C_AgentPayment_REQ         = "AgentPay";
	public static final String TRX_TYPE_B2C_AGENTBATCH_REQ           = "AgentBatch";
	public static final String TRX_TYPE_B2C_AGENTBATCHQUERY_RESULT   = "AgentBatchQuery";
	public static final String TRX_TYPE_B2C_AgentSignContract_RESULT = "AgentSignResult";
	
	public static final String TRX_TYPE_EBUS_AgentSignContract_REQ   = "AgentSign";
	public static final String TRX_TYPE_AgentUnSignContract_REQ      = "AgentUnSign";
	public static final String TRX_TYPE_StaticIdentityVerify         = "StaticIdentityVerifyReq";
	public static final String TRX_TYPE_IdentityVerify         		 = "IdentityVerifyReq";
    
    /**
     * The one field here without final, so any code can reassign it, and later readers see the new
     * value rather than this initial one.
     */
    public static String TRX_TYPE_QuickAgent_CONFIRM                 = "InterfaceAgentSignSubmit";
    public static final String TRX_TYPE_QuickAgentContract_REQ   	 = "InterfaceAgentSignReq";
    public static final String TRX_TYPE_QuickAgentContract_RESEND    = "InterfaceAgentSignResend";
    /**
     * Holds "StaticIdentifyVerifyReq", a different string from TRX_TYPE_StaticIdentityVerify, so
     * the two cannot be swapped; TRX_TYPE_IDENTITY_VERIFY_REQ does equal TRX_TYPE_IdentityVerify.
     */
    public static final String TRX_TYPE_STATIC_IDENTITY_VERIFY_REQ   = "StaticIdentifyVerifyReq";
    public static final String TRX_TYPE_IDENTITY_VERIFY_REQ          = "IdentityVerifyReq";
    public static final String TRX_TYPE_MOBILEPAY_REQ    			 = "MobilePayReq";
	public static final String TRX_TYPE_KPAY_REQ    			     = "KPayReq";
	public static final String TRX_TYPE_KPAYVERIFY_REQ    			 = "KPayVerifyReq";
	public static final String TRX_TYPE_KPAYRESEND_REQ    			 = "KPayResendReq";
		
	/**
	 * These two repeat the values of the B2C batch constants above, just as TRX_TYPE_AgentPay
	 * repeats TRX_TYPE_B2C_AgentPayment_REQ.
	 */
	public static final String TRX_TYPE_AgentBatch                  	= "AgentBatch";
	public static final String TRX_TYPE_AgentBatchQuery              	= "AgentBatchQuery";
	public static final String TRX_TYPE_BATCH_SEND_REQ               	= "RefundBatchSendReq";
	public static final String TRX_TYPE_QUERY_BATCH_REQ              	= "QueryBatchReq";

	public static final String TRX_TYPE_AgentPay       				 = "AgentPay";
	/**
	 * TRX_TYPE_AgentSigh_QUERY and TRX_TYPE_QUERYAGENTSIGN hold the same code.
	 */
	public static final String TRX_TYPE_AgentSigh_QUERY              = "QueryAgentSign";
	public static final String TRX_TYPE_QUERYAGENTSIGN    			 = "QueryAgentSign";
}
