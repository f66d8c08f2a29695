/*
 * Lets the user bind foot-pedal or keyboard keys to player actions by storing raw scan codes as
 * ints in the shared preferences file. Tapping an action button arms capture by setting
 * CURRENT_CONFIG_KEY. While capture is armed, key-down events are swallowed and the next key-up
 * stores its scan code under that key, then disarms capture. Before saving, any action already
 * holding that scan code is reset to 0, so one code stays bound to one action. Labels reload from
 * preferences after each change, and 0 is shown as blank.
 */
package com.dortatec.FTWT4A;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class KeyboardActivity extends Activity {

	/**
	 * Each value is a preference key, and its text before the first underscore is the action name
	 * shown in the prompt.
	 */
	public static final String S_PLAY = "PLAY/PAUSE_remap";
	public static final String S_REV = "REWIND _remap";
	public static final String S_FORWARD = "FORWARD_remap";
	public static final String S_PX = "PX_remap";
	public static final String S_RX = "RX_remap";
	public static final String S_T = "INSERT TIMESTAMP_remap";
	public static final String S_1 = "S1_remap";
	public static final String S_2 = "S2_remap";
	public static final String S_3 = "S3_remap";
	public static final String S_4 = "S4_remap";
	public static final String S_5 = "S5_remap";
	/**
	 * Holds the action waiting for a keypress; empty or null means no capture is in progress.
	 */
	private String CURRENT_CONFIG_KEY = "";
	/**
	 * Created during construction on the UI thread, so posted label updates run there.
	 */
	private final Handler mHandler = new Handler();
	private AlertDialog.Builder alert;
	private AppSharedState appState;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.keyboard);
		TextView hintText = (TextView) findViewById(R.id.textView3);
		hintText.setText(Html.fromHtml(getString(R.string.keyboardSetupText)));
		hintText.setMovementMethod(LinkMovementMethod.getInstance());
		// Must be set before UpdateKeyConfig, which reads preferences through it.
		appState = (AppSharedState) getApplicationContext();
		UpdateKeyConfig();
		
		
	}
	
	public void onReturnToMain(View v){
		finish();
	}
	
	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event){
		
		
		return super.onKeyMultiple(keyCode, repeatCount, event);
		
	}
	
	/**
	 * Chooses which action the next key-up binds. The toast takes the text before the first
	 * underscore, so "PLAY/PAUSE_remap" becomes "PLAY/PAUSE".
	 */
	public void onButtonShortCutPress (View v){
		
		switch(v.getId()){
			
			case R.id.buttonPlayConfig: CURRENT_CONFIG_KEY = S_PLAY; break;
			case R.id.buttonREVConfig: CURRENT_CONFIG_KEY = S_REV; break;
			case R.id.buttonFORWConfig: CURRENT_CONFIG_KEY = S_FORWARD; break;
			case R.id.buttonRXConfig: CURRENT_CONFIG_KEY = S_RX; break;
			case R.id.buttonPXConfig: CURRENT_CONFIG_KEY = S_PX; break;
			case R.id.buttonTConfig: CURRENT_CONFIG_KEY = S_T; break;
			case R.id.buttonS1Config: CURRENT_CONFIG_KEY = S_1; break;
			case R.id.buttonS2Config: CURRENT_CONFIG_KEY = S_2; break;
			case R.id.buttonS3Config: CURRENT_CONFIG_KEY = S_3; break;
			case R.id.buttonS4Config: CURRENT_CONFIG_KEY = S_4; break;
			case R.id.buttonS5Config: CURRENT_CONFIG_KEY = S_5; break;
			default: break;
			
		}
		String function = CURRENT_CONFIG_KEY.split("_")[0];
		
		Toast.makeText(this, "Press the button/key on your foot "
				+ "pedal or keyboard that you want to use to control "
				+ "the " + function + " function." , Toast.LENGTH_LONG).show();
		
	}
	
	
	/**
	 * Reloads all eleven bindings and pushes each one to its label.
	 */
	private void UpdateKeyConfig(){
		
		
		SharedPreferences settings = appState.getSettings();
		int play = settings.getInt(S_PLAY, 0);
		int forward = settings.getInt(S_FORWARD, 0);
		int rev = settings.getInt(S_REV, 0);
		int px = settings.getInt(S_PX, 0);
		int rx = settings.getInt(S_RX, 0);
		int t = settings.getInt(S_T, 0);
		int s1 = settings.getInt(S_1, 0);
		int s2 = settings.getInt(S_2, 0);
		int s3 = settings.getInt(S_3, 0);
		int s4 = settings.getInt(S_4, 0);
		int s5 = settings.getInt(S_5, 0);
		
		SetButtonShortText(R.id.textPlayConfigText,play);
		SetButtonShortText(R.id.textRevConfigText,rev);
		SetButtonShortText(R.id.textForwardConfigText,forward);
		SetButtonShortText(R.id.textPXConfigText,px);
		SetButtonShortText(R.id.textRXConfigText,rx);
		SetButtonShortText(R.id.textTConfigText,t);
		SetButtonShortText(R.id.textS1ConfigText,s1);
		SetButtonShortText(R.id.textS2ConfigText,s2);
		SetButtonShortText(R.id.textS3ConfigText,s3);
		SetButtonShortText(R.id.textS4ConfigText,s4);
		SetButtonShortText(R.id.textS5ConfigText,s5);				
		
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event){
		// When no action is armed, the key is handled normally.
		if((CURRENT_CONFIG_KEY == null) || CURRENT_CONFIG_KEY.length()==0){
			return super.onKeyUp(keyCode, event);
		}

		SharedPreferences settings = appState.getSettings();
		SharedPreferences.Editor editor =  settings.edit();
		// Finds which action, if any, already uses this scan code.
		String key = appState.getKeyRemapped(event.getScanCode());
		
		if (key.length() > 0){
			// The clear comes before the new put on the same editor, so rebinding an action to its
			// own key still ends with the new code stored.
			editor.putInt(key, 0);
		}
		
		editor.putInt(CURRENT_CONFIG_KEY, event.getScanCode());
		editor.commit();
		Toast.makeText(this, "Successfully assigned.", Toast.LENGTH_LONG).show();
		UpdateKeyConfig();
		// Disarms capture, so later keys pass through to super.
		CURRENT_CONFIG_KEY = null;
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// While capture is armed, consuming key-down keeps the key from also triggering default
		// handling before onKeyUp records it.
		if((CURRENT_CONFIG_KEY == null) || CURRENT_CONFIG_KEY.length()==0){
			return super.onKeyDown(keyCode, event);
		}
		
		
		return true;
	}
	
	/**
	 * Resets every binding to 0, the unbound value, then blanks the labels.
	 */
	public void onClearAll(View v){
		
		SharedPreferences settings = appState.getSettings();
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(S_PLAY, 0);
		editor.putInt(S_REV, 0);
		editor.putInt(S_FORWARD, 0);
		editor.putInt(S_PX, 0);
		editor.putInt(S_RX, 0);
		editor.putInt(S_T, 0);
		editor.putInt(S_1, 0);
		editor.putInt(S_2, 0);
		editor.putInt(S_3, 0);
		editor.putInt(S_4, 0);
		editor.putInt(S_5, 0);
		editor.commit();
		SetButtonShortText(R.id.textPlayConfigText,0);
		SetButtonShortText(R.id.textStopConfigText,0);
		SetButtonShortText(R.id.textRevConfigText,0);
		SetButtonShortText(R.id.textForwardConfigText,0);
		SetButtonShortText(R.id.textPXConfigText,0);		
		SetButtonShortText(R.id.textRXConfigText,0);		
		SetButtonShortText(R.id.textTConfigText,0);
		SetButtonShortText(R.id.textS1ConfigText,0);
		SetButtonShortText(R.id.textS2ConfigText,0);
		SetButtonShortText(R.id.textS3ConfigText,0);		
		SetButtonShortText(R.id.textS4ConfigText,0);
		SetButtonShortText(R.id.textS5ConfigText,0);
	}
	
	/**
	 * Applies the text through the handler with a 1 ms delay rather than setting it inline; a
	 * number of 0 is shown as empty text.
	 */
	private void SetButtonShortText(final int id, final int number){
		final String strKey = number == 0? "": String.valueOf(number);
		
		final Runnable r = new Runnable() {
			public void run() {
			    TextView TvTime= (TextView) findViewById(id);
			    TvTime.setText(strKey);
			    TvTime.invalidate();
			}
		};
		
		mHandler.postDelayed(r, 1);
		
		
	}
}
