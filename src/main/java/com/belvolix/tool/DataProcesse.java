/*
 * Static helpers for date formatting and XOR checksums.
 */
package com.belvolix.tool;

public class DataProcesse {

	public static String DateConvert(String UnFormatDate){
		return UnFormatDate.substring(0, 4) + "年" + UnFormatDate.substring(4, 6) + "月" + UnFormatDate.substring(6, 8) + "日";
	}
	
	/**
	 * XORs iSize bytes from iPos; 0x12 and 0x34 give 0x26, iSize 0 gives 0.
	 */
	public static byte CalcLRC(byte[] byData,int iPos,int iSize){
		byte byResult = 0;	
		for (int i = iPos;i < iPos + iSize;i++){
			byResult = (byte) (byResult ^ byData[i]);
		}
		return byResult;
	}
}
