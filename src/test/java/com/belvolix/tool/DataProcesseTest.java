/*
 * Pins down DataProcesse's date formatting and LRC with fixed inputs.
 */
package com.belvolix.tool;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DataProcesseTest {

	@Test
	public void dateConvertFormatsYearMonthDay() {
		assertEquals("2024年03月15日", DataProcesse.DateConvert("20240315"));
	}

	@Test
	public void calcLRCXorsSizeBytesFromPos() {
		// Starting at position 1, two bytes: 0x02 ^ 0x04 = 0x06.
		assertEquals(0x06, DataProcesse.CalcLRC(new byte[] { 0x01, 0x02, 0x04, 0x08 }, 1, 2));
	}
}
