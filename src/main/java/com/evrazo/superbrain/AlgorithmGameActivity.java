/*
 * Runs one level of a number-pattern game. A hidden formula is picked by the current level, and
 * four rows of one to three small random arguments are generated. The first three results are
 * shown, and the player must type the fourth on a twelve-key pad. onCreate fills the arg and res
 * arrays through Generate, then shows the rows and starts the round through startGame, either at
 * once or after a timer or a first touch. From then on, touches go through onTouch and KeyEvent,
 * and finishGame judges the typed answer. Level index, settings, sounds, fonts and animations all
 * come from static Singleton fields shared with other screens.
 */
package com.evrazo.superbrain;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Listens to raw touches on the main layout, so key presses are found from pointer coordinates
 * rather than button clicks, which lets several fingers press keys.
 */
public class AlgorithmGameActivity extends Activity implements OnTouchListener
{
	
	private LinearLayout lKeyboard,gameLayout,lStatistic,statKeys;
	private RelativeLayout mainLayout;
	private TextView []tArgs=new TextView[4];
	private TextView []tRes=new TextView[4];
	private TextView tStat,touchInfo,tInfo,tLevel;
	

	/**
	 * Row i, argument j; argument slots the level does not use are set to zero so the formula can
	 * always take three bytes.
	 */
	private byte [][]arg=new byte[4][3];
	/**
	 * Formula result per row; res[3] is the answer the player must type.
	 */
	private int []res=new int[4];
	Timer timer=new Timer(); 
	/**
	 * Milliseconds to wait before the round starts by itself when alg_first_start is false.
	 */
	private long SPLASH=8000L;
	
