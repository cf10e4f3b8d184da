/*
 * Runs a timed digit-memory game: a string of digits is shown for a set time, then hidden, and the
 * player re-types it on an on-screen keypad for points until a one-minute window closes. A
 * java.util.Timer posts a GameStep to the main-thread Handler every refreshDelay ms. That step
 * moves game_mode through countdown (0), play (1), a one-shot summary (2), a short wait (3) and
 * the end-screen buttons (4). onTouch maps each finger-down to a key and passes it to KeyEvent,
 * which checks digits against ReadDig and sets next_gen and finish_gen so a later tick shows a new
 * string. Points come from getResult, cached in BUF_ADD and BUF_OK at start, and at the end
 * RewriteHighScore merges the game into a ten-row table in SharedPreferences on its own thread.
 */
package com.evrazo.superbrain;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class GameActivity extends Activity implements OnTouchListener{
	private static final int SPLASH = 200;			// ms
	private static long refreshDelay = 16;			// 60 fps
	private String ReadDig, WriteDig;
	/**
	 * Wall-clock times in ms. real_time is refreshed on each GameStep tick and is also what
	 * KeyEvent and onTouch compare against. key_time is when input closes, local_time is when the
	 * shown digits are hidden, and splash_time is when the current score popup ends, or -1 once it
	 * is cleared. Time is key_time minus real_time.
	 */
	private long real_time, local_time, key_time, splash_time, Time;
	/**
	 * game_lat is how long each string stays visible in ms and game_num is its nominal length;
	 * both come from saved setting steps. bad_lat adds 300 ms to the next string's display after a
	 * wrong digit and also holds input until the error popup ends.
	 */
	private int game_lat, game_score, game_word_ok, game_word_bad, game_num, game_mode, bad_lat;
	/**
	 * These two flags mark the phases of a string: (true, false) means a new string is due,
	 * (false, true) means it is being shown, and (false, false) means the player is typing.
	 */
	private boolean next_gen, finish_gen;
	private RelativeLayout mainLayout;
	private LinearLayout lKeyboard, lStatistic;
	private TextView tScore, tTime, tMain, tInfo, tAddScore, tStat;
	private ImageView mImage;
	/**
	 * Key ids by position: index i is the button that types digit i unless the numpad layout swaps
	 * rows (see onTouch).
	 */
	private int[] keybut = new int[]{R.id.key0, R.id.key1, R.id.key2, R.id.key3, R.id.key4,
			 						 R.id.key5, R.id.key6, R.id.key7, R.id.key8, R.id.key9};
	private Button[] key = new Button[10];
	private Timer timer = new Timer();
	final Handler uiHandler = new Handler();
	/**
	 * Points for a correct digit at position i+1 of a string. The array is static, so every
	 * instance shares it and each onCreate refills it.
	 */
	private static final int[] BUF_ADD = new int[12];
	private static final int[] BUF_OK = new int[3];		// game_num, game_num-1, game_num-2 цифр
	BitmapDrawable frame_sc, frame_add, frame_bad, frame_ok;
	
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Rebuilds the whole screen and restarts the game for the reused activity. A timer task
		// runs on one timer only once, so both are made anew, and the countdown flags start over.
		timer.cancel();
		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				uiHandler.post(new GameStep());
			}
		};
		// Resets the once-only flags so the keyboard reveal and the final-seconds warning can
		// happen again.
		anim_st = false;
		anim_st2 = true;
		onCreate(Bundle.EMPTY);
		// Re-enables the end-screen buttons, each of which disables them after one press.
		butcont = true;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The game cannot run without the Singleton, so it hands off to SplashScreen and ends;
		// none of the fields below are set in that case.
		if (Singleton.getInstance() == null){
			Intent i = new Intent().setClass(this, SplashScreen.class);
			startActivity(i);
			finish();
		}
		else {
			setContentView(R.layout.activity_game);
			Singleton.getInstance().signInSilently(this);
			mainLayout = findViewById(R.id.MainGameView);
			mainLayout.setOnTouchListener(this);
			overridePendingTransition(R.anim.inside, R.anim.outside);
			Singleton.digits = Typeface.createFromAsset(getAssets(), Singleton.game_font_name);
			lKeyboard = findViewById(R.id.keyboard);
			lStatistic = findViewById(R.id.statistic);
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			Singleton.mSettings = getSharedPreferences(Singleton.APP_SETTINGS, Context.MODE_PRIVATE);
			Singleton.mHighScores = getSharedPreferences(Singleton.APP_HIGHSCORES, Context.MODE_PRIVATE);
		    mImage = findViewById(R.id.iconSwitcher);
		    frame_sc = (BitmapDrawable) getResources().getDrawable(R.drawable.icon_sc);
		    frame_add = (BitmapDrawable) getResources().getDrawable(R.drawable.icon_add);
		    frame_bad = (BitmapDrawable) getResources().getDrawable(R.drawable.icon_bad);
		    frame_ok = (BitmapDrawable) getResources().getDrawable(R.drawable.icon_ok);
		    mImage.setBackgroundDrawable(frame_sc);
		    // Settings store step indices (default 5), which become a display time in ms and a
		    // string length as MIN + STEP * index.
		    game_lat = Singleton.MIN_LAT + Singleton.STEP_LAT*Singleton.mSettings.getInt(Singleton.APP_LAT, 5);
		    game_num = Singleton.MIN_NUM + Singleton.STEP_NUM*Singleton.mSettings.getInt(Singleton.APP_NUM, 5);
		    real_time = (new Date()).getTime();
		    // Input closes 63.5 s from now: about 2.5 s of countdown (labels 3, 2, 1), then play
		    // while Time falls from 61 s to 1 s, which is 60 s.
		    key_time = real_time + 63500L;
		    local_time = real_time - game_lat;
		    // The popup deadline starts already expired, so the first tick clears the popup and
		    // sets splash_time to -1.
		    splash_time = real_time - SPLASH;
		    game_mode = 0;
			game_score = 0;
			game_word_ok = 0;
			game_word_bad = 0;
			next_gen = true;
			finish_gen = false;
			Time = key_time - real_time;
			ReadDig = "";
			WriteDig = "";
			tScore = findViewById(R.id.tScore);
			tScore.setTypeface(Singleton.font);
			tTime = findViewById(R.id.tTime);
			tTime.setTypeface(Singleton.font);
			tMain = findViewById(R.id.tMain);
			tMain.setTypeface(Singleton.digits);
			// Strings get a smaller text size as they get longer: game_num 8 gives 2x the font
			// size, and 16 gives 1x.
			float dig_s = (24f - game_num) / 8f;
			tMain.setTextSize(dig_s*Singleton.game_font_size);
			tInfo = findViewById(R.id.tInfo);
			tInfo.setTypeface(Singleton.font);
			tStat = findViewById(R.id.statText);
			tStat.setTypeface(Singleton.font);
			tAddScore = findViewById(R.id.tAddScore);
			tAddScore.setTypeface(Singleton.font);
			tScore.setText(String.valueOf(game_score));
			// Time/1000 is whole-number long division, so Math.ceil already receives an integer:
			// 63500 ms shows 63.
			tTime.setText(String.valueOf((long)Math.ceil(Time/1000)));
			tMain.setText(ReadDig);
			// The countdown label subtracts the 60 s of play: 63500 ms gives 63 - 60 = 3.
			String point = " (" + Integer.toString((int)Math.ceil(Time/1000) - 60) + ")";
			tInfo.setText(getString(R.string.info_ready) + point);
			tStat.setText("");
			tAddScore.setText("");
			// Возможные варианты сумм за слова:
			for (int i = 0; i < 12; i++)
				BUF_ADD[i] = getResult(i+1, false);
			for (int i = 0; i < 3; i++)
				BUF_OK[i] = getResult(game_num - i, true);
			// Button Listener:
			Button configBut = findViewById(R.id.configBut);
			configBut.setOnClickListener(buttonListener);
			Button restartBut = findViewById(R.id.restartBut);
			restartBut.setOnClickListener(buttonListener);
			Button summaryRestartBut = findViewById(R.id.ButRestart);
			summaryRestartBut.setTypeface(Singleton.font);
			summaryRestartBut.setOnClickListener(buttonListener);
		    Button highScoreBut = findViewById(R.id.ButHighScore);
		    highScoreBut.setTypeface(Singleton.font);
		    highScoreBut.setOnClickListener(buttonListener);
		    Button backBut = findViewById(R.id.ButBack);
		    backBut.setTypeface(Singleton.font);
		    backBut.setOnClickListener(buttonListener);
		    for (int i = 0; i < 10; i++){
		    	key[i] = findViewById(keybut[i]);
		    	key[i].setTypeface(Singleton.digits);
		    	key[i].setTextSize(Singleton.game_font_size);
				// The numpad layout swaps the top and bottom rows: keys 1-3 are labelled 7-9 and
				// keys 7-9 are labelled 1-3. onTouch applies the same offsets when typing.
				if (Singleton.numpad_enable && i != 0){
					if (i < 4)
						key[i].setText(String.valueOf(i + 6));
					if (i > 6)
						key[i].setText(String.valueOf(i - 6));
				}
		    };
		    //Timers:
			timer.scheduleAtFixedRate(task, 0, refreshDelay);
		}
	}
	
	/**
	 * anim_st is set on entering play and cleared by the final-seconds warning, so each of those
	 * happens once; anim_st2 lets the keyboard be revealed only once.
	 */
	private boolean anim_st = false;
	private boolean anim_st2 = true;
	
	/**
	 * One tick of the game loop. It refreshes the clock, advances game_mode on time thresholds,
	 * ends the score popup when it is due, then does the work of the current mode.
	 */
	class GameStep implements Runnable {
		@Override
		public void run(){
			real_time = new Date().getTime();
			// Time stops changing once the summary starts, so the checks for modes 3 and 4 compare
			// real_time with key_time instead.
			if (game_mode < 2){
				Time = key_time - real_time;
				tTime.setText(String.valueOf((long)Math.ceil(Time/1000)));}
			// With under 61.5 s left the keyboard is shown once, and under 61 s play begins. A
			// touch in mode 0 moves key_time so these thresholds are reached at once.
			if (Time < 61500 && game_mode == 0 && !anim_st){
			 if (Time < 61000){
					game_mode = 1;
					anim_st = true;
					tTime.clearAnimation();
					tTime.startAnimation(Singleton.addscore);
				}
			 if (anim_st2){
				lKeyboard.setVisibility(View.VISIBLE);
				if (Singleton.anim_enable)	lKeyboard.setLayoutAnimation(Singleton.controller);
				anim_st2 = false;
			 }
			}
			// Fires once when under 6 s remain: beep, red clock and pulse; clearing anim_st keeps
			// it from repeating.
			if (Time < 6000 && game_mode == 1 && anim_st){
				if (Singleton.sound_enable)
				Singleton.sounds.play(Singleton.sBeep, Singleton.volume, Singleton.volume, 0, 0, 1.0f);
				tTime.setTextColor(Color.parseColor("#FFFF0022"));
				if (Singleton.anim_enable){
					tTime.clearAnimation();
					tTime.startAnimation(Singleton.button);
				}
				anim_st = false;
			}
			if (Time < 1000 && game_mode == 1)
				game_mode = 2;	// Если последняя секунда ввода
			// The end-screen buttons appear 1 s after input closes, or sooner on a touch (see
			// onTouch).
			if ((real_time - key_time > 1000) && game_mode == 3)
				game_mode = 4;	// Если время истекло
			// Ends the score popup once its 200 ms are up. Setting -1 stops this from repeating,
			// and -1 also satisfies the real_time > splash_time checks that gate input.
			if ((splash_time - real_time <= 0) && splash_time != -1){
				tAddScore.setText("");
				if (Singleton.anim_enable){
					mImage.startAnimation(Singleton.outside_sc);
					tAddScore.clearAnimation();
				}
				splash_time = -1;
			}
			switch (game_mode){
				case 0:	// Отсчет в начале игры
					String point = " (" + Integer.toString((int)Math.ceil(Time/1000) - 60) + ")";
					tInfo.setText(getString(R.string.info_ready) + point);
					break;
				case 1:
					tScore.setText(String.valueOf(game_score));
					// A new string is due. After a mistake (bad_lat 300) it waits for the error
					// popup to end, so the correction stays readable for 200 ms, and the new
					// string then stays up for game_lat plus 300 ms.
					if (next_gen && !finish_gen)
						if (bad_lat == 0 || real_time > splash_time){
							local_time = real_time + game_lat + bad_lat;
							next_gen = false;
							finish_gen = true;
							ReadDig = Generate();
							WriteDig = "";
							tMain.setTextColor(Color.WHITE);
							tMain.setText(ReadDig);
							tInfo.setText(R.string.info_read);
							if (Singleton.anim_enable){
								tMain.clearAnimation();
								tMain.startAnimation(Singleton.info);
								tInfo.clearAnimation();
								tInfo.startAnimation(Singleton.info);
							}
						}
					// Hides the string when its display time ends, or as soon as a digit is typed,
					// and shows the typed digits in its place. While an error popup is up, the
					// correction stays on screen. The second case repeats on every tick while
					// typing, so the typed digits stay shown.
					if ((!next_gen && finish_gen && local_time - real_time <= 0) || 
							(WriteDig.length() > 0 && (bad_lat == 0 || real_time > splash_time))){
						finish_gen = false;
						tMain.setText(WriteDig);
						tInfo.setText(R.string.info_write);
					}
					break;
				case 2:
					// The clean-run bonus is paid only with at least one right string and no wrong
					// ones: game_num 8 with 10 strings gives 64*10*5 = 3200.
					if (game_word_ok > 0 && game_word_bad <= 0){
						int add_score = getResult(-1, true);
						game_score += add_score;
						splash_time = real_time + SPLASH;
						tAddScore.setText("+" + Integer.toString(add_score));
						mImage.setBackgroundDrawable(frame_ok);
						Singleton.sounds.play(Singleton.sOk, Singleton.volume, Singleton.volume, 0, 0, 1.0f);
						if (Singleton.anim_enable){
							mImage.startAnimation(Singleton.addscore);
							tAddScore.startAnimation(Singleton.addscore);
						}
					}
					ReadDig = "";
					finish_gen = true;
					tScore.setText(String.valueOf(game_score));
					tMain.setText("");
					tInfo.setText("");
					tTime.setText("");
					tStat.setText(getString(R.string.info_end) + "\r\n\r\n " + getString(R.string.st_str1) + " " +
							   	  Integer.toString(game_score) + getString(R.string.st_str2) + " " +
							   	  Integer.toString(game_word_ok) + getString(R.string.st_str3) + " " +
							   	  Integer.toString(game_word_bad));
					tMain.setVisibility(TextView.GONE);
					tInfo.setVisibility(TextView.GONE);
					lStatistic.setVisibility(LinearLayout.VISIBLE);
					if (Singleton.anim_enable)	lStatistic.startAnimation(Singleton.info);
					lKeyboard.setVisibility(View.GONE);
					// Saves on a background thread; moving to game_mode 3 makes this branch run
					// once.
					HighScoreUpdate();
					game_mode = 3;
					break;
				case 4:
					LinearLayout mainKeys = findViewById(R.id.statKeys);
					mainKeys.setVisibility(LinearLayout.VISIBLE);
					if (Singleton.anim_enable)	mainKeys.setLayoutAnimation(Singleton.controller);
					// Last tick: the timer stops, so GameStep never runs again for this instance.
					timer.cancel();
					timer.purge();
					break;
				default:	break;
			}
		}
	}

	/**
	 * Merges this game into the ten saved rows of six values (score, right, wrong, display time,
	 * length, time) and sets the rating bar. Row 10 holds the new game and row 11 is swap space;
	 * after sorting by score, rows 0-9 are written back, so the lowest of the eleven drops out.
	 */
	public class RewriteHighScore extends Thread {
		public void run() {
			super.run();
			long[][] BEST = new long[12][6];
			for (int i = 0; i < 10; i++)
				for (int j=0; j < 6; j++)
					BEST[i][j] = Singleton.mHighScores.getLong(Singleton.APP_HS[i][j], 0);
			try {sleep(1);} catch (InterruptedException e) {e.printStackTrace();}
			// The rating is net right strings (each wrong one costs 1.5) divided by (13 -
			// game_num), clamped to 0..5 and rounded: game_num 8 with 20 right and 2 wrong gives
			// (20 - 3) / 5 = 3.4, so 3 stars.
			float rating = Math.min(Math.max((game_word_ok - 1.5f*game_word_bad) / (12 - game_num + 1), 0), 5f);
			rating = Math.round(rating);
			if (rating == 5f) Singleton.getInstance().pushAccomplishments(0);
			RatingBar myRatingBar = findViewById(R.id.ratingBar);
			myRatingBar.setRating(rating);
			try {sleep(1);} catch (InterruptedException e) {e.printStackTrace();}
			Singleton.getInstance().setLastScoreTime(real_time);
			BEST[10][0] = game_score;
			BEST[10][1] = game_word_ok;
			BEST[10][2] = game_word_bad;
			BEST[10][3] = game_lat;
			BEST[10][4] = game_num;
			BEST[10][5] = real_time;
			// Exchange sort over rows 0-10, highest score first: row i swaps with any later row
			// scoring strictly more, copying through row 11 column by column.
			for (int i = 0; i < 11; i++){
				for (int j = i+1; j < 11; j++)
					if (BEST[j][0] >  BEST[i][0]){
						for (int k = 0; k < 6; k++){
							BEST[11][k] = BEST[i][k];
							BEST[i][k] = BEST[j][k];
							BEST[j][k] = BEST[11][k];
						}
					}
			try {sleep(1);} catch (InterruptedException e) {e.printStackTrace();}
			}
			// Only rows 0-9 are stored, and apply() writes them asynchronously.
			SharedPreferences.Editor ed = Singleton.mHighScores.edit();
		    for (int i = 0; i < 10; i++){
		    	for (int j = 0; j < 6; j++)
		    		ed.putLong(Singleton.APP_HS[i][j], BEST[i][j]);
				try {sleep(1);} catch (InterruptedException e) {e.printStackTrace();}
		    }
		    ed.apply();
		}
	}
	
	/**
	 * Set false by the first end-screen button press, so later taps on those buttons are ignored.
	 */
	boolean butcont = true;
	
	private OnClickListener buttonListener = new OnClickListener() {
		public void onClick(View v) {
			Singleton.sounds.play(Singleton.sClick, Singleton.volume, Singleton.volume, 0, 0, 1.0f);
			// Saves the current score before restarting. From mode 2 on the summary step has
			// saved it already.
			if ((v.getId() == R.id.restartBut)){
				if (game_mode < 2) HighScoreUpdate();
				timer.cancel();
				timer.purge();
				// Also discards GameSteps that are already queued.
				uiHandler.removeCallbacksAndMessages(null);
				// Restarts by relaunching this activity with its own intent.
				Intent intent = getIntent();
	            finish();
	            startActivity(intent);
			}
			if ((v.getId() == R.id.configBut)){SettingsActivity.create(GameActivity.this);}
			if (butcont) {
				switch (v.getId()) {
				case R.id.ButRestart: butcont = false;
					Intent intent = getIntent();
			        finish();
			        startActivity(intent);
					break;
				case R.id.ButHighScore: butcont = false;
					finish();
					startActivity(new Intent().setClass(GameActivity.this, HighScoreActivity.class));
					break;
				case R.id.ButBack: butcont = false;
					finish();
					startActivity(new Intent().setClass(GameActivity.this, MenuActivity.class));
					break;
				}
			}
		}
	};
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
	    final int action = event.getAction();
	    final int maskedAction = action & MotionEvent.ACTION_MASK;
	    // Index of the finger that went down, so in multi-touch the key under that finger is
	    // found, not the key under the first finger.
	    final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	    View targetView = null;
	    switch (maskedAction)  {
	    case MotionEvent.ACTION_DOWN:
	    case MotionEvent.ACTION_POINTER_DOWN:
			// real_time is from the last tick, so it can lag by up to refreshDelay ms. A touch
			// more than 100 ms after input closes skips the rest of the 1 s wait for the
			// end-screen buttons.
			if ((real_time - key_time > 100) && game_mode == 3)
				game_mode = 4;
			if (game_mode == 0)		// a touch during the countdown shortens it
				key_time = real_time + 61500L;
				// Only the key_time line depends on game_mode == 0; the key lookup below runs for
				// every down event, and KeyEvent ignores digits outside play.
				final float x = event.getX(pointerIndex);
				final float y = event.getY(pointerIndex);
				targetView = findViewByCoord(x, y);	    
				if (targetView != null)
					for (int i = 0; i < 10; i++)
						if (targetView.getId() == keybut[i]){
							int offset = 0;
							if (Singleton.numpad_enable && i != 0){
								if (i < 4) offset = 6;
								if (i > 6) offset = -6;}
							// With the numpad layout, key index 1 sends 7 and index 8 sends 2,
							// matching the labels set in onCreate and applySettings.
							KeyEvent(i + offset);
							targetView.setPressed(true);
						}
	    	break;
	    case MotionEvent.ACTION_UP:
	    case MotionEvent.ACTION_POINTER_UP:
	    	for (int i = 0; i < 10; i++)
				key[i].setPressed(false);
			break;
	    default:	break;
	    }
	    // Consumes every event, so this view keeps receiving the ups that release the keys.
	    return true;
	}//end of on touch

	
	/**
	 * Reapplies the digit font, key size and key labels from the current Singleton values. Unlike
	 * onCreate, it also restores plain labels 1-9 when the numpad layout is off. game_num is not
	 * reread, so the text size uses the value set in onCreate.
	 */
	public void applySettings(){
		Singleton.digits = Typeface.createFromAsset(getAssets(), Singleton.game_font_name);
		for (int i = 0; i < 10; i++){
			key[i].setTypeface(Singleton.digits);
			key[i].setTextSize(Singleton.game_font_size);
			if (i != 0){
				if (Singleton.numpad_enable){
						if (i < 4)
							key[i].setText(String.valueOf(i + 6));
						if (i > 6)
							key[i].setText(String.valueOf(i - 6));
				}
				else key[i].setText(String.valueOf(i));
			}
		}
		tMain.setTypeface(Singleton.digits);
		float dig_s = (24f - game_num) / 8f;
		tMain.setTextSize(dig_s*Singleton.game_font_size);
	}
	
	/**
	 * Returns the first key whose rectangle in window coordinates, edges included, contains (x,
	 * y), or null.
	 */
	private View findViewByCoord(float x, float y) {
	    final int[] location = new int[2];
	    for (int id : keybut) {
	        final View view = findViewById(id);
	        view.getLocationInWindow(location);
	        final int vWidth = view.getMeasuredWidth();
	        final int vHeight = view.getMeasuredHeight();
	        if (location[0] <= x && x <= location[0] + vWidth 
	                && location[1] <= y && y <= location[1] + vHeight)
	            return view;
	    }
	    return null;
   }//end of find view by coord
	
