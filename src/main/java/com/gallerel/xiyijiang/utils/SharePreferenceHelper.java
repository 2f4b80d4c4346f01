/*
 * Keeps app settings in one private preferences file named "ysk", opened through the context
 * returned by GApp.getgApp(). One lazily built instance holds a single SharedPreferences and a
 * single Editor that every caller shares. Each setter writes one key and commits it synchronously.
 * Each getter reads its key and returns a fixed default when the key is absent.
 */
package com.gallerel.xiyijiang.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.gallerel.xiyijiang.config.GApp;

public class SharePreferenceHelper {

	private static SharePreferenceHelper sharePreferenceHelper;
	private SharedPreferences sharedPreferences;
	private Editor editor;

	private SharePreferenceHelper() {
		this.sharedPreferences = GApp.getgApp().getSharedPreferences("ysk",
				Context.MODE_PRIVATE);
		// The same Editor is reused by every setter, so a commit() also writes any edits still
		// pending on it from another call.
		this.editor = this.sharedPreferences.edit();
	}

	/**
	 * Synchronized so that two threads making the first call together still build only one
	 * instance.
	 */
	public static synchronized SharePreferenceHelper getInstance() {
		if (null == sharePreferenceHelper) {
			sharePreferenceHelper = new SharePreferenceHelper();
		}
		return sharePreferenceHelper;
	}

	public void setHead(String Head) {
		this.editor.putString("Head", Head).commit();
	}

	public String getHead() {
		// Returns "" until setHead has stored a value; the other string getters use the same
		// default.
		return this.sharedPreferences.getString("Head", "");
	}

	public void setLogOut(boolean flag) {
		this.editor.putBoolean("logout", flag).commit();
	}

	public boolean getlogOut() {
		return this.sharedPreferences.getBoolean("logout", false);
	}

	public void setSelectShopId(String selectShopId) {
		this.editor.putString("selectShopId", selectShopId).commit();
	}

	public String getSelectShopId() {
		return this.sharedPreferences.getString("selectShopId", "");
	}
	// 本地会员查询记录
	public void setMembersearch_list(String membersearch_list) {
		this.editor.putString("membersearch_list", membersearch_list).commit();
	}

	public String getMembersearch_list() {
		return this.sharedPreferences.getString("membersearch_list", "");
	}
	//返工修改查询记录
	public void setRepairdressingchangesearch_list(String repairdressingchangesearch_list) {
		this.editor.putString("repairdressingchangesearch_list", repairdressingchangesearch_list).commit();
	}

	public String getRepairdressingchangesearch_list() {
		return this.sharedPreferences.getString("repairdressingchangesearch_list", "");
	}
	//密码记录
	public void setPasswormd5_list(String passwormd5_list) {
		this.editor.putString("passwormd5_list", passwormd5_list).commit();
	}

	public String getPasswormd5_list() {
		return this.sharedPreferences.getString("passwormd5_list", "");
	}

	public void setupdate_time(long update_time){
		this.editor.putLong("update_time", update_time).commit();
	}

	public long getUpdate_time(){
		// Reads 0 when no time has been saved yet.
		return this.sharedPreferences.getLong("update_time", 0);
	}

	public String getCardorldsearch_list() {
		return this.sharedPreferences.getString("cardorldsearch_list", "");
	}

	/**
	 * Whatever is passed in is stored under "cardorldsearch_list", the key getCardorldsearch_list
	 * reads.
	 */
	public void setCardorldsearch_list(String passwormd5_list) {
		this.editor.putString("cardorldsearch_list", passwormd5_list).commit();
	}

	public void setFirstOpen(boolean isLogin) {
		this.editor.putBoolean("firstOpen", isLogin).commit();
	}


	public boolean getFirstOpen() {
		// Defaults to true, so an install that has never called setFirstOpen reads as a first
		// open.
		return this.sharedPreferences.getBoolean("firstOpen", true);
	}

	public void remove(String key){
		// apply() writes to disk in the background, unlike the commit() used elsewhere; reads made
		// in memory right afterwards already miss the key.
		editor.remove(key).apply();
	}


	public void clear(){
		// Marks every key in "ysk" for removal; nothing is written until the commit() that
		// follows.
		editor.clear();
		editor.commit();
	}
}
