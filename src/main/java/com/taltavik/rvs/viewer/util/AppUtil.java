/*
 * Static helpers for the viewer that map the device locale to an RVS language code, convert ints
 * and shorts to and from big-endian byte arrays, copy bitmap pixels into bytes, and Java-serialize
 * objects. The methods share no state, and each int or short converter reverses its partner.
 */
package com.taltavik.rvs.viewer.util;

import android.graphics.Bitmap;

import com.taltavik.rvs.internal.RvsLog;
import com.taltavik.rvs.viewer.constant.RvsLanguage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;
import java.util.Locale;

public class AppUtil {
	private static final String tag = "AppUtil";
	/**
	 * Chinese keeps the country suffix, so zh-CN looks up the name zh_CN, while other locales look
	 * up only the language code, such as fr.
	 */
	public static int getDefaultRvsLanguage(){
		String language = Locale.getDefault().getLanguage();
		String country = Locale.getDefault().getCountry();
		int rvslang;
		try {
			if ("zh".equals(language)) {
				rvslang =  RvsLanguage.valueOf(language + "_" + country).intValue();
			}else {
				rvslang =  RvsLanguage.valueOf(language).intValue();
			}
		}catch (Exception e){
			RvsLog.e(AppUtil.class, "getDefaultRvsLanguage()", "defaut language not defined in sdk");
			// Any locale with no matching constant falls back to English.
			rvslang = RvsLanguage.en.intValue();
		}
		return rvslang;
	}
	
    /**
     * Reads the first four bytes as a big-endian int, so {0,0,1,2} gives 258; masking with 0xFF
     * stops sign extension.
     */
    public static int byteArrayToInt(byte[] b) {  
        return   b[3] & 0xFF |  
                (b[2] & 0xFF) << 8 |  
                (b[1] & 0xFF) << 16 |  
                (b[0] & 0xFF) << 24;  
    }  
      
    public static byte[] intToByteArray(int a) {  
        return new byte[] {  
            (byte) ((a >> 24) & 0xFF),  
            (byte) ((a >> 16) & 0xFF),     
            (byte) ((a >> 8) & 0xFF),     
            (byte) (a & 0xFF)  
        };  
    } 
    /**
     * Index 0 takes the shift of 8 and index 1 the shift of 0, so 0x0102 becomes {1,2}.
     */
    public static byte[] shortToByteArray(short a) {
        final int BYTE_NUMS = 2; 

        byte[] byteArray = new byte[BYTE_NUMS];  

        for (int i = 0; i < BYTE_NUMS; i++) {  
             byteArray[i] = (byte) (a >>> (byteArray.length - 1 - i) * 8 & 0xFF);  
        }  

       return byteArray;  
        
    }
    public static short byteArrayToShort(byte[] b){
          return	(short) ((b[0] & 0xFF) << 8 | (b[1] & 0xFF));
    }
	/**
	 * Copies only raw pixel bytes, with no width, height or format, so the caller must keep those
	 * to rebuild the bitmap.
	 */
	public static byte [] bitmapTobyteArray(Bitmap bmp){
		ByteBuffer byteBuf = ByteBuffer.allocate(bmp.getByteCount());
		bmp.copyPixelsToBuffer(byteBuf);
		return byteBuf.array();
	}
	/**
	 * Returns null when deserialization fails, because the exception is only printed.
	 */
	public static Object ByteToObject(byte[] bytes) {
        Object obj = null;  
        try {  
            // bytearray to object  
            ByteArrayInputStream bi = new ByteArrayInputStream(bytes);  
            ObjectInputStream oi = new ObjectInputStream(bi);  
  
            obj = oi.readObject();  
  
            bi.close();  
            oi.close();  
        } catch (Exception e) {  
        	e.printStackTrace();
        }  
        return obj;  
    }  
	  
    public static byte[] ObjectToByte(Object obj) {  
        byte[] bytes = null;  
        try {  
            //object to bytearray  
            ByteArrayOutputStream bo = new ByteArrayOutputStream();  
            ObjectOutputStream oo = new ObjectOutputStream(bo);  
            oo.writeObject(obj);  
            bytes = bo.toByteArray();  
            bo .close();  
            oo .close();  
        } catch (Exception e) {  
            e.printStackTrace();
        } 
        return bytes;
    }
    /**
     * Masking gives the unsigned value, so byte -1 becomes 255.
     */
    public static int byteToInt(byte b){
    	return b & 0xFF;
    }
    
    public static byte intToByte(int value){
    	return (byte)value;
    }
}
