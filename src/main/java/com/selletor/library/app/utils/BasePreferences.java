package com.selletor.library.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * <h1>配置文件基类</h1>
 * 
 */
public class BasePreferences {
	/** share preferences */
	protected static SharedPreferences sharePre;

	/**
	 * Must run before any other method. sharePre is one static shared by every subclass, so a
	 * later init with another name moves them all to that file.
	 */
	public static void init(Context context, String name) {
		sharePre = context.getSharedPreferences(name,
				Context.MODE_PRIVATE);
	}

	/**
	 * share preferences
	 * @return SharedPreferences
	 */
	public static SharedPreferences getSharedPreferences(){
		return sharePre;
	}

	/**
	 * 获取配置值
	 * 
	 * @param key
	 * @param defValue
	 * @return float
	 */
	protected static float getValue(String key, float defValue) {
		return sharePre.getFloat(key, defValue);
	}

	/**
	 * 设置配置值
	 * 
	 * @param key
	 * @param value
	 */
	protected static void setValue(String key, float value) {
		// Each setter commits synchronously on the calling thread and drops the result; only
		// remove returns it.
		sharePre.edit().putFloat(key, value).commit();
	}

	/**
	 * 获取配置值
	 * 
	 * @param key
	 * @param defValue
	 * @return int
	 */
	protected static int getValue(String key, int defValue) {
		return sharePre.getInt(key, defValue);
	}

	/**
	 * 设置配置值
	 * 
	 * @param key
	 * @param value
	 */
	protected static void setValue(String key, int value) {
		sharePre.edit().putInt(key, value).commit();
	}

	/**
	 * 获取配置值
	 * 
	 * @param key
	 * @param defValue
	 * @return long
	 */
	protected static long getValue(String key, long defValue) {
		return sharePre.getLong(key, defValue);
	}

	/**
	 * 设置配置值
	 * 
	 * @param key
	 * @param value
	 */
	protected static void setValue(String key, long value) {
		sharePre.edit().putLong(key, value).commit();
	}

	/**
	 * 获取配置值
	 * 
	 * @param key
	 * @param defValue
	 * @return String
	 */
	protected static String getValue(String key, String defValue) {
		return sharePre.getString(key, defValue);
	}

	/**
	 * 设置配置值
	 * 
	 * @param key
	 * @param value
	 */
	protected static void setValue(String key, String value) {
		sharePre.edit().putString(key, value).commit();
	}

	/**
	 * 获取String集合中配置值
	 * 
	 * @param key
	 *            关键字
	 * @param defValue
	 *            默认数据
	 * @return Set<String>集合
	 */
	protected static Set<String> getValue(String key, Set<String> defValue) {
		return sharePre.getStringSet(key, defValue);
	}

	/**
	 * 设置配置值，String集合数据
	 * 
	 * @param key
	 *            关键字
	 * @param value
	 *            默认数据
	 */
	protected static void setValue(String key, Set<String> value) {
		sharePre.edit().putStringSet(key, value).commit();
	}

	/**
	 * 获取配置值
	 * 
	 * @param key
	 * @param defValue
	 * @return boolean
	 */
	protected static boolean getValue(String key, boolean defValue) {
		return sharePre.getBoolean(key, defValue);
	}

	/**
	 * 设置配置值
	 * 
	 * @param key
	 * @param value
	 */
	protected static void setValue(String key, boolean value) {
		sharePre.edit().putBoolean(key, value).commit();
	}

	/**
	 * 删除指定关键字配置值
	 * 
	 * @param key
	 *            关键字
	 * @return boolean
	 */
	public static boolean remove(String key) {
		return sharePre.edit().remove(key).commit();
	}

	/**
	 * 清空配置
	 */
	protected static void clear() {
		// Clears every key in the file, including those written through other subclasses.
		sharePre.edit().clear().commit();
	}
}