// Добавляем цифру
public void KeyEvent(int d) {
	// Input is accepted in play only while typing, or while the string is still shown and at most
	// game_lat*(game_num - length + 4)/10 ms of its display remain. With game_lat 2000 and
	// game_num 8, an 8-digit string can be typed early in its last 800 ms, and a 6-digit one in
	// its last 1200 ms.
	if (game_mode == 1 && (!finish_gen || (!next_gen && local_time - real_time <= (game_lat*(game_num - ReadDig.length() + 4)/10)))) {
		// Если напоминание не показывается, и еще не пришло его время
		// Или напоминание уже стало доступно и остался наименьший запас времени равный 0,4 интервала напоминания
		if (bad_lat == 0 || real_time > splash_time){
			bad_lat = 0;
			// Digits beyond the string's length are dropped.
			if (WriteDig.length() < ReadDig.length()){
				WriteDig = WriteDig + String.valueOf(d);
				// Only the new digit is checked, because a mismatch ends the string, so all
				// earlier digits already matched.
				if (WriteDig.charAt(WriteDig.length()-1) == ReadDig.charAt(WriteDig.length()-1)){
					// For example, with game_lat at MAX_LAT the first digit pays (13/12)^2*50 ≈
					// 58.7, which rounds to 60.
					int add_s =  BUF_ADD[WriteDig.length()-1];		// Просто взять массив со значениями за каждое цифру
					game_score += add_s;
					splash_time = real_time + SPLASH;
					tAddScore.setTextColor(0xFFAAFFAA);
					tAddScore.setText("+" + Integer.toString(add_s));
					mImage.setBackgroundDrawable(frame_add);
					Singleton.sounds.play(Singleton.sAdd, Singleton.volume, Singleton.volume, 0, 0, 1.0f);
					if (Singleton.anim_enable){
						mImage.startAnimation(Singleton.addscore);
						tAddScore.startAnimation(Singleton.addscore);}
					if (WriteDig.length() == ReadDig.length()){
						// ReadDig is game_num, game_num-1 or game_num-2 digits long, so the index
						// is 0, 1 or 2.
						int bonus_ok = BUF_OK[game_num - ReadDig.length()];
						splash_time = real_time + SPLASH;
						tAddScore.setTextColor(0xFFAAFFAA);
						tAddScore.setText("+" + Integer.toString(add_s + bonus_ok));
						game_score += bonus_ok;
						game_word_ok ++;
						mImage.setBackgroundDrawable(frame_ok);
						Singleton.sounds.play(Singleton.sOk, Singleton.volume, Singleton.volume, 0, 0, 1.0f);
						if (Singleton.anim_enable){
							mImage.startAnimation(Singleton.addscore);
							tAddScore.clearAnimation();
							tAddScore.startAnimation(Singleton.addscore);}
						// Queues the next string; bad_lat is 0 here, so the next tick shows it at
						// once.
						next_gen = true;
						finish_gen = false;
					}
				} else {
				// bad_lat lengthens the next string's display by 300 ms and, together with
				// splash_time, holds input and the next string for the 200 ms popup.
				bad_lat = 300;
				// Shows the right digits up to the mistake, with the expected digit in brackets:
				// for ReadDig 4815 and typed 47 it shows 4(8).
				tMain.setText(ReadDig.substring(0, WriteDig.length()-1) + "(" + ReadDig.charAt(WriteDig.length()-1) + ")");
				tMain.setTextColor(0xFFFFAAAA);
				game_word_bad ++;			// Увеличиваем количество ошибок
				splash_time = real_time + SPLASH;
				tAddScore.setText("");
				mImage.setBackgroundDrawable(frame_bad);
				Singleton.sounds.play(Singleton.sBad, Singleton.volume, Singleton.volume, 0, 0, 1.0f);
				if (Singleton.anim_enable)	mImage.startAnimation(Singleton.addscore);
				tAddScore.setTextColor(0xFFFFAAAA);
				tAddScore.setText("[" + Integer.toString(game_word_bad) + "]");
				if (Singleton.anim_enable){
					tAddScore.clearAnimation();
					tAddScore.startAnimation(Singleton.addscore);}
				// A wrong digit ends the string, and a tick starts a new one once the popup is
				// over.
				next_gen = true;
				finish_gen = false;
				}
			}
		}
	}
}// end of key event

