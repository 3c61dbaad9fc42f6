package com.bixolon.mpos.print;

import android.util.Log;

import com.ibm.icu.text.ArabicShaping;
import com.ibm.icu.text.ArabicShapingException;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * 아랍어로 입력된 문자열을 정렬하고 글자 조합을 한다.
 */
public class ArabicBuilder {
	static String TAG = "ArabicBuilder";

	/**
	 * Returns the shaped text in code page 864, or the unshaped text's bytes in the platform
	 * default charset if shaping fails.
	 */
	public static byte[] reorderArabic(String text) {
		ArabicShaping arshape = new ArabicShaping(ArabicShaping.LETTERS_SHAPE);
		byte[] data = null;
		try {
			data = convertToCP864(arshape.shape(text).getBytes(StandardCharsets.UTF_8));
		} catch (ArabicShapingException e) {
			Log.e(TAG, e.toString());
			return text.getBytes();
		}
		
		return data;
	}
	
	// maps UTF-8 encoded Arabic characters to code page 864 bytes
	private static byte[] convertToCP864(byte[] data)
	{
        byte[] CP864 = new byte[] {
            -63, -62, -94, -61, -91, -60, -60, -57, -88, -23, -11, -58, -58, -57, -88, -87, -87, -56, -56,
            -55, -55, -86, -86, -54, -54, -85, -85, -53, -53, -83, -83, -52, -52, -82, -82, -51, -51, -81, -81, -50,
            -50, -49, -49, -48, -48, -47, -47, -46, -46, -68, -68, -45, -45, -67, -67, -44, -44, -66, -66, -43, -43,
            -21, -21, -42, -42, -41, -41, -41, -41, -40, -40, -40, -40, -33, -59, -39, -20, -18, -19, -38, -9, -70,
            -70, -31, -31, -8, -8, -30, -30, -4, -4, -29, -29, -5, -5, -28, -28, -17, -17, -27, -27, -14, -14, -26,
            -26, -13, -25, -25, -12, -24, -24, -23, -11, -3, -10, -22, -22, -7, -6, -103, -102, -99, -98, -99, -98
        };
        
		byte[] convertedData = new byte[data.length];
		
		int counter = 0;
		byte code = 0;
		int index = 0;
		for (int i=0; i < data.length; i++ )
		{
			if (data[i] == (byte)0xD9)
			{
				i++;
				code = (byte)(data[i] + 0x10);
			}
			else if (data[i] == (byte)0xEF)
			{
				i++;
				code = data[i+1];
				
				if (data[i] == (byte)0xB9)
				{
					code = (byte) 0x7D;
					
				}
				else
				{
					// For example, a third byte of 0x90 gives index = 0x80 + (-112) = 16, or 80
					// after 0xBB.
					index = 0x80 + code;
					if( data[i] == (byte)0xBB) index = index + 0x40;
					code = CP864[index];
				}
				i++;
			}			
			else
				code = data[i];
			
			convertedData[counter++] = code;
		}
		return Arrays.copyOf(convertedData, counter);
	}

}
