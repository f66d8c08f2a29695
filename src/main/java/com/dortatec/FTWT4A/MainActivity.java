/*
 * Runs a transcription screen: it plays an audio file through a VideoView, shows the position on a
 * seek bar and labels, and lets the user type a transcript into an edit box, where timestamps and
 * preset snippets are inserted at the cursor. A runnable repeating every 100 ms polls the player,
 * refreshes the UI and emits timestamps at a configured interval. A stamp is inserted at once,
 * queued five seconds ahead in a map keyed by second, or buffered until the cursor follows a
 * space, comma or period. The position, open file paths and per-file positions are saved to shared
 * preferences in onPause and restored in onResume. A billing inventory callback records whether an
 * auto-renewing subscription exists; without one, a position near two minutes stops playback and
 * shows an upgrade dialog.
 */
package com.dortatec.FTWT4A;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dortatec.FTWT4A.dialogs.DialogHelper;
import com.dortatec.FTWT4A.dialogs.FileAudioDialog;
import com.dortatec.FTWT4A.dialogs.TranscriptDialog;
import com.dortatec.FTWT4A.dialogs.base.DialogBase;
import com.dortatec.FTWT4A.inapp.InAppHelper;
import com.dortatec.FTWT4A.inapp.UpgradeActicity;
import com.dortatec.FTWT4A.util.IabHelper;
import com.dortatec.FTWT4A.util.IabResult;
import com.dortatec.FTWT4A.util.Inventory;
import com.dortatec.FTWT4A.util.Purchase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Registers itself as the seek bar listener and as the video view's completion listener in
 * onCreate; both media callbacks have empty bodies.
 */
public class MainActivity extends Activity  implements SeekBar.OnSeekBarChangeListener,MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener  {
    /**
     * Name of the preferences file read by loadLastTimeWork and written by saveLastTimeWork; the
     * key constants below live inside it.
     */
    public static final String LAST_WORK = "FTWT4A_LastWrok";
    public static final String M_POS = "mPos";
    public static final String M_POS_TOTAL = "mPosTotal";
    public static final String M_CURRENT_AUDIO_PATH = "mCurrentAudioPath";
    public static final String M_CURRENT_TRANSCRIPT_PATH = "mCurrentTranscriptPath";
    public static final String M_IS_PLAYING = "mIsPlaying";
    public static final String M_CURRENT_TEXT = "mCurrentText";
    /**
     * Key for per-file positions packed as path|millis; pairs, for example
     * "/a.mp3|5000;/b.mp3|0;".
     */
    public static final String FILE_AND_POS = "fileAndPos";
    /**
     * 120000 ms, the free-mode limit checked by the progress timer and by onProgressChanged.
     */
    public static final int TWO_MINUTES = 2 * 60 * 1000;
    /**
     * Refreshed from appState after each inventory check; when true the progress timer stops
     * playback past two minutes.
     */
    private boolean isLisenceExpire = false;
    /**
     * Also refreshed after inventory checks; when true onAudioFileChoose shows a warning instead
     * of the chooser.
     */
    private boolean isVersionExpire = false;
    private NestedScrollView nestedScrollView;
    private SeekBar mSeekBar = null;
    private VideoView mVideoView = null;
    private String mCurrentText = "";

    private Handler mPositionUpdateHandler = null;
    private Handler mPXHandler = null;
    private Utilities utils = null;

    private TextView mTextViewCurrentDurationText = null;
    private TextView mTextViewCurrentTotalDurationText = null;
    private TextView mTextViewCurrentFileNameText = null;
    private AutoCompleteTextView mMainEditWindow = null;
    private int enterCount = 0;
    private boolean isNewFile = true;
    private Button buttonRev = null;
    private Button buttonFF = null;

    /**
     * Playback position in milliseconds; several methods replace the whole AtomicInteger instead
     * of calling set, so never keep a reference to the old instance across calls.
     */
    private AtomicInteger mPos = new AtomicInteger();
    /**
     * Total duration in milliseconds, copied from the player only while it is playing and restored
     * from preferences on resume.
     */
    private AtomicInteger mPosTotal = new AtomicInteger();
    private String mCurrentAudioPath = "";
    private String mCurrentTranscriptPath = "";
    private boolean mIsPlaying = false;

    /**
     * Delayed timestamps keyed by the second at which to insert them (stamp second + 5); the value
     * is already formatted text.
     */
    private HashMap<Integer, String> mFutureTimesMap = new HashMap<Integer, String>();

    /**
     * Seconds that already received a timestamp, so the timer and the paragraph logic never stamp
     * the same second twice; it holds Integers and is cleared when a new audio file is chosen.
     */
    private  ConcurrentSkipListSet mTimesMap = new ConcurrentSkipListSet();
    /**
     * Timer timestamps waiting for a word boundary before the cursor; being a sorted set,
     * duplicates collapse and entries come out in string order.
     */
    private  ConcurrentSkipListSet mBufferedTimesList = new ConcurrentSkipListSet();

    private Button buttonPlayorpause = null;
    private Button buttonPlayLong = null;

