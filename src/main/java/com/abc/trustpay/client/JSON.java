/*
 * Builds and reads JSON text by string scanning, with no parser, writing every value as a quoted
 * string. An instance holds one trimmed JSON text. GetKeyValue finds a key and hands off to
 * GetObjectValue or GetStringValue by the value's first character. GetArrayValue cuts an array of
 * objects into pieces, which ParseArray and ParseString turn into maps keyed 0, 1, 2 and so on.
 */
package com.abc.trustpay.client;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class JSON 
{
	//json字符串
	private String iJsonString;
	
	public JSON(String aJsonString){
		iJsonString = aJsonString.trim();
	}
	
	public void setJsonString(String aJsonString){
		iJsonString = aJsonString.trim();
	}
	
	/**
	 * 将Map中的值转换为json字符串
	 * @param dic
	 * @return
	 */
	public static String WriteDictionary(LinkedHashMap dic)
	{
		// The closing brace is not written here; WriteDictionarys adds it, so a direct call's
		// output ends without one.
		StringBuilder _output = new StringBuilder();
		 _output.append("{");
		 boolean pendingSeparator = false;
		 
		Set entries = dic.entrySet();
		Iterator iter = entries.iterator();
		while (iter.hasNext()) 
		{
			Map.Entry entry = (Map.Entry) iter.next();
			if(pendingSeparator) _output.append(",");
			_output.append("\"");
			_output.append(entry.getKey());
			_output.append("\":");
			_output.append("\"");
			_output.append(entry.getValue());
			_output.append("\"");
			pendingSeparator = true;
		}
		return _output.toString();
	}
	
	/**
	 * 将map字典转换成json数组字符串
	 * 
	 * @param dic
	 * @return
	 */
	
	public static String WriteDictionarys(LinkedHashMap dic)
	{
		StringBuilder _output = new StringBuilder("");
		 
		 _output.append("[");
		 boolean pendingSeparator = false;
		 
		 Set entries = dic.entrySet();
		 Iterator iter = entries.iterator();
		 while (iter.hasNext()) 
		 {
			 Map.Entry entry = (Map.Entry) iter.next();
			 // Closes the previous element's brace before the next starts, so two entries give
			 // [{...},{...}].
			 if(pendingSeparator){ _output.append("},"); }
			 String js = WriteDictionary((LinkedHashMap)entry.getValue());
			 _output.append(js);
			 pendingSeparator = true;
		 }
		 // An empty map has no open dictionary to close.
		 _output.append(pendingSeparator ? "}]" : "]");
		 return _output.toString();
	}
	
	/**
	 * 获取字符类型的key的值(Object、String类型 )
	 * 
	 * @param aTag
	 * @return
	 */
	public String GetKeyValue(String aTag){
		String json = iJsonString;
		String s = "";
		char c;
		int index,tempLen,length;
		index = json.indexOf(aTag);
		if(index != -1){  
			do{
				 // A match counts only with quotes on both sides, so a key merely containing aTag
				 // is skipped and the search moves one character on.
				 if(json.substring(index-1,(index)).equals("\"") && json.substring(aTag.length()+index,(aTag.length()+index+1)).equals("\"")){
						//表示找到了
						//index为key的开始下标，跳过key、引号和冒号得到value的开始下标
						length = aTag.length();
						// Skipping the closing quote and colon assumes no whitespace before the
						// value.
						index = index + length + 2;
						s ="";
						//获取指定的字符
						c = json.charAt(index);
						
						if(c == '{'){
							s = GetObjectValue(index,aTag,json);
						}
						if(c == '"'){
							s = GetStringValue(index,aTag,json);
						}
						// A value starting with any other character, such as a digit, returns the
						// empty string.
						return s;
					}
					tempLen = index + 1;
					index = json.indexOf(aTag,tempLen);
					}while(index != -1);
			}
		return "";
	}
	
	/**
	 * 主要是获取KEY为Object类型的值
	 * 
	 * @param index
	 * @param aTag
	 * @param json
	 * @return
	 */
	private static String GetObjectValue(int index,String aTag,String json){
		// Counts brace depth from the opening brace and stops when it returns to zero, so nested
		// objects stay whole and both outer braces are included.
		int count =0;
		char c;
		StringBuilder _output = new StringBuilder();
		while(true){
			c = json.charAt(index);
			if(c == '{'){
				count++;
			}
			if(c == '}'){
				count--;
			}
			if(count == 0){
				_output.append(c);
				break;
			}else{
				_output.append(c);
				index++;
			}
		}
		return _output.toString();
	}
	
	/**
	 * 主要是获取KEY为字符串类型的值
	 * 
	 * @param index
	 * @param aTag
	 * @param json
	 * @return
	 */
	private static String GetStringValue(int index,String aTag,String json){
		StringBuilder _output = new StringBuilder();
		char c;
		// Starts past the opening quote and copies up to the next quote, which is left out.
		index = index +1;
		while(true){
			c = json.charAt(index);
			if(c == '"'){
				break;
			}else{
				_output.append(c);
				index++;
			}
		}
		return _output.toString();
		}
	
	/**
	 * 获取Json数组的值
	 * 
	 * @param aTag
	 * @return
	 */
	public LinkedHashMap GetArrayValue(String aTag){
		String json = iJsonString;
		int index,length;
		char c;
		LinkedHashMap hashtableDictionary = new LinkedHashMap();
		Hashtable ht = new Hashtable();
		StringBuilder _output = new StringBuilder();
		
		// Unlike GetKeyValue, takes the first occurrence of aTag without checking for quotes
		// around it.
		index = json.indexOf(aTag);
		if(index != -1){
			length = aTag.length();
			index = index + length + 2;
			int key=0;
			while(true){
				c = json.charAt(index);
				if(c  == '['){
					index++;
					continue;
				}
				if(c != ']'){
					_output.append(c);
				}
				// For [{"a":"1"},{"b":"2"}], the first '}' stores {"a":"1"} under key 0 and the
				// comma read next is skipped; after the second '}', c is ']' and the loop ends.
				if(c == '}'){
					index++;
					c = json.charAt(index);
					ht.put(key, _output);
					key++;
					_output = new StringBuilder();
				}
				if(c == ']'){
					break;
				}
				index++;
			}
		}
		if(ht.size() == 0){
			return hashtableDictionary;
		}
		hashtableDictionary = ParseArray(ht);
		return hashtableDictionary;
	}
	/**
	 * 将Json数组字符串转换成Map字典
	 * 
	 * @param hts
	 * @return
	 */
	public static LinkedHashMap ParseArray(Hashtable hts){
		LinkedHashMap dic = new LinkedHashMap();
		// Looks up Integer keys 0 to size-1, so the table needs the consecutive keys GetArrayValue
		// stores.
		for(int i=0; i< hts.size(); i++){
			Hashtable ht = ParseString(hts.get(i).toString());
			dic.put(i, ht);
		}
		return dic;
	}
	
	/**
	 * 将Json字符串转换成Hashtable
	 * @param json
	 * @return
	 */
	public static Hashtable ParseString(String json){
		Hashtable ht = new Hashtable();
		int index,length;
		
		index = json.indexOf("{");
		length = json.length();
		// Drops the opening brace, the last two characters and all quotes: {"a":"1"} becomes a:1,
		// giving key a and value 1.
		String js = json.substring(index+1, (length-2)).replace("\"","");
		String[] str = js.split(",");
		for(int j=0; j<str.length; j++){
			// The limit -1 keeps the empty value of "key":"" as a second part.
			String[] pair = str[j].split(":", -1);
			ht.put(pair[0],pair[1]);
		}
		return ht;
	}
	
}
