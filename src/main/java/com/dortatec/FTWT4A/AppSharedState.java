/*
 * Holds process-wide state shared by the activities, reached through getApplicationContext(): a
 * transcript-modified flag, the billing helper and the current subscription purchase. Most methods
 * are thin readers over one private SharedPreferences file, keyed by SettingsActivity and
 * KeyboardActivity constants, turning stored strings into timestamps, millisecond intervals and
 * flags. On creation it writes a one-month license expiry if none is stored, and IsLicenseExpire
 * later parses that string back, so the writer and the reader must share one date format.
 * getKeyRemapped maps a hardware scan code back to the action key it is bound to.
 */
package com.dortatec.FTWT4A;

import android.app.Application;
import android.content.SharedPreferences;

import com.dortatec.FTWT4A.inapp.InAppHelper;
import com.dortatec.FTWT4A.util.IabHelper;
import com.dortatec.FTWT4A.util.Purchase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class AppSharedState extends Application {
	
	/**
	 * Kept in memory only, so it is false again after every process restart.
	 */
	private boolean mIsTranscriptModified = false;
	private HashMap<String,Object> mSettingHashMap;
	/**
	 * Built once per application instance; every caller of getInAppHelper shares this one helper.
	 */
	private InAppHelper mInAppHelper = new InAppHelper(this);
	/**
	 * While non-null, IsLicenseExpire reports not expired without looking at the stored date.
	 */
	private Purchase mCurrentSubscription;
	
	public boolean isIsTranscriptModified() {
		return mIsTranscriptModified;
	}

	public void setIsTranscriptModified(boolean isTranscriptModified) {
		mIsTranscriptModified = isTranscriptModified;
	}
	
	public InAppHelper getInAppHelper(){
		return mInAppHelper;
	}

	public Purchase getCurrentSubscription() {
		return mCurrentSubscription;
	}

	public void setCurrentSubscription(Purchase currentSubscription) {
		mCurrentSubscription = currentSubscription;
	}

	/**
	 * Hands the listener to the shared helper's setup-and-product-query call; results arrive
	 * through that listener, not as a return value.
	 */
	public void initInAppBilling(IabHelper.QueryInventoryFinishedListener queryListener){
		InAppHelper helper = getInAppHelper();
		helper.setupGoogleInAppBillingAsycAndGetProducts(queryListener);
		
	}
		
	@Override
	public void onCreate() {
		super.onCreate();
		// Runs at process start before any activity, so the first launch already has a stored
		// expiry.
		registerFirstTimeLauch();
	}
	
		
	@Override
	public void onTerminate() {
		super.onTerminate();
	}
	
	
	/**
	 * Stores purchaseTime plus expDuration calendar months as text; for example, a purchase made
	 * now with expDuration 1 gives the same moment next month. The default-pattern
	 * SimpleDateFormat depends on the locale and matches the parser in IsLicenseExpire, so
	 * changing one without the other breaks the check. commit writes synchronously.
	 */
	public void registerSubscriptionDate(long purchaseTime, int expDuration){
		
		SharedPreferences.Editor edit = getSettings().edit();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(purchaseTime);
		calendar.add(Calendar.MONTH, expDuration);				
		Date date = calendar.getTime();
		SimpleDateFormat dfDate  = new SimpleDateFormat();
		
		String displayDate = dfDate.format(date);
		
	
		
		edit.putString(SettingsActivity.LICENSE_EXPIRE, displayDate);
		edit.commit();
	}
	
	/**
	 * Returns false at once when a subscription purchase is held. Otherwise it returns true when
	 * no expiry is stored, and else parses the expiry and reports expired once expiry minus now is
	 * negative.
	 */
	public boolean IsLicenseExpire(){
		
		Purchase current = getCurrentSubscription();
		if (current != null){
			return false;
		}
		SharedPreferences settings = getSettings();
		
		String fTime = settings.getString(SettingsActivity.LICENSE_EXPIRE, null);		
		if (fTime == null){			
			return true;
		}
		
		Date currentDate = null;
		try {
			SimpleDateFormat dfDate  = new SimpleDateFormat();
			currentDate = dfDate.parse(fTime);
		} catch (ParseException e) {
			
			e.printStackTrace();			
		}
		Date now = new Date();
		long diff = currentDate.getTime() - now.getTime();
		boolean expire = diff < 0;
		return expire;
	}
	
	/**
	 * Writes only when the key is absent, so later launches keep the first expiry.
	 */
	private void registerFirstTimeLauch(){
		
		SharedPreferences settings = getSettings();		
		String fTime = settings.getString(SettingsActivity.LICENSE_EXPIRE, null);
		if (fTime == null){
			registerSubscriptionDate(new Date().getTime(), 1);
		}
	}

	/**
	 * Reports expired once the fixed version cut-off is earlier than now.
	 */
	public boolean IsVersionExpire(){
		Date now = new Date();
		Date versionExpireDate = getVersionExpireDate();
		long diff = versionExpireDate.getTime() - now.getTime();
		boolean expire = diff < 0;
		return expire;
	}
	
	/**
	 * Starts from the current instant and overwrites the year, month, day and time fields, so
	 * milliseconds carry over from now. Being static lets SettingsActivity show the date without
	 * the application instance.
	 */
	public static Date getVersionExpireDate(){
		Calendar cal = Calendar.getInstance();
		
		cal.set(Calendar.YEAR, 2023);
		cal.set(Calendar.MONTH, 12);
		cal.set(Calendar.DAY_OF_MONTH, 31);
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		return cal.getTime();
	}
	
	/**
	 * Returns the saved text for key, or empty text when it was never saved.
	 */
	public String getFText(String key){
		SharedPreferences settings = getSettings();
		String fText = settings.getString(key, "");
		return fText;
	}
	
	/**
	 * Formats an elapsed position, not a clock time, with user-set delimiters. With the defaults,
	 * 3723000 ms gives hr 1, min 2, sec 3, which yields "[01:02:03] " with a trailing space. Hours
	 * do not wrap at 24.
	 */
	public String getTimeStamp(long currentTime){
		
		SharedPreferences settings = getSettings();
		String startTimeStamp = settings.getString(SettingsActivity.HH_START, "[");
		String separatorTimeStamp = settings.getString(SettingsActivity.MM, ":");
		String separatorTimeStampSS = settings.getString(SettingsActivity.SS, ":");
		String endTimeStamp = settings.getString(SettingsActivity.S_SEND, "]");
		long hr = TimeUnit.MILLISECONDS.toHours(currentTime);
		// Minutes and seconds are remainders left after removing whole larger units.
		long min = TimeUnit.MILLISECONDS.toMinutes(currentTime) - 
				TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(currentTime));
		long sec = TimeUnit.MILLISECONDS.toSeconds(currentTime) - 
				TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(currentTime));
		String h_m_s = String.format(startTimeStamp + "%02d" + separatorTimeStamp + "%02d" + separatorTimeStampSS 
				+ "%02d" + endTimeStamp + " ", hr,min,sec);
		
		return h_m_s;			
	}
	
	/**
	 * Returns the stored AT_THE_END flag, or false when it is unset.
	 */
	public boolean IsAddTimeAtTheStartOfParagraph(){
		
		return getSettings().getBoolean(SettingsActivity.AT_THE_END, false);
	}
	
	
	public boolean IsSub5Seconds(){
		
		return getSettings().getBoolean(SettingsActivity.SUB_5_SEC, false);
	}
	
	public boolean IsDelay5Seconds(){
		
		return getSettings().getBoolean(SettingsActivity.DELAY_5_SEC, false);
	}
	
	/**
	 * The stored value is spinner text. The default "OFF", or any non-number, makes
	 * Integer.valueOf throw and yields 0, while "5" gives 5000.
	 */
	public int getJumpBackXSecondsInMilliseconds(){
		String jumpBackSeconds = getSettings().getString(SettingsActivity.JUMP_BACK_X_SEC, "OFF");
		
		try{
			int seconds = Integer.valueOf(jumpBackSeconds);		
			int milliseconds = seconds*1000;
			return milliseconds;
		}catch(Exception ex){
			return 0;	
		}
	}
	
	/**
	 * Returns whole seconds, not milliseconds, and 0 for "OFF" or unparsable text.
	 */
	public int getEveryXSeconds(){
		String everyXSeconds = getSettings().getString(SettingsActivity.EVERY_X_SEC, "OFF");
		try{
		 
			int seconds = Integer.valueOf(everyXSeconds);
			return seconds;
		}catch(Exception ex){
			return 0;
		}
	}

	/**
	 * Yields 3000 ms when nothing is saved, from the "3" default; unparsable text gives 0.
	 */
	public int getEveryXSecondsPXInMilliseconds(){
		String pxSeconds = getSettings().getString(SettingsActivity.EVERY_X_SEC_PX, "3");
		
		try{
			int seconds = Integer.valueOf(pxSeconds);		
			int milliseconds = seconds*1000;
			return milliseconds;
		}catch(Exception ex){
			return 0;	
		}
	}
	
	public int getEveryXSecondsRXInMilliseconds(){
		String rxSeconds = getSettings().getString(SettingsActivity.EVERY_X_SEC_RX, "3");
		
		try{
			int seconds = Integer.valueOf(rxSeconds);		
			int milliseconds = seconds*1000;
			return milliseconds;
		}catch(Exception ex){
			return 0;	
		}
	}
	
	/**
	 * Opens the same private file SettingsActivity opens by name, so all readers and writers share
	 * one store.
	 */
	public SharedPreferences getSettings(){
		return getSharedPreferences(SettingsActivity.SETTINGS, MODE_PRIVATE);
	}
			
	public String getKeyRemapped(int scanCode){
		// A scan code of 0 marks an unbound action, so it returns empty here instead of matching
		// every unassigned slot.
		if (scanCode == 0){
			return "";
		}
		SharedPreferences settings = getSettings();
		
		int playPause = settings.getInt(KeyboardActivity.S_PLAY, 0);
		int rev = settings.getInt(KeyboardActivity.S_REV, 0);
		int forward = settings.getInt(KeyboardActivity.S_FORWARD, 0);
		int px = settings.getInt(KeyboardActivity.S_PX, 0);
		int rx = settings.getInt(KeyboardActivity.S_RX, 0);
		int t = settings.getInt(KeyboardActivity.S_T, 0);
		int s1 = settings.getInt(KeyboardActivity.S_1, 0);
		int s2 = settings.getInt(KeyboardActivity.S_2, 0);
		int s3 = settings.getInt(KeyboardActivity.S_3, 0);
		int s4 = settings.getInt(KeyboardActivity.S_4, 0);
		int s5 = settings.getInt(KeyboardActivity.S_5, 0);
		
		
		// Checks run in a fixed order and the first match wins; empty text means no action holds
		// this code.
		if (playPause == scanCode){
			return KeyboardActivity.S_PLAY;
		}		
		if (rev == scanCode){
			return KeyboardActivity.S_REV;
		}
		
		if (forward == scanCode){
			return KeyboardActivity.S_FORWARD;
		}
		
		if (px == scanCode){
			return KeyboardActivity.S_PX;
		}
		
		if (rx == scanCode){
			return KeyboardActivity.S_RX;
		}
		
		if (t == scanCode){
			return KeyboardActivity.S_T;
		}
		
		if (s1 == scanCode){
			return KeyboardActivity.S_1;
		}
		
		if (s2 == scanCode){
			return KeyboardActivity.S_2;
		}
		
		if (s3 == scanCode){
			return KeyboardActivity.S_3;
		}
		
		if (s4 == scanCode){
			return KeyboardActivity.S_4;
		}
		
		if (s5 == scanCode){
			return KeyboardActivity.S_5;
		}
		
		return "";
	}
}