// Сохранение рекордов в отдельном потоке
public void HighScoreUpdate() {
	// A zero score is not saved.
	if (game_score > 0) {
		RewriteHighScore highScoreWrite = new RewriteHighScore();
		highScoreWrite.start();
	}
}// end of High score update

// Стоимость x цифр, ввод которых уже завершен
public int getResult(int x, boolean is_word){
	// Results are multiples of 10. For a digit, x is its 1-based position and pays (1 + x/12)^2
	// times a base that grows as game_lat shrinks. For a word, x is its length and pays (3x)^2.5:
	// 8 digits gives 24^2.5 ≈ 2821.8, so 2820. x = -1 gives the end-of-game clean-run bonus from
	// game_num and game_word_ok.
	double res = 0;
	int log_add = 10;
	if (!is_word){
		 // (MAX_LAT - game_lat)/20 is integer division before it is scaled.
		 res = Math.pow(1 + x*(1f/12f), 2) * ((Singleton.MAX_LAT - game_lat) /20 + 50);
		 return (Math.round((float)res/log_add)*log_add);
	} else {
		if (x != -1)
			 res = Math.round(Math.pow((x*3),2.5) / log_add);
		else res = Math.round(Math.pow(game_num, 2)*game_word_ok*5 / log_add);
		return (int) (res*log_add);
	}
}

