/*
 * Sends game analytics events, mostly to Firebase Analytics and, for level progress, to Umeng.
 * Each static jni-prefixed wrapper gets the singleton through Instance() and calls the matching
 * instance method with the same arguments. That method builds a Bundle under the Param keys and
 * logs it under an Event name or a computed name; statsLevelState calls UMGameAgent instead.
 * onInit must run before any Firebase-logging method, because mFirebaseAnalytics stays null until
 * then. The attr field is shared state: statsDay writes it and statsIap reads it.
 */
package org.cocos2dx.cpp;

import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

public class StatsManager extends ManagerHelper {

	public  static final String TAG = "StatsManager";

	/**
	 * Assigned only in onInit. Every method except statsLevelState dereferences it, so a call
	 * before onInit throws NullPointerException.
	 */
	private FirebaseAnalytics mFirebaseAnalytics;
	/**
	 * Holds the attr from the most recent statsDay call and is attached to every IAP event. IAP
	 * events logged before any statsDay call carry the initial "N".
	 */
	private String attr = "N";

	/**
	 * Holder idiom: INSTANCE is built when Instance() first touches this class, and JVM class
	 * initialisation guarantees it is created once, even across threads.
	 */
	private static class InstanceHolder {
		private final static StatsManager INSTANCE = new StatsManager();
	}

	public static StatsManager Instance() {
		return StatsManager.InstanceHolder.INSTANCE;
	}

	/**
	 * Overrides ManagerHelper's hook and calls super first; the Umeng game agent is initialised
	 * here before any level call, and the Firebase field is assigned last.
	 */
	@Override
	public void onInit(AppActivity activity) {
		super.onInit(activity);
		UMGameAgent.init(activity);
		onLog(TAG, "onInit");
		// Obtain the FirebaseAnalytics instance.
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
	}

	@Override
	protected void onPause() {
		// Reports the pause to Umeng's session tracking through the activity held by
		// ManagerHelper, then logs locally.
		MobclickAgent.onPause(mActivity);
		onLog(TAG, "onPause");
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(mActivity);
		onLog(TAG, "onResume");
	}

	/**
	 * Only logs; no analytics call is made on destroy.
	 */
	@Override
	protected void onDestroy() {
		onLog(TAG, "onDestroy");
	}

	/**
	 * Only logs; activity results do not affect any statistic.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		onLog(TAG, "onActivityResult");
	}

	//stats about iap
	public static void jniStatsIap(String key, int state, String msg) {
		// Each wrapper resolves the singleton and forwards its arguments unchanged, with no
		// checks. Null strings therefore reach the Bundle as they are.
		Instance().statsIap(key, state, msg);
	}

	//stats level state
	public static void jniStatsLevelState(int state, int level) {
		Instance().statsLevelState(state, level);
	}

	//stats about ui
	public static void jniStatsTheme(String name) {

		// The String argument selects the String overload of statsTheme, so the name is sent
		// without the "theme_" prefix that the int overload adds.
		Instance().statsTheme(name);
	}
	public static void jniStatsMore(String name,String state) {

		Instance().statsMore(name,state);
	}
	public static void jniStatsFeedback(String key) {

		Instance().statsFeedback(key);
	}
	public static void jniStatsHint(boolean add, String attr) {

		Instance().statsHint(add, attr);
	}
	//stats about feature succeed or failed
	public static void jniStatsGame(int level, int revive, String attr) {

		// The revive value picks the event name inside statsGame, not a bundle field.
		Instance().statsGame(level, revive, attr);
	}
	public static void jniStatsSupply(int index) {

		Instance().statsSupply(index);
	}
	public static void jniStatsFish(int index) {

		Instance().statsFish(index);
	}
	public static void jniStatsOp(int index, String attr) {

		Instance().statsOp(index, attr);
	}
	public static void jniStatsOc(int index, String attr) {

		Instance().statsOc(index, attr);
	}
	public static void jniStatsLucky(int index) {

		Instance().statsLucky(index);
	}
	public static void jniStatsDay(int day, int gem, int amount, String attr, int fishId,int deep, int passLevel, int unlockLevel) {

		// Besides logging a day event, this call replaces the shared attr used by later IAP
		// events.
		Instance().statsDay(day, gem,amount,attr,fishId,deep,passLevel,unlockLevel);
	}
	public static void jniStatsFirstPay(int level) {

		Instance().statsFirstPay(level);
	}
	public static void jniStatsFirstDay(int day) {

		Instance().statsFirstDay(day);
	}
	public static void jniStatsFestival(String name, int days) {

		Instance().statsFestival(name,days);
	}
	public static void jniStatsChallenge(int level) {

		Instance().statsChallenge(level);
	}
	public static void jniStatsRate(int event) {

		Instance().statsRate(event);
	}
	public static void jniStatsVideo(int state, String feature,String attr) {

		Instance().statsVideo(state,feature, attr);
	}
	/**
	 * Private, so InstanceHolder is the only place an instance is made.
	 */
	private StatsManager() {

	}

