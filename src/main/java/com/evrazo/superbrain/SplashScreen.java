/*
 * Shows the logo screen while loading settings, saved progress, fonts, sounds and animations into
 * Singleton's static fields, then opens MenuActivity. It opens the menu after the delay, or sooner
 * on a touch or Back.
 */
package com.evrazo.superbrain;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

public class SplashScreen extends Activity {
	/**
	 * Delay in milliseconds before the timer opens the menu.
	 */
	private long splashDelay = 3000; //3 sec

    Timer timer;
    /**
     * Set at the end of loading in onResume; touch and Back do nothing until it is true.
     */
    boolean finishLoad = false;
	
	@Override
	public void onResume() {
		super.onResume();

		// All loading sits in onResume, so each return to this screen reloads everything.
		setContentView(R.layout.activity_logo);
    	
	    overridePendingTransition(R.anim.inside, R.anim.none);
	    
	    // Must come before the ids loop below, because the constructor allocates that array.
	    Singleton.initInstance();

	    Singleton.mSettings      = getSharedPreferences(Singleton.APP_SETTINGS, Context.MODE_PRIVATE);
	    Singleton.mHighScores    = getSharedPreferences(Singleton.APP_HIGHSCORES, Context.MODE_PRIVATE);
	    Singleton.mAlgorithm     = getSharedPreferences(Singleton.APP_ALGORITHM, Context.MODE_PRIVATE);
	    Singleton.mObservancy    = getSharedPreferences(Singleton.APP_OBSERVANCY, Context.MODE_PRIVATE);
	    Singleton.mArithmetic    = getSharedPreferences(Singleton.APP_ARITHMETIC, Context.MODE_PRIVATE);
	    Singleton.sound_enable   = Singleton.mSettings.getBoolean(Singleton.APP_SND, true);
	    Singleton.anim_enable    = Singleton.mSettings.getBoolean(Singleton.APP_ANIM, true);
	    Singleton.numpad_enable  = Singleton.mSettings.getBoolean(Singleton.APP_NUMPAD, false);
	    
	    // Reads the flags that Singleton.saveIds writes, under keys "id0" to "id11".
	    for (int i = 0; i < Singleton.ACH_NUM; i++) 
	    	Singleton.ids[i] = Singleton.mSettings.getBoolean("id" + String.valueOf(i), false);

	    for (int i = 0; i < 3; i++)
	    	Singleton.ar_record_level[i] = Singleton.mArithmetic.getInt(Singleton.APP_LEVEL_AR[i], 0);

	    // Font id 5 is the default when none is stored.
	    Singleton.game_font = Singleton.mSettings.getInt(Singleton.APP_FONT, 5);
	    Singleton.sound_set(Singleton.sound_enable);	    // привести громкость к значению	    
	    Singleton.game_font_set(Singleton.game_font);	    // запомнить тип шрифта игры
	        
	    Singleton.font = Typeface.createFromAsset(getAssets(), "da.otf"); // выбор шрифта приложения
	    
	    // Releases the pool from an earlier resume before a new one is created.
	    if (Singleton.sounds != null) Singleton.sounds.release();
	    Singleton.sounds = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);

	    // Each load returns the sound id that later play calls use.
	    Singleton.sClick = Singleton.sounds.load(getBaseContext(), R.raw.s_click, 1);
	    Singleton.sOk    = Singleton.sounds.load(getBaseContext(), R.raw.s_ok, 1);
	    Singleton.sBad   = Singleton.sounds.load(getBaseContext(), R.raw.s_bad, 1);
	    Singleton.sAdd   = Singleton.sounds.load(getBaseContext(), R.raw.s_add, 1);
	    Singleton.sBeep  = Singleton.sounds.load(getBaseContext(), R.raw.beep, 1);

	    Singleton.inside    = AnimationUtils.loadAnimation(this, R.anim.inside);
	    Singleton.outside   = AnimationUtils.loadAnimation(this, R.anim.outside);
	    Singleton.outside_sc= AnimationUtils.loadAnimation(this, R.anim.outside_sc);
	    Singleton.button    = AnimationUtils.loadAnimation(this, R.anim.button);
	    Singleton.addscore  = AnimationUtils.loadAnimation(this, R.anim.addscore);
	    Singleton.info      = AnimationUtils.loadAnimation(this, R.anim.info);
	    Singleton.slide     = AnimationUtils.loadAnimation(this, R.anim.slide);
	    Singleton.elements  = AnimationUtils.loadAnimation(this, R.anim.elements);
	    Singleton.arith_anim= AnimationUtils.loadAnimation(this, R.anim.arith_anim);
	    Singleton.inside_logo  = AnimationUtils.loadAnimation(this, R.anim.inside_logo);
	    // Children of the menu layout start their drop animation 0.3 of its duration apart.
	    Singleton.controller= new LayoutAnimationController(Singleton.elements, 0.3f);
		finishLoad = true;
		
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer's own thread, not the UI thread.
				finishSplash();
			}
		};
		// Opens the menu after 3000 ms unless a touch or Back gets there first. A timer that
		// onPause cancelled takes no more tasks, so each resume starts a new one.
		timer = new Timer();
		timer.schedule(task, splashDelay);
		
		final ImageView logo = findViewById(R.id.imageLogo);
	    logo.startAnimation(Singleton.inside_logo);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// A splash that is left opens no menu from behind; onResume schedules it again.
		timer.cancel();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Reacts only to ACTION_DOWN so one touch triggers once, and returns true to consume every
		// touch event.
		if(event.getAction() == MotionEvent.ACTION_DOWN && finishLoad) {
			finishSplash();
	    }
	    return true;
	}
	
	@Override
    public void onBackPressed() {
		// super is not called, so Back never just closes the splash; it opens the menu once
		// loading is done.
		if(finishLoad) {
			finishSplash();
		}
    }
	
	/**
	 * Reached from the timer, a touch or Back. Cancelling first keeps the timer from opening a
	 * second menu, and finish removes the splash before the menu starts.
	 */
	public void finishSplash() {
		timer.cancel();
		timer.purge();
        finish();
        startActivity(new Intent().setClass(SplashScreen.this, MenuActivity.class));        
    }
}
