/*
 * Shows the three arithmetic stages with each stage's stored record, and starts
 * ArithmeticGameActivity at level 1 of the stage the player picks. In the full version every stage
 * button launches a game. Otherwise stages 1 and 2 are drawn in an accent colour, and tapping one
 * posts createBuyBar to show a purchase popup instead. 500 ms after setup, a Timer task reports
 * accomplishments 5 to 7 for stages whose record is at least 100. butcont guards the stage buttons
 * and butcontinflate guards the popup's buy button.
 */
package com.evrazo.superbrain;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class ChooseLevelArActivity extends Activity {
	
	/**
	 * butcontinflate is set true each time a popup is built and cleared after its buy button
	 * fires, so one popup acts once.
	 */
	boolean butcont = true, butcontinflate;

	/**
	 * Bound to the looper of the thread that constructs the activity; popups are posted through it
	 * rather than built inside the click.
	 */
	final Handler uiHandler = new Handler(); 
	
    @Override 
    public void onCreate(Bundle savedInstanceState) {					// создание формы
        super.onCreate(savedInstanceState);
        if(Singleton.getInstance()==null){
 		   startActivity(new Intent().setClass(ChooseLevelArActivity.this, SplashScreen.class));
 		   finish();
 		}else{
 			setContentView(R.layout.activity_choose_level_ar);
 			overridePendingTransition(R.anim.inside, R.anim.outside);
 			Singleton.getInstance().signInSilently(ChooseLevelArActivity.this);
 			Button configBut = this.findViewById(R.id.configBut);
 			configBut.setOnClickListener(new View.OnClickListener() {
 			
 				@Override
 				public void onClick(View v) {
 					if (butcont){
 						Singleton.sounds.play(Singleton.sClick, Singleton.volume, Singleton.volume, 0, 0, 1);
 		  				SettingsActivity.create(ChooseLevelArActivity.this);
 	  				}
 				}
 			});
 			TextView lctext = this.findViewById(R.id.lcText);
 			lctext.setTypeface(Singleton.font);
 		    TextView gctext = this.findViewById(R.id.gcText);
 		    gctext.setTypeface(Singleton.font);
 		    TextView rec0 = this.findViewById(R.id.rec0);
 		    rec0.setTypeface(Singleton.font);
 		    // A record of zero or below leaves the text empty rather than showing 0.
 		    rec0.setText(Singleton.ar_record_level[0] > 0? String.valueOf(Singleton.ar_record_level[0]) : "");
 		    TextView rec1 = this.findViewById(R.id.rec1);
 		    rec1.setTypeface(Singleton.font);
 		    rec1.setText(Singleton.ar_record_level[1] > 0? String.valueOf(Singleton.ar_record_level[1]) : "");
 		    TextView rec2 = this.findViewById(R.id.rec2);
 		    rec2.setTypeface(Singleton.font);
 		    rec2.setText(Singleton.ar_record_level[2] > 0? String.valueOf(Singleton.ar_record_level[2]) : "");
 		    setVolumeControlStream(AudioManager.STREAM_MUSIC);
 		    
 		    Button but1 = this.findViewById(R.id.but1);
 		    Button but2 = this.findViewById(R.id.but2);
 		    Button but3 = this.findViewById(R.id.but3);
 		    but1.setOnClickListener(buttonListener);
 		    but2.setOnClickListener(buttonListener);
 		    but3.setOnClickListener(buttonListener);
 		    // The accent colour marks stages 1 and 2 as locked in the non-full version.
 		    if (!Singleton.getVersion()){
 		    	but2.setTextColor(Color.parseColor("#FFFFBB00"));
 		    	but3.setTextColor(Color.parseColor("#FFFFBB00"));
 		    }
 		    if (Singleton.anim_enable)((LinearLayout)findViewById(R.id.main_menu_list)).setLayoutAnimation(Singleton.controller);
 		    TimerTask mTimerTask=new TimerTask(){
  				@Override
  				public void run(){
	  	  			// Stage i maps to accomplishment i + 5, so stage 2 reporting 7 needs
	  	  			// ar_record_level[2] >= 100.
	  	  			for (int i=0; i < 3; i++) if (Singleton.ar_record_level[i] >= 100) Singleton.getInstance().pushAccomplishments(i + 5);
 		    	}};
 			new Timer().schedule(mTimerTask, 500);
 		}
    }
    
    @Override
	public void onNewIntent(Intent intent) {						// сброс активити
	  super.onNewIntent(intent);
	  // Rebuilds the screen so records are reread, then reopens clicks closed by a previous
	  // launch.
	  onCreate(Bundle.EMPTY);
	  butcont = true;
	}
    
    private View.OnClickListener buttonListener = new View.OnClickListener() {	// прослушиватель кнопок меню
		public void onClick(View v) {
			if (butcont) {
				Singleton.sounds.play(Singleton.sClick, Singleton.volume, Singleton.volume, 0, 0, 1);
				switch (v.getId()) {
				// Each launch clears butcont and sets ar_current_level to 1 and ar_stage to the
				// button's stage (0, 1 or 2) before finishing.
				case R.id.but1:	
					butcont = false;
					Singleton.ar_stage = 0;
					Singleton.ar_current_level = 1;
					ChooseLevelArActivity.this.finish();
					startActivity(new Intent().setClass(ChooseLevelArActivity.this, ArithmeticGameActivity.class));
				break;
				case R.id.but2:	
					if (Singleton.getVersion()){
						butcont = false;
						Singleton.ar_stage = 1;
						Singleton.ar_current_level = 1;
						ChooseLevelArActivity.this.finish();
						startActivity(new Intent().setClass(ChooseLevelArActivity.this, ArithmeticGameActivity.class));
					}else{
						// butcont stays true here, so the stage buttons still respond while the
						// popup is open.
						uiHandler.post(new createBuyBar());
					}
				break;
				case R.id.but3:		
					if (Singleton.getVersion()){
						butcont = false;
						Singleton.ar_stage = 2;
						Singleton.ar_current_level = 1;
						ChooseLevelArActivity.this.finish();
						startActivity(new Intent().setClass(ChooseLevelArActivity.this, ArithmeticGameActivity.class));
					}else{
						uiHandler.post(new createBuyBar());
					}
				break;
				}
			}
		}
	};
    
    @Override
    public void onBackPressed() {												// обработчик кнопки "BACK"
  	    Singleton.sounds.play(Singleton.sClick, Singleton.volume, Singleton.volume, 0, 0, 1);
  	    finish();
        startActivity(new Intent().setClass(this, MenuActivity.class));
    }
    
    
	/**
	 * Builds and shows the focusable purchase popup from activity_nalevel, centred vertically, and
	 * wires its buy button.
	 */
	class createBuyBar implements Runnable {
		@Override
		public void run() {
			try { 
				Singleton.setSplashed(2);
				butcontinflate = true;
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.activity_nalevel, null, false); 
	    	 	final PopupWindow popupWindow = new PopupWindow(layout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
	    	 	View popupView = popupWindow.getContentView();
	    	 	popupWindow.setFocusable(true);
		    	popupWindow.setBackgroundDrawable(new BitmapDrawable());
		    	popupWindow.setAnimationStyle(R.style.AnimationPopup);										// установка анимации отображения 
		    	popupWindow.showAtLocation(popupView, Gravity.CENTER_VERTICAL, 0, 0);							// показ попапа
	    	 	Button buy = popupView.findViewById(R.id.buyBut);
	    		buy.setTypeface(Singleton.font);
	    	 	TextView textpop = popupView.findViewById(R.id.naText);
	    		textpop.setTypeface(Singleton.font);
				
				buy.setOnClickListener(new View.OnClickListener() {
		  	    	@Override
		  	    	public void onClick(View v) {
		  	    		// Plays the click sound, opens BUY_URL_MK with BUY_URL as fallback, then
		  	    		// dismisses the popup; butcont is reset before the store opens.
		  	    		if(butcontinflate){
		  	    			butcontinflate = false;
		  	    			butcont = true;
		  	    			Singleton.sounds.play(Singleton.sClick, Singleton.volume, Singleton.volume, 0, 0, 1);
		  	    			try{
		  	    				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Singleton.BUY_URL_MK)));
		  	    			}catch(ActivityNotFoundException anfe1){
		  	    				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Singleton.BUY_URL)));
		  	    			}
		  	    			popupWindow.dismiss();
		  	    		}
		  	    	}
		  	    });
			}catch (Exception e) {
				// Any failure while building or showing the popup is only printed, so the tap then
				// has no visible effect.
				e.printStackTrace();
			}
		}
	}
}
