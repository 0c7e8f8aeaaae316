/*
 * Parses a reply shaped as {"result": ..., "msg": ...} into an int code and a message string;
 * checkResult is the only place the fields are filled.
 */
package com.melbezo.chargeonline;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultJson  {  
   
	private int result;
	private String msg;
	
	public int getResult() {  
		return result;  
	}
	
	public String getMsg() {  
		return msg;  
	}
	
    /** 
     * 检查是平台返回
     * @throws JSONException 
     */  
    public static ResultJson checkResult(String jsonResult) throws JSONException  {  
   	 	
   	 	ResultJson rj=new ResultJson();
    	JSONObject jsonObject = new JSONObject(jsonResult); 
    	// result is read as a string and then parsed, so a non-numeric value throws
    	// NumberFormatException.
    	rj.result= Integer.valueOf(jsonObject.getString("result")); 
    	rj.msg=jsonObject.getString("msg");

        return rj;  
    }  

    public ResultJson() {  
    }  
}