	// maps a Google Play services connection result code to a readable name
	public void statsGoogleServices(int code) {
		Bundle bundle = new Bundle();
		String codeMsg;
		// Each listed code maps to a fixed lowercase label. For example, 7 yields "network_error"
		// and 0 yields "success". Any unlisted value, such as 12 or -1, falls to default and
		// yields "unknown".
		switch (code) {
			case 16:
				codeMsg = "api_unavailable";
				break;
			case 13:
				codeMsg = "canceled";
				break;
			case 10:
				codeMsg = "developer_error";
				break;
			case 8:
				codeMsg = "internal_error";
				break;
			case 15:
				codeMsg = "interrupted";
				break;
			case 5:
				codeMsg = "invalid_account";
				break;
			case 11:
				codeMsg = "license_check_failed";
				break;
			case 19:
				codeMsg = "missing_permission";
				break;
			case 7:
				codeMsg = "network_error";
				break;
			case 6:
				codeMsg = "resolution_required";
				break;
			case 20:
				codeMsg = "restricted_profile";
				break;
			case 3:
				codeMsg = "service_disabled";
				break;
			case 9:
				codeMsg = "service_invalid";
				break;
			case 1:
				codeMsg = "service_missing";
				break;
			case 18:
				codeMsg = "service_updating";
				break;
			case 17:
				codeMsg = "sign_in_failed";
				break;
			case 4:
				codeMsg = "sign_in_required";
				break;
			case 0:
				codeMsg = "success";
				break;
			case 14:
				codeMsg = "timeout";
				break;
			case 2:
				codeMsg = "update_required";
				break;
			default:
				codeMsg = "unknown";
				break;
		}
		onLog(TAG, "statsGoogleServices::" + codeMsg);
		// The label is the event's only parameter.
		bundle.putString(Param.MSG, codeMsg);
		mFirebaseAnalytics.logEvent(Event.GOOGLE_SERVICES, bundle);
	}

	//stats about iap state
	public void statsIap(String key, int state, String msg) {
		onLog(TAG, "statsIap::key::" + key + "::state::" + state + "::msg::" + msg);
		Bundle bundle = new Bundle();
		// Pre-set to the process event, so a state matching none of the three cases is still
		// logged as IAP_PROCESS rather than dropped.
		String eventName = Event.IAP_PROCESS;
		switch (state) {
			case Config.State.PROCESS:
				eventName = Event.IAP_PROCESS;
				break;
			case Config.State.SUCCESS:
				eventName = Event.IAP_SUCCESS;
				break;
			case Config.State.FAILED:
				eventName = Event.IAP_FAILED;
				break;
		}
		onLog(TAG, "statsIap::" + eventName);
		bundle.putString(Param.NAME, key);
		bundle.putString(Param.MSG, msg);
		// Uses the field, not a parameter, so the value comes from the last statsDay call or is
		// "N".
		bundle.putString(Param.ATTR, attr);
		mFirebaseAnalytics.logEvent(eventName, bundle);
	}

	//stats about umeng state
	public void statsLevelState(int state, int levelId) {
		onLog(TAG, "statsLevelState::" + state + "-level::" + levelId);
		// A levelId of 5 gives "level_5". State 0 starts, 1 finishes and 2 fails that level in
		// Umeng. Any other state sends nothing, and no Firebase event is logged here.
		String levelIndex = "level_" + levelId;
		switch (state) {
			case 0:
				UMGameAgent.startLevel(levelIndex);
				break;
			case 1:
				UMGameAgent.finishLevel(levelIndex);
				break;
			case 2:
				UMGameAgent.failLevel(levelIndex);
				break;
		}

	}

