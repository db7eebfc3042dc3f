/*
 * Builds Strings from char arrays by first trying, through reflection, a hidden String constructor
 * that takes offset, count and the array, and falling back to the public constructors otherwise.
 * The static block looks that constructor up once. If the lookup fails, or any later call through
 * it fails, useFastFix is switched off for all later calls. main runs a warm-up, times 100000
 * constructions each way, and prints both durations, their ratio and whether each result matched
 * the source text.
 */
package com.zaldedor.mpay.util;

import java.lang.reflect.Constructor;
import java.nio.charset.Charset;


public class FastString {

	private static Constructor<String> constructor = null;

	private static boolean useFastFix = false;

	static {
		try {
			// This (int, int, char[]) constructor exists only on some runtimes; where it is
			// missing this call throws and the flag stays false.
			constructor = String.class.getDeclaredConstructor(int.class,
					int.class, char[].class);
			constructor.setAccessible(true);
			useFastFix = true;
		} catch (Throwable t) {
			useFastFix = false;
			t.printStackTrace();
		}
	}

	public static String construct(char[] value, int offset, int count) {
		if (useFastFix) {
			try {
				// The argument order offset, count, value follows the looked-up signature, not the
				// public String(char[], int, int).
				return constructor.newInstance(offset, count, value);
			} catch (Throwable e) {
				e.printStackTrace();
				// After one failure, every later call on any thread takes the public constructor.
				useFastFix = false;
				return new String(value, offset, count);
			}
		} else {
			return new String(value,offset, count);
		}
	}
	
	public static String construct(char[] value){
		if (useFastFix) {
			try {
				// Covers the whole array with offset 0 and length value.length.
				return constructor.newInstance(0, value.length, value);
			} catch (Throwable e) {
				e.printStackTrace();
				useFastFix = false;
				return new String(value);
			}
		} else {
			return new String(value);
		}
	}

	public static void main(String[] args) {
		System.out.println("Starting FastString test:");


		String testStr = "12345fsdagdasgghasdgdsg6dghdaf";
		System.out.println("Test length: "+testStr.length());
	
		char[] testChars = testStr.toCharArray();

		
		String ret = new String();
		
		// Do some warm-up for JIT
		int count = 100;
		while (count-- != 0) {
			ret = test1(ret, testChars);
			ret = test2(ret, testChars);
		}		
		
		
		ret = new String();
		
		count = 100000;
		
	    long start = System.nanoTime();
	    while (count-- != 0) {
	    	ret = test1(ret, testChars);
	    }
	    long stop = System.nanoTime();	  
	    // Elapsed time in nanoseconds for 100000 constructions.
	    long test1 = stop - start;
	    
	    System.out.println("Java String: " + test1 +" ns");
	    
	    if(testStr.equals(ret)){
	    	System.out.println("Successed");
	    }else{
	    	System.out.println("Faild");
	    }
	    System.out.println("ret = '"+ret+"' testStr = '"+testStr+"'");

	    
		
		count = 100000;
		ret = new String();
		
	    start = System.nanoTime();
	    while (count-- != 0) {
	    	ret = test2(ret, testChars);
	    }
	    stop = System.nanoTime();	  
	    long test2 = stop - start;
	    
	    System.out.println("FastString: " + test2 +" ns");
	    
	    if(testStr.equals(ret)){
	    	System.out.println("Successed");
	    }else{
	    	System.out.println("Faild");
	    }
	    System.out.println("ret = '"+ret+"' testStr = '"+testStr+"'");


	    // A ratio above 1 means FastString was faster; e.g. 2000000 / 1000000 gives 2.0.
	    System.out.println("test1/test2: "+(double)test1/(double)test2);

	    Charset charset = Charset.defaultCharset();

	}

	private static String test1(String ret, char[] testStr) {
		ret = new String(testStr,0,testStr.length);
		return ret;
	}
	
	private static String test2(String ret, char[] testChars) {
		ret = FastString.construct(testChars, 0, testChars.length);
		return ret;
	}
	
	

}
