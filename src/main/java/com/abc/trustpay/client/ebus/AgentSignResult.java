/*
 * Turns a Base64-encoded signing or cancellation result notice into a TrxResponse. The constructor
 * decodes the notice, verifies its signature through the MerchantConfig singleton and passes the
 * verified document to init, logging each step. A TrxException from any of these steps becomes the
 * return code and error text instead of being thrown, and the log is closed into the PayResultLog
 * file whenever the writer exists.
 */
package com.abc.trustpay.client.ebus;

import com.abc.trustpay.client.Base64;
import com.abc.trustpay.client.LogWriter;
import com.abc.trustpay.client.MerchantConfig;
import com.abc.trustpay.client.TrxException;
import com.abc.trustpay.client.TrxResponse;
import com.abc.trustpay.client.XMLDocument;

public class AgentSignResult extends TrxResponse
{
	public AgentSignResult(String aMessage) throws TrxException
	{
		// Declared outside the try so that catch and finally can tell whether the LogWriter was
		// created; if its constructor throws, both skip logging.
		LogWriter tLogWriter = null;
		try
		{
			tLogWriter = new LogWriter();
			// 记录交易开始
			tLogWriter
					.logNewLine("TrustPayClient Java V2.0 交易开始==========================");
			// 记录收到的通知
			tLogWriter.logNewLine("接收到的结果通知：\n[" + aMessage + "]");
			// 对通知消息解码
			// new String(byte[]) uses the platform default charset.
			String tMessage = new String(new Base64().decode(aMessage));
			// 记录解码后的通知
			tLogWriter
					.logNewLine("经过Base64解码后的签约/解约结果通知：\n[" + tMessage + "]");
			// 记录开始验证签约/解约结果通知之签名
			tLogWriter.logNewLine("验证签约/解约结果通知的签名：");
			// 对通知消息进行签名验证
			XMLDocument tResult = MerchantConfig
					.getUniqueInstance().verifySignXML(new XMLDocument(tMessage));
			// 记录验签成功
			tLogWriter.logNewLine("验证通过！\n 经过验证的签约/解约结果通知：\n[" + tResult.toString()
					+ "]");
			// 初始化对象
			init(tResult);
		}
		catch (TrxException ex)
		{
			// 记录错误信息
			setReturnCode(ex.getCode());
			// For example, a message A with detail B yields the error text "A-B"; when an earlier
			// step fails, init is skipped.
			setErrorMessage(ex.getMessage() + "-" + ex.getDetailMessage());
			// 记录验证失败
			if (tLogWriter != null)
			{
				tLogWriter.log("验证失败！\n");
			}
		}
		finally
		{
			// 记录交易结束
			if (tLogWriter != null)
			{
				tLogWriter
						.logNewLine("交易结束==================================================");
				// Any exception raised while closing the log is swallowed, so it cannot replace
				// the outcome the constructor recorded.
				try
				{
					tLogWriter.closeWriter(MerchantConfig
							.getTrxLogFile("PayResultLog"));
				}
				catch (Exception ex)
				{
					// do nothing;
				}
			}
		}
	}
}