	//stats about ui
	public void statsTheme(int index) {
		// The int overload builds the name, e.g. index 3 gives "theme_3". The String overload
		// below sends its name as given.
		onLog(TAG, "statsTheme::index::" + index);
		Bundle bundle = new Bundle();
		bundle.putString(Param.NAME, "theme_" + index);
		mFirebaseAnalytics.logEvent(Event.THEME, bundle);
	}
	public void statsTheme(String name) {
		onLog(TAG, "statsTheme::name::" + name);
		Bundle bundle = new Bundle();
		bundle.putString(Param.NAME,name);
		mFirebaseAnalytics.logEvent(Event.THEME, bundle);
	}
	public void statsMore(String name,String state) {
		onLog(TAG, "statsMore::name::" + name);
		Bundle bundle = new Bundle();
		bundle.putString(Param.NAME, name);
		// The state string is passed through unchanged; only the name is written to the local log.
		bundle.putString(Param.STATE,state);
		mFirebaseAnalytics.logEvent(Event.MORE, bundle);
	}

	public void statsFeedback(String key) {
		onLog(TAG, "statsFeedback::key::" + key);
		Bundle bundle = new Bundle();
		bundle.putString(Param.NAME, key);
		mFirebaseAnalytics.logEvent(Event.Feedback, bundle);
	}

	/**
	 * The attr parameter shadows the field, so the hint event carries the caller's value, not the
	 * one saved by statsDay.
	 */
	public void statsHint(boolean add,String attr) {
		onLog(TAG, "statsHint::attr::" + attr);
		Bundle bundle = new Bundle();
		// The boolean is stored as the string "true" or "false" under NAME. The event name is the
		// literal "hint", not an Event constant.
		if(add){
			bundle.putString(Param.NAME,"true");
		}else{
			bundle.putString(Param.NAME,"false");
		}
		bundle.putString(Param.ATTR,attr);
		mFirebaseAnalytics.logEvent("hint", bundle);
	}

	//stats about succeeded and failed
	public void statsGame(int level, int revive, String attr) {
		onLog(TAG, "statsGame::level::" + level+"::revive::"+revive+"::attr::"+attr);
		Bundle bundle = new Bundle();
		bundle.putString(Param.NAME, "lvl_" + level);
		bundle.putString(Param.ATTR,attr);
		// Revive 0 to 2 map to easy, normal and hard. Both 3 and 4 map to crazy. Any other value,
		// including negatives, goes to crazy5: level 12 with revive 7 logs "lvl_12" under
		// game_crazy5.
		switch (revive) {
			case 0:
				mFirebaseAnalytics.logEvent(Event.GAME_EASY, bundle);
				break;
			case 1:
				mFirebaseAnalytics.logEvent(Event.GAME_NORMAL, bundle);
				break;
			case 2:
				mFirebaseAnalytics.logEvent(Event.GAME_HARD, bundle);
				break;
			case 3:
				mFirebaseAnalytics.logEvent(Event.GAME_CRAZY, bundle);
				break;
			case 4:
				mFirebaseAnalytics.logEvent(Event.GAME_CRAZY, bundle);
				break;
			default:
				mFirebaseAnalytics.logEvent(Event.GAME_CRAZY5, bundle);
				break;
		}
	}

	public void statsSupply(int index) {
		onLog(TAG, "statsSupply::index::" + index);
		Bundle bundle = new Bundle();
		// Index 2 gives NAME "S-2".
		bundle.putString(Param.NAME, "S-" + index);
		mFirebaseAnalytics.logEvent(Event.SUPPLY, bundle);
	}

	public void statsFish(int index) {
		onLog(TAG, "statsFish::index::" + index);
		Bundle bundle = new Bundle();
		bundle.putString(Param.NAME, "fish" + index);
		mFirebaseAnalytics.logEvent(Event.FISH, bundle);
	}

