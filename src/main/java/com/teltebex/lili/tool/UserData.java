/*
 * Keeps string values in a private SharedPreferences file named "userdata", and caches the student
 * id and city in static fields so repeated reads skip the preferences lookup.
 */
package com.teltebex.lili.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class UserData {

	private UserData(){}
	private static String studentId;
	private static String myCity;
	
	public static void write( Context c , String key , String value  ){
		SharedPreferences userInfo = c.getSharedPreferences("userdata", Context.MODE_PRIVATE);
		// commit() writes synchronously, so the caller waits until the value is stored.
		userInfo.edit().putString( key , value ).commit();
	}

	public static String read( Context c , String key ){
		SharedPreferences userInfo = c.getSharedPreferences("userdata", Context.MODE_PRIVATE);
		// A missing key yields the empty string.
		return userInfo.getString(key, "");
	}
	
	public static String read( Context c , String key , String defValue ){
		SharedPreferences userInfo = c.getSharedPreferences("userdata", Context.MODE_PRIVATE);
		return userInfo.getString(key, defValue);
	}

	
	public static String getUserId( Context c ){
		// An empty cache reloads from preferences on every call, so an id that was never saved
		// keeps triggering reads.
		if( TextUtils.isEmpty( studentId )){
			studentId = read( c , "studentId");
			return studentId;
		}else{
			return studentId;
		}
	}
	/**
	 * The cache is set before writing, so later getUserId calls return the new id without a
	 * preferences read.
	 */
	public static void saveUserId( Context c , String id ){
		studentId = id;
		write( c , "studentId" , id );
	}
	
	public static String getMyCity( Context c ){
		if( TextUtils.isEmpty( myCity )){
			myCity = read( c , "myCity");
			return myCity;
		}else{
			return myCity;
		}
	}
	public static void saveMyCity( Context c , String city ){
		myCity = city;
		write( c , "myCity" , city );
	}
	
}
