/*
 * Shows a grid of 48 levels in four tiers of twelve and lets the player pick one to play in
 * AlgorithmGameActivity. onCreate reads each level's completion flag from Singleton.mAlgorithm and
 * counts completed levels per tier. From those counts it decides which levels are open, then
 * styles each button as done, open or closed. Only done and open buttons get the shared
 * buttonListener, which stores the chosen flat level index in Singleton.alg_current_level before
 * switching activities. The butcont flag blocks further taps once a level launch has begun, and
 * onNewIntent rebuilds the whole screen.
 */
package com.evrazo.superbrain;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class ChooseLevelActivity extends Activity {
	
	/**
	 * Button arrays per tier; slot i is level i+1 of that tier, filled in onCreate from the
	 * matching id array.
	 */
	private Button[] e_b  = new Button[12];		// levels game
	private Button[] m_b  = new Button[12];		// levels game
	private Button[] h_b  = new Button[12];		// levels game
	private Button[] x_b  = new Button[12];		// levels game
	
	/**
	 * View ids in level order: position i of e_id, m_id, h_id, x_id maps to flat level index i,
	 * i+12, i+24 and i+36, and both onCreate and buttonListener depend on this order.
	 */
	private final int[] e_id = {R.id.e1, R.id.e2, R.id.e3, R.id.e4, R.id.e5, R.id.e6, R.id.e7, R.id.e8, R.id.e9, R.id.e10, R.id.e11, R.id.e12};
	private final int[] m_id = {R.id.m1, R.id.m2, R.id.m3, R.id.m4, R.id.m5, R.id.m6, R.id.m7, R.id.m8, R.id.m9, R.id.m10, R.id.m11, R.id.m12};
	private final int[] h_id = {R.id.h1, R.id.h2, R.id.h3, R.id.h4, R.id.h5, R.id.h6, R.id.h7, R.id.h8, R.id.h9, R.id.h10, R.id.h11, R.id.h12};
	private final int[] x_id = {R.id.x1, R.id.x2, R.id.x3, R.id.x4, R.id.x5, R.id.x6, R.id.x7, R.id.x8, R.id.x9, R.id.x10, R.id.x11, R.id.x12};
	
	/**
	 * Click gate shared by every listener here; it is cleared when a level starts and set again
	 * only in onNewIntent.
	 */
	boolean butcont = true;
	
	/**
	 * Completion per flat level index 0..47; the tier of an index is index / 12.
	 */
	private boolean[] level_done = new boolean[48];

	/**
	 * Recomputed from scratch on every onCreate pass by the loop below.
	 */
	private boolean[] level_open = new boolean[48];
	
    @Override 
    public void onCreate(Bundle savedInstanceState) {					// создание формы
        super.onCreate(savedInstanceState);
        // Without a Singleton instance the screen cannot read fonts, sounds or progress, so it
        // restarts at SplashScreen and closes itself.
        if(Singleton.getInstance()==null){
 		   startActivity(new Intent().setClass(ChooseLevelActivity.this, SplashScreen.class));
 		   finish();
 		}else{
	        setContentView(R.layout.activity_choose_level);
	        overridePendingTransition(R.anim.inside, R.anim.outside);
	        Singleton.getInstance().signInSilently(ChooseLevelActivity.this);
			Button configBut = this.findViewById(R.id.configBut);
			configBut.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (butcont){
						Singleton.sounds.play(Singleton.sClick, Singleton.volume, Singleton.volume, 0, 0, 1);
		  				SettingsActivity.create(ChooseLevelActivity.this);
	  				}
				}
			});
	  	    TextView lctext = this.findViewById(R.id.lcText);
	  	    lctext.setTypeface(Singleton.font);
	  	    TextView gctext = this.findViewById(R.id.gcText);
	  	    gctext.setTypeface(Singleton.font);

	  	    TextView easyText = this.findViewById(R.id.easyText);
	  	    TextView mediumText = this.findViewById(R.id.mediumText);
	  	    TextView hardText = this.findViewById(R.id.hardText);
	  	    TextView expertText = this.findViewById(R.id.expertText);

	  	  	easyText.setTypeface(Singleton.font);
	  	  	mediumText.setTypeface(Singleton.font);
	  	  	hardText.setTypeface(Singleton.font);
	  	  	expertText.setTypeface(Singleton.font);
	  	  	
	  	  	setVolumeControlStream(AudioManager.STREAM_MUSIC);
	        
	        byte allcountEasy = 0;
	  	    byte allcountMedium = 0;
	  	    byte allcountHard = 0;
	  	    byte allcountExpert = 0;

	  	    // Counts grow in index order, and all lower tiers are processed before a higher one,
	  	    // so each tier gate sees final lower-tier totals. Within a tier, level i is open when
	  	    // i <= tier start + count so far + 1. With nothing done, indices 0 and 1 are open.
	  	    // With levels 0 and 1 done, the count is 2 by i=3, so indices 2 and 3 open and index 4
	  	    // does not.
	  	    for (int i = 0; i < 48; i++)
		    {
		      	level_open[i] = false;
		      	level_done[i] = Singleton.mAlgorithm.getBoolean(Singleton.APP_LEVEL[i], false);
		      	if (level_done[i] && i<12 && i>=0) allcountEasy = (byte)(allcountEasy+1);
		      	if (level_done[i] && i<24 && i>=12) allcountMedium = (byte)(allcountMedium+1);
		      	if (level_done[i] && i<36 && i>=24) allcountHard = (byte)(allcountHard+1);
		      	if (level_done[i] && i<48 && i>=36) allcountExpert = (byte)(allcountExpert+1);

		      	if (i <= 0 + allcountEasy + 1 && i<12 && i>=0) level_open[i] = true;
		      	// Medium needs 8 easy levels done, hard needs 16 across easy and medium, and
		      	// expert needs 24 across the first three tiers.
		      	if (allcountEasy >= 8 && i <= 12 + allcountMedium + 1 && i<24 && i>=12) level_open[i] = true;
		      	if (allcountEasy + allcountMedium >= 16 && i <= 24 + allcountHard + 1 && i<36 && i>=24) level_open[i] = true;
		      	if (allcountEasy + allcountMedium + allcountHard >= 24 && i <= 36 + allcountExpert + 1 && i<48 && i>=36) level_open[i] = true;
		    }
		    // A fully completed tier reports accomplishment 1 to 4 on background Timer threads,
		    // staggered 500 ms apart. This repeats on every onCreate, including the pass triggered
		    // by onNewIntent.
		    if (allcountEasy >= 12){
	   	   		TimerTask mTimerTask=new TimerTask(){
	  				@Override
	  				public void run(){
	  					Singleton.getInstance().pushAccomplishments(1);
	  				}};
	  			new Timer().schedule(mTimerTask, 500);
		    }
		    if (allcountMedium >= 12){
	   	   		TimerTask mTimerTask=new TimerTask(){
	  				@Override
	  				public void run(){
	  					Singleton.getInstance().pushAccomplishments(2);
	  				}};
	  			new Timer().schedule(mTimerTask, 1000);
		    }
		    if (allcountHard >= 12){
	   	   		TimerTask mTimerTask=new TimerTask(){
	  				@Override
	  				public void run(){
	  					Singleton.getInstance().pushAccomplishments(3);
	  				}};
	  			new Timer().schedule(mTimerTask, 1500);
		    }
		    if (allcountExpert >= 12){
	   	   		TimerTask mTimerTask=new TimerTask(){
	  				@Override
	  				public void run(){
	  					Singleton.getInstance().pushAccomplishments(4);
	  				}};
	  			new Timer().schedule(mTimerTask, 2000);
		    }
		    
		    Button na_but1 = this.findViewById(R.id.naBut1);
		    Button na_but2 = this.findViewById(R.id.naBut2);
		    Button na_but3 = this.findViewById(R.id.naBut3);
		    
		    // The count is appended to the label text from the layout; setContentView above
		    // re-inflates that text, so repeated onCreate calls do not stack suffixes.
		    easyText.setText(easyText.getText() + " " + String.valueOf(allcountEasy) + "/12");
		    // In the full version every tier shows its count and the three buy buttons are hidden;
		    // otherwise those buttons open the store through buttonListener.
		    if (Singleton.getVersion()){
		    	mediumText.setText(mediumText.getText() + " " + String.valueOf(allcountMedium) + "/12");
		    	hardText.setText(hardText.getText() + " " + String.valueOf(allcountHard) + "/12");
		    	expertText.setText(expertText.getText() + " " + String.valueOf(allcountExpert) + "/12");
		    	na_but1.setVisibility(View.GONE);
		    	na_but2.setVisibility(View.GONE);
		    	na_but3.setVisibility(View.GONE);
		    }else{
		    	na_but1.setTypeface(Singleton.font);
		    	na_but2.setTypeface(Singleton.font);
		    	na_but3.setTypeface(Singleton.font);
		    	na_but1.setOnClickListener(buttonListener);	// кнопка pro версии
		    	na_but2.setOnClickListener(buttonListener);	// кнопка pro версии
		    	na_but3.setOnClickListener(buttonListener);	// кнопка pro версии
		    }
		    	
		   
	    	for (int i = 0; i < 12; i++) {
	    		e_b[i] = this.findViewById(e_id[i]);
	    		m_b[i] = this.findViewById(m_id[i]);
	    		h_b[i] = this.findViewById(h_id[i]);
	    		x_b[i] = this.findViewById(x_id[i]);
	    		e_b[i].setTypeface(Singleton.font);
	    		m_b[i].setTypeface(Singleton.font);
	    		h_b[i].setTypeface(Singleton.font);
	    		x_b[i].setTypeface(Singleton.font);
	    		e_b[i].setText(String.valueOf(i+1));
	    		m_b[i].setText(String.valueOf(i+1));
	    		h_b[i].setText(String.valueOf(i+1));
	    		x_b[i].setText(String.valueOf(i+1));
	    		// A closed level gets no listener, so tapping it does nothing; the 0x55 alpha dims
	    		// its number.
	    		if (level_done[i]) {
	    			e_b[i].setBackgroundDrawable(getResources().getDrawable(R.drawable.button_level_done));
	    			e_b[i].setOnClickListener(buttonListener);
	    		}else if (level_open[i]){
	    			e_b[i].setOnClickListener(buttonListener);
	    		}else{
	    			e_b[i].setBackgroundDrawable(getResources().getDrawable(R.drawable.level_close_but));
	    			e_b[i].setTextColor(0x55FFFFFF);
	    	    }
	    		
	    		if (level_done[i+12]) {
	    			m_b[i].setBackgroundDrawable(getResources().getDrawable(R.drawable.button_level_done));
	    			m_b[i].setOnClickListener(buttonListener);
	    		}else if (level_open[i+12]){
	    			m_b[i].setOnClickListener(buttonListener);	
	    		}else{
	    			m_b[i].setBackgroundDrawable(getResources().getDrawable(R.drawable.level_close_but));
	    			m_b[i].setTextColor(0x55FFFFFF);
	    	    }
	    		
	    		if (level_done[i+24]) {
	    			h_b[i].setBackgroundDrawable(getResources().getDrawable(R.drawable.button_level_done));
	    			h_b[i].setOnClickListener(buttonListener);
	    		}else if (level_open[i+24]){
	    			h_b[i].setOnClickListener(buttonListener);
	    		}else{
	    			h_b[i].setBackgroundDrawable(getResources().getDrawable(R.drawable.level_close_but));
	    			h_b[i].setTextColor(0x55FFFFFF);
	    	    }
	    		
	    		if (level_done[i+36]) {
	    			x_b[i].setBackgroundDrawable(getResources().getDrawable(R.drawable.button_level_done));
	    			x_b[i].setOnClickListener(buttonListener);
	    		}else if (level_open[i+36]){
	    			x_b[i].setOnClickListener(buttonListener);
	    		}else{
	    			x_b[i].setBackgroundDrawable(getResources().getDrawable(R.drawable.level_close_but));
	    			x_b[i].setTextColor(0x55FFFFFF);
	    	    }
	        }
	    	
	    	LinearLayout layoutE = findViewById(R.id.horizontalView1);
	    	LinearLayout layoutM = findViewById(R.id.horizontalView2);
	    	LinearLayout layoutH = findViewById(R.id.horizontalView3);
	    	LinearLayout layoutX = findViewById(R.id.horizontalView4);
	    	if (Singleton.anim_enable){
	   	    	layoutE.setLayoutAnimation(Singleton.controller);
	   	    	layoutM.setLayoutAnimation(Singleton.controller);
	   	    	layoutH.setLayoutAnimation(Singleton.controller);
	   	    	layoutX.setLayoutAnimation(Singleton.controller);
	   	    	((LinearLayout)findViewById(R.id.main_menu_list)).setLayoutAnimation(Singleton.controller);
	   	    	((LinearLayout)findViewById(R.id.lay_list)).setLayoutAnimation(Singleton.controller);
	   	    }
	    	// Outside the full version only the easy row stays visible, although the other rows
	    	// are still built above.
	    	if (!Singleton.getVersion()){
	    		layoutM.setVisibility(View.GONE);
	    		layoutH.setVisibility(View.GONE);
	    		layoutX.setVisibility(View.GONE);
	    	}
 		}
    }
    
    /**
     * Calls onCreate again with Bundle.EMPTY so the grid reflects current progress, then reopens
     * clicks closed by a previous level launch.
     */
    @Override
	public void onNewIntent(Intent intent) {						// сброс активити
	  super.onNewIntent(intent);
	  onCreate(Bundle.EMPTY);
	  butcont = true;
	}
    
    /**
     * Buy buttons first try BUY_URL_MK and fall back to BUY_URL when no activity can handle that
     * link. Any other id is matched against all four id arrays.
     */
    private View.OnClickListener buttonListener = new View.OnClickListener() {	// прослушиватель кнопок меню
		public void onClick(View v) {
			if (butcont) {
				Singleton.sounds.play(Singleton.sClick, Singleton.volume, Singleton.volume, 0, 0, 1);
				switch (v.getId()) {
					case R.id.naBut1: case R.id.naBut2: case R.id.naBut3:
						try{
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Singleton.BUY_URL_MK)));
						}catch(ActivityNotFoundException anfe1){
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Singleton.BUY_URL)));
						}
						break;
					default:
						// The matching tier adds its offset to i, so tapping m_id[3] gives
						// alg_current_level 15. butcont goes false so a second tap cannot start
						// another game, and alg_first_start is set false before the screen
						// finishes.
						for (int i=0; i < 12; i++){
							if (v.getId() == e_id[i]){
                                butcont = false;
                                Singleton.alg_first_start = false;
                                Singleton.alg_current_level = i + 0;
                                ChooseLevelActivity.this.finish();
                                startActivity(new Intent().setClass(ChooseLevelActivity.this, AlgorithmGameActivity.class));
							}
	  	  					if (v.getId() == m_id[i]){
                                butcont = false;
                                Singleton.alg_first_start = false;
                                Singleton.alg_current_level = i + 12;
                                ChooseLevelActivity.this.finish();
                                startActivity(new Intent().setClass(ChooseLevelActivity.this, AlgorithmGameActivity.class));
	  	  					}
	  	  					if (v.getId() == h_id[i]){
                                butcont = false;
                                Singleton.alg_first_start = false;
                                Singleton.alg_current_level = i + 24;
                                ChooseLevelActivity.this.finish();
                                startActivity(new Intent().setClass(ChooseLevelActivity.this, AlgorithmGameActivity.class));
	  	  					}
	  	  					if (v.getId() == x_id[i]){
                                butcont = false;
                                Singleton.alg_first_start = false;
                                Singleton.alg_current_level = i + 36;
                                ChooseLevelActivity.this.finish();
                                startActivity(new Intent().setClass(ChooseLevelActivity.this, AlgorithmGameActivity.class));
	  	  					}
						}
					break;
				}
			}
		}
	};
    
    @Override
    public void onBackPressed() {												// обработчик кнопки "BACK"
  	    // Back always returns to MenuActivity, closing this screen rather than leaving it on the
  	    // stack.
  	    Singleton.sounds.play(Singleton.sClick, Singleton.volume, Singleton.volume, 0, 0, 1);
  	    finish();
        startActivity(new Intent().setClass(this, MenuActivity.class));
    }
}