// Генерация строки из game_num - (0..2) случайных цифр
public String Generate() {
	// The loop bound draws a new random 0..2 on each pass, so the string is game_num, game_num - 1
	// or game_num - 2 digits long. Each digit is floor(random * 9.5), which is 0 to 9.
	String res = "";
	for (int i = 0; i < (game_num - (int) Math.floor(Math.random() * 2.5f)); i++)
		res = res + String.valueOf((int)Math.floor(Math.random() * 9.5f));
	return res;
}

@Override
public void onDestroy() {
	super.onDestroy();
	// Stops the timer and drops any GameStep still queued so none runs after destruction.
	timer.cancel();
	uiHandler.removeCallbacksAndMessages(null);
}

/**
 * Posts GameStep to uiHandler instead of running it, so each tick changes the views on the main
 * thread.
 */
public TimerTask task = new TimerTask() {
	@Override
	public void run() {
		uiHandler.post(new GameStep());
	}
};

@Override
public void onBackPressed() {
	Singleton.sounds.play(Singleton.sClick, Singleton.volume, Singleton.volume, 0, 0, 1.0f);
	// During countdown or play this asks for confirmation before leaving; later it goes to the
	// start menu at once.
	if (game_mode < 2) uiHandler.post(new createConfirmBar());
	else {
		timer.cancel();
		timer.purge();
		finish();
		startActivity(new Intent().setClass(GameActivity.this, StartMenuActivity.class));
	}
}

