/*
 * Loads netconfig.properties from the class path into new Properties on each call; a read error is
 * printed, and whatever was loaded is returned.
 */
package com.melbezo.chargeonline;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Utils {
	//网络设置：src/main/resources/netconfig.properties（平台地址与升级检查地址）
	public static Properties getNetConfigProperties() {
		Properties props = new Properties();
		InputStream in = Utils.class.getResourceAsStream("/netconfig.properties");
		try {
			props.load(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return props;
	}
}
