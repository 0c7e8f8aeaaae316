/*
 * Fetches published version info from the updateUrl setting and compares it with the installed
 * versionName. getUpdateInfo returns the ver and url fields as an UpdateInfo, or null when the URL
 * is malformed. checkVer stores the download url only when the remote version is higher.
 */
package com.melbezo.chargeonline;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateInfoService {
	/**
	 * Assigned only by checkVer when a newer version is found, so getUrl is meant to be read after
	 * checkVer returns true.
	 */
	private String url;
	
	public String getUrl() {  
		return url;  
	}
	
	public UpdateInfo getUpdateInfo() throws JSONException
    {      
        UpdateInfo info = null;
        
        try
        {
        	String path =Utils.getNetConfigProperties().getProperty("updateUrl");	        	        	    	    
	        
            URL url = new URL(path);
            
		    String result =HttpUtil.getData(url);
		 		    
		    JSONObject jsonObject = new JSONObject(result); 
				    
	 		info = new UpdateInfo();
	 		info.setVersion(jsonObject.getString("ver")); 
	 		info.setUrl(jsonObject.getString("url"));

        }
        
        catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
        
        return info;
    }  
	
	public Boolean checkVer(Context context) throws JSONException, PackageManager.NameNotFoundException  {  
		Boolean newer=false;
		
		UpdateInfo updateInfo=getUpdateInfo(); 			
		
		String updateVer = updateInfo.getVersion();
		PackageManager manager = context.getPackageManager();
		PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
		String currentVer = info.versionName;
		String[] updateParts = updateVer.split("\\.");
		String[] currentParts = currentVer.split("\\.");
		int idx = 0;
		int minLength = Math.min(updateParts.length, currentParts.length);
		int diff = 0;
		// Dot-separated parts are compared first by length, then as strings, which orders
		// all-digit parts numerically. For example, 1.10.0 against 1.9.5 stops at the second part
		// with 2 - 1 = 1, so the update counts as newer.
		while (idx < minLength
				&& (diff = updateParts[idx].length()- currentParts[idx].length()) == 0
				&& (diff = updateParts[idx].compareTo(currentParts[idx])) == 0) {
			++idx;
		}
		// If one of the inputs is all equal to the other up to the length of
		// the shorter one then length is used.
		diff = (diff != 0) ? diff : updateParts.length - currentParts.length;
	
		if (diff > 0) {
			 url=updateInfo.getUrl();			 
			 newer= true;	
		}

	    return newer;  
	}
    
}
