/*
 * Runs one level of a memory game: a grid of digits is shown for a few seconds, then one cell is
 * blanked and the player must press the digit that was there. onCreate derives the grid size,
 * symbol set and time limit from Singleton.obs_current_level through Generate, then starts either
 * at once or after a splash delay. startGame(false) shows the grid and starts the GameStep
 * countdown on uiHandler, and startGame(true) blanks the chosen cell. onTouch marks the key under
 * a finger and, on release, passes its digit to finishGame, which scores it and records a passed
 * level in shared preferences; buttons and the back key restart, advance or leave.
 */
package com.evrazo.superbrain;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class ObservancyGameActivity extends Activity implements OnTouchListener{
	/**
	 * Cleared by each button that restarts or leaves the screen, so further clicks are ignored;
	 * onNewIntent sets it again.
	 */
	boolean butcont = true;
	/**
	 * Column and row of the cell that gets blanked, used as field[x_res][y_res].
	 */
	private byte x_res,y_res;
	/**
	 * Indexed [column][row], with 2 * gridSize + 2 columns and gridSize rows.
	 */
	private byte[][] field;
	private byte gridSize,symbolCount;
	private Button key[] = new Button[10];
	private int []keybut = {R.id.key0,R.id.key1,R.id.key2,R.id.key3,R.id.key4,R.id.key5,R.id.key6,R.id.key7,R.id.key8,R.id.key9};
	/**
	 * Grid text sizes for gridSize 5 to 8, read as fontsize[gridSize - 5].
	 */
	private float []fontsize = {40f,34f,29f,25f};
	private RelativeLayout mainLayout;
	private LinearLayout lKeyboard,lStatistic,gameLayout,statKeys;
	private TextView tInfo,touchInfo,tField,tStat,tTime,tLevel;
	private Typeface font;
	private Timer timer = new Timer();
	/**
	 * TIME is the viewing time in ms (gridSize * 1000), SPLASH the wait before an automatic start,
	 * and Time the ms left, recomputed on each tick.
	 */
	private long TIME,SPLASH = 15000,Time;
	/**
	 * key_time is the deadline: the start time plus TIME.
	 */
	private long real_time,key_time;
	private static long refreshDelay = 40;	
	/**
	 * isStart turns true once the grid is shown. isFinish turns true once an answer is scored,
	 * which blocks more input and lets Back leave without asking.
	 */
	private boolean isStart = false;
	private boolean isFinish = false;
			
	private View.OnClickListener buttonListener = new View.OnClickListener() {

		public void onClick (View v) {
			if (butcont) {
				Singleton.sounds.play(Singleton.sClick, Singleton.volume, Singleton.volume, 0, 0, 1);
				// Relaunching with the same intent rebuilds the level with a fresh grid; setting
				// obs_first_start skips the splash wait.
				if (v.getId() == R.id.restartBut) {
					butcont = false;
    				Singleton.obs_first_start = true;
        			finish();
        			startActivity(getIntent());
				}
				if (v.getId() == R.id.configBut) {
					SettingsActivity.create(ObservancyGameActivity.this);
				}
				if (v.getId() == R.id.nextBut) {
					butcont = false;
					Singleton.obs_first_start = true;
					// Levels come in stages of eight, so after levels 7, 15, 23 and 31 the new
					// index is a multiple of 8 and the player returns to the level list.
					// onBackPressed leaves directly there because isFinish is already set once an
					// answer is scored.
					Singleton.obs_current_level++;
					if (Singleton.obs_current_level == 8 || Singleton.obs_current_level == 16 || Singleton.obs_current_level == 24 || Singleton.obs_current_level == 32) {
						onBackPressed();
					}
					else {
						finish();
						startActivity(getIntent());
					}
				}
				if (v.getId() == R.id.levelBut) {
					butcont = false;
					onBackPressed();
				}
				if (v.getId() == R.id.backBut) {
					butcont = false;
		    		finish();
		        	startActivity(new Intent().setClass(ObservancyGameActivity.this, MenuActivity.class));
				}
			}
        }
    };
	
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		onCreate(Bundle.EMPTY);
		butcont = true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without the shared state nothing below can run, so the splash screen is started instead.
		if (Singleton.getInstance() == null) {
			startActivity(new Intent().setClass(this, SplashScreen.class));
			finish(); }
		else {
		setContentView(R.layout.activity_observancy_game);
		font = Typeface.createFromAsset(getAssets(), "wh.ttf"); 
		mainLayout = this.findViewById(R.id.MainGameView);
		mainLayout.setOnTouchListener(this);
    	overridePendingTransition (R.anim.inside, R.anim.outside);
		lKeyboard = findViewById(R.id.keyboard);
		lStatistic = findViewById(R.id.statistic);
    	gameLayout = findViewById(R.id.gameLayout);   
   		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		tInfo = findViewById(R.id.tInfo);
		tInfo.setTypeface(Singleton.font);
		tStat = findViewById(R.id.statText);
		tStat.setTypeface(Singleton.font);
		touchInfo = findViewById(R.id.touchInfo);
		touchInfo.setTypeface(Singleton.font);
		tLevel = findViewById(R.id.tLevel);
		tLevel.setTypeface(Singleton.font);
		tTime = findViewById(R.id.tTime);
		tTime.setTypeface(Singleton.font);
		// Shows stage and level within stage, e.g. index 10 gives 10 / 8 + 1 = 2 and 10 + 1 - 8 =
		// 3, so "2-3".
		tLevel.setText(getString(R.string.st_level) + " " + String.valueOf(Singleton.obs_current_level / 8 + 1) + "-" + String.valueOf(Singleton.obs_current_level + 1 - (Singleton.obs_current_level / 8) * 8));
		statKeys = findViewById(R.id.statKeys);
		// Must run before the grid text and font size below, which read field and gridSize.
		Generate();
		tField = findViewById(R.id.tField);
		tField.setTypeface(font);
		tField.setText(getGenerate(false));
		// Landscape uses two thirds of the portrait size.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)	{ tField.setTextSize(fontsize[gridSize-5]/1.5f); }		
		else { tField.setTextSize(fontsize[gridSize-5]); }
		Button nextBut = findViewById(R.id.nextBut);
		nextBut.setTypeface(Singleton.font);
		nextBut.setOnClickListener(buttonListener);
		Button configButton = findViewById(R.id.configBut);
		configButton.setOnClickListener(buttonListener);
		Button restartButton = findViewById(R.id.restartBut);
		restartButton.setTypeface(Singleton.font);
		restartButton.setOnClickListener(buttonListener);
		Button levelButton = findViewById(R.id.levelBut);
		levelButton.setTypeface(Singleton.font);
		levelButton.setOnClickListener(buttonListener);	
		Button backButton = findViewById(R.id.backBut);
		backButton.setTypeface(Singleton.font);
		backButton.setOnClickListener(buttonListener);		
	    for (int i = 0; i < 10; i++) {	    		
			key[i] = findViewById(keybut[i]);
			key[i].setTypeface(font);	    		
			// With the numpad layout, keys 1 to 3 show 7 to 9 and keys 7 to 9 show 1 to 3. onTouch
			// applies the same shift when a key is released.
			if (Singleton.numpad_enable && (i != 0) && (i != 10) && (i != 11)) {
				if (i < 4) key[i].setText(String.valueOf(i + 6));
				if (i > 6) key[i].setText(String.valueOf(i - 6));
			}
		}
		// After SPLASH ms the timer thread cancels itself and starts the game through
		// runOnUiThread, since views may only be changed on the UI thread.
		TimerTask startTask = new TimerTask() {
	        @Override
	        public void run() {
	            timer.cancel();
	            timer.purge();
	            runOnUiThread(new Runnable() {
        	        public void run() {
        	        	startGame(false);
        	        }
	            });
	        }
	    };		    
	    // With obs_first_start the game begins at once; otherwise the info screen stays until a
	    // tap or until the timer fires.
	    if (Singleton.obs_first_start) 
	    	startGame(false); 
	    else 
	    	timer.schedule(startTask, SPLASH);
		}
	}
	
	
	public boolean onTouch(View v, MotionEvent event) {
	    final int action = event.getAction();
	    float x,y;
	    View keyView;
	    // ACTION_DOWN falls through to ACTION_POINTER_DOWN, so the first finger and any further
	    // finger are handled alike, each read by its own pointer index.
	    switch (action & MotionEvent.ACTION_MASK) {
	        case MotionEvent.ACTION_DOWN:

	        case MotionEvent.ACTION_POINTER_DOWN: {
	            final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	            x = event.getX(pointerIndex);
	            y = event.getY(pointerIndex);
	    		// A tap first starts the game, then presses a key once the keyboard is visible.
	    		if (!isStart) {
	    			startGame(false);
	    		}
	    		else if (lKeyboard.getVisibility() == View.VISIBLE) {
			        keyView = findViewByCoord(x, y);
			        if (keyView == null) return true;
					for (int i=0;i<10;i++) {		
						if (keyView.getId()==keybut[i]) {
							keyView.setPressed(true);
						}
					}    

	    		}
	    		else if ((!isFinish) && (tTime.getVisibility() != View.GONE))  {
		    		lKeyboard.setVisibility(View.VISIBLE);
		    		if (Singleton.anim_enable) lKeyboard.setLayoutAnimation(Singleton.controller);
		    		tTime.setVisibility(View.GONE);
		    		startGame(true);
	    		}
	            break;
	        }
	        case MotionEvent.ACTION_UP:
	        case MotionEvent.ACTION_POINTER_UP: {
	            // Every key still marked pressed is released and reported. Its index is shifted
	            // back by the numpad mapping, e.g. key1 shows 7 and reports 1 + 6 = 7.
	            for (int i=0;i<10;i++) {
	                if (key[i].isPressed()) {
	    				key[i].setPressed(false);
	    		    	int ii = 0;
	    		    	if (Singleton.numpad_enable && (i != 0)) {
	    		    		if (i < 4) ii = 6;
	    		    		if (i > 6) ii = -6;    		    		
	    		    	}
	    	    		KeyEvent(i + ii);
	                }
	            }
	        }
	    }
	    return true;
	}
	
	/**
	 * With hideCell false it shows the grid and starts the tick loop; with true it stops the loop
	 * and redraws the grid with the chosen cell blank. Both paths cancel the splash timer first,
	 * so it cannot start the game a second time.
	 */
	private void startGame(boolean hideCell) {
		timer.cancel();
		timer.purge();
		if (hideCell) {
			uiHandler.removeCallbacks(GameStep);
			tField.setText(getGenerate(true));
		}
		else {
			isStart = true;
			ScrollView scr = findViewById(R.id.scrollView2);
			tInfo.setVisibility(View.GONE);
			touchInfo.setVisibility(View.GONE);
			scr.setVisibility(View.VISIBLE);
			tLevel.setVisibility(View.VISIBLE);
			tTime.setVisibility(View.VISIBLE);
			lKeyboard.setVisibility(View.INVISIBLE);
			gameLayout.setVisibility(View.VISIBLE);    		
    		if (Singleton.anim_enable) {
    			gameLayout.setLayoutAnimation(Singleton.controller);
    			tLevel.startAnimation(Singleton.elements);
    			tTime.startAnimation(Singleton.elements);
    		}
    		real_time = (new Date()).getTime();
    		key_time = real_time + TIME;
    		uiHandler.postDelayed(GameStep, refreshDelay);
		}
	}
	
	/**
	 * Switches to the result view. Only a digit equal to the hidden cell counts as success, which
	 * shows the next button and marks the level as passed.
	 */
	private void finishGame(int res) {
		isFinish = true;
		statKeys.setVisibility(View.VISIBLE);
		tStat.setVisibility(View.VISIBLE);
		lKeyboard.setVisibility(View.GONE);
		gameLayout.setVisibility(View.GONE);  
		lStatistic.setVisibility(View.VISIBLE); 
		if (res == field[x_res][y_res]) {
			Singleton.sounds.play(Singleton.sOk, Singleton.volume, Singleton.volume, 0, 0, 1);
			tStat.setText(R.string.st_success);
			tStat.setTextColor(0xFFAAFFAA);
			Button nextButton = findViewById(R.id.nextBut);
			nextButton.setVisibility(View.VISIBLE);
			SharedPreferences.Editor e = Singleton.mObservancy.edit(); 
    		// The flag is keyed by the level's entry in APP_LEVEL_OBS, and apply() writes it in
    		// the background.
    		e.putBoolean(Singleton.APP_LEVEL_OBS[Singleton.obs_current_level], true);
            e.apply();
		}
		else Singleton.sounds.play(Singleton.sBad, Singleton.volume, Singleton.volume, 0, 0, 1);
		if (Singleton.anim_enable) statKeys.setLayoutAnimation(Singleton.controller);
	} 
	
	/**
	 * Returns the key button whose window rectangle, edges included, contains the point, checking
	 * key0 to key9 in order; returns null when none does.
	 */
	private View findViewByCoord(float xc, float yc) {
	    int x,y,w,h;
	    final int [] xy = new int[2];
		for (int i = 0; i < keybut.length; i++) {
	        Button buttonToCheck = findViewById(keybut[i]);
	        buttonToCheck.getLocationInWindow(xy);
	        x = xy[0];
	        y = xy[1];
	        w = buttonToCheck.getMeasuredWidth();
	        h = buttonToCheck.getMeasuredHeight();
	        if(x <= xc && xc <= x+w && y <= yc && yc <= y+h)  {
	            return buttonToCheck;
	        }
	    }
	    return null;
	}	
	
	private void KeyEvent(int res) {
		finishGame(res);
	}
	
	/**
	 * Level index 10, for example, gives gridSize 5 + 1 = 6, symbolCount 3 + 10 - 8 = 5, a field
	 * of 14 columns by 6 rows and TIME 6000 ms.
	 */
	private void Generate() {
		gridSize = (byte) (5 + ((Singleton.obs_current_level / 8)) );
		symbolCount = (byte) (3 + Singleton.obs_current_level - (Singleton.obs_current_level / 8) * 8);
		// columns x rows
		field = new byte [gridSize + gridSize + 2][gridSize];
		byte [] arr = new byte [symbolCount];
		byte r;
		TIME = gridSize * 1000;
		// Rounding a value in [0, 2 * gridSize + 1) yields 0 to 2 * gridSize + 1, every column
		// index. The row works the same way and yields 0 to gridSize - 1.
		x_res = (byte) Math.floor((Math.random() * (gridSize + gridSize + 1)) + 0.5);
		y_res = (byte) Math.floor((Math.random() * (gridSize-1)) + 0.5);
    	// Picks symbolCount distinct digits from 0 to 9, redrawing on each repeat; at symbolCount
    	// 10 every digit is used.
    	for (int i=0; i<symbolCount; i++) {
        	boolean repeat;
        	byte b;
        	do {
        		repeat = false;
        		b = (byte) Math.floor(Math.random() * 9.9);
        		for (byte j = (byte) (i-1); j>=0; j--) {
            		if (b == arr[j]) repeat = true;
            	}
        	} 
        	while (repeat);
        	arr[i] = b;
    	}	
		for (int i=0; i<gridSize; i++) {
			for (int j=0; j<gridSize + gridSize + 2; j++) {
				// r lies in 0 to symbolCount - 1, so each cell holds one of the chosen digits.
				r = (byte) Math.floor((Math.random() * (symbolCount - 0.1)));
				field[j][i] = arr[r];
			}
		}		
	}
	
	/**
	 * Builds one line per row with the digits unseparated and a newline between rows but none
	 * after the last. With hideCell the hidden cell becomes a space, so each row keeps its length.
	 */
	private String getGenerate(boolean hideCell) {
		String ret = "";
		int v = gridSize + gridSize + 2;
		for (int i=0; i<gridSize; i++) {
			for (int j=0; j<v; j++) {
				if (hideCell) { 
					if ((j == x_res) && (i == y_res)) ret += " ";
					else ret += String.valueOf(field[j][i]); 
				}
				else ret += String.valueOf(field[j][i]); 
			}
			if (i < gridSize-1) ret += "\n";
		}
		return ret;
	}
	
	/**
	 * Time / 1000 is integer division, so the display shows whole seconds left plus one. With TIME
	 * 5000 the first tick shows 4 + 1 = 5, and in the last second it shows 1.
	 */
	Runnable GameStep = new Runnable() {
		@Override
		public void run() {
			real_time = new Date().getTime();
			Time = key_time - real_time;
			tTime.setText(String.valueOf((long)Math.ceil(Time/1000)+1));
			if (Time <= 0) {
				tTime.setVisibility(View.GONE);
				startGame(true);
			}
			// The keyboard appears once 300 ms or less remain, just before the cell is blanked.
			if ((Time <= 300) && (lKeyboard.getVisibility() != View.VISIBLE) && (!isFinish)) {
				lKeyboard.setVisibility(View.VISIBLE);
	    		if (Singleton.anim_enable) lKeyboard.setLayoutAnimation(Singleton.controller);
			}
			// Once the time is up the loop ends here, after startGame(true) above.
	    	if (Time > 0) uiHandler.postDelayed(GameStep, refreshDelay);
		}
	};
	/**
	 * The no-argument Handler binds to the looper of the thread that creates the activity, so
	 * posted runnables run on the UI thread.
	 */
	final Handler uiHandler = new Handler();
	
	/**
	 * Relabels keys 1 to 9 for the current numpad setting, while key 0 stays the same. onTouch
	 * reads the same setting on release, so labels and reported digits stay in step.
	 */
	public void applySettings() {
        for (int i = 1;i < 10;i++) {	    		
			if (Singleton.numpad_enable) {
				if (i < 4) key[i].setText(String.valueOf(i + 6));
				if (i > 6) key[i].setText(String.valueOf(i - 6));
			}
			else {
				key[i].setText(String.valueOf(i));
				}
        }
	}
	
	@Override
	public void onBackPressed() {
		Singleton.sounds.play(Singleton.sClick, Singleton.volume, Singleton.volume, 0, 0, 1);
		if (isFinish) {
			uiHandler.removeCallbacksAndMessages(null);
			finish();
        	startActivity(new Intent().setClass(ObservancyGameActivity.this, ChooseLevelObsActivity.class));
		}
		else uiHandler.post(new createConfirmBar());
	}
	/**
	 * Shows a focusable popup centred on the screen. Yes drops pending ticks and goes to the level
	 * list, while No only closes the popup.
	 */
	class createConfirmBar implements Runnable {
		public void run() {
			LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
			View confirmLayout =    inflater.inflate(R.layout.activity_confirm, null, false);
			final PopupWindow popupWindowWarning = new PopupWindow(confirmLayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
			final View view = popupWindowWarning.getContentView();
		    popupWindowWarning.setFocusable(true);
		    popupWindowWarning.setBackgroundDrawable(new BitmapDrawable());
		    popupWindowWarning.setAnimationStyle(R.style.AnimationPopup);
		    popupWindowWarning.showAtLocation(view, Gravity.CENTER_VERTICAL, 0, 0);
			TextView tv = view.findViewById(R.id.confirmExit);
			tv.setTypeface(Singleton.font);
			Button yesButton = view.findViewById(R.id.yesBut);
			yesButton.setTypeface(Singleton.font);
			Button noButton = view.findViewById(R.id.noBut);
			noButton.setTypeface(Singleton.font);
            yesButton.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					Singleton.sounds.play(Singleton.sClick, Singleton.volume, Singleton.volume, 0, 0, 1);
					// Pending GameStep ticks are removed before leaving, so none runs against the
					// finished screen.
					uiHandler.removeCallbacksAndMessages(null);
					finish();
		        	startActivity(new Intent().setClass(ObservancyGameActivity.this, ChooseLevelObsActivity.class));
		            popupWindowWarning.dismiss();
				}
    		});
			noButton.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					Singleton.sounds.play(Singleton.sClick, Singleton.volume, Singleton.volume, 0, 0, 1);
		            popupWindowWarning.dismiss();
				}
    		});
		}
	 }
}