	/**
	 * Digits typed so far, never more than three characters.
	 */
	private String result="";
	private boolean isStart=false;
	private boolean isFinish=false;
	/**
	 * Cleared before any navigation from the buttons so that a second tap during the transition
	 * does nothing.
	 */
	boolean butcont=true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Without the shared Singleton, the fonts, sounds and level data used below are
		// unavailable, so the splash screen is opened instead and no views are built.
		if (Singleton.getInstance()==null) 
		{
			startActivity(new Intent().setClass(this, SplashScreen.class));
			finish();
		}
		else
		{
			setContentView(R.layout.activity_algorithm_game);
			mainLayout=findViewById(R.id.MainGameView);
			mainLayout.setOnTouchListener(this);
			overridePendingTransition(R.anim.inside, R.anim.outside);					
			lKeyboard=findViewById(R.id.keyboard);
			lStatistic=findViewById(R.id.statistic);
			gameLayout=findViewById(R.id.gameLayout);
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			tInfo=findViewById(R.id.tInfo);
			tInfo.setTypeface(Singleton.font);
			tStat=findViewById(R.id.statText);
			tStat.setTypeface(Singleton.font);
			touchInfo=findViewById(R.id.touchInfo);
			touchInfo.setTypeface(Singleton.font);
			tLevel=findViewById(R.id.tLevel);
			tLevel.setTypeface(Singleton.font);	
			// Chapter is level/12+1 and position is level mod 12 plus one; level index 14 shows
			// "2-3".
			tLevel.setText(getString(R.string.st_level)+" "+String.valueOf((Singleton.alg_current_level/12)+1)+"-"+String.valueOf(1+Singleton.alg_current_level-((Singleton.alg_current_level/12)*12)));
			statKeys=findViewById(R.id.statKeys);						
			int i=0;
			// Must run before the loop below, because getGenerate reads arg and res.
			Generate();		
			
			for(i=0;i<4;i++) 
			{
				tArgs[i]=findViewById(textview[i]);
				tArgs[i].setTypeface(Singleton.font);
				tArgs[i].setText(getGenerate(i, false));
				tRes[i]=findViewById(textview[i+4]);
				tRes[i].setTypeface(Singleton.font);
				// Only the first three rows show their results; the fourth keeps the "?" set after
				// the key loop.
				if(i<3) 
					tRes[i].setText(getGenerate(i,true));
			}									    
			
		    Button next=findViewById(R.id.nextBut);
		    next.setTypeface(Singleton.font);
		    next.setOnClickListener(buttonListener);
		    
		    findViewById(R.id.configBut).setOnClickListener(buttonListener);
		    
		    Button restart=findViewById(R.id.restartBut);
		    restart.setTypeface(Singleton.font);
		    restart.setOnClickListener(buttonListener);

		    Button level=findViewById(R.id.levelBut);
		    level.setTypeface(Singleton.font);
		    level.setOnClickListener(buttonListener);

		    Button back=findViewById(R.id.backBut);
		    back.setTypeface(Singleton.font);
		    back.setOnClickListener(buttonListener);                
		   		    	    
		    for(i=0;i<12;i++) 
		    {		    
			    key[i]=findViewById(keybut[i]);
			    key[i].setTypeface(Singleton.font);	
			    if(Singleton.numpad_enable)
			    {
			    	// With the numpad layout, keys 1-3 are relabelled 7-9 and keys 7-9 relabelled
			    	// 1-3, while 0, 4-6, OK and Del keep their labels; key[2] shows 8 and key[8]
			    	// shows 2.
			    	if(i!=0&&i!=10&&i!=11)
			    	{
						if(i<4) key[i].setText(String.valueOf(i+6));
						if(i>6) key[i].setText(String.valueOf(i-6));
			    	}
			    }
		    }
		    tRes[3].setText ("?");
		    ImageView slide=findViewById(R.id.ImageView03);
			slide.clearAnimation();
			slide.setAnimation(Singleton.slide);	    
			// The timer fires on its own thread, so startGame is posted to the UI thread where
			// views may be touched.
			final TimerTask splashTask=new TimerTask()
			{
				@Override
				public void run()
				{
					runOnUiThread(new Runnable()
					{
						public void run()
						{	
							startGame();
						}
					});		
				}
			};
			// Restart and Next set alg_first_start, so a replayed or following level skips the
			// splash wait.
			if(Singleton.alg_first_start)
			{
				startGame();
			}
			else timer.schedule(splashTask,SPLASH);
		}
	}
	
	@Override
	public void onNewIntent(Intent intent)
	{    
	  super.onNewIntent(intent);
	  // Rebuilds the views and a fresh puzzle by re-running onCreate with an empty bundle, then
	  // re-enables the buttons.
	  onCreate(Bundle.EMPTY);
	  butcont=true;
	}
	
	private void startGame()
	{
		// startGame can be reached from both the timer and the first touch; cancelling stops a
		// still-pending splash task from starting the round a second time.
		timer.cancel();
		timer.purge();	
		isStart=true;
		ScrollView scroll=findViewById(R.id.scrollView2);						
		tInfo.setVisibility(View.GONE);
		touchInfo.setVisibility(View.GONE);	
    	scroll.setVisibility(View.VISIBLE);
    	tLevel.setVisibility(View.VISIBLE);
    	lKeyboard.setVisibility(View.VISIBLE);
    	gameLayout.setVisibility(View.VISIBLE);
	    tStat.setVisibility(View.VISIBLE);
	    if(Singleton.anim_enable)
	    {
			lKeyboard.setLayoutAnimation(Singleton.controller);
			gameLayout.setLayoutAnimation(Singleton.controller);
			tLevel.startAnimation(Singleton.elements);
	    }
	}
	
	private void finishGame()
	{
		isFinish=true;
		// result is non-empty and holds only digits, because KeyEvent calls this only when its
		// length is above zero.
		if(Integer.parseInt(result)==res[3])
		{				
			lKeyboard.setVisibility(View.GONE);
			gameLayout.setVisibility(View.GONE);	
			lStatistic.setVisibility(View.VISIBLE);		
			statKeys.setVisibility(View.VISIBLE);
			
			if(Singleton.anim_enable)
			{
				statKeys.setLayoutAnimation(Singleton.controller);
			}	
			Singleton.sounds.play(Singleton.sOk, Singleton.volume, Singleton.volume, 0, 0, 1);
			tStat.setText(R.string.st_success);
			tStat.setTextColor(0xFFAAFFAA);
			Button next=findViewById(R.id.nextBut);
			next.setVisibility(View.VISIBLE);
			SharedPreferences.Editor editor = Singleton.mAlgorithm.edit();
			// Marks this level index as solved in the algorithm preferences; apply writes in the
			// background.
			editor.putBoolean(Singleton.APP_LEVEL[Singleton.alg_current_level], true);
			editor.apply();
		}
		else
		{				
			Singleton.sounds.play(Singleton.sBad, Singleton.volume, Singleton.volume, 0, 0, 1);
			lKeyboard.setVisibility(View.INVISIBLE);
			tRes[3].setTextColor(Color.RED);
			if(Singleton.anim_enable)
			{
				tRes[3].startAnimation(Singleton.button);
			}	
			// A wrong answer stays red for two seconds, then showRes and, two seconds later,
			// showInfo run in turn.
			uiHandler.postDelayed(showRes, 2000L);
		}
	}
	
	/**
	 * Reveals the correct answer in green and schedules the switch to the statistics panel.
	 */
	Runnable showRes=new Runnable()
	{
	    public void run() 
	    {
	    	if(Singleton.anim_enable)
	    	{
	    		tRes[3].startAnimation(Singleton.info);
	    	}
	    	tRes[3].setTextColor(Color.GREEN);
	    	tRes[3].setText(String.valueOf(res[3]));	    	
	    	uiHandler.postDelayed(showInfo, 2000L);
	    }
	};

	/**
	 * Ends the wrong-answer sequence with the same panel switch as the success path, resetting the
	 * answer colour first.
	 */
	Runnable showInfo=new Runnable()
	{
	    public void run() 
	    {
	    	tRes[3].setTextColor(Color.WHITE);
	    	lKeyboard.setVisibility(View.GONE);
			gameLayout.setVisibility(View.GONE);	
			lStatistic.setVisibility(View.VISIBLE);			
			statKeys.setVisibility(View.VISIBLE);
			if(Singleton.anim_enable)
			{
				statKeys.setLayoutAnimation(Singleton.controller);
			}
	    }
	};
	
    /**
     * Tests each of the twelve keys against its window-space rectangle, edges included, and
     * returns the first key hit, or null when the point lies outside all of them.
     */
    private View findViewByCoord(float x,float y)
    {
    	int j=0;
    	final int[] tmp=new int[2];		
		for(j=0;j<12;j++)
		{
			final Button temp=findViewById(keybut[j]);
			temp.getLocationInWindow(tmp);
			final int twidth=temp.getMeasuredWidth();
			final int theight=temp.getMeasuredHeight();	
			if((tmp[0]<=x&&x<=tmp[0]+twidth)&&(tmp[1]<=y&&y<=tmp[1]+theight))
			{
				return temp;
			}
		}
		return null;						
    }	
			
    /**
     * Handles the first and any later finger going down; the first touch before the round starts
     * only starts it. Any finger lifting releases the pressed look of all keys. Returning true
     * consumes every event.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        int action = event.getAction();
        int actionCode = action & MotionEvent.ACTION_MASK;
        // Index of the pointer that changed, taken from the action bits, so a second finger's own
        // coordinates are used.
        int index = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;	
		int j=0;
		if (actionCode == MotionEvent.ACTION_DOWN || actionCode == MotionEvent.ACTION_POINTER_DOWN)
	    {	    		
			if(!isStart) startGame();	
			else
			{
				View temp=findViewByCoord(event.getX(index),event.getY(index));					
				if(temp==null) return true;
				for(j=0;j<12;j++)
				{
					if(temp.getId()==keybut[j]) 
					{												
						int add=0;
						if(Singleton.numpad_enable)
				    	{
				    		if(j!=0&&j!=10&&j!=11)
				    		{
								// Undoes the label swap so the entered digit matches what the key
								// shows: with the numpad on, touching key[2], labelled 8, sends 8.
								if(j<4) add=6;
								if(j>6) add=-6;
				    		}
				    	}
			
						// Once the answer is judged, keys still show as pressed but no longer
						// change the input.
						if(!isFinish) KeyEvent(j+add);	
						key[j].setPressed(true);
					}
				}									
			}
	    }
		if(actionCode == MotionEvent.ACTION_UP || actionCode == MotionEvent.ACTION_POINTER_UP)
	    { 
			for(int i=0;i<12;i++)
			{		
				key[i].setPressed(false);
			}			
	    }
		return true;
    }



	private void KeyEvent(int button)
	{
		try
		{
			// Code 10 is OK, 11 is Delete, and 0-9 append a digit. Typing 4 then 2 gives "42",
			// Delete gives "4", and a second Delete empties it and shows "?" again.
			switch (button)
			{
			case 10:
				if(result.length()>0)
				{
					finishGame();
				}
				break;
			case 11:
				if(result.length()>0) 
					result=result.substring(0, result.length()-1);
				break;
			default:
				if(result.length()<3) 
					result=result.concat(String.valueOf(button));
				break;
			}
			if(result.length()>0)
			{
				tRes[3].setText(result.toCharArray(),0,result.length());
				// OK and Delete are shown only while there is something to submit or remove.
				key[10].setVisibility(View.VISIBLE);
				key[11].setVisibility(View.VISIBLE);
			}
			else
			{
				tRes[3].setText ("?");
				key[10].setVisibility(View.GONE);
				key[11].setVisibility(View.GONE);
			}
			Singleton.sounds.play(Singleton.sAdd, Singleton.volume, Singleton.volume, 0, 0, 1);
		}
		catch (NullPointerException npe) { }
	}

	
    
	// The hidden formula of each level, applied to the generated arguments
	private static int getResultOfAlgorithm(byte a,byte b,byte c) 
	{ 
	// Cases start at 1 while the level index starts at 0; indexes past the last case give 0. For
	// level index 4 with a=7, b=3, c=2 the answer is 7+3-2=8.
	switch(Singleton.alg_current_level+1) 
	{ 
		case 1: return 2*a;
		case 2: return a*3;
		case 3: return a+b;
		case 4: return a*a;
		case 5: return a+b-c;
		case 6: return a*b;
		case 7: return a*a*a;
		case 8: return 2*a*a;
		case 9: return 2*a+b;
		case 10: return a*a+a;
		case 11: return a*b+c;
		case 12: return a*b-b;
		case 13: return a*b*c;
		case 14: return a*a-b;
		case 15: return a*a-2*a;
		case 16: return b*b-2*a;
		case 17: return 2*(b+c)-a;
		case 18: return a*a*a-a*a;
		case 19: return 2*a*(b+c);
		case 20: return a*a-b+c;
		case 21: return 2*(a*b-c);
		case 22: return a*a*b-b;
		case 23: return a*b*(a-b);
		case 24: return a*a+b*b+2*c;
		case 25: return a*b*c-b;
		case 26: return c*c-a-b;
		case 27: return 3*b-2*a;
		case 28: return a*(2*a-3);
		case 29: return (a+b+c)*(a+b+c);
		case 30: return (b-c)*a+a;
		case 31: return a*(c+a)-2*b;
		case 32: return 2*a*(b-c);
		case 33: return a*a*a-(b+c)*(b+c);
		case 34: return 2*a+(c-b)*(c-b);
		case 35: return a*b+c*b-2*b;
		case 36: return a*b*c-b+3*a;
		case 37: return a+b*10+b;
		case 38: return a+c*10+b*100 - c;
		case 39: return a*(a-1)*(a-2);
		case 40: return (a-b)*(a-1);
		case 41: return (a-b)*(c-a);
		case 42: return a+c*10+b*(b+2);
		case 43: return a*a+(c-b)*100;
		case 44: return (10*a-1)*b;
		case 45: return (2*c-a)*2+b;
		case 46: return a*100 - b*b*10 + c;
		case 47: return a*a+11*b-c;
		case 48: return 3*b*c-2*a;
		default: return 0;			
	} 
	} 
		

		
	 /**
	  * Per level, a min/max pair for each used argument in order; level index 4 {3,9,2,9,0,5}
	  * gives a in 3..9, b in 2..9 and c in 0..5.
	  */
	 private byte [][]alg_lev_range =
	 {	
				{1,9}, {1,9}, {0,9,0,9}, {1,9}, 
				{3,9,2,9,0,5}, {0,9,0,9}, {1,6}, {1,7},
				{1,9,0,9}, {1,7}, {1,9,1,9,1,9},
				{1,9,1,9},
				{0,9,1,9,1,6}, 
				{3,9,1,9},
				{2,7}, {1,4,3,9}, {1,8,0,9,4,9}, {1,9},
				{1,9,1,8,1,6}, {3,9,1,9,3,9},
				{2,9,5,9,3,9}, {1,9,1,6}, {5,9,1,5}, {1,9,1,9,1,9},
				{1,9,0,9,1,9}, {2,9,1,7,4,9},
				{1,5,4,9}, {2,9}, {1,9,0,9,0,9}, {1,9,4,9,1,4},
				{4,8,1,6,1,9}, {1,9,5,9,1,5},
				{6,9,2,6,1,6}, {1,9,1,5,5,9}, {1,9,2,9,1,5}, {1,9,2,9,1,9},
				{0,9,1,9}, {0,9,1,6,0,9},
				{3,9}, {5,9,0,4}, {3,7,0,3,7,9}, {0,9,0,9,0,9},
				{0,9,0,5,5,9}, {1,9,0,9},
				{0,9,0,9,5,9}, {5,9,0,7,0,9},
				{0,9,1,9,0,9},{1,9,2,9,3,9}
	 };
	 
	 /**
	  * Number of arguments per level, one to three. It must match the number of pairs in
	  * alg_lev_range, since Generate reads pair j only for j below this count.
	  */
	 private byte alg_lev_count[]=
	 {
		 1,1,2,1,
		 3,2,1,1,
		 2,1,3,2,
		 3,2,1,2,
		 3,1,3,3,
		 3,2,2,3,
		 3,3,2,1,
		 3,3,3,3,
		 3,3,3,3,
		 2,3,1,2,
		 3,3,3,2,
		 3,3,3,3,
		 
	 };
		
    /**
     * First four ids are the argument views and the next four the result views, read as index i
     * and i+4.
     */
    private int []textview=
    {
		R.id.tArgs1,R.id.tArgs2,R.id.tArgs3,R.id.tArgs4,
		R.id.tRes1,R.id.tRes2,R.id.tRes3,R.id.tRes4
    };
    
    /**
     * Indexes 0-9 are the digit keys, 10 is OK and 11 is Delete; the index is the code KeyEvent
     * receives before numpad remapping.
     */
    private int []keybut=
    {
		R.id.key0,R.id.key1,R.id.key2,R.id.key3,R.id.key4,
		R.id.key5,R.id.key6,R.id.key7,R.id.key8,R.id.key9,
		R.id.keyOk,R.id.keyDel
    };
    
    private  Button [] key=new Button[12]; 
    
    private void Generate() 
    {
    	for(int i=0;i<4;i++)
		{
			for(int j=0;j<3;j++)
			{
				if(j<alg_lev_count[Singleton.alg_current_level])
				{
					// retry until the value differs from the rows above, at most 127 times
					byte tries=0;
					do
					{
						// Math.random is in [0,1), so the product stays below hi-lo+0.5 and its
						// floor runs from 0 to hi-lo. For lo=3 and hi=9, floor of random*6.5 gives
						// 3..9, with 9 half as likely as each other value.
						arg[i][j]=(byte)(alg_lev_range[Singleton.alg_current_level][j*2]+Math.floor(Math.random()*(alg_lev_range[Singleton.alg_current_level][j*2+1]-alg_lev_range[Singleton.alg_current_level][j*2]+0.5)));
						boolean repeated=false;
						// Only the same column of earlier rows is compared, so four rows of level
						// index 0 get four different a values. If every try repeats, the last
						// value drawn is kept.
						for(int k=0;k<i;k++)
						{
							if(arg[i][j]==arg[k][j])
							{
								repeated=true;
							}
						}
						if(!repeated)
						{
							break;
						}
						tries++;
					}while(tries<127);
				}
				else arg[i][j]=0;
			}
			// Computed for all four rows, including the hidden fourth answer.
			res[i]=getResultOfAlgorithm(arg[i][0],arg[i][1],arg[i][2]);
		}
    }
    
    private String getGenerate(int i,boolean isResult)
    {
    	String temp;
    	if(isResult)
    		return String.valueOf(res[i]);    	
    	else
    	{
    		temp=String.valueOf(this.arg[i][0]);
    		// Used arguments are joined with a bullet-operator separator; arguments {3,7} give
    		// "3∙7".
    		for(int j=1;j<alg_lev_count[Singleton.alg_current_level];j++)
    			temp += "\u2219" + String.valueOf(this.arg[i][j]);
    		return temp;
    	}
    }

	public void applySettings()
	{
	    // Keys 0, OK and Delete are left alone. onTouch reads numpad_enable at each touch, so
	    // relabelling here keeps the labels and the entered digits in step.
	    for(int i=1;i<10;i++)
	    {
		    if(Singleton.numpad_enable)
		    {
				if(i<4) key[i].setText(String.valueOf(i+6));
				if(i>6) key[i].setText(String.valueOf(i-6));
		    }
	        else { key[i].setText(String.valueOf(i)); }
	    }		
	}

	@Override 
	public void onBackPressed()
	{ 
		Singleton.sounds.play(Singleton.sClick, Singleton.volume, Singleton.volume, 0, 0, 1);
		// After the answer is judged, pending showRes and showInfo posts are dropped and the level
		// chooser opens without asking; mid-round, a confirmation popup is posted instead.
		if(isFinish)
		{
			uiHandler.removeCallbacksAndMessages(null);
			finish();
			startActivity(new Intent().setClass(this, ChooseLevelActivity.class));
		}
		else uiHandler.post(new createConfirmBar());
	} 
	
	private OnClickListener buttonListener=new OnClickListener()
	{
		public void onClick(View target) 
		{
			if(butcont)
			{
				Singleton.sounds.play(Singleton.sClick, Singleton.volume, Singleton.volume, 0, 0, 1);
				if(target.getId()==R.id.restartBut)
				{
					butcont=false;
					Singleton.alg_first_start=true;
					finish();
					startActivity(getIntent());
				}				
				if(target.getId()==R.id.configBut) SettingsActivity.create(AlgorithmGameActivity.this);
				if(target.getId()==R.id.nextBut)
				{
					butcont=false;
					Singleton.alg_first_start=true;
					// Level indexes 12, 24, 36 and 48 begin a new chapter. There, onBackPressed
					// sees isFinish, which is set because Next is shown only after a success, and
					// returns to the level chooser instead of replaying this screen.
					Singleton.alg_current_level++;

					if(Singleton.alg_current_level==12||Singleton.alg_current_level==24||Singleton.alg_current_level==36||Singleton.alg_current_level==48)
					{
						onBackPressed();
					}
					else
					{
						finish();
						startActivity(getIntent());					
					}
				}
				if(target.getId()==R.id.levelBut)
				{
					butcont=false;
					onBackPressed();
				}
				if(target.getId()==R.id.backBut)
				{
					butcont=false;
					finish();
					startActivity(new Intent().setClass(AlgorithmGameActivity.this, MenuActivity.class));
				}				
			}
		}
	};
	/**
	 * Created on the main thread with the activity, so runnables posted here run on the UI thread;
	 * removeCallbacksAndMessages(null) clears them when the screen is left.
	 */
	final Handler uiHandler = new Handler();	
	
	/**
	 * Shows a focusable, vertically centred Yes/No popup. Yes drops pending posts and opens the
	 * level chooser, and No just closes the popup.
	 */
	class createConfirmBar implements Runnable
	{
		public void run()
		{
			try
			{
				LayoutInflater inflater=(LayoutInflater)AlgorithmGameActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE);
				final PopupWindow popupWindow=new PopupWindow(inflater.inflate(R.layout.activity_confirm,null,false),LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,true);
				final View temp=popupWindow.getContentView();
				popupWindow.setFocusable(true);
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				popupWindow.setAnimationStyle(R.style.AnimationPopup);
				popupWindow.showAtLocation(temp,Gravity.CENTER_VERTICAL,0,0);	
				TextView tExit=temp.findViewById(R.id.confirmExit);
				tExit.setTypeface(Singleton.font);
				Button yes=temp.findViewById(R.id.yesBut);
				yes.setTypeface(Singleton.font);
				Button no=temp.findViewById(R.id.noBut);
				no.setTypeface(Singleton.font);
				yes.setOnClickListener(new OnClickListener() 
				{ 
					public void onClick(View target) 
					{
						Singleton.sounds.play(Singleton.sClick, Singleton.volume, Singleton.volume, 0, 0, 1);
						uiHandler.removeCallbacksAndMessages(null);
						finish();
						startActivity(new Intent().setClass(AlgorithmGameActivity.this, ChooseLevelActivity.class));
						popupWindow.dismiss();		
					}
				});
				no.setOnClickListener(new OnClickListener() 
				{ 
					public void onClick(View target) 
					{	
						Singleton.sounds.play(Singleton.sClick, Singleton.volume, Singleton.volume, 0, 0, 1);
						popupWindow.dismiss();		
					}
				});				
			}
			catch (Exception e) {e.printStackTrace();}
		}
    }	
}
