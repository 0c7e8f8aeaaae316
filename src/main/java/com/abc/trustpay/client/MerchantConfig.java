/*
 * Holds the merchant settings as one shared instance and checks gateway notices against the
 * gateway certificate. getUniqueInstance loads the settings resource on its first call.
 * getParameter backs every accessor and fails with code 1002 on a missing or blank value.
 * verifySignXML loads the certificate on first use and keeps it for later calls. getTrxLogFile
 * uses the same instance to find its folder.
 */
package com.abc.trustpay.client;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

/**
 * The merchant's settings, read once from the class-path resource /bankgateway.properties:
 * gateway.url (where requests are posted), merchant.id, gateway.certificate (class-path
 * resource of the gateway's X.509 certificate, PEM) and log.folder (where getTrxLogFile writes).
 */
public class MerchantConfig {

	public static final String SETTINGS_RESOURCE = "/bankgateway.properties";
	/** Notices carry a SHA256withRSA signature, Base64, over the text inside Message. */
	public static final String SIGNATURE_ALGORITHM = "SHA256withRSA";

	/**
	 * Created on the first getUniqueInstance call and kept from then on; getTrxLogFile also goes
	 * through this object.
	 */
	private static MerchantConfig iUniqueInstance = null;

	private Properties iSettings = new Properties();
	private X509Certificate iGatewayCertificate = null;

	private MerchantConfig() throws TrxException {
		InputStream tIn = MerchantConfig.class.getResourceAsStream(SETTINGS_RESOURCE);
		if (tIn == null)
			throw new TrxException("1001", "无法读取商户端配置文件", "找不到" + SETTINGS_RESOURCE);
		try {
			// Reading through a UTF-8 reader keeps non-ASCII values as written; any load error
			// becomes code 1001, with the reader's message as the detail.
			iSettings.load(new java.io.InputStreamReader(tIn, "UTF-8"));
			tIn.close();
		} catch (Exception e) {
			throw new TrxException("1001", "无法读取商户端配置文件", e.getMessage());
		}
	}

	/**
	 * Synchronized, so two threads that make the first call at the same moment still build only
	 * one instance.
	 */
	public static synchronized MerchantConfig getUniqueInstance() throws TrxException {
		if (iUniqueInstance == null)
			iUniqueInstance = new MerchantConfig();
		return iUniqueInstance;
	}

	/** A setting that must be present. */
	public String getParameter(String aName) throws TrxException {
		String tValue = iSettings.getProperty(aName);
		if (tValue == null || tValue.trim().length() == 0)
			throw new TrxException("1002", "商户端配置文件中参数设置错误", "未设定[" + aName + "]参数!");
		return tValue.trim();
	}

	public String getGatewayURL() throws TrxException {
		return getParameter("gateway.url");
	}

	public String getMerchantID() throws TrxException {
		return getParameter("merchant.id");
	}

	/**
	 * Loaded lazily under the lock: the certificate named by gateway.certificate is parsed on the
	 * first verification and reused afterwards. A missing setting fails with 1002; a missing or
	 * unparsable resource fails with 1003.
	 */
	private synchronized X509Certificate getGatewayCertificate() throws TrxException {
		if (iGatewayCertificate == null) {
			String tName = getParameter("gateway.certificate");
			InputStream tIn = MerchantConfig.class.getResourceAsStream(tName);
			if (tIn == null)
				throw new TrxException("1003", "无法读取网上支付平台证书", "找不到" + tName);
			try {
				iGatewayCertificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(tIn);
				tIn.close();
			} catch (Exception e) {
				throw new TrxException("1003", "无法读取网上支付平台证书", e.getMessage());
			}
		}
		return iGatewayCertificate;
	}

	/**
	 * Checks the signature of a notice &lt;MSG&gt;&lt;Message&gt;…&lt;/Message&gt;&lt;Signature&gt;…&lt;/Signature&gt;&lt;/MSG&gt;
	 * with the gateway's certificate and returns the signed Message part.
	 */
	public XMLDocument verifySignXML(XMLDocument aXMLDocument) throws TrxException {
		String tMessage = aXMLDocument.getValue("Message");
		String tSignature = aXMLDocument.getValue("Signature");
		if (tMessage == null || tSignature == null)
			throw new TrxException("1301", "网上支付平台的响应报文不完整", "无[Message]或[Signature]段!");
		boolean tVerified;
		try {
			Signature tVerifier = Signature.getInstance(SIGNATURE_ALGORITHM);
			tVerifier.initVerify(getGatewayCertificate());
			// The signature covers the UTF-8 bytes of the text between the first Message tags
			// exactly as received, so the notice must not be reformatted before this call.
			tVerifier.update(tMessage.getBytes("UTF-8"));
			tVerified = tVerifier.verify(new Base64().decode(tSignature));
		} catch (TrxException e) {
			throw e;
		} catch (Exception e) {
			tVerified = false;
		}
		if (!tVerified)
			throw new TrxException("1302", "网上支付平台的响应报文签名验证失败", "签名与网上支付平台证书不符!");
		// Wrapping the text again lets callers still read Message with getValue, while they see
		// only the signed part.
		return new XMLDocument("<Message>" + tMessage + "</Message>");
	}

	/** Opens (appending) the log aLogName_YYYYMMDD.log in the log.folder of the settings. */
	public static BufferedWriter getTrxLogFile(String aLogName) throws TrxException {
		String tFolder = getUniqueInstance().getParameter("log.folder");
		File tDir = new File(tFolder);
		if (!tDir.isDirectory() && !tDir.mkdirs())
			throw new TrxException("1004", "无法写入交易日志", "无法建立日志目录" + tFolder);
		// The name carries the current day as yyyyMMdd, so one name gives one file per day, and
		// each call appends to it.
		String tFileName = aLogName + "_" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".log";
		try {
			return new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(new File(tDir, tFileName), true), "UTF-8"));
		} catch (Exception e) {
			throw new TrxException("1004", "无法写入交易日志", e.getMessage());
		}
	}
}