    /**
     * Last position in ms per audio path, filled when switching files and persisted through
     * FILE_AND_POS.
     */
    private HashMap<String, Integer> mFileAndPosMap = new HashMap<String, Integer>();
    private AppSharedState appState;
    private boolean autoRenew;
    private Bundle bundle;
    /**
     * True when auto-renew is off and the scrubbed position is within two seconds of the limit;
     * while set, the play buttons show the upgrade dialog instead of playing.
     */
    private boolean overtwomin;
    private FirebaseAnalytics mFirebaseAnalytics;
    private Activity currentActicity=this;
    AlertDialog alertDialog;
    public  static boolean playlong= false;
    /**
     * Checks four SKUs in a fixed order: SKU_SUBYR, SKU_SUB_TEST, SKU_SUB_12M, SKU_SUB_YR. A found
     * purchase is logged to analytics and stored, and the first one that auto-renews ends the
     * check with overtwomin cleared. A missing SKU calls setFalse, which clears the stored
     * subscription. Unless an early return happens, the stored subscription therefore reflects the
     * last SKU checked: for example, SKU_SUBYR present without auto-renew and SKU_SUB_YR missing
     * leaves it null.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {

            // The helper is destroyed in onDestroy, so a late answer arriving after that is
            // dropped here.
            if (appState.getInAppHelper().IsDestoryed()) {
                return;
            }
            // On failure nothing changes and every flag keeps its previous value.
            if (result.isFailure()) {
            } else {
                Purchase wPurchase = inv.getPurchase(InAppHelper.SKU_SUB_12M);
                Purchase mPurchase = inv.getPurchase(InAppHelper.SKU_SUB_YR);
               Purchase abcPurchase = inv.getPurchase(InAppHelper.SKU_SUB_TEST);
                Purchase tPurchase = inv.getPurchase(InAppHelper.SKU_SUBYR);
                Log.v("Billing", "interfase");
                if(tPurchase!= null )
                {
                    bundle = new Bundle();
                    bundle.putString("mKey", " ID - "+InAppHelper.SKU_SUBYR+"\nAUTO -"+tPurchase.isAutorenew());
                    bundle.putString("OrderId","Order - "+ tPurchase.getOrderId());
                    mFirebaseAnalytics.logEvent("CHECK_FOR_SUBSCRIPTION", bundle);
                    setCurrentPurchase(tPurchase);
                    if(autoRenew)
                    {
                        overtwomin= false;
                        return;
                    }
                }
                else
                   setFalse();
                if (abcPurchase!= null)
                {
                    bundle = new Bundle();
                    bundle.putString("mKey", " ID - "+InAppHelper.SKU_SUB_TEST+"\nAUTO -"+abcPurchase.isAutorenew());
                    bundle.putString("OrderId","Order - "+ abcPurchase.getOrderId());
                    mFirebaseAnalytics.logEvent("CHECK_FOR_SUBSCRIPTION", bundle);
                    setCurrentPurchase(abcPurchase);
                    if(autoRenew)
                    {
                        overtwomin= false;
                        return;
                    }
                }
                else
                    setFalse();
                if (wPurchase != null) {
                    bundle = new Bundle();
                    bundle.putString("mKey", " ID - "+InAppHelper.SKU_SUB_12M+"\nAUTO -"+wPurchase.isAutorenew());
                    bundle.putString("OrderId","Order - "+ wPurchase.getOrderId());
                    mFirebaseAnalytics.logEvent("CHECK_FOR_SUBSCRIPTION", bundle);
                    setCurrentPurchase(wPurchase);
                   if(autoRenew)
                    {
                        overtwomin= false;
                        return;
                    }
                    }
                else
                    setFalse();


                if (mPurchase != null) {
                        bundle = new Bundle();
                        bundle.putString("mKey", " ID - "+InAppHelper.SKU_SUB_YR+"\nAUTO -"+mPurchase.isAutorenew());
                        bundle.putString("OrderId","Order - "+ mPurchase.getOrderId());
                        mFirebaseAnalytics.logEvent("CHECK_FOR_SUBSCRIPTION", bundle);
                        setCurrentPurchase(mPurchase);
                    if(autoRenew)
                    {
                        overtwomin= false;
                        return;
                    }
                    } else
                            setFalse();
                // Reached only when no checked SKU auto-renews; logs a no-subscription event
                // before refreshing the expiry flags.
                bundle = new Bundle();
                bundle.putString("mKey", " ID - NO Scope Auto false");
                bundle.putString("OrderId","Order - null");
                mFirebaseAnalytics.logEvent("CHECK_FOR_SUBSCRIPTION", bundle);


                isLisenceExpire = appState.IsLicenseExpire();
                    isVersionExpire = appState.IsVersionExpire();

                }
        }
    };
    /**
     * Stores the purchase in appState, persists its auto-renew flag under "AUTO" with a
     * synchronous commit, mirrors it into autoRenew, and then reads both expiry flags back from
     * appState after the subscription is set.
     */
    private void setCurrentPurchase(Purchase p) {
        appState.setCurrentSubscription(p);
        appState.getSettings().edit().putBoolean("AUTO",p.isAutorenew()).commit();
        autoRenew= p.isAutorenew();
        isLisenceExpire = appState.IsLicenseExpire();
        isVersionExpire = appState.IsVersionExpire();
    }

    /**
     * Persists "AUTO" as false, reads it back into autoRenew and clears the stored subscription in
     * appState.
     */
    private void setFalse() {
        appState.getSettings().edit().putBoolean("AUTO",false).commit();
        autoRenew= appState.getSettings().getBoolean("AUTO",false);
        appState.setCurrentSubscription(null);
    }

    /**
     * Builds a Transcripts folder under the external storage root and creates it if absent,
     * returning its path with a trailing slash, for example "<root>/Transcripts/".
     */
    public static String getTranscriptsPath() {
        String cardpath = Environment.getExternalStorageDirectory()
                .getAbsolutePath();
        File mediaStorageDir = new File(cardpath + "/Transcripts");
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdir();
        }
        return mediaStorageDir.getAbsolutePath() + "/";
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Sets up analytics, layout, sizes and every touch listener; playback state itself is
        // restored later in onResume.
        super.onCreate(bundle);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
        mFirebaseAnalytics.setCurrentScreen(this, "CHECK_FOR_SUBSCRIPTION", "OrderId");

        requestWindowFeature(Window.FEATURE_NO_TITLE);//Remove title bar
        setContentView(R.layout.main);
        nestedScrollView=(NestedScrollView)findViewById(R.id.rootView);
        appState = (AppSharedState) getApplicationContext();
        // Restores the last known auto-renew flag so the free-mode check in onProgressChanged has
        // a value before billing answers.
        autoRenew= appState.getSettings().getBoolean("AUTO",false);
        if(autoRenew) {
            overtwomin=false;
        }
        Log.v("Billing", "318 creta "+autoRenew);
        mPositionUpdateHandler = new Handler();
        mPXHandler = new Handler();

        mVideoView = (VideoView) findViewById(R.id.videoView);

        isKeyboardHidden = true;

        DisplayMetrics displaymetrics = new DisplayMetrics();

        android.view.WindowManager wm = (android.view.WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displaymetrics);

        int screenHeight = displaymetrics.heightPixels;

