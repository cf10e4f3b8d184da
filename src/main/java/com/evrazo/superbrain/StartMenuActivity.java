/*
 * Shows the start menu, where two seek bars choose game parameters that are saved to shared
 * preferences before the game starts; other buttons open settings, the high-score screen or, on
 * back, the main menu. The start and high-score handlers clear the butcont flag, so later taps on
 * gated buttons do nothing until onNewIntent rebuilds the screen and sets it again. Seek-bar
 * changes only update the labels, and their positions are read once, when the start button is
 * pressed.
 */
package com.evrazo.superbrain;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

// Start menu
public class StartMenuActivity extends Activity implements SeekBar.OnSeekBarChangeListener {
    private SeekBar seekBar1;
    private SeekBar seekBar2;
    private TextView mTextValue1;
    private TextView mTextValue2;
    /**
     * Gates every button handler here; only the start and high-score handlers clear it, and only
     * onNewIntent sets it back to true.
     */
    boolean butcont = true;
    @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Before the shared state exists, the splash screen is started instead. No layout is set, so
    // the seek bar fields stay null on that path.
    if (Singleton.getInstance()==null)
    {
        Intent i = new Intent().setClass(this, SplashScreen.class);
        this.startActivity(i);
        finish();
    }
    else
    {
        setContentView(R.layout.activity_menu_start);
        overridePendingTransition(R.anim.inside, R.anim.outside);
        TextView label = findViewById(R.id.lcText);
        label.setTypeface(Singleton.font);
        label = findViewById(R.id.t1);
        label.setTypeface(Singleton.font);
        label = findViewById(R.id.t2);
        label.setTypeface(Singleton.font);
        label = findViewById(R.id.t3);
        label.setTypeface(Singleton.font);
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        Button configBut = findViewById(R.id.configBut);
        configBut.setOnClickListener(new OnClickListener() {
      public void onClick(View v) {
          if (butcont)
        {
            Singleton.sounds.play(Singleton.sClick, Singleton.volume, Singleton.volume, 0, 0, 1f);
            // The settings handler checks butcont but does not clear it, so this screen stays
            // active and its buttons still respond.
            SettingsActivity.create(StartMenuActivity.this);
        }
      }
    });
        Button startBut = findViewById(R.id.Button05);
        startBut.setTypeface(Singleton.font);
        startBut.setOnClickListener(new OnClickListener() {
      public void onClick(View v) {
        if (butcont)
        {
            butcont=false;
            Singleton.sounds.play(Singleton.sClick, Singleton.volume, Singleton.volume, 0, 0, 1f);
            // The saved values are raw seek-bar positions, not the numbers shown in the labels.
            Singleton.mSettings = getSharedPreferences(Singleton.APP_SETTINGS, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = Singleton.mSettings.edit();
            editor.putInt(Singleton.APP_LAT, seekBar1.getProgress());
            editor.putInt(Singleton.APP_NUM, seekBar2.getProgress());
            // APP_OK stores true only when getSplashed() returns 1, and false for any other value.
            if (Singleton.getSplashed()==1)            editor.putBoolean(Singleton.APP_OK, true);
            else            editor.putBoolean(Singleton.APP_OK, false);
            editor.apply();
            finish();
            Intent i = new Intent().setClass(StartMenuActivity.this, GameActivity.class);
            startActivity(i);
        }
      }
    });
        Button highScoreBut = findViewById(R.id.but_high);
        highScoreBut.setTypeface(Singleton.font);
        highScoreBut.setOnClickListener(new OnClickListener() {
      public void onClick(View v) {
          if (butcont)
        {
            butcont = false;
            Singleton.sounds.play(Singleton.sClick, Singleton.volume, Singleton.volume, 0, 0, 1f);
            finish();
            Intent i = new Intent().setClass(StartMenuActivity.this, HighScoreActivity.class);
            startActivity(i);
        }
      }
    });
        seekBar1 = findViewById(R.id.seekBar1);
        seekBar1.setOnSeekBarChangeListener(StartMenuActivity.this);
        seekBar2 = findViewById(R.id.seekBar2);
        seekBar2.setOnSeekBarChangeListener(StartMenuActivity.this);
        mTextValue1 = findViewById(R.id.textView1);
        mTextValue1.setTypeface(Singleton.font);
        // The labels start with fixed text; setProgress below calls onProgressChanged only if the
        // stored value differs from the current position of 0, so a stored 0 keeps this text.
        mTextValue1.setText(String.valueOf(Singleton.DEF_LAT));
        // The maximum is set before the stored progress so the restored value is clamped to 0..15
        // rather than the default range; a missing key gives 5.
        seekBar1.setMax(15);
        seekBar1.setProgress(Singleton.mSettings.getInt(Singleton.APP_LAT, 5));
        mTextValue2 = findViewById(R.id.textView2);
        mTextValue2.setTypeface(Singleton.font);
        mTextValue2.setText("3..5");
        // Range 0..8; a missing key gives position 1.
        seekBar2.setMax(8);
        seekBar2.setProgress(Singleton.mSettings.getInt(Singleton.APP_NUM, 1));
        if (Singleton.anim_enable) {
            ((LinearLayout) findViewById(R.id.main_menu_list)).setLayoutAnimation(Singleton.controller);
        }
    }
  }
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Re-runs onCreate with an empty bundle, which sets the layout again and rebinds every
        // view and listener; butcont is set afterwards so the new buttons respond.
        onCreate(Bundle.EMPTY);
        butcont = true;
    }
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar == seekBar1) {
            // The shown value is MIN_LAT plus the position times STEP_LAT, so position 0 shows
            // MIN_LAT.
            mTextValue1.setText(String.valueOf(Singleton.MIN_LAT + seekBar1.getProgress() * Singleton.STEP_LAT));
        }
        if (seekBar == seekBar2) {
            // Shows a range whose upper end is position times STEP_NUM plus MIN_NUM and whose
            // lower end is 2 less, so position 0 shows (MIN_NUM - 2)..MIN_NUM.
            mTextValue2.setText(String.valueOf(seekBar2.getProgress() * Singleton.STEP_NUM + Singleton.MIN_NUM - 2) + ".." + String.valueOf(seekBar2.getProgress() * Singleton.STEP_NUM + Singleton.MIN_NUM));
        }
    }
    /**
     * Empty because only value changes matter; the interface requires both tracking callbacks.
     */
    public void onStartTrackingTouch(SeekBar seekBar) {
    }
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
    /**
     * Unlike the buttons, back does not check butcont, so it always plays the click and goes to
     * MenuActivity.
     */
    public void onBackPressed() {
        Singleton.sounds.play(Singleton.sClick, Singleton.volume, Singleton.volume, 0, 0, 1f);
        finish();
        Intent i = new Intent().setClass(this, MenuActivity.class);
        startActivity(i);
    }
}