	public void statsDay(int day, int gem, int amount, String attr, int fishId,int deep, int passLevel, int unlockLevel) {
		onLog(TAG, "statsDay::" + day+"attr::"+attr);
		Bundle bundle = new Bundle();
		// Saved before logging so that later statsIap calls attach this attr.
		this.attr = attr;
		// fishId 4 and deep 2 give NAME "fish_4" and MSG "pool_2". The four counts go in as ints,
		// not strings. The event name comes from the day, e.g. day 3 logs "day_3".
		bundle.putString(Param.NAME, "fish_" + fishId);
		bundle.putString(Param.MSG, "pool_" + deep);
		bundle.putString(Param.ATTR, attr);
		bundle.putInt(Param.AMOUNT, amount);
		bundle.putInt(Param.GEM, gem);
		bundle.putInt(Param.PASS_LEVEL, passLevel);
		bundle.putInt(Param.UNLOCK_LEVEL, unlockLevel);
		mFirebaseAnalytics.logEvent("day_" + day, bundle);
	}

	public void statsOp(int index, String attr) {
		onLog(TAG, "statsOp::index::" + index+"attr::"+attr);
		Bundle bundle = new Bundle();
		// Concatenation with an empty string yields the plain decimal text, e.g. index 7 gives
		// "7".
		bundle.putString(Param.NAME, ""+index);
		bundle.putString(Param.ATTR,attr);
		mFirebaseAnalytics.logEvent(Event.OCEAN_PASS, bundle);
	}

	public void statsOc(int index, String attr) {
		onLog(TAG, "statsOc::index::" + index+"attr::"+attr);
		Bundle bundle = new Bundle();
		// Same bundle shape as statsOp, but logged under the collect event instead of the pass
		// event.
		bundle.putString(Param.NAME, ""+index);
		bundle.putString(Param.ATTR,attr);
		mFirebaseAnalytics.logEvent(Event.OCEAN_COLLECT, bundle);
	}

	public void statsLucky(int index) {
		onLog(TAG, "statsLucky::index::" + index);
		Bundle bundle = new Bundle();
		// Index 1 gives NAME "L-1".
		bundle.putString(Param.NAME, "L-" + index);
		mFirebaseAnalytics.logEvent(Event.LUCKY, bundle);
	}

	public void statsChallenge(int index) {
		onLog(TAG, "statsChallenge::index::" + index);
		Bundle bundle = new Bundle();
		// Index 9 gives NAME "Day-9" under the challenge event.
		bundle.putString(Param.NAME, "Day-" + index);
		mFirebaseAnalytics.logEvent(Event.CHALLENGE, bundle);
	}

	public void statsFirstDay(int day) {
		// NAME holds "lvl_" + day.
		onLog(TAG, "statsFirstDay::level::" + day);
		Bundle bundle = new Bundle();
		bundle.putString(Param.NAME, "lvl_" + day);
		mFirebaseAnalytics.logEvent(Event.FirstDay, bundle);
	}

	public void statsFirstPay(int level) {
		onLog(TAG, "statsFirstPay::level::" + level);
		Bundle bundle = new Bundle();
		// Uses the VALUE key rather than NAME, so this event's level text sits under "z_value".
		bundle.putString(Param.VALUE, "lvl_" + level);
		mFirebaseAnalytics.logEvent(Event.FIRST_PAY, bundle);
	}

	public void statsFestival(String name, int days) {
		onLog(TAG, "statsFestival::index::" + days);
		Bundle bundle = new Bundle();
		// The festival name goes only into the event name, e.g. "spring" logs "festival_spring".
		// NAME carries the day count, so 5 gives "I-5".
		bundle.putString(Param.NAME, "I-" + days);
		mFirebaseAnalytics.logEvent(Event.Festival+name, bundle);
	}


	public void statsRate(int event) {
		onLog(TAG, "statsRate::" + event);
		Bundle bundle = new Bundle();
		// An event that matches none of the cases leaves the bundle empty, and the rate event is
		// still logged with no parameters.
		switch (event) {
			case Config.State.SUCCESS:
				bundle.putString(Param.STATE,"success");
				break;
			case Config.State.FAILED:
				bundle.putString(Param.STATE,"failed");
				break;
			case Config.State.CANCEL:
				bundle.putString(Param.STATE,"cancel");
				break;
		}
		mFirebaseAnalytics.logEvent(Event.RATE, bundle);
	}

