/*
 * Stores app-wide flags and one counter in a single SharedPreferences instance, fetched lazily
 * from SettingProperties and kept in a static field along with one shared editor. Each getter
 * reads its key with a fixed default: unset flags read as true, except the comment and praise
 * flags, which read as false, and the count reads as 0. Each setter writes through the shared
 * editor and commits at once, returning the commit result. Three setters take a string and store
 * true only for "1".
 */
package com.ixviza.h5game.util;

import android.content.SharedPreferences;

public class SettingUtil {

	/*是否是第一次登陆*/
	public static final String PREFS_FIRST_LOGIN = "firstlogin";
	/*是否展示引导页*/
	public static final String PREFS_SHOW_GUIDE = "showguide";
	/*起始页是否进场*/
	public static final String PREFS_SPLASH_IN = "splashin";
	/*游戏列表中点击顶部快速入口的次数*/
	public static final String PREFS_TOTOP_COUNT = "totopcount";
	/*是否开启自动预缓存游戏*/
	public static final String PREFS_AUTO_CACHEGAME = "autocachegame";
	/*是否展示升级提示*/
	public static final String PREFS_SHOW_UPDATE = "showupdate";
	/*是否接收消息*/
	public static final String PREFS_RECEIVEMESSAGE = "receivemessage";
	/*是否需要接收推送的官方通知*/
	public static final String PREFS_OFFICIALNOTIFICATION = "officialnotification";
	/*是否有新的评论*/
	public static final String PREFS_COMMENTSTATUS = "commentStatus";
	/*是否有新的赞*/
	public static final String PREFS_PRAISESTATUS = "praiseStatus";

	/**
	 * Filled on first use by getSp, so every accessor after that works on the same preferences
	 * object.
	 */
	private static SharedPreferences sharePre = null;
	/**
	 * One editor is created once and reused by every setter. Each setter commits its single put
	 * right away, so no change carries over from one call to the next.
	 */
	private static SharedPreferences.Editor settingEditor = null;

	private static SharedPreferences getSp() {
		if (sharePre == null) {
			sharePre = SettingProperties.getInstance();
		}
		return sharePre;
	}

	private static SharedPreferences.Editor getEditor() {
		if (settingEditor == null) {
			settingEditor = getSp().edit();
		}
		return settingEditor;
	}

	/**
	 * 第一次启动
	 *
	 * @return
	 */
	public static boolean isFirstLogin() {
		// Defaults to true, so a fresh install with nothing stored counts as a first launch until
		// setFirstLogin(false) is committed.
		return getSp().getBoolean(PREFS_FIRST_LOGIN, true);
	}

	public static boolean setFirstLogin(boolean isFirst) {
		// commit() writes synchronously and returns whether the write reached storage, so a caller
		// on the main thread waits for the disk write.
		return getEditor().putBoolean(PREFS_FIRST_LOGIN, isFirst).commit();
	}

	/**
	 * 是否展示引导页
	 *
	 * @return
	 */
	public static boolean isShowGuide() {
		return getSp().getBoolean(PREFS_SHOW_GUIDE, true);
	}

	public static boolean setShowGuide(boolean showGuide) {
		return getEditor().putBoolean(PREFS_SHOW_GUIDE, showGuide).commit();
	}

	/**
	 * 启动页是否显示进场动画
	 *
	 * @return
	 */
	public static boolean isSplashIn() {
		return getSp().getBoolean(PREFS_SPLASH_IN, true);
	}

	public static boolean setSplashIn(boolean isSplashIn) {
		return getEditor().putBoolean(PREFS_SPLASH_IN, isSplashIn).commit();
	}

	/**
	 * 获取游戏列表-顶部快捷入口--点击计数
	 *
	 * @return
	 */
	public static int getToTopCount() {
		// Returns 0 until a count is stored, so a caller can increment straight from the result: 0
		// is read, then setToTopCount(1) is written.
		return getSp().getInt(PREFS_TOTOP_COUNT, 0);
	}

	public static boolean setToTopCount(int count) {
		return getEditor().putInt(PREFS_TOTOP_COUNT, count).commit();
	}

	/**
	 * 是否开启自动缓存游戏
	 *
	 * @return
	 */
	public static boolean isAutoCacheGame() {
		return getSp().getBoolean(PREFS_AUTO_CACHEGAME, true);
	}

	public static boolean setAutoCacheGame(boolean isAutoCacheGame) {
		return getEditor().putBoolean(PREFS_AUTO_CACHEGAME, isAutoCacheGame).commit();
	}

	/**
	 * 是否显示升级提示
	 *
	 * @return
	 */
	public static boolean isShowAutoUpdate() {
		return getSp().getBoolean(PREFS_SHOW_UPDATE, true);
	}

	public static boolean setShowAutoUpdate(boolean isShowUpdate) {
		return getEditor().putBoolean(PREFS_SHOW_UPDATE, isShowUpdate).commit();
	}

	/**
	 * 是否接收消息
	 *
	 * @return
	 */
	public static boolean isReceiveMessage() {

		return getSp().getBoolean(PREFS_RECEIVEMESSAGE, true);
	}
	public static boolean setReceiveMessage(boolean isReceiveMessage) {
		return getEditor().putBoolean(PREFS_RECEIVEMESSAGE, isReceiveMessage).commit();
	}


	/**
	 * 是否需要接收推送的官方通知
	 *
	 * @return
	 */
	public static boolean isOfficialNotification() {

		return	getSp().getBoolean(PREFS_OFFICIALNOTIFICATION, true);
	}
	public static boolean setOfficialNotification(String isOfficialNotification) {
		// Only the exact string "1" turns the flag on. "0", "true", an empty string or any other
		// text stores false, so a value like "2" switches official notifications off.
		if(!CommonUtils.isEmpty(isOfficialNotification)&&"1".equals(isOfficialNotification)){
			return	getEditor().putBoolean(PREFS_OFFICIALNOTIFICATION, true).commit();
		}else {
			return getEditor().putBoolean(PREFS_OFFICIALNOTIFICATION,false).commit();
		}
	}


	/**
	 * 获取评论状态
	 *
	 * @return
	 */
	public static boolean isCommentStatus() {
		// Defaults to false, unlike the flags above, so nothing reads as a new comment before a
		// status is first stored.
		return getSp().getBoolean(PREFS_COMMENTSTATUS, false);
	}
	public static boolean setCommentStatus(String commentStatus) {
		// Uses the same mapping as setOfficialNotification: "1" stores true, and any other string
		// stores false.
		if(!CommonUtils.isEmpty(commentStatus)&&"1".equals(commentStatus)){
			return	getEditor().putBoolean(PREFS_COMMENTSTATUS, true).commit();
		}else {
			return getEditor().putBoolean(PREFS_COMMENTSTATUS,false).commit();
		}
	}


	/**
	 * 获取赞状态
	 *
	 * @return
	 */
	public static boolean isPraiseStatus() {

		return	getSp().getBoolean(PREFS_PRAISESTATUS, false);
	}
	public static boolean setPraiseStatus(String praiseStatus) {
		if(!CommonUtils.isEmpty(praiseStatus)&&"1".equals(praiseStatus)){
			return	getEditor().putBoolean(PREFS_PRAISESTATUS, true).commit();
		}else {
			return getEditor().putBoolean(PREFS_PRAISESTATUS,false).commit();
		}
	}


}
