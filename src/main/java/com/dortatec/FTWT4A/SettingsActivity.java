/*
 * Edits the app's preferences. onCreate fills text fields, radio buttons, check boxes and spinners
 * from the shared preferences file, using the same fallbacks AppSharedState uses when reading.
 * onSaveSettings writes every widget back in one commit. Both Save and Cancel start MainActivity
 * and finish this screen, so leaving always opens a fresh main screen. The screen also shows the
 * package version name, the version cut-off date and whether the stored license is still valid,
 * while the constants serve as preference keys shared with AppSharedState and KeyboardActivity.
 */
package com.dortatec.FTWT4A;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SettingsActivity extends Activity {
			
	/**
	 * Names the preferences file. AppSharedState.getSettings opens it with MODE_PRIVATE, whose
	 * value is the 0 passed here, so both use the same store.
	 */
	public static final String SETTINGS = "FTWT4A_Settings";
	/**
	 * Boolean flag whose true value selects long play over normal play.
	 */
	public static final String LONGPLAY ="playlong";

	/**
	 * Keys for five user text snippets; AppSharedState.getFText returns empty text for any snippet
	 * never saved.
	 */
	public static final String F_1 = "F1";
	public static final String F_2 = "F2";
	public static final String F_3 = "F3";
	public static final String F_4 = "F4";
	public static final String F_5 = "F5";
	/**
	 * Keys for the opening text, the hour-minute separator, the minute-second separator and the
	 * closing text, all read by AppSharedState.getTimeStamp.
	 */
	public static final String HH_START = "HHStart";
	public static final String MM ="MM";
	public static final String SS ="SS";
	public static final String S_SEND ="SSend";
	public static final String AT_THE_END = "atTheEnd";
	/**
	 * Stored as spinner text, either "OFF" or a number of seconds; readers turn non-numbers into
	 * 0.
	 */
	public static final String JUMP_BACK_X_SEC = "jumpBackXSec";
	public static final String EVERY_X_SEC = "everyXSec";
	public static final String EVERY_X_SEC_PX = "everyXSecPX";
	public static final String EVERY_X_SEC_RX = "everyXSecRX";
	
	public static final String SUB_5_SEC = "sub5Sec";
	public static final String DELAY_5_SEC = "delay5Sec";	
	/**
	 * Holds the formatted date string written by AppSharedState.registerSubscriptionDate.
	 */
	public static final String LICENSE_EXPIRE = "license_expire";
			
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		
		SharedPreferences settings = getSharedPreferences(SETTINGS,0);
		// These defaults are only displayed; they reach storage once the user saves.
		String f1 = settings.getString(F_1, "[unclear]");
		String f2 = settings.getString(F_2, "[overtalking]");
		String f3 = settings.getString(F_3, "[type your text here]");
		String f4 = settings.getString(F_4, "[type your text here]");
		String f5 = settings.getString(F_5, "[type your text here]");
		String hhStart = settings.getString(HH_START, "[");
		String mm = settings.getString(MM, ":");
		String ss = settings.getString(SS, ":");
		String sSend = settings.getString(S_SEND, "]");		
		boolean atTheEnd= settings.getBoolean(AT_THE_END, false);
		String jumpBackX= settings.getString(JUMP_BACK_X_SEC, "OFF");
		String everyXSec = settings.getString(EVERY_X_SEC, "OFF");
		String everyXSecPX= settings.getString(EVERY_X_SEC_PX, "3");
		String everyXSecRX = settings.getString(EVERY_X_SEC_RX, "3");
		boolean sub5Sec=settings.getBoolean(SUB_5_SEC, false);
		boolean delay5Sec = settings.getBoolean(DELAY_5_SEC, false);
		boolean longplay = settings.getBoolean(LONGPLAY, false);
		
		RadioButton playb= (RadioButton)findViewById(R.id.radioplay);
		RadioButton playlongb= (RadioButton)findViewById(R.id.radioplaylong);
		
		// Exactly one radio button reflects the stored choice, and an unset value means normal
		// play.
		if(longplay){
			playlongb.setChecked(true);
		}
		else{
			playb.setChecked(true);
		}
		
		// Sets MainActivity.playlong as soon as long play is checked, before any save; this
		// listener never sets it back to false.
		playlongb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					MainActivity.playlong = true;
				}
			}
		});
		TextView f1Editor = (TextView)findViewById(R.id.editTextF1);
		f1Editor.setText(f1);
		
		TextView f2Editor = (TextView)findViewById(R.id.editTextF2);
		f2Editor.setText(f2);
		
		TextView f3Editor = (TextView)findViewById(R.id.editTextF3);
		f3Editor.setText(f3);
		
		TextView f4Editor = (TextView)findViewById(R.id.editTextF4);
		f4Editor.setText(f4);
		
		TextView f5Editor = (TextView)findViewById(R.id.editTextF5);
		f5Editor.setText(f5);
				
		TextView textView = (TextView) findViewById(R.id.textView17);		
		textView.setText(Html.fromHtml(getString(R.string.text_upgrade_notice)));
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		
		// Positions are found by matching text in the adapter, so stored values must equal an item
		// string exactly, such as "3".
		Spinner pxSpinner = (Spinner)findViewById(R.id.spinner_px);
		ArrayAdapter pxAdapter = (ArrayAdapter)  pxSpinner.getAdapter();
		int positionPX = pxAdapter.getPosition(everyXSecPX);
		pxSpinner.setSelection(positionPX);
		
		Spinner rxSpinner = (Spinner)findViewById(R.id.spinner_rx);
		ArrayAdapter rxAdapter = (ArrayAdapter)  rxSpinner.getAdapter();
		int positionRX = rxAdapter.getPosition(everyXSecRX);
		rxSpinner.setSelection(positionRX);
		
		TextView hhStartEditor = (TextView)findViewById(R.id.editTextHH);
		hhStartEditor.setText(hhStart);
		
		TextView mmEditor = (TextView)findViewById(R.id.editTextMM);
		mmEditor.setText(mm);
		
		TextView ssEditor = (TextView)findViewById(R.id.editTextSS);
		ssEditor.setText(ss);
		
		TextView hhEndEditor = (TextView)findViewById(R.id.editTextSSEnd);		
		hhEndEditor.setText(sSend);
		
		CheckBox atTheEndCheckBox = (CheckBox)findViewById(R.id.checkBoxAtTheEnd);
		atTheEndCheckBox.setChecked(atTheEnd);
		
		CheckBox sub5SecCheckBox = (CheckBox)findViewById(R.id.checkBoxSub5Sec);
		CheckBox delay5SecCheckBox = (CheckBox)findViewById(R.id.checkBoxDelay5Sec);
		sub5SecCheckBox.setChecked(sub5Sec);
		delay5SecCheckBox.setChecked(delay5Sec);
		
		
		Spinner everySpinner = (Spinner)findViewById(R.id.spinner_every_x);		
		ArrayAdapter everyAdapter = (ArrayAdapter)  everySpinner.getAdapter();
		int position = everyAdapter.getPosition(everyXSec);
		everySpinner.setSelection(position);		
		
				
		Spinner backSpinner = (Spinner)findViewById(R.id.spinner_jump_back);
		ArrayAdapter adapter = (ArrayAdapter)  backSpinner.getAdapter();
		int position2 = adapter.getPosition(jumpBackX);
		backSpinner.setSelection(position2);
		
		// If the package lookup throws, the version and expiry labels after it stay unset.
		try{
			AppSharedState appSate = (AppSharedState)getApplicationContext();
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(),0);
			String versionName = pinfo.versionName;
			TextView versionLabel = (TextView) findViewById(R.id.labelVersion);
			versionLabel.setText(versionName);
			Date expDate = AppSharedState.getVersionExpireDate();			
			SimpleDateFormat dfDate  = new SimpleDateFormat();
			String expDateText = dfDate.format(expDate);
			TextView versionExpire = (TextView) findViewById(R.id.labelVersionExpire);
			versionExpire.setText(expDateText);
			
			TextView licenseExpire = (TextView) findViewById(R.id.labelLicenseExpire);
			// Shows " none" when IsLicenseExpire returns true and " valid" otherwise; a held
			// subscription always counts as valid.
			licenseExpire.setText(appSate.IsLicenseExpire() ? " none": " valid");
		}catch (PackageManager.NameNotFoundException e) {			
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Gathers all widget values into one editor and commits synchronously before starting
	 * MainActivity, so the new screen reads the saved values.
	 */
	public void onSaveSettings(View v){
		
				
		SharedPreferences settings = getSharedPreferences(SETTINGS,0);
		SharedPreferences.Editor editor = settings.edit();
		
		TextView f1Editor = (TextView)findViewById(R.id.editTextF1);
		String f1Text = f1Editor.getText().toString();
		editor.putString(F_1, f1Text);
		
		TextView f2Editor = (TextView)findViewById(R.id.editTextF2);
		String f2Text = f2Editor.getText().toString();
		editor.putString(F_2, f2Text);
		
		TextView f3Editor = (TextView)findViewById(R.id.editTextF3);
		String f3Text = f3Editor.getText().toString();
		editor.putString(F_3, f3Text);
		
		TextView f4Editor = (TextView)findViewById(R.id.editTextF4);
		String f4Text = f4Editor.getText().toString();
		editor.putString(F_4, f4Text);
		
		TextView f5Editor = (TextView)findViewById(R.id.editTextF5);
		String f5Text = f5Editor.getText().toString();
		editor.putString(F_5, f5Text);
		
		TextView hhStartEditor = (TextView)findViewById(R.id.editTextHH);
		String hhStartText = hhStartEditor.getText().toString();
		editor.putString(HH_START, hhStartText);
		
		TextView mmEditor = (TextView)findViewById(R.id.editTextMM);
		String mmText = mmEditor.getText().toString();
		editor.putString(MM, mmText);
		
		TextView ssEditor = (TextView)findViewById(R.id.editTextSS);
		String ssText = ssEditor.getText().toString();
		editor.putString(SS, ssText);
				
		TextView hhEndEditor = (TextView)findViewById(R.id.editTextSSEnd);
		String hhEndText = hhEndEditor.getText().toString();
		editor.putString(S_SEND, hhEndText);
		
		RadioButton playbl = (RadioButton)findViewById(R.id.radioplaylong);
	
		// Saves the long-play choice from the radio state, apart from the static flag set by the
		// listener.
		editor.putBoolean(LONGPLAY, playbl.isChecked());
				
		CheckBox atTheEndCheckBox = (CheckBox)findViewById(R.id.checkBoxAtTheEnd);
		boolean atTheEndText = atTheEndCheckBox.isChecked();
		editor.putBoolean(AT_THE_END, atTheEndText);
		
		CheckBox delay5Sec = (CheckBox)findViewById(R.id.checkBoxDelay5Sec);
		boolean delay5SecTxt = delay5Sec.isChecked();
		editor.putBoolean(DELAY_5_SEC, delay5SecTxt);
		
		CheckBox sub5Sec = (CheckBox)findViewById(R.id.checkBoxSub5Sec);
		boolean sub5SecTxt = sub5Sec.isChecked();
		editor.putBoolean(SUB_5_SEC, sub5SecTxt);
		
		Spinner backSpinner = (Spinner)findViewById(R.id.spinner_jump_back);
		// Stores the displayed item text, which AppSharedState later parses as whole seconds.
		String jumpBackXTxt = backSpinner.getSelectedItem().toString();
		editor.putString(JUMP_BACK_X_SEC, jumpBackXTxt);
		
		Spinner everySpinner = (Spinner)findViewById(R.id.spinner_every_x);
		String everyXTxt = everySpinner.getSelectedItem().toString();
		editor.putString(EVERY_X_SEC, everyXTxt);
		
		Spinner pxSpiner = (Spinner)findViewById(R.id.spinner_px);		
		String pxTxt = pxSpiner.getSelectedItem().toString();
		editor.putString(EVERY_X_SEC_PX, pxTxt);
		
		Spinner rxSpiner = (Spinner)findViewById(R.id.spinner_rx);		
		String rxTxt = rxSpiner.getSelectedItem().toString();
		editor.putString(EVERY_X_SEC_RX, rxTxt);
		editor.commit();
				
		
		// Finishing after the start removes this screen, so Back from the main screen does not
		// reopen it.
		Intent intent = new Intent(this,MainActivity.class);
		this.startActivity(intent);
		this.finish();
	}
	
	/**
	 * Leaves preferences unwritten, though checking long play here has already set
	 * MainActivity.playlong, and then opens MainActivity the same way Save does.
	 */
	public void onCancelSettings(View v){
		
		Intent intent = new Intent(this,MainActivity.class);
		this.startActivity(intent);
		this.finish();
	}
	
}
