package com.abc.trustpay.client;

import java.io.BufferedWriter;

/*
 * Title:        日志文件记录类
 */

public class LogWriter {
	
	/**
	 * Entries build up here and are written only when closeWriter runs.
	 */
	StringBuffer iLogBuffer = new StringBuffer();
	
        /**
         * <p>description: 关闭输出流，将所有记录写到日志中</p>
         *
         */ 
	public void closeWriter(BufferedWriter aLogFile) {
	   try {
		// Writes and closes in one step. Exceptions are swallowed, and the buffer is not cleared;
		// a failed write still closes the file.
		aLogFile.write(iLogBuffer.toString());
		aLogFile.close();
	   }catch (Exception Ex) {
		   try { aLogFile.close(); } catch (Exception tEx) { }
	   }
	}

        /**
         * <p>description: 记录字符串到内存，根据aLogString产生日志</p>
         *
         */
	public void logNewLine(String aLogString) {
	   String tLogTime;

	   // The timestamp plus its trailing space is 20 characters: 4+1+2+1+2+1+2+1+2+1+2 digits and
	   // separators, then the space.
	   tLogTime = new HiCalendar().toString("%Y/%m/%d-%H:%M:%S ");
	   try {
		iLogBuffer.append("\n" + tLogTime);

		//去掉\r，并将\n替换为换行加缩进空格
		char [] tLogChars = aLogString.toCharArray();
		for (int i = 0; i <= tLogChars.length; i++) {
			if (tLogChars[i] == '\r'){
				continue;
			} else if (tLogChars[i] == '\n'){
				// Continuation lines are indented 20 spaces so they line up after the timestamp.
				iLogBuffer.append("\n                    ");
			} else {
				iLogBuffer.append(tLogChars[i]);
			}
		}
	   }catch (Exception Ex) {
		   // do nothing
	   }
	}

        /**
         * <p>description: 记录字符串到内存，根据aLogString产生日志</p>
         *
         */
	public void log(String aLogString) {
	   try {
	    
		//去掉\r，并将\n替换为换行加缩进空格
		char [] tLogChars = aLogString.toCharArray();
		for (int i = 0; i <= tLogChars.length; i++) {
			if (tLogChars[i] == '\r'){
				continue;
			} else if (tLogChars[i] == '\n'){
				iLogBuffer.append("\n                    ");
			} else {
				iLogBuffer.append(tLogChars[i]);
			}
		}
	   }catch (Exception Ex) {
		   // do nothing
	   }
	}
}