/**
 * Builds the leave-game popup. Yes saves a game still in progress, stops the timer and goes to the
 * start menu; No only closes the popup.
 */
class createConfirmBar implements Runnable {
	@Override
	public void run() {
		try {
			LayoutInflater inflater = (LayoutInflater) GameActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE);
			PopupWindow popupWindow = new PopupWindow(inflater.inflate(R.layout.activity_confirm, null, false),
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
			View popupView = popupWindow.getContentView();
			popupWindow.setFocusable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setAnimationStyle(R.style.AnimationPopup);
			popupWindow.showAtLocation(popupView, Gravity.CENTER_VERTICAL, 0, 0);
			TextView tConfAct = popupView.findViewById(R.id.confirmExit);
			tConfAct.setTypeface(Singleton.font);
			Button b_yes = popupView.findViewById(R.id.yesBut);
			b_yes.setTypeface(Singleton.font);
			Button b_no = popupView.findViewById(R.id.noBut);
			b_no.setTypeface(Singleton.font);
			b_yes.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					Singleton.sounds.play(Singleton.sClick, Singleton.volume, Singleton.volume, 0, 0, 1.0f);
					if (game_mode < 2) HighScoreUpdate();
					timer.cancel();
					timer.purge();
					finish();
					startActivity(new Intent().setClass(GameActivity.this, StartMenuActivity.class));
					popupWindow.dismiss();
				}
			});
			b_no.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					Singleton.sounds.play(Singleton.sClick, Singleton.volume, Singleton.volume, 0, 0, 1.0f);
					popupWindow.dismiss();
				}
			});
			} catch (Exception e) {e.printStackTrace();}
	}
}

}// end of huge class