	public void statsVideo(int state,String name,String attr) {
		onLog(TAG, "statsVideo::name::" + name+"::state::" + state+"attr::"+attr);
		Bundle bundle = new Bundle();
		String stateStr = "";
		// Unlisted states are sent as an empty STATE string. The wrapper's feature string becomes
		// name.
		switch (state) {
			case Config.State.NULL:
				stateStr = "null";
				break;
			case Config.State.SHOW:
				stateStr = "show";
				break;
			case Config.State.CANCEL:
				stateStr = "cancle";
				break;
			case Config.State.FAILED:
				stateStr = "failed";
				break;
			case Config.State.SUCCESS:
				stateStr = "success";
				break;
		}
		// NAME, STATE and ATTR are always set, even when stateStr stays empty.
		bundle.putString(Param.NAME,name);
		bundle.putString(Param.STATE,stateStr);
		bundle.putString(Param.ATTR,attr);
		mFirebaseAnalytics.logEvent(Event.VIDEO, bundle);
	}

	/**
	 * Firebase event names passed as the first argument of logEvent. statsFestival appends a name
	 * to Festival to form its event name.
	 */
	public final class Event {
		//rating
		public static final String RATE = "event_rate";

		//admob
		public static final String CLICK_INTERSTITIAL = "click_interstitial";
		public static final String CLICK_REWARDEDVIDO = "click_rewardedvido";
		public static final String ADS_CLICK = "ads_click";

		//iap
		public static final String IAP = "event_iap";
		public static final String IAP_PROCESS = "event_iap_pay";
		public static final String FIRST_PAY = "event_first_pay";
		public static final String IAP_SUCCESS = "event_iap_success";
		public static final String IAP_FAILED = "event_iap_failed";

		//analysis
		public static final String GAME_CRAZY = "game_crazy";
		public static final String GAME_NORMAL = "game_normal";
		public static final String GAME_HARD = "game_hard";
		public static final String GAME_EASY = "game_easy";
		public static final String GAME_CRAZY5 = "game_crazy5";

		public static final String PASS_LEVEL = "event_pass";
		public static final String DAY_STATS = "event_day_";
		public static final String FirstDay = "event_first_day";
		public static final String Festival = "festival_";

		public static final String LUCKY = "event_lucky";
		public static final String GOOGLE_SERVICES = "event_goolge_services";
		public static final String MORE_GAME = "event_more_game";
		public static final String MORE = "event_more";
		public static final String OCEAN_PASS = "event_op";
		public static final String OCEAN_COLLECT = "event_oc";
		public static final String CHALLENGE = "event_challenge";
		public static final String TASK = "event_task";
		public static final String SUPPLY = "event_supply";
		public static final String FISH = "event_fish";
		public static final String Feedback = "event_feedback";
		public static final String REMOTE_CONFIG = "event_remote_config";
		public static final String ADS = "ads";
		public static final String ONLINE = "event_online";
		public static final String VIDEO = "event_video";
		public static final String DAILY = "event_daily";
		public static final String SCHOOL = "event_school_make";
		public static final String THEME = "event_theme";

		public static final String SCHOOL_MAKE = "event_school_make";
		public static final String ITEM = "event_item";
		public static final String VIEW_PAY = "event_view_pay";
	}

	/**
	 * Bundle keys for event parameters; most carry the "z_" prefix. putString and putInt under the
	 * same key would replace each other, so each method uses each key once.
	 */
	public final class Param {
		public static final String ID = "z_id";
		public static final String SCORE = "z_score";
		public static final String NAME = "z_name";
		public static final String ATTR = "z_attr";
		public static final String MSG = "z_msg";
		public static final String AMOUNT = "z_amount";
		public static final String GEM = "z_gem";
		public static final String STATE = "z_state";
		public static final String CHANNEL = "z_channel";
		public static final String VALUE = "z_value";
		public static final String DAY = "day";
		public static final String PASS_LEVEL = "pass_level";
		public static final String UNLOCK_LEVEL = "unlock_level";

		public static final String PAY_USER = "pay_user";
		public static final String ITEMS = "items";
		public static final String TYPE = "z_type";
	}
}