        // The integer division happens first: a 1920 px screen gives 1920/4 = 480, and 0.9 × 480 =
        // 432 px.
        double adjustedScreenHeight = 0.9* (screenHeight/4);

        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.mainedit);
        mainLayout.setMinimumHeight((int)adjustedScreenHeight);

        mMainEditWindow = (AutoCompleteTextView) findViewById(R.id.multiAutoCompleteTextView);
        mMainEditWindow.setHeight((int)adjustedScreenHeight);


        mMainEditWindow.addTextChangedListener(inputTextWatcher);
        // A tap clears the placeholder through the modify-event path, so the watcher marks the
        // transcript modified. It then measures the soft keyboard one second later.
        mMainEditWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isKeyboardHidden = false;

                String content = "";
                Editable e = mMainEditWindow.getText();
                if (e != null) {
                    content = e.toString();
                }
                // Only the exact placeholder text is cleared; any real content is left untouched.
                if (content.length() > 0 && content.equals(getString(R.string.type_here))) {
                    updateTranscriptTextWithModifyEvent("");
                }

                Runnable mInitAction = new Runnable() {
                    @Override
                    public void run() {
                        final View rootView = findViewById(R.id.rootView);

                        Rect r = new Rect();

                        rootView.getWindowVisibleDisplayFrame(r);
                        int screenHeight = rootView.getRootView().getHeight();

                        // The keyboard height is the root height minus the visible frame, for
                        // example 1920 − 1100 = 820. Values of 100 px or less are not treated as a
                        // keyboard, so the old height is kept.
                        int keypadHeight = screenHeight - (r.bottom - r.top);
                        if (keypadHeight > 100) {
                            keyboardHeight = keypadHeight;
                        }
                        recalcTextPadHeigh();
                    }
                };
                // The one-second delay gives the keyboard time to appear before the visible frame
                // is measured.
                mPXHandler.postDelayed( mInitAction, 1000);
            }
        });

        mSeekBar = (SeekBar) findViewById(R.id.seekBar);
        mSeekBar.setOnSeekBarChangeListener(this);
        mSeekBar.setMax(100);
        mTextViewCurrentFileNameText = (TextView) findViewById(R.id.textViewFileName);
        mTextViewCurrentDurationText = (TextView) findViewById(R.id.textViewPosition);
        mTextViewCurrentTotalDurationText = (TextView) findViewById(R.id.textViewLength);

        buttonRev = (Button) findViewById(R.id.buttonRev);
        // Press-and-hold rewind. A non-null mOnRevHandler marks a hold in progress, so repeated
        // DOWN events are ignored and an UP without a hold does nothing.
        buttonRev.setOnTouchListener
                (
                        new View.OnTouchListener()
                        {

                            @Override
                            public boolean onTouch(View v, MotionEvent event)
                            {
                                if(event.getAction() == MotionEvent.ACTION_DOWN)
                                {
                                    if (mOnRevHandler != null)
                                    {
                                        return true;
                                    }

                                    mOnRevHandler = new Handler();
                                    if( mVideoView.isPlaying()){
                                        // Remembers that the hold paused playback, so the release
                                        // can resume it.
                                        isAudioIsPlay=true;
                                        mVideoView.pause();
                                    }
                                    // The first step runs after 500 ms, so a tap released sooner
                                    // removes the callback before any seek happens.
                                    mOnRevHandler.postDelayed(mRevAction, 500);
                                }

                                if(event.getAction() == MotionEvent.ACTION_UP)
                                {
                                    if (mOnRevHandler == null)
                                    {
                                        return true;
                                    }
                                    // Resumes only if this hold paused the player; otherwise the
                                    // release just ends the repeat.
                                    if(isAudioIsPlay)
                                    {
                                        isAudioIsPlay=false;
                                        try {
                                            startFilePlay();
                                            runProgressUpdateTimer();
                                        } catch (IOException e2) {
                                            e2.printStackTrace();
                                        }
                                    }
                                    mOnRevHandler.removeCallbacks(mRevAction);
                                    mOnRevHandler = null;
                                }

                                return true;
                            }
                        }
                );

        buttonFF = (Button) findViewById(R.id.buttonFF);
        buttonFF.setOnTouchListener
                (
                        new View.OnTouchListener()
                        {
                            @Override
                            public boolean onTouch(View v, MotionEvent event)
                            {
                                if(event.getAction() == MotionEvent.ACTION_DOWN)
                                {
                                    // With no file loaded the touch is not consumed; rewind has no
                                    // such check here because mRevAction returns early on its own.
                                    if (IsStringNullOrEmpty(mCurrentAudioPath)) {
                                        return false;
                                    }
                                    if (mOnFFHandler != null)
                                    {
                                        return true;
                                    }
                                    if( mVideoView.isPlaying()){
                                        isAudioIsPlay=true;
                                        mVideoView.pause();
                                    }
                                    mOnFFHandler = new Handler();
                                    mOnFFHandler.postDelayed(mFFAction, 500);
                                }
                                if(event.getAction() == MotionEvent.ACTION_UP) {
                                    if (mOnFFHandler == null){
                                        return true;
                                    }
                                    if(isAudioIsPlay)
                                    {
                                        isAudioIsPlay=false;
                                        try {
                                            startFilePlay();
                                            runProgressUpdateTimer();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    mOnFFHandler.removeCallbacks(mFFAction);
                                    mOnFFHandler = null;
                                }
                                return true;
                            }
                        }
                );

        utils = new Utilities();

        mVideoView.setOnCompletionListener(this);

        buttonPlayorpause = (Button) findViewById(R.id.buttonPlay);
        buttonPlayLong = (Button) findViewById(R.id.buttonStop);
        // The LONGPLAY setting decides which of the two play buttons is visible; only one is shown
        // at a time.
        SharedPreferences mySharedPreferences = getSharedPreferences(SettingsActivity.SETTINGS, Context.MODE_PRIVATE);
        if (mySharedPreferences.getBoolean(SettingsActivity.LONGPLAY, false)) {
            buttonPlayLong.setVisibility(View.VISIBLE);
            buttonPlayorpause.setVisibility(View.GONE);
        }else {
            buttonPlayLong.setVisibility(View.GONE);
            buttonPlayorpause.setVisibility(View.VISIBLE);
        }


        // Hold-to-play. A press starts playback, and a release pauses and jumps back by the
        // configured amount. The press shows the upgrade dialog when overtwomin is set or the
        // player is already playing.
        buttonPlayLong.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            if (IsStringNullOrEmpty(mCurrentAudioPath)) {
                                return true;
                            }

                            if(!overtwomin && !mVideoView.isPlaying()) {
                                try {
                                    startFilePlay();
                                    runProgressUpdateTimer();
                                } catch (IOException e2) {
                                    e2.printStackTrace();
                                }
                            }
                            else
                                alertDialog.show();

                        }

                        if (event.getAction() == MotionEvent.ACTION_UP) {

                            if (IsStringNullOrEmpty(mCurrentAudioPath)) {
                                return true;
                            }

                            if (!overtwomin) {
                               if( mVideoView.isPlaying()){
                                   mVideoView.pause();

                                   // Jump-back is clamped at zero, for example pos 4000 with rx
                                   // 5000 gives 0. A zero setting leaves the position where it
                                   // paused.
                                   int rx = appState.getJumpBackXSecondsInMilliseconds();
                                   if(rx > 0){
                                       int newPos = mPos.get()- rx;

                                       if(newPos < 0){
                                           newPos = 0;
                                       }

                                       mPos.set(newPos);
                                       mVideoView.seekTo(mPos.get());

                                   }
                               }
                            }

                        }
                return true;
            }
        }
        );

        // Tap-to-toggle: pauses (with jump-back via onStop) when playing and plays otherwise,
        // unless the free-mode limit has been reached.
        buttonPlayorpause.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {


                    if (!overtwomin) {
                        if (mVideoView.isPlaying()) {
                            onStop(v);
                        } else {
                            onPlay(v);
                        }
                    }
                    else
                        alertDialog.show();
                }
            return true;
            }
    });


        // Built once and reused by the play buttons and the seek bar check. It is not cancelable,
        // so it closes only through its two buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
       builder.setMessage("You are currently in free mode, " +
                "which allows you to play only the first two minutes of a file. " +
                "To play the full file, please close this message and click Upgrade.")
                .setTitle("Subscription Purchase Alert")
                .setCancelable(false)
               .setPositiveButton("Upgrade", new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialogInterface, int i) {
                       startActivity(new Intent(MainActivity.this, UpgradeActicity.class));

                   }
               })
               .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int which) {
                       dialog.cancel();
                   }
               });

       alertDialog = builder.create();



        // Touching the scroll view lets the edit box's parent intercept touches again, so the page
        // scrolls.
        nestedScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                mMainEditWindow.getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });

        // Touching the edit box asks its parent not to intercept, so drags scroll the text inside
        // the box instead of the page.
        mMainEditWindow.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                mMainEditWindow.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
    }

    private boolean isKeyboardHidden = false;
    /**
     * Measured keyboard height in px: set after a tap on the edit box, reset to 0 by onToggle, and
     * subtracted in recalcTextPadHeigh.
     */
    private int keyboardHeight = 0;

    /**
     * Steps back 3 s, clamped at zero, seeks, and reschedules itself every 500 ms while a hold is
     * active, for example 7000 → 4000 → 1000 → 0.
     */
    Runnable mRevAction = new Runnable() {
        @Override
        public void run() {

            if (IsStringNullOrEmpty(mCurrentAudioPath)) {
                return;
            }

            mPos = new AtomicInteger(Math.max(mPos.get() - 3 * 1000, 0));
            mVideoView.seekTo(mPos.get());
            // The repeat ends only when the release path removes this callback and nulls the
            // handler.
            mOnRevHandler.postDelayed(this, 500);
        }
    };

    /**
     * Steps forward 3 s per tick, for example 10000 → 13000 → 16000, rescheduling every 500 ms
     * until release.
     */
    Runnable mFFAction = new Runnable() {
        @Override
        public void run() {

            if (IsStringNullOrEmpty(mCurrentAudioPath)) {
                return;
            }
            mPos = new AtomicInteger(mPos.get() + 3 * 1000);
            mVideoView.seekTo(mPos.get());
            mOnFFHandler.postDelayed(this, 500);
        }
    };

    /**
     * Sizes the edit area to 0.85 of what remains after the menu, shortcut bar and keyboard, for
     * example 0.85 × (1920 − 150 − 120 − 820) = 705 px. It must run after layout, because the bar
     * heights are 0 before that.
     */
    private void recalcTextPadHeigh() {
        LinearLayout menuLayout = (LinearLayout) findViewById(R.id.menu);
        LinearLayout shortcutLayout = (LinearLayout) findViewById(R.id.shortcut);

        int menuHeight = menuLayout.getHeight();
        int shortcutHeight = shortcutLayout.getHeight();


        DisplayMetrics displaymetrics = new DisplayMetrics();
        android.view.WindowManager wm = (android.view.WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displaymetrics);

        int height = displaymetrics.heightPixels;

        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.mainedit);

        double recommendedHeight = 0.85* (height - menuHeight - shortcutHeight - keyboardHeight);

        mainLayout.setMinimumHeight((int)recommendedHeight);
    }

    private TextWatcher inputTextWatcher = new TextWatcher() {

        public void afterTextChanged(Editable s) {

        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // Every change marks the transcript modified. Only the newly inserted range [start,
        // start+count) is scanned for a newline.
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            appState.setIsTranscriptModified(true);

            int inputlen = count + start;
            boolean containsNewline = false;
            for (int i = start; i < inputlen; i++) {
                if (s.charAt(i) == '\n') {
                    containsNewline = true;
                    break;
                }
            }
            // Two consecutive changes that contain a newline trigger a paragraph stamp. A change
            // without one resets the counter, and a single paste holding two newlines counts only
            // once.
            if (containsNewline) {
                enterCount++;
                if (enterCount < 2) {
                    // A paragraph timestamp needs two consecutive new lines
                    return;
                }
                if (appState.IsAddTimeAtTheStartOfParagraph()) {
                    // The stamp is the current second, minus 5 when that setting is on, clamped at
                    // zero; for example pos 3200 gives 3, minus 5 is −2, clamped to 0.
                    int stampInSeconds = mPos.get() / 1000;
                    if (appState.IsSub5Seconds()) {
                        stampInSeconds = stampInSeconds - 5;
                    }
                    if (stampInSeconds < 0) {
                        stampInSeconds = 0;
                    }
                    if (!mTimesMap.contains(stampInSeconds)) {
                        // insertText swaps the text with the watcher detached, so this insertion
                        // does not re-enter the watcher or count as another newline.
                        insertText(appState.getTimeStamp(stampInSeconds * 1000) + "\n", false);
                    }
                    mTimesMap.add(stampInSeconds);
                }
                // The counter resets after a stamp attempt, so the next paragraph again needs two
                // Enters.
                enterCount = 0;
            } else {
                enterCount = 0;
            }
        }
    };

    /**
     * Flushes buffered timer stamps once the character before the cursor is a space, comma or
     * period, or the text is empty.
     */
    private  void printBufferedTimes()
    {
        if (mBufferedTimesList.size() > 0)
        {
            int pos = Math.max(mMainEditWindow.getSelectionStart(), 0);
            String content = mMainEditWindow.getText().toString();

            int offset = pos - 1;
            // When the cursor sits at position 0 with non-empty text, previousChar stays the whole
            // content, so the test then looks at the last character of the text.
            String previousChar = content;

            if(offset >= 0 && content.length() > 0)
            {
                previousChar = content.substring(offset, pos);
            }

            if (previousChar.endsWith(" ") ||
                    previousChar.endsWith(",") ||
                    previousChar.endsWith(".") ||
                    content.length() == 0)
            {
                // Each stamp is inserted with isFromTimeTimer false so it cannot be buffered
                // again. Each insert moves the cursor past itself, so stamps appear in set order.
                for(String text : (ConcurrentSkipListSet<String>)mBufferedTimesList)
                {
                    insertText(text, false);
                }
                mBufferedTimesList.clear();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Billing is queried again on every resume, which refreshes the subscription flags each
        // time the screen returns.
        appState.initInAppBilling(mGotInventoryListener);
        // Loading overwrites the position, paths and text with the saved copy written in onPause,
        // and merges the saved per-file positions into the map.
        loadLastTimeWork();

        if (!IsStringNullOrEmpty(mCurrentAudioPath)) {
            // Reopens the saved file at the saved position, restarts it only if it was playing,
            // and restarts the UI timer either way.
            mVideoView.setVideoPath(mCurrentAudioPath);
            mVideoView.seekTo(mPos.get());
            if (mIsPlaying) {
                mVideoView.start();
            }
            runProgressUpdateTimer();
        }
        setCursorPositionToEnd();

    }

    /**
     * Clears the transcript path and shows the placeholder without marking the text modified.
     */
    private void setNewTranscriptName() {
        mCurrentTranscriptPath = "";
        updateTranscriptTextNoModifyEvent(getString(R.string.type_here));
    }

    @Override
    protected void onPause() {
        super.onPause();
        saveLastTimeWork();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Stops the 100 ms loop so it does not run against a destroyed view.
        mPositionUpdateHandler.removeCallbacks(mUpdateTimeTask);

        if (!IsStringNullOrEmpty(mCurrentAudioPath)) {
            mVideoView.stopPlayback();
        }

        appState = (AppSharedState) getApplicationContext();
        // Releases the billing helper; late inventory callbacks check IsDestoryed and return.
        appState.getInAppHelper().destroy();
    }

    private Handler mOnRevHandler = null;
    private Handler mOnFFHandler = null;

    /**
     * The path is set only on the first play after a file is chosen; later calls just seek and
     * resume. A position of 0 skips the seek.
     */
    private void startFilePlay() throws IOException {
        if (isNewFile) {
            mVideoView.setVideoPath(mCurrentAudioPath);
            isNewFile = false;
        }
        if (mPos.get() > 0) {
            mVideoView.seekTo(mPos.get());
        }

        mVideoView.start();
    }



    /**
     * The watcher is detached while text is set, so loading or inserting text does not mark it
     * modified, bump enterCount or add paragraph stamps.
     */
    private synchronized void updateTranscriptTextNoModifyEvent(String newText) {
        mMainEditWindow.removeTextChangedListener(inputTextWatcher);
        mMainEditWindow.setText(newText);
        mMainEditWindow.addTextChangedListener(inputTextWatcher);
    }

    /**
     * Keeps the watcher attached, so this replacement counts as an edit and marks the transcript
     * modified.
     */
    private synchronized void updateTranscriptTextWithModifyEvent(String newText) {
        mMainEditWindow.setText(newText);
    }

    public void loadLastTimeWork() {
        SharedPreferences prefs = getSharedPreferences(LAST_WORK,
                Context.MODE_PRIVATE);
        // Missing keys fall back to position 0, empty paths, not playing, and the placeholder
        // text.
        mPos = new AtomicInteger(prefs.getInt(M_POS, 0));
        mPosTotal = new AtomicInteger(prefs.getInt(M_POS_TOTAL, 0));
        mCurrentAudioPath = prefs.getString(M_CURRENT_AUDIO_PATH, "");
        mCurrentTranscriptPath = prefs.getString(M_CURRENT_TRANSCRIPT_PATH, "");
        mIsPlaying = prefs.getBoolean(M_IS_PLAYING, false);
        mCurrentText = prefs.getString(M_CURRENT_TEXT, getString(R.string.type_here));
        updateTranscriptTextNoModifyEvent(mCurrentText);

        String fileAndPos = prefs.getString(FILE_AND_POS, "");
        if (TextUtils.isEmpty(fileAndPos) == false && fileAndPos.length() > 0) {
            // Splits on ';' and then '|'. A pair without a valid number throws and is skipped
            // silently, so "/a.mp3|5000;bad" restores only /a.mp3. A trailing ';' adds no empty
            // entry because split drops trailing empties.
            String [] pairs = fileAndPos.split(";");
            for (String pair : pairs) {
                String [] tokens = pair.split("\\|");
                try {
                    mFileAndPosMap.put(tokens[0], Integer.parseInt(tokens[1]));
                } catch (Exception e) {
                }
            }
        }

        try{
            // Shows only the file name, not the full path, in the label.
            if (mCurrentAudioPath != null && mCurrentAudioPath.length() > 0) {
                File fileObj = new File(mCurrentAudioPath);
                mTextViewCurrentFileNameText.setText(fileObj.getName());
            }
        }
        catch (Exception e)
        {}
    }

    public void saveLastTimeWork() {

        SharedPreferences.Editor editPrefs = getSharedPreferences(LAST_WORK,
                Context.MODE_PRIVATE).edit();
        // The edit box's current text is saved as-is, including the placeholder if nothing was
        // typed.
        editPrefs.putInt(M_POS, mPos.get());
        editPrefs.putInt(M_POS_TOTAL, mPosTotal.get());
        editPrefs.putString(M_CURRENT_AUDIO_PATH, mCurrentAudioPath);
        editPrefs.putString(M_CURRENT_TRANSCRIPT_PATH, mCurrentTranscriptPath);
        editPrefs.putBoolean(M_IS_PLAYING, mIsPlaying);
        editPrefs.putString(M_CURRENT_TEXT, mMainEditWindow.getText().toString());

        // Packs the per-file map in the same path|millis; format that loadLastTimeWork parses.
        StringBuilder allFilePos = new StringBuilder();
        for (Map.Entry<String, Integer> entry : mFileAndPosMap.entrySet()) {
            allFilePos.append(entry.getKey()).append("|").append(entry.getValue()).append(";");
        }
        editPrefs.putString(FILE_AND_POS, allFilePos.toString());
        // commit writes synchronously, so the data is stored before onPause returns.
        editPrefs.commit();
    }

    /**
     * Removing before posting keeps exactly one 100 ms loop running; without it each call would
     * start another chain.
     */
    public void runProgressUpdateTimer() {
        mPositionUpdateHandler.removeCallbacks(mUpdateTimeTask);
        mPositionUpdateHandler.postDelayed(mUpdateTimeTask, 100);
    }

    private Runnable mUpdateTimeTask = new Runnable() {
        @Override
        public void run() {
            // While paused, the last position is kept, so seeks that change mPos still show in the
            // labels and seek bar.
            if (mVideoView.isPlaying()) {
                mPos = new AtomicInteger(mVideoView.getCurrentPosition());
                mPosTotal = new AtomicInteger(mVideoView.getDuration());
            }
            // With an expired licence, passing two minutes warns, stops playback and returns
            // without reposting, which ends the loop until runProgressUpdateTimer is called again.
            if(isLisenceExpire && mPos.get() > TWO_MINUTES)
            {
                    DialogHelper.warning(currentActicity, getString(R.string.trial_period_expired));
                    mVideoView.stopPlayback();
                    return;
            }

            mTextViewCurrentDurationText.setText("" + utils.milliSecondsToTimer(mPos.get()));
            mTextViewCurrentTotalDurationText.setText("" + utils.milliSecondsToTimer(mPosTotal.get()));

            int progress = utils.getProgressPercentage(mPos.get(), mPosTotal.get());
            mSeekBar.setProgress(progress);

            int timestampIntervalInSeconds = appState.getEveryXSeconds();
            // Ticks come every 100 ms, so the same second is seen about ten times; mTimesMap and
            // the map removal keep each stamp to one insertion.
            int currentTimestamp = mPos.get() / 1000;

            // A stamp queued for second 65 is inserted when a tick lands in that second, even
            // while paused. A seek past that second leaves the entry waiting in the map.
            if(mFutureTimesMap.containsKey(currentTimestamp)) {
                String time = mFutureTimesMap.remove(currentTimestamp);
                insertText( time, true);

            }


            // An interval of 0 turns periodic stamps off. With 30 s, second 90 gives 90 % 30 = 0
            // and gets a stamp.
            if (mVideoView.isPlaying() && timestampIntervalInSeconds > 0) {
                int interval = currentTimestamp % timestampIntervalInSeconds;

                if (interval == 0) {
                    if (!mTimesMap.contains(currentTimestamp)) {
                        if (appState.IsDelay5Seconds()) {
                            // With the delay on, the stamp for second 60 is stored under key 65
                            // but still shows the 60 s time.
                            mFutureTimesMap.put(currentTimestamp+5, appState.getTimeStamp(currentTimestamp * 1000));
                        }
                        else {
                            insertText( appState.getTimeStamp(currentTimestamp * 1000),true );
                        }

                        // The second is marked used even when its stamp is only queued, so later
                        // ticks in the same second do not queue it twice.
                        mTimesMap.add(currentTimestamp);

                    }
                }
            }
            if (mVideoView.isPlaying()) {
                // Buffered stamps flush only while playing, once the user has typed a word
                // boundary.
                printBufferedTimes();
            }
            mPositionUpdateHandler.postDelayed(this, 100);
        }
    };

    /**
     * Inserts at the cursor, or at 0 when there is no selection. Typed or manual text always goes
     * in. Timer text goes in only when the character before the cursor is a space, comma or
     * period; otherwise it is buffered. At position 0 previousChar stays empty, so timer text is
     * buffered. For example, with "hello, " and the cursor at 7 the previous character is a space,
     * so the stamp is inserted.
     */
    private void insertText(String aText, boolean isFromTimeTimer) {
        int pos = Math.max(mMainEditWindow.getSelectionStart(), 0);
        String content = mMainEditWindow.getText().toString();
        String previousChar = "";
        int offset;
        if (isFromTimeTimer)
        {
            offset = pos - 1;
            if(offset >= 0)
            {
                previousChar = content.substring(offset, pos);
            }
        }

        if (isFromTimeTimer == false ||
                previousChar.endsWith(" ") ||
                previousChar.endsWith(",") ||
                previousChar.endsWith(".")) {
            StringBuilder sb = new StringBuilder(content);
            String newText = sb.insert(pos, aText).toString();
            // The text is swapped with the watcher detached and then marked modified explicitly.
            // The cursor is placed just after the inserted text.
            updateTranscriptTextNoModifyEvent(newText);
            appState.setIsTranscriptModified(true);
            mMainEditWindow.setSelection(pos + aText.length());
        }
        else
        {
            mBufferedTimesList.add(aText);
        }
    }

    /**
     * Set when a rewind or forward hold paused playback, so the release, or myStartRun for keys,
     * resumes it.
     */
    private boolean isAudioIsPlay = false;

    /**
     * Manual stamp at the current whole second, inserted immediately even if that second was
     * already stamped, and recorded so the timer skips it.
     */
    public void onTime(View view) {
        int stampInSeconds = mPos.get() / 1000;
        insertText(appState.getTimeStamp(stampInSeconds * 1000), false);
        mTimesMap.add(stampInSeconds);
    }

    /**
     * Does nothing without a file. Otherwise plays and restarts the UI loop.
     */
    public void onPlay(View view) {
        if (IsStringNullOrEmpty(mCurrentAudioPath)) {
            return;
        }
        try {
            startFilePlay();
            runProgressUpdateTimer();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Pauses, then jumps back by the configured amount, clamped at zero; for example 30000 − 3000
     * = 27000. mPos comes from the last timer tick, so it can lag the player by up to 100 ms.
     */
    public void onStop(View view) {
        mVideoView.pause();
        int rx = appState.getJumpBackXSecondsInMilliseconds();
        if(rx > 0){
            int newPos = mPos.get()- rx;
            if(newPos < 0){
                newPos = 0;
            }
            mPos.set(newPos);
            mVideoView.seekTo(mPos.get());
        }
    }

    /**
     * Plays for a configured time, then pauses and jumps back. If playback has already stopped
     * when the delay ends, nothing happens.
     */
    public void onPX(View view) {
        if( mVideoView != null )
        {
            if( mVideoView.isPlaying() == false)
            {
                mVideoView.start();
            }
        }
        mPXHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (mVideoView == null || mVideoView.isPlaying() == false)
                {
                    return ;
                }
                mVideoView.pause();
                int newPos = mPos.get()- appState.getJumpBackXSecondsInMilliseconds();
                if(newPos < 0){
                    newPos = 0;
                }
                mPos = new AtomicInteger(newPos);
                mVideoView.seekTo(newPos);
            }
        }, appState.getEveryXSecondsPXInMilliseconds());
    }

    /**
     * Seeks back by the RX amount from the last known position, clamped at zero. The timer is
     * removed and reposted so only one loop runs, and it restarts even if it was not running
     * before.
     */
    public void onRX(View view) {
        mPositionUpdateHandler.removeCallbacks(mUpdateTimeTask);

        int newPos = mPos.get() - appState.getEveryXSecondsRXInMilliseconds();
        if(newPos < 0){
            newPos = 0;
        }
        mPos = new AtomicInteger(newPos);
        mVideoView.seekTo(newPos);
        mPositionUpdateHandler.postDelayed(mUpdateTimeTask, 100);
    }

    public void onVideoClick(View view) {
        mVideoView.setVisibility(View.VISIBLE);
    }

    /**
     * Whitespace-only strings count as empty, as well as null.
     */
    private boolean IsStringNullOrEmpty(String test) {
        if (test == null || test.trim().equals("")) {
            return true;
        }
        return false;
    }

    /**
     * Both read and write storage must be granted for the choosers to open.
     */
    private boolean checkPermission()
    {
        int result = ContextCompat.checkSelfPermission(getApplicationContext(), WRITE_EXTERNAL_STORAGE);
        int result1 = ContextCompat.checkSelfPermission(getApplicationContext(), READ_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED && result1==PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Only asks for permission; the chooser is not opened here, so the user must tap again after
     * granting.
     */
    private void requestPermission()
    {
        ActivityCompat.requestPermissions(MainActivity.this,
                new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, 100);
    }


    /**
     * An expired version shows a warning with a download link and opens nothing. Otherwise the
     * chooser starts in the public Music directory.
     */
    public void onAudioFileChoose(View view) {
        if (isVersionExpire) {
            DialogHelper.warningWithLinkOnClick(this, getString(R.string.version_expire), getString(R.string.download_link));
            return;
        }

        if(!checkPermission())
        {
            requestPermission();
        }
        else
        {
            String selectPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).toString();
            FileAudioDialog dialog = new FileAudioDialog(this);
            dialog.setFileSortedBy(1);
            dialog.setShowDirectoryOnly(false);
            dialog.setListFileFirst(true);
            dialog.initDirectory(selectPath);
            dialog.addFileListener(new DialogBase.FileSelectedListener() {
                @Override
                public void fileSelected(File file, String[] dirNames, String[] filenames) {
                    // Marks the file as new so startFilePlay sets the path, and stops the current
                    // player first.
                    isNewFile = true;
                    mVideoView.stopPlayback();

                    // Saves the outgoing file's position so returning to it later resumes there.
                    if (mCurrentAudioPath != null && mCurrentAudioPath.length() > 0) {
                        mFileAndPosMap.put(mCurrentAudioPath, mPos.get());
                    }
                    mCurrentAudioPath = file.getAbsolutePath();
                    mTextViewCurrentFileNameText.setText(file.getName());
                    // Restores the chosen file's saved position, or 0 if it was never opened.
                    // getAbsolutePath gives a non-empty path, so in effect only the map lookup
                    // decides.
                    mPos = ((mCurrentAudioPath != null && mCurrentAudioPath.length() > 0) && mFileAndPosMap.containsKey(mCurrentAudioPath)) ?
                            new AtomicInteger(mFileAndPosMap.get(mCurrentAudioPath)) : new AtomicInteger(0);
                    // Stamps already used belong to the previous file, so the set is cleared to
                    // allow stamping the same seconds again.
                    mTimesMap.clear();
                    try {
                        startFilePlay();
                        runProgressUpdateTimer();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }

                @Override
                public void newFile() {
                }

            });

            dialog.addDirectoryListener(new DialogBase.DirSelectedListener() {
                public void directorySelected(File directory,
                                              String[] dirNames, String[] filenames) {
                }
            });

            dialog.showDialog();
        }
    }

    /**
     * Passes the current path, text and modified flag to the dialog so it has the unsaved content;
     * the dialog starts in the Transcripts folder.
     */
    public void onTranscriptFileChoose(View view) {
        if(!checkPermission())
        {
            requestPermission();
        }
        else
        {
            TranscriptDialog dialog = new TranscriptDialog(this);
            dialog.setFileSortedBy(1);
            dialog.setShowDirectoryOnly(false);
            dialog.setListFileFirst(true);
            dialog.setCurrentFilePath(mCurrentTranscriptPath);
            dialog.setCurrentContentForSave(mMainEditWindow.getText().toString());
            dialog.setIsTextModified(appState.isIsTranscriptModified());
            dialog.initDirectory(getTranscriptsPath());
            dialog.addFileListener(new DialogBase.FileSelectedListener() {
                @Override
                public void fileSelected(File file, String[] dirNames, String[] filenames) {
                    appState.setIsTranscriptModified(false);
                    mCurrentTranscriptPath = file.getAbsolutePath();
                    BufferedReader reader = null;

                    StringBuilder sb = new StringBuilder();
                    try {
                        reader = new BufferedReader(new FileReader(file));
                        String line = null;
                        // Each line gets a '\n' appended, so the loaded text always ends with a
                        // newline even if the file did not.
                        while ((line = reader.readLine()) != null) {
                            sb.append(line).append('\n');
                        }
                    } catch (IOException e) {
                        // On a read error the message is shown and the path cleared, but any lines
                        // read before the error are still loaded below.
                        DialogHelper.error(MainActivity.this, e.getMessage());
                        mCurrentTranscriptPath = "";
                    } finally {
                        if (reader != null) {
                            try {
                                reader.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Loaded without a modify event, so the freshly opened file is not marked
                    // modified.
                    updateTranscriptTextNoModifyEvent(sb.toString());
                }

                @Override
                public void newFile() {
                    setNewTranscriptName();
                }

            });

            dialog.addDirectoryListener(new DialogBase.DirSelectedListener() {
                public void directorySelected(File directory,
                                              String[] dirNames, String[] filenames) {
                }
            });

            dialog.showOptionDialog();
        }
    }

    public void onHelp(View view) {
        // Pauses before leaving, so audio does not keep playing behind the browser.
        mVideoView.pause();
        startActivity(new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse(getString(R.string.uri_help))));
    }

    public void onUpgrade(View view) {
        mVideoView.pause();
        startActivity(new Intent(this, UpgradeActicity.class));
    }

    public void onSettings(View view) {
        mVideoView.pause();

        startActivity(new Intent(this, SettingsActivity.class));
    }


    /**
     * Hides the keyboard, forgets its height, and gives the edit area the freed space.
     */
    public void onToggle(View view) {
        isKeyboardHidden = true;
        keyboardHeight = 0;
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mMainEditWindow.getWindowToken(), 0);

        recalcTextPadHeigh();
    }

    private void setCursorPositionToEnd()
    {
        mMainEditWindow.setSelection(mMainEditWindow.getText().length());
    }


    /**
     * Preset snippets are inserted immediately at the cursor, since they are not timer text.
     */
    public void onF1Key(View view) {
        insertText(appState.getFText(SettingsActivity.F_1), false);
    }

    public void onF2Key(View view) {
        insertText(appState.getFText(SettingsActivity.F_2), false);
    }

    public void onF3Key(View view) {
        insertText(appState.getFText(SettingsActivity.F_3), false);
    }

    public void onF4Key(View view) {
        insertText(appState.getFText(SettingsActivity.F_4), false);
    }

    public void onF5Key(View view) {
        insertText(appState.getFText(SettingsActivity.F_5), false);
    }

    /**
     * Runs for user drags and for the timer's setProgress calls alike, so this check also applies
     * during normal playback. Without auto-renew, any pos + 2000 ≥ 120000 (pos 118000 or more)
     * sets overtwomin, pauses with jump-back and shows the dialog. Otherwise overtwomin is
     * cleared.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        int pos = utils.progressToTimer(progress, mPosTotal.get());
      Log.v("Billing", " 894 progres "+autoRenew);
        if(!autoRenew && TWO_MINUTES <= (pos+2000) ) {
            overtwomin =true;
           onStop(null);
            alertDialog.show();
        }else
            overtwomin=false;

        // Shows the position under the thumb while dragging, before any seek happens.
        mTextViewCurrentDurationText.setText("" + utils.milliSecondsToTimer(pos));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the loop so it does not move the thumb back during a drag.
        mPositionUpdateHandler.removeCallbacks(mUpdateTimeTask);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mPositionUpdateHandler.removeCallbacks(mUpdateTimeTask);
        int progress = seekBar.getProgress();

        // While playing, the live duration is used and stored. When paused, the saved total is
        // used; it is 0 if nothing has played yet.
        if(mVideoView.isPlaying()){
            int duration = mVideoView.getDuration();
            int currentPosition = utils.progressToTimer(progress, duration);
            mPos = new AtomicInteger(currentPosition);
            mPosTotal = new AtomicInteger(duration);
        }else{
            int currentPosition = utils.progressToTimer(progress, mPosTotal.get());
            mPos = new AtomicInteger(currentPosition);
        }

        // Seeks to the released position and restarts the loop, which had been stopped when the
        // drag began.
        mVideoView.seekTo(mPos.get());
        runProgressUpdateTimer();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
    }

    @Override
    public void onPrepared(MediaPlayer mp) {

    }

    public void onPhysicalKeyboardSettings(View view) {
        startActivity(new Intent(this, KeyboardActivity.class));
    }

    /**
     * Keys are looked up by scan code in the remap table. Mapped keys other than REV, FORWARD and
     * PLAY act on DOWN, so their UP is just consumed. Unmapped keys go to the default handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        String keyname = appState.getKeyRemapped(event.getScanCode());
        if(keyname.length() > 0 &&
                !keyname.equals(KeyboardActivity.S_REV) && !keyname.equals(KeyboardActivity.S_FORWARD) && !keyname.equals(KeyboardActivity.S_PLAY)
                )
        {
            return true;
        }

        if (keyname.equals(KeyboardActivity.S_REV)) {
            // Only a tracked, uncanceled release ends a hold; onKeyDown calls startTracking for
            // these keys.
            if (event.isTracking() && !event.isCanceled())
            {
                if (mOnRevHandler == null)
                {
                    return true;
                }
                // Resumes after 150 ms. A new REV or FORWARD press in that window removes
                // myStartRun, so quick repeated taps keep playback paused.
                strarthandler.postDelayed(myStartRun, 150);
                mOnRevHandler.removeCallbacks(mRevAction);
                mOnRevHandler = null;
                return true;
            }
            return false;
        }
        if(keyname.equals(KeyboardActivity.S_FORWARD)) {
            if (event.isTracking() && !event.isCanceled()) {
                if (mOnFFHandler == null){
                    return true;
                }
                strarthandler.postDelayed(myStartRun, 150);
                mOnFFHandler.removeCallbacks(mFFAction);
                mOnFFHandler = null;

                return true;
            }
            return false;
        }
        if (keyname.equals(KeyboardActivity.S_PLAY)) {

            SharedPreferences mySharedPreferences = getSharedPreferences(SettingsActivity.SETTINGS, Context.MODE_PRIVATE);

            // In long-play mode the release schedules a stop after 150 ms. Key auto-repeat sends
            // further DOWN events that cancel it, so holding the key keeps audio playing.
            if(mySharedPreferences.getBoolean(SettingsActivity.LONGPLAY, false))
            {
                handler.postDelayed(mySTopRun,150);
                return true;
            }

            return false;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        String keyname = appState.getKeyRemapped(event.getScanCode());

        // An empty remap name means the key is not assigned, so the default handling applies.
        if(keyname.length() <= 0)
        {
            return super.onKeyDown(keyCode, event);
        }
        switch (keyname){
            case KeyboardActivity.S_REV:
                // Tracking lets onKeyUp confirm the release belongs to this press.
                event.startTracking();
                // Auto-repeat DOWN events arrive while the key is held; they are ignored once a
                // hold is active.
                if (mOnRevHandler != null) {
                    return true;
                }
                if( mVideoView.isPlaying()){
                    isAudioIsPlay=true;
                    // Unlike the touch path, this uses onStop, so the configured jump-back also
                    // applies before rewinding.
                    onStop(null);
                }
                mOnRevHandler = new Handler();
                strarthandler.removeCallbacks(myStartRun);

                // The first step runs after 1 ms instead of the 500 ms the touch buttons use.
                mOnRevHandler.postDelayed(mRevAction, 1);
                return true;

            case KeyboardActivity.S_FORWARD:
                event.startTracking();
                if (IsStringNullOrEmpty(mCurrentAudioPath)) {
                    return false;
                }
                if (mOnFFHandler != null){
                    return true;
                }
                if( mVideoView.isPlaying()){
                    isAudioIsPlay=true;
                    onStop(null);
                }
                mOnFFHandler = new Handler();
                strarthandler.removeCallbacks(myStartRun);
                mOnFFHandler.postDelayed(mFFAction, 1);
                return true;

            case KeyboardActivity.S_T:
                onTime(null);
                return true;

            case KeyboardActivity.S_PLAY:
                if(getSharedPreferences(SettingsActivity.SETTINGS, Context.MODE_PRIVATE).getBoolean(SettingsActivity.LONGPLAY, false))

                {
                    // audioIsStoped starts true, so the first press plays. Repeats only cancel the
                    // pending stop.
                    if(audioIsStoped ){
                        audioIsStoped=false;
                        onPlay(null);
                    }
                    handler.removeCallbacks(mySTopRun);
                    return true;
                }
                    // Outside long-play mode each press toggles between playing and paused.
                    if (mVideoView.isPlaying()) {
                        onStop(null);
                    } else {
                        onPlay(null);
                    }
                return true;

            case KeyboardActivity.S_PX:
                onPX(null);
                return true;

            case KeyboardActivity.S_RX:
                onRX(null);
                return true;

            case KeyboardActivity.S_1:
                onF1Key(null);
                return true;

            case KeyboardActivity.S_2:
                onF2Key(null);
                return true;

            case KeyboardActivity.S_3:
                onF3Key(null);
                return true;

            case KeyboardActivity.S_4:
                onF4Key(null);
                return true;

            case KeyboardActivity.S_5:
                onF5Key(null);
                return true;

        }

        return super.onKeyDown(keyCode, event);
    }
    /**
     * Schedules myStartRun after a REV or FORWARD key release; onKeyDown cancels it when a new
     * hold begins.
     */
    private Handler strarthandler = new Handler();
    /**
     * Schedules mySTopRun after a long-play key release; a new PLAY press cancels it.
     */
    private Handler handler = new Handler();
    /**
     * Long-play key state: true when stopped, so the next press plays and the scheduled stop runs
     * only once.
     */
    private boolean audioIsStoped = true;
    /**
     * Stops only if long-play audio is still marked as running, then marks it stopped for the next
     * press.
     */
    private Runnable mySTopRun = new Runnable() {

        public void run() {

            if(!audioIsStoped){
                audioIsStoped=true;
                onStop(null);
            }
        }

    };

    /**
     * Resumes only when a key hold had paused playback, clearing the flag so one release resumes
     * at most once.
     */
    private Runnable myStartRun = new Runnable() {

        public void run() {
           if(isAudioIsPlay) {
               isAudioIsPlay = false;
               onPlay(null);
           }
        }

    };

}
