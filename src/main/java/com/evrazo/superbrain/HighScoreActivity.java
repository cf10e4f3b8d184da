/*
 * Shows a ten-row high-score table built from six long values per entry, read from the preferences
 * held by Singleton. Tapping a row hands that entry's six values to Singleton and opens the detail
 * screen. A long press posts a confirmation popup whose yes button zeroes every stored value and
 * relaunches this activity. The butcont flag stops repeat presses of the play-again and
 * leaderboard buttons until onNewIntent or onActivityResult sets it back. Leaderboard display and
 * sign-in results go through Singleton's sign-in helpers.
 */
package com.evrazo.superbrain;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.util.Date;

public class HighScoreActivity extends Activity {
    /**
     * Row views, filled in onCreate from the id at the same index in Rscore.
     */
    private TextView[] Score = new TextView[10];
    /**
     * Index i here also selects the preference keys APP_HS[i] and the shown rank i + 1.
     */
    private int[] Rscore = {
            R.id.score01,
            R.id.score02,
            R.id.score03,
            R.id.score04,
            R.id.score05,
            R.id.score06,
            R.id.score07,
            R.id.score08,
            R.id.score09,
            R.id.score10};
    /**
     * Set false by the play-again and leaderboard buttons so a second tap does nothing; the
     * settings and row taps only read it. onNewIntent and onActivityResult set it back to true.
     */
    boolean butcont = true;
    /**
     * Runs the confirmation popup posted by a long press; the yes button removes all of its
     * pending callbacks.
     */
    final Handler uiHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a Singleton instance, control goes to the splash screen, and none of the setup
        // below runs, since it calls getInstance() throughout.
        if (Singleton.getInstance() == null) {
            startActivity(new Intent().setClass(this, SplashScreen.class));
            finish();
        }else {

            setContentView(R.layout.activity_high_scores);

            overridePendingTransition(R.anim.inside, R.anim.outside);

            Singleton.getInstance().signInSilently(this);
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            TextView lcText = findViewById(R.id.lcText);
            lcText.setTypeface(Singleton.font);
            TextView hsText = findViewById(R.id.hsText);
            hsText.setTypeface(Singleton.font);
            final Button playAgainBut = findViewById(R.id.Button05);
            playAgainBut.setTypeface(Singleton.font);

            playAgainBut.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (butcont) {
                        butcont = false;
                        Singleton.sounds.play(Singleton.sClick, Singleton.volume, Singleton.volume, 0, 0, 1.0f);
                        // The game is started after this screen finishes, so it is not kept behind
                        // the game.
                        finish();
                        startActivity(new Intent().setClass(HighScoreActivity.this, GameActivity.class));
                    }
                }

            });
            Button publicbut = findViewById(R.id.publicBut);

            publicbut.setTypeface(Singleton.font);

            publicbut.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    if (butcont) {
                        butcont = false;
                        Singleton.sounds.play(Singleton.sClick, Singleton.volume, Singleton.volume, 0, 0, 1.0f);
                        Singleton.getInstance().showLeaderboard();
                    }
                }

            });

            Button optionbut = findViewById(R.id.configBut);

            optionbut.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    if (butcont) {
                        Singleton.sounds.play(Singleton.sClick, Singleton.volume, Singleton.volume, 0, 0, 1.0f);
                        // Unlike the other buttons this one does not clear butcont, so settings
                        // can be opened again and again.
                        SettingsActivity.create(HighScoreActivity.this);
                    }
                }

            });

            // the entry whose time matches the last score is highlighted
            long lastTime = Singleton.getInstance().getLastScoreTime();
            // A positive last-score time shows the play-again button; otherwise lastTime becomes
            // -1, which a stored time of 0 can never equal in the highlight check below.
            if (lastTime > 0) playAgainBut.setVisibility(View.VISIBLE);
            else lastTime = -1;
            for (int i = 0; i < 10; i++) {
                Score[i] = findViewById(Rscore[i]);
                Score[i].setTypeface(Singleton.font);
                Score[i].setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (butcont) {
                            // This inner i shadows the outer loop index; it finds the slot whose
                            // view id matches the tapped row. The six values go to
                            // setHighScoreLine in key order 0 to 5.
                            for (int i = 0; i < 10; i++) {

                                if (v.getId() == Rscore[i]) {
                                    Singleton.getInstance().setHighScoreLine(Singleton.mHighScores.getLong(Singleton.APP_HS[i][0], 0),
                                            Singleton.mHighScores.getLong(Singleton.APP_HS[i][1], 0),
                                            Singleton.mHighScores.getLong(Singleton.APP_HS[i][2], 0),
                                            Singleton.mHighScores.getLong(Singleton.APP_HS[i][3], 0),
                                            Singleton.mHighScores.getLong(Singleton.APP_HS[i][4], 0),
                                            Singleton.mHighScores.getLong(Singleton.APP_HS[i][5], 0));
                                }
                            }
                            Singleton.sounds.play(Singleton.sClick, Singleton.volume, Singleton.volume, 0, 0, 1.0f);
                            DetailActivity.create(HighScoreActivity.this);
                        }
                    }

                });
                Score[i].setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Returning true consumes the long press, so the row's click handler does
                        // not also run.
                        uiHandler.post(new createConfirmBar());
                        return true;
                    }
                });
                // A stored score of 0 marks an empty slot.
                if (Singleton.mHighScores.getLong(Singleton.APP_HS[i][0], 0) != 0) {
                    Date thisDate = new Date(Singleton.mHighScores.getLong(Singleton.APP_HS[i][5], 0));
                    // With stored values 1200, 350 and 7 in keys 0, 3 and 4, the row reads "1.
                    // 1200 [350 <milisec text>, 5..7] / <date>". Key 4 is shown as a range from
                    // two below it up to its stored value.
                    Score[i].setText(Integer.toString(i + 1) + ". " +
                            Long.toString(Singleton.mHighScores.getLong(Singleton.APP_HS[i][0], 0)) +
                            " [" + Long.toString(Singleton.mHighScores.getLong(Singleton.APP_HS[i][3], 0)) +
                            " " + getString(R.string.milisec) + ", " +
                            Long.toString(Singleton.mHighScores.getLong(Singleton.APP_HS[i][4], 0) - 2) +
                            ".." + Long.toString(Singleton.mHighScores.getLong(Singleton.APP_HS[i][4], 0)) +
                            "] / " + thisDate.toLocaleString());
                    // The row whose stored time in key 5 equals the last score time is drawn in
                    // green.
                    if (Singleton.mHighScores.getLong(Singleton.APP_HS[i][5], 0) == lastTime)
                        Score[i].setTextColor(Color.parseColor("#FF88FF99"));
                } else {
                    Score[i].setText("");
                    Score[i].setVisibility(View.GONE);
                    // An empty first slot means the table is empty, so the leaderboard button is
                    // hidden too.
                    if (i == 0) publicbut.setVisibility(View.GONE);
                }
            }
            // The same layout animation controller is applied to both the score list and the menu
            // list.
            if (Singleton.anim_enable) {
                ((LinearLayout) findViewById(R.id.score_list)).setLayoutAnimation(Singleton.controller);
                ((LinearLayout) findViewById(R.id.main_menu_list)).setLayoutAnimation(Singleton.controller);

            }
        }
    }

    /**
     * Builds the delete confirmation as a focusable popup (the fourth constructor argument), so it
     * takes input until one of its buttons dismisses it.
     */
    class createConfirmBar implements Runnable {
        @Override
        public void run() {
            LayoutInflater layoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
            View popupView = layoutInflater.inflate(R.layout.activity_confirm, null, false);

            final PopupWindow popupWindow = new PopupWindow(
                    popupView,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    true);

            popupView = popupWindow.getContentView();
            popupWindow.setAnimationStyle(R.style.AnimationPopup);
            popupWindow.showAtLocation(popupView, Gravity.CENTER_VERTICAL, 0, 0);
            TextView exitText = popupView.findViewById(R.id.confirmExit);
            exitText.setTypeface(Singleton.font);
            exitText.setText(R.string.del_alert_message);
            Button yesBut = popupView.findViewById(R.id.yesBut);
            yesBut.setTypeface(Singleton.font);
            Button noBut = popupView.findViewById(R.id.noBut);
            noBut.setTypeface(Singleton.font);

            // yes button click listener
            yesBut.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Singleton.sounds.play(Singleton.sClick, Singleton.volume, Singleton.volume, 0, 0, 1.0f);
                    // Drops any further confirmation popups still waiting in the queue from extra
                    // long presses before the list is cleared.
                    uiHandler.removeCallbacksAndMessages(null);
                    clearHighScoreList();
                    popupWindow.dismiss();
                }
            });

            // no button listener
            noBut.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Singleton.sounds.play(Singleton.sClick, Singleton.volume, Singleton.volume, 0, 0, 1.0f);
                    popupWindow.dismiss();
                }
            });
        }
    }
    /**
     * Rebuilds the whole screen by running onCreate again with an empty bundle, so it rereads
     * preferences and inflates the layout again, then turns the buttons back on.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        onCreate(Bundle.EMPTY);
        butcont = true;
    }

    /**
     * Writes 0 to all sixty keys (ten entries times six values). apply() updates the in-memory
     * preferences at once and saves to disk later, so the relaunched activity already sees every
     * slot as empty.
     */
    public void clearHighScoreList(){
        SharedPreferences.Editor highScoresEditor = Singleton.mHighScores.edit();
        for (int i = 0; i < 10; i++) {
            for (int j = 0; j < 6; j++) {
                highScoresEditor.putLong(Singleton.APP_HS[i][j], 0);
            }
        }
        highScoresEditor.apply();
        // The activity is relaunched with the same intent it was started with, so the table is
        // rebuilt from the cleared values.
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    @Override
    public void onBackPressed(){
        // Back always leads to the start menu rather than to whatever screen came before.
        Singleton.sounds.play(Singleton.sClick, Singleton.volume, Singleton.volume, 0, 0, 1.0f);
        finish();
        startActivity(new Intent().setClass(this, StartMenuActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        // butcont is reset for every result, so the buttons work again after returning from any
        // activity started here, including the leaderboard.
        butcont = true;
        super.onActivityResult(requestCode, resultCode, intent);
        // Only results for request code RC_SIGN_IN are treated as sign-in results. On success
        // the leaderboard opens; on an ApiException the user is told and the session is marked
        // disconnected.
        if (requestCode == Singleton.RC_SIGN_IN) {
            Task<GoogleSignInAccount> task =
                    GoogleSignIn.getSignedInAccountFromIntent(intent);

            try {
                // getResult throws ApiException when sign-in failed, which sends control to the
                // catch block.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                Singleton.getInstance().onConnected(account);
                Singleton.getInstance().showLeaderboard();
            } catch (ApiException apiException) {
                apiException.printStackTrace();
                Toast.makeText(getBaseContext(), R.string.sign_error, Toast.LENGTH_LONG).show();
                Singleton.getInstance().onDisconnected();
            }
        }
    }

}
