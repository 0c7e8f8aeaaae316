/*
 * Builds bank sign-result notices and checks how AgentSignResult reads them. sign makes a Base64
 * SHA256withRSA signature over the message. notice wraps the message and that signature in MSG XML
 * and Base64-encodes the whole. One test expects a valid notice to give its return code and
 * fields. The other expects altered or unwrapped notices to be reported through the return code
 * alone.
 */
package com.abc.trustpay.client;

import static org.junit.Assert.assertEquals;

import com.abc.trustpay.client.ebus.AgentSignResult;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

import org.junit.Test;

/** A sign-result notice (with Chinese text, as the bank sends) signed with the key of the gateway certificate the settings name. */
public class AgentSignResultTest {
	static final String MESSAGE = "<TrxResponse><ReturnCode>0000</ReturnCode><ErrorMessage>签约成功</ErrorMessage>"
			+ "<TrxType>AgentSignResult</TrxType><OrderNo>SIGN-1</OrderNo><AgentSignNo>AS0001</AgentSignNo></TrxResponse>";

	/**
	 * Loads a PKCS#8 PEM key that sits next to this class, strips its armour lines and decodes the
	 * rest with the MIME decoder, which skips line breaks.
	 */
	static String sign(String message) throws Exception {
		String pem;
		try (InputStream in = AgentSignResultTest.class.getResourceAsStream("gateway-signing-key.pem")) {
			pem = new String(in.readAllBytes(), StandardCharsets.US_ASCII);
		}
		byte[] der = java.util.Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""));
		PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
		Signature signer = Signature.getInstance("SHA256withRSA");
		signer.initSign(key);
		signer.update(message.getBytes(StandardCharsets.UTF_8));
		return java.util.Base64.getEncoder().encodeToString(signer.sign());
	}

	static String notice(String message, String signature) {
		String xml = "<MSG><Message>" + message + "</Message><Signature>" + signature + "</Signature></MSG>";
		// The MIME encoder breaks its output into lines of 76 characters, so the reader has to
		// accept wrapped Base64.
		return java.util.Base64.getMimeEncoder().encodeToString(xml.getBytes(StandardCharsets.UTF_8));
	}

	@Test public void signedNoticeIsVerifiedAndRead() throws Exception {
		AgentSignResult result = new AgentSignResult(notice(MESSAGE, sign(MESSAGE)));
		assertEquals("0000", result.getReturnCode());
		assertEquals("AS0001", result.getValue("AgentSignNo"));
		assertEquals("SIGN-1", result.getValue("OrderNo"));
	}

	@Test public void tamperedOrUnsignedNoticeIsReportedByReturnCode() throws Exception {
		String signature = sign(MESSAGE);
		// Changing AgentSignNo after signing breaks the signature. The notice then reports 1302,
		// and its fields read as "".
		AgentSignResult tampered = new AgentSignResult(notice(MESSAGE.replace("AS0001", "AS0002"), signature));
		assertEquals("1302", tampered.getReturnCode());
		assertEquals("", tampered.getValue("AgentSignNo"));
		// Plain Base64 of the bare message, with no MSG envelope and no signature, is expected to
		// give 1301.
		assertEquals("1301", new AgentSignResult(java.util.Base64.getEncoder().encodeToString(MESSAGE.getBytes())).getReturnCode());
	}
}
