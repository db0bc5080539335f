/*
 * Declares one native method that receives a byte array.
 */
package com.solnotec.jinhua;

public class YHLuaJavaBridge
{	
	public native static void byteArrayToChar(byte[] arr);
}
