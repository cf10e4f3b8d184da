/*
 * Builds the level-selection screen for the game run by ObservancyGameActivity, with 32 levels in
 * four tiers of eight and each tier shown as a row of buttons. onCreate reads which levels are
 * finished from Singleton.mObservancy and works out which ones are unlocked. It then styles every
 * button as done, open or closed, and attaches the shared buttonListener only to done and open
 * ones. A click on a level stores its index in Singleton.obs_current_level and replaces this
 * screen with the game. The butcont flag blocks further clicks until onNewIntent rebuilds the
 * screen, and Back returns to MenuActivity.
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

public class ChooseLevelObsActivity extends Activity {
    /**
     * Button views for the four tiers, filled in onCreate from the matching id arrays; index i
     * holds the tier's level i, which is labelled i+1.
     */
    private Button e_b[] = new Button[8], m_b[] = new Button[8], h_b[] = new Button[8], x_b[] = new Button[8];
    /**
     * Layout ids in tier order; buttonListener maps a clicked view back to a level by scanning
     * these arrays, so a button's position here fixes its level number.
     */
    private final int e_id[] = {R.id.e1, R.id.e2, R.id.e3, R.id.e4, R.id.e5, R.id.e6, R.id.e7, R.id.e8},
            m_id[] = {R.id.m1, R.id.m2, R.id.m3, R.id.m4, R.id.m5, R.id.m6, R.id.m7, R.id.m8},
            h_id[] = {R.id.h1, R.id.h2, R.id.h3, R.id.h4, R.id.h5, R.id.h6, R.id.h7, R.id.h8},
            x_id[] = {R.id.x1, R.id.x2, R.id.x3, R.id.x4, R.id.x5, R.id.x6, R.id.x7, R.id.x8};
    /**
     * Click gate checked by every listener in this class; it is cleared once a level is picked so
     * later taps do nothing, and set again in onNewIntent.
     */
    boolean butcont = true;
    /**
     * Indexed by level number 0..31, which is the tier offset (0, 8, 16 or 24) plus the position
     * in the tier; both arrays are recomputed on every onCreate run.
     */
    private boolean[] level_done = new boolean[32];
    private boolean[] level_open = new boolean[32];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without the shared Singleton state the screen can't be built, so control passes to
        // SplashScreen and the rest of setup is skipped.
        if (Singleton.getInstance() == null) {
            startActivity(new Intent().setClass(this, SplashScreen.class));
            finish();
        } else {
            // Загружаем разметку экрана выбора уровня
            setContentView(R.layout.activity_choose_level_obs);
            overridePendingTransition(R.anim.inside, R.anim.outside);

            // Тихий вход в Игровые Сервисы
            Singleton.getInstance().signInSilently(this);

            //Тач на настройки
            final Button configBut = findViewById(R.id.configBut);
            configBut.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (butcont) {
                        Singleton.sounds.play(Singleton.sClick, Singleton.volume, Singleton.volume, 0, 0, 1f);

                        SettingsActivity.create(ChooseLevelObsActivity.this);
                    }
                }
            });

            //Устанавливаем шрифты
            TextView lcText = findViewById(R.id.lcText);
            lcText.setTypeface(Singleton.font);

            TextView gcText = findViewById(R.id.gcText);
            gcText.setTypeface(Singleton.font);

            TextView easyText = findViewById(R.id.easyText);
            TextView mediumText = findViewById(R.id.mediumText);
            TextView hardText = findViewById(R.id.hardText);
            TextView expertText = findViewById(R.id.expertText);

            easyText.setTypeface(Singleton.font);
            mediumText.setTypeface(Singleton.font);
            hardText.setTypeface(Singleton.font);
            expertText.setTypeface(Singleton.font);

            setVolumeControlStream(AudioManager.STREAM_MUSIC);

            // Per-tier finished counts; a byte is enough because each count tops out at 8.
            byte easy_count = 0;
            byte medium_count = 0;
            byte hard_count = 0;
            byte expert_count = 0;

            for (byte t = 0; t < 32; t++) {
                level_open[t] = false;
                level_done[t] = Singleton.mObservancy.getBoolean(Singleton.APP_LEVEL_OBS[t], false);

                // The counts are updated before the open checks below, so at step t the current
                // tier's count covers its finished levels up to and including t.
                if (level_done[t] && t < 8 && t >= 0) easy_count++;
                if (level_done[t] && t < 16 && t >= 8) medium_count++;
                if (level_done[t] && t < 24 && t >= 16) hard_count++;
                if (level_done[t] && t < 32 && t >= 24) expert_count++;

                // Within a tier a position opens when it is at most the done-so-far count plus
                // one: with nothing done, positions 0 and 1 open; with 0 and 1 done, t=2 sees
                // count 2 and 2<=3, t=3 sees 3<=3, and t=4 fails, so positions 0 to 3 open.
                if (t <= easy_count + 1 + 0 && t < 8 && t >= 0) level_open[t] = true;
                // Later tiers also need enough finished levels across all earlier tiers (6, then
                // 12, then 18); those counts are already final because lower indices were visited
                // first.
                if (easy_count >= 6 && t <= medium_count + 1 + 8 && t < 16 && t >= 8) level_open[t] = true;
                if (easy_count + medium_count >= 12 && t <= hard_count + 1 + 16 && t < 24 && t >= 16)
                    level_open[t] = true;
                if (easy_count + medium_count + hard_count >= 18 && t <= expert_count + 1 + 24 && t < 32 && t >= 24)
                    level_open[t] = true;
            }

            // A fully finished tier reports accomplishment 8, 9, 10 or 11, each from its own Timer
            // thread rather than the UI thread, with the four delays spaced half a second apart.
            if (easy_count >= 8) {
                TimerTask t = new TimerTask() {
                    @Override
                    public void run() {
                        Singleton.getInstance().pushAccomplishments(8);
                    }
                };
                new Timer().schedule(t, 500L);
            }
            if (medium_count >= 8) {
                TimerTask t = new TimerTask() {
                    @Override
                    public void run() {
                        Singleton.getInstance().pushAccomplishments(9);
                    }
                };
                new Timer().schedule(t, 1000L);
            }
            if (hard_count >= 8) {
                TimerTask t = new TimerTask() {
                    @Override
                    public void run() {
                        Singleton.getInstance().pushAccomplishments(10);
                    }
                };
                new Timer().schedule(t, 1500L);
            }
            if (expert_count >= 8) {
                TimerTask t = new TimerTask() {
                    @Override
                    public void run() {
                        Singleton.getInstance().pushAccomplishments(11);
                    }
                };
                new Timer().schedule(t, 2000L);
            }

            Button naBut1 = findViewById(R.id.naBut1);
            Button naBut2 = findViewById(R.id.naBut2);
            Button naBut3 = findViewById(R.id.naBut3);

            // Appends "count/8" to the heading's layout text; only the first tier gets it unless
            // getVersion() is true.
            easyText.setText(easyText.getText() + " " + String.valueOf(easy_count) + "/8");

            // When getVersion() is true, all four headings show counts and the three naBut buttons
            // are hidden; otherwise those buttons are wired to buttonListener, which opens a store
            // page, and further down rows two to four are hidden.
            if (Singleton.getVersion()) {
                mediumText.setText(mediumText.getText() + " " + String.valueOf(medium_count) + "/8");
                hardText.setText(hardText.getText() + " " + String.valueOf(hard_count) + "/8");
                expertText.setText(expertText.getText() + " " + String.valueOf(expert_count) + "/8");

                naBut1.setVisibility(View.GONE);
                naBut2.setVisibility(View.GONE);
                naBut3.setVisibility(View.GONE);

            } else {
                naBut1.setTypeface(Singleton.font);
                naBut2.setTypeface(Singleton.font);
                naBut3.setTypeface(Singleton.font);

                naBut1.setOnClickListener(buttonListener);
                naBut2.setOnClickListener(buttonListener);
                naBut3.setOnClickListener(buttonListener);
            }

            for (byte i = 0; i < 8; i++) {
                e_b[i] = findViewById(e_id[i]);
                m_b[i] = findViewById(m_id[i]);
                h_b[i] = findViewById(h_id[i]);
                x_b[i] = findViewById(x_id[i]);

                e_b[i].setTypeface(Singleton.font);
                m_b[i].setTypeface(Singleton.font);
                h_b[i].setTypeface(Singleton.font);
                x_b[i].setTypeface(Singleton.font);

                e_b[i].setText(String.valueOf(i + 1));
                m_b[i].setText(String.valueOf(i + 1));
                h_b[i].setText(String.valueOf(i + 1));
                x_b[i].setText(String.valueOf(i + 1));

                // Done levels get the done background and stay clickable, and open ones keep the
                // layout background and are clickable. The rest get the closed background, dimmed
                // white text (alpha 0x55) and no listener, so taps on them do nothing.
                if (level_done[i]) {
                    e_b[i].setBackgroundDrawable(getResources().getDrawable(R.drawable.button_level_done));
                    e_b[i].setOnClickListener(buttonListener);
                } else if (level_open[i]) e_b[i].setOnClickListener(buttonListener);
                else {
                    e_b[i].setBackgroundDrawable(getResources().getDrawable(R.drawable.level_close_but));
                    e_b[i].setTextColor(0x55FFFFFF);
                }

                // The same three-way styling for tiers two to four, reading the level arrays at
                // offsets 8, 16 and 24.
                if (level_done[i + 8]) {
                    m_b[i].setBackgroundDrawable(getResources().getDrawable(R.drawable.button_level_done));
                    m_b[i].setOnClickListener(buttonListener);
                } else if (level_open[i + 8]) m_b[i].setOnClickListener(buttonListener);
                else {
                    m_b[i].setBackgroundDrawable(getResources().getDrawable(R.drawable.level_close_but));
                    m_b[i].setTextColor(0x55FFFFFF);
                }

                if (level_done[i + 16]) {
                    h_b[i].setBackgroundDrawable(getResources().getDrawable(R.drawable.button_level_done));
                    h_b[i].setOnClickListener(buttonListener);
                } else if (level_open[i + 16]) h_b[i].setOnClickListener(buttonListener);
                else {
                    h_b[i].setBackgroundDrawable(getResources().getDrawable(R.drawable.level_close_but));
                    h_b[i].setTextColor(0x55FFFFFF);
                }

                if (level_done[i + 24]) {
                    x_b[i].setBackgroundDrawable(getResources().getDrawable(R.drawable.button_level_done));
                    x_b[i].setOnClickListener(buttonListener);
                } else if (level_open[i + 24]) x_b[i].setOnClickListener(buttonListener);
                else {
                    x_b[i].setBackgroundDrawable(getResources().getDrawable(R.drawable.level_close_but));
                    x_b[i].setTextColor(0x55FFFFFF);
                }
            }

            //В зависимости от настроек анимации:
            LinearLayout horizontalView1 = findViewById(R.id.horizontalView1);
            LinearLayout horizontalView2 = findViewById(R.id.horizontalView2);
            LinearLayout horizontalView3 = findViewById(R.id.horizontalView3);
            LinearLayout horizontalView4 = findViewById(R.id.horizontalView4);
            // One shared Singleton.controller drives the entry animation of every container here.
            if (Singleton.anim_enable) {
                horizontalView1.setLayoutAnimation(Singleton.controller);
                horizontalView2.setLayoutAnimation(Singleton.controller);
                horizontalView3.setLayoutAnimation(Singleton.controller);
                horizontalView4.setLayoutAnimation(Singleton.controller);
                ((LinearLayout) findViewById(R.id.main_menu_list)).setLayoutAnimation(Singleton.controller);
                ((LinearLayout) findViewById(R.id.lay_list)).setLayoutAnimation(Singleton.controller);
            }
            if (!Singleton.getVersion()) {
                horizontalView2.setVisibility(View.GONE);
                horizontalView3.setVisibility(View.GONE);
                horizontalView4.setVisibility(View.GONE);
            }
        }
    }

    //Поведение при кликах
    private View.OnClickListener buttonListener = new View.OnClickListener() {
        // Created as a field initializer, so it already exists when onCreate attaches it; the one
        // listener serves the naBut buttons and all 32 level buttons, which it tells apart by view
        // id.
        public void onClick(View v) {
            if (butcont) {
                Singleton.sounds.play(Singleton.sClick, Singleton.volume, Singleton.volume, 0, 0, 1f);

                switch (v.getId()) {
                    case R.id.naBut1:
                    case R.id.naBut2:
                    case R.id.naBut3:
                        // The market: scheme needs a store app to handle it; when none is
                        // installed, the ActivityNotFoundException falls back to the same page
                        // over https.
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.evrazo.superbrainext")));
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.evrazo.superbrainext")));
                        }
                        break;
                    default:
                        // Looks for the tier whose id array holds the clicked id; level = position
                        // + tier offset, so R.id.m3 at i=2 gives level 10.
                        for (byte i = 0; i < 8; i++) {
                            if (v.getId() == e_id[i]) {
                                // butcont is cleared first so no other click runs while the screen
                                // closes; the chosen level is passed through Singleton's static
                                // fields, not through the Intent.
                                butcont = false;
                                Singleton.obs_first_start = false;
                                Singleton.obs_current_level = i + 0;
                                finish();
                                startActivity(new Intent().setClass(ChooseLevelObsActivity.this, ObservancyGameActivity.class));
                            }
                            if (v.getId() == m_id[i]) {
                                butcont = false;
                                Singleton.obs_first_start = false;
                                Singleton.obs_current_level = i + 8;
                                finish();
                                startActivity(new Intent().setClass(ChooseLevelObsActivity.this, ObservancyGameActivity.class));

                            }
                            if (v.getId() == h_id[i]) {
                                butcont = false;
                                Singleton.obs_first_start = false;
                                Singleton.obs_current_level = i + 16;
                                finish();
                                startActivity(new Intent().setClass(ChooseLevelObsActivity.this, ObservancyGameActivity.class));

                            }
                            if (v.getId() == x_id[i]) {
                                butcont = false;
                                Singleton.obs_first_start = false;
                                Singleton.obs_current_level = i + 24;
                                finish();
                                startActivity(new Intent().setClass(ChooseLevelObsActivity.this, ObservancyGameActivity.class));

                            }
                        }
                }
            }
        }
    };

    // Обрабатываем повторное открытие окна
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reruns the whole setup with an empty bundle so the done and unlocked states reflect
        // progress made since the screen was last built, then reopens the click gate.
        onCreate(Bundle.EMPTY);
        butcont = true;
    }

    //Обрабатываем нажатие назад
    @Override
    public void onBackPressed() {
        // Does not call super: instead of the default back handling, it closes this screen and
        // opens MenuActivity explicitly.
        Singleton.sounds.play(Singleton.sClick, Singleton.volume, Singleton.volume, 0, 0, 1f);

        finish();
        startActivity(new Intent().setClass(ChooseLevelObsActivity.this, MenuActivity.class));
    }
}
