package com.belvolix.tool;

/***
 * log标识 TAG
 */
public class GlobalDefine {
	//log 统一tag标识
		public static final String TAG = "--> ";

}
