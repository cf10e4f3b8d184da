/*
 * Runs a chained mental-arithmetic drill: each answer becomes the first operand of the next task,
 * an on-screen keypad collects up to three digits, and one wrong answer ends the round. onCreate
 * loads the stage record through Singleton, seeds the first operand and calls Generate. Touches on
 * the root layout are matched to keys by coordinates and passed to KeyEvent, which calls
 * finishGame on OK. A correct answer raises the level, may save a new record and calls Generate
 * again. A wrong one sets isFinish, and uiHandler then runs showRes and showInfo to reveal the
 * answer and then the statistics panel.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

@SuppressWarnings("ALL")

public class ArithmeticGameActivity extends Activity implements View.OnTouchListener {
    /**
     * Operation code of the current task (0 add, 1 subtract, 2 multiply, 3 divide, 4 or more shows
     * "?"). Generate reads it as the previous operation before drawing a new one, and its default
     * of 0 keeps the first task from being addition unless the operand forces it.
     */
    private byte type;
    /**
     * Resource ids of the twelve keys: indexes 0-9 are digit positions, 10 is OK and 11 is delete;
     * key[] and onTouch use the same indexes.
     */
    private int[] keybut = { R.id.key0, R.id.key1, R.id.key2, R.id.key3, R.id.key4, R.id.key5, R.id.key6, R.id.key7,
            R.id.key8, R.id.key9, R.id.keyOk, R.id.keyDel  };
    private Button[] key = new Button[12];
    /**
     * Expected answer of the current task; Generate also uses it as the first operand of the next
     * one, so the tasks form a chain.
     */
    private int res;
    /**
     * Operands shown in tArg1 and tArg2; Generate fills arg[0] from res.
     */
    private int[] arg = new int[2];
    /**
     * Digits typed so far, at most three, matching the 999 cap in getResult.
     */
    private String result = "";
    private TextView tStat, tArg1, tArg2, tOp, tRes, tLevel;
    private LinearLayout lKeyboard, lStatistic, statKeys, gameLayout;
    private RelativeLayout mainLayout;
    /**
     * Set once a wrong answer is entered; it blocks key input and makes back leave at once without
     * the confirm popup.
     */
    private boolean isFinish = false;
    /**
     * Cleared by the restart, level and back buttons so a second tap cannot launch another
     * activity while this one closes; onNewIntent sets it again.
     */
    boolean butcont = true;

    private View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (butcont) {
                Singleton.sounds.play(Singleton.sClick, Singleton.volume, Singleton.volume, 0, 0, 1);

                // Restart finishes this activity and relaunches it with its own intent, so the new
                // instance starts at level 1 with a fresh first operand.
                if (v.getId() == R.id.restartBut) {
                    butcont = false;
                    ArithmeticGameActivity.this.finish();
                    ArithmeticGameActivity.this.startActivity(ArithmeticGameActivity.this.getIntent());
                }

                if (v.getId() == R.id.configBut) {
                    SettingsActivity.create(ArithmeticGameActivity.this);
                }

                // The level button goes through onBackPressed, so during play it shows the confirm
                // popup instead of leaving directly.
                if (v.getId() == R.id.levelBut) {
                    butcont = false;
                    onBackPressed();
                }

                if (v.getId() == R.id.backBut) {
                    butcont = false;
                    ArithmeticGameActivity.this.finish();
                    ArithmeticGameActivity.this.startActivity(new Intent().setClass(ArithmeticGameActivity.this, MenuActivity.class));
                }
            }
        }
    };

    /**
     * Views used by startGame are looked up before it runs, and the keys exist before Generate
     * hides OK and delete.
     */
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Without the shared Singleton instance there is no game state, so control goes to the
        // splash screen and this activity closes.
        if (Singleton.getInstance() == null) {
            startActivity(new Intent().setClass(ArithmeticGameActivity.this, SplashScreen.class));
            finish();

        } else {
            setContentView(R.layout.activity_arithmetic_game);

            Singleton.getInstance().signInSilently(this);

            mainLayout = findViewById(R.id.MainGameView);
            mainLayout.setOnTouchListener(this);

            overridePendingTransition(R.anim.inside, R.anim.outside);

            lKeyboard = findViewById(R.id.keyboard);
            lStatistic = findViewById(R.id.statistic);
            gameLayout = findViewById(R.id.gameLayout);

            setVolumeControlStream(AudioManager.STREAM_MUSIC);

            tStat = findViewById(R.id.statText);
            tStat.setTypeface(Singleton.font);

            tLevel = findViewById(R.id.tLevel);
            tLevel.setTypeface(Singleton.font);

            // Every session starts at level 1; the record is read per stage from preferences, and
            // a null preferences object lands in the catch and counts as record 0.
            Singleton.ar_current_level = 1;
            try {
                Singleton.ar_record_level[Singleton.ar_stage] = Singleton.mArithmetic.getInt(
                        Singleton.APP_LEVEL_AR[Singleton.ar_stage], 0);

            } catch (NullPointerException e) {
                Singleton.ar_record_level[Singleton.ar_stage] = 0;
            }
            tLevel.setText(getString(R.string.st_level) + " " + String.valueOf(Singleton.ar_current_level) + "\n" +
                    getString(R.string.st_record) + " " + String.valueOf(Singleton.ar_record_level[Singleton.ar_stage]));

            statKeys = findViewById(R.id.statKeys);
            // startGame touches only tStat, lKeyboard, gameLayout and tLevel, all assigned above;
            // the operand and answer views are looked up after it and before Generate.
            startGame();

            tArg1 = findViewById(R.id.tArg1);
            tArg1.setTypeface(Singleton.font);
            tArg2 = findViewById(R.id.tArg2);
            tArg2.setTypeface(Singleton.font);
            tOp = findViewById(R.id.tOp);
            tRes = findViewById(R.id.tRes);
            tRes.setTypeface(Singleton.font);

            findViewById(R.id.configBut).setOnClickListener(buttonListener);

            Button restartBut = findViewById(R.id.restartBut);
            restartBut.setTypeface(Singleton.font);
            restartBut.setOnClickListener(buttonListener);

            Button levelBut = findViewById(R.id.levelBut);
            levelBut.setTypeface(Singleton.font);
            levelBut.setOnClickListener(buttonListener);

            Button backBut = findViewById(R.id.backBut);
            backBut.setTypeface(Singleton.font);
            backBut.setOnClickListener(buttonListener);

            for (int i = 0; i < 12; i++) {
                key[i] = findViewById(keybut[i]);
                key[i].setTypeface(Singleton.font);

                // With the numpad layout the top and bottom digit rows swap: positions 1-3 read
                // 7-9 and positions 7-9 read 1-3, while 0 and 4-6 keep their digits. onTouch
                // applies the same offsets to the key value.
                if (Singleton.numpad_enable && i != 0 && i != 10 && i != 11) {
                    if (i < 4) key[i].setText(String.valueOf(i + 6));
                    if (i > 6) key[i].setText(String.valueOf(i - 6));
                }
            }

            // First operand of 1 to 9: random × 9 + 1 lies from 1.0 to just under 10, and the cast
            // truncates.
            res = (int) (Math.random() * 9 + 1);
            Generate();

            ImageView slide = findViewById(R.id.ImageView03);
            slide.clearAnimation();
            slide.setAnimation(Singleton.slide);
        }
    }

    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Re-running onCreate rebuilds the round from level 1; butcont is set again because the
        // button handlers cleared it before relaunching.
        onCreate(Bundle.EMPTY);
        butcont = true;
    }

    /**
     * Keys are pressed through raw touches on the root layout rather than button clicks, so each
     * finger of a multi-touch gesture can press a key.
     */
    public boolean onTouch(View v, MotionEvent event) {
        final int action = (event.getAction() & MotionEvent.ACTION_MASK);
        // Pointer index of the finger that changed, so a second finger (ACTION_POINTER_DOWN) is
        // located by its own coordinates.
        final int i = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;

        if ((action == MotionEvent.ACTION_DOWN) || (action == MotionEvent.ACTION_POINTER_DOWN)) {
            View k = findViewByCoord(event.getX(i), event.getY(i));
            if (k == null) {
                return true;
            }
            // Maps the touched key to its value: with the numpad layout position 2 gives 2 + 6 = 8
            // and position 8 gives 8 − 6 = 2, matching the labels set in onCreate.
            for (int j = 0; j < 12; j++) {
                if (k.getId() == keybut[j]) {
                    int c = 0;
                    if (Singleton.numpad_enable && j != 0 && j != 10 && j != 11) {
                        if (j < 4) c = 6;
                        if (j > 6) c = -6;
                    }
                    // After a wrong answer input is ignored, though the key still shows as
                    // pressed.
                    if (!isFinish) {
                        KeyEvent(j + c);
                    }
                    k.setPressed(true);
                }
            }
        }
        // Any finger lifting clears the pressed state of all twelve keys, even while another
        // finger is still down.
        if ((action == MotionEvent.ACTION_UP)  || (action == MotionEvent.ACTION_POINTER_UP)) {
            for (int j = 0; j < 12; j++) key[j].setPressed(false);
        }
        return true;
    }

    /**
     * Shows the status text and, when animations are enabled, runs the entry animations on the
     * keyboard, game area and level text.
     */
    private void startGame() {
        tStat.setVisibility(TextView.VISIBLE);

        if (Singleton.anim_enable) {
            lKeyboard.setLayoutAnimation(Singleton.controller);
            gameLayout.setLayoutAnimation(Singleton.controller);
            tLevel.setAnimation(Singleton.elements);
        }
    }

    /**
     * Called only from KeyEvent with a non-empty result, so parseInt gets one to three digits.
     */
    private void finishGame() {
        if (Integer.parseInt(result) == res) {
            Singleton.sounds.play(Singleton.sOk, Singleton.volume, Singleton.volume, 0, 0, 1);
            // The post-increment compares the level just completed with the record: level 5 with
            // record 4 moves to level 6 and saves record 5, while level 5 with record 5 moves on
            // without saving. The record is thus the highest level completed at this stage.
            if (Singleton.ar_current_level++ > Singleton.ar_record_level[Singleton.ar_stage]) {
                Singleton.ar_record_level[Singleton.ar_stage] = Singleton.ar_current_level - 1;

                SharedPreferences.Editor mArithmeticEditor = Singleton.mArithmetic.edit();
                mArithmeticEditor.putInt(Singleton.APP_LEVEL_AR[Singleton.ar_stage],
                        Singleton.ar_record_level[Singleton.ar_stage]);
                mArithmeticEditor.apply();
            }
            tLevel.setText(getString(R.string.st_level) + " " + String.valueOf(Singleton.ar_current_level) + "\n" +
                    getString(R.string.st_record) + " " + String.valueOf(Singleton.ar_record_level[Singleton.ar_stage]));

            if (Singleton.anim_enable) tLevel.startAnimation(Singleton.elements);
            Generate();

        } else {
            Singleton.sounds.play(Singleton.sBad, Singleton.volume, Singleton.volume, 0, 0, 1);
            // A wrong answer turns the typed number red; the keyboard then hides but keeps its
            // space, and input is blocked.
            tRes.setTextColor(Color.RED);

            if (Singleton.anim_enable) tRes.startAnimation(Singleton.button);

            isFinish = true;
            lKeyboard.setVisibility(View.INVISIBLE);
            // Starts the reveal: showRes runs after 2 s and posts showInfo 2 s later.
            uiHandler.postDelayed(showRes, 2000);
        }
    }

    /**
     * Returns the first key, in keybut order, whose window rectangle from getLocationInWindow and
     * its measured size contains the point with inclusive edges, or null if none does.
     */
    private View findViewByCoord(float x, float y) {
        int[] pos = new int[2];

        for (int resource_id : keybut) {
            View v = findViewById(resource_id);
            v.getLocationInWindow(pos);

            int width = v.getMeasuredWidth();
            int height = v.getMeasuredHeight();

            if (pos[0] <= x && x <= pos[0] + width && pos[1] <= y && y <= pos[1] + height) {
                return v;
            }
        }
        return null;
    }

    /**
     * Value 10 submits, 11 deletes the last digit and 0-9 append a digit; afterwards tRes and the
     * visibility of OK and delete follow whether any digits remain.
     */
    private void KeyEvent(int keyNum) {
        switch (keyNum) {
            case 10:
                // OK on an empty entry does nothing. On a correct answer finishGame runs Generate,
                // which empties result, so the check below shows "?" again.
                if (result.length() > 0) finishGame();
                break;
            case 11:
                if (result.length() > 0) result = result.substring(0, result.length() - 1);
                break;
            default:
                // A fourth digit is dropped, since no answer exceeds 999.
                if (result.length() < 3) result = result.concat(String.valueOf(keyNum));
                break;
        }
        if (result.length() > 0) {
            tRes.setText(result.toCharArray(), 0, result.length());
            key[10].setVisibility(View.VISIBLE);
            key[11].setVisibility(View.VISIBLE);
        } else {
            tRes.setText("?");
            key[10].setVisibility(View.GONE);
            key[11].setVisibility(View.GONE);
        }
        // The key sound plays for every value, including OK and delete.
        Singleton.sounds.play(Singleton.sAdd, Singleton.volume, Singleton.volume, 0, 0, 1);
    }

    /**
     * Returns -1 for any result the game does not allow: negative, above 999, division with a
     * remainder or by zero, or an unknown type. For example 12 ÷ 5 leaves remainder 2, so -1, and
     * 40 × 30 = 1200 exceeds 999, so -1; a result of 0 is allowed.
     */
    private static int getResult(int op1, int op2, byte type) {
        int res = -1;

        switch (type) {
            case 0:
                res = op1 + op2;
                break;
            case 1:
                res = op1 - op2;
                break;
            case 2:
                res = op1 * op2;
                break;
            case 3:
                if (op2 != 0) {
                    res = op1 / op2;
                    if (op1 % op2 != 0) res = -1;
                }
                break;
        }
        if (res > 999) res = -1;
        if (res < 0) res = -1;
        return res;
    }

    /**
     * Draws an operation, picks a second operand for it with up to 100 tries, and redraws the
     * operation when every try fails; then it stores the new answer in res and resets the entry.
     */
    private void Generate () {
        // the new operation must differ from the one used for the previous task
        byte prevType = type;
        byte op = 0;
        int c;

        arg[0] = res;

        do {
            // The draw range grows with stage: at stage 0, random × 1.4 rounds to 0 or 1, and
            // since the draw must differ from prevType, tasks alternate between addition and
            // subtraction. Stage 1 adds multiplication and stage 2 division.
            do op = (byte) Math.round(Math.random() * (Singleton.ar_stage + 1.4));
            while (op == prevType);

            // Multiplication and division on 0 or 1 fall back to addition, even when addition was
            // the previous operation.
            if (op >= 2 && arg[0] <= 1) op = 0;

            type = op;
            // c counts retries; 100 means the operation failed and the outer loop draws again.
            c = 100;

            if (op == 0) {
                tOp.setText("+");
                // The addend grows with level: up to 28 below level 10, 98 for levels 10-19, 298
                // for 20-29 and 998 from 30 on.
                int add = 99;
                if (Singleton.ar_current_level < 10) add = 29;
                if (Singleton.ar_current_level >= 20) {
                    add = 299;
                    if (Singleton.ar_current_level >= 30) add = 999;
                }

                c = 0;
                do {
                    // This gives a second operand in 1..add-1. At add 29, random × 27.4 rounds
                    // to 0..27, so the operand is 1..28.
                    arg[1] = (int) (Math.round(Math.random() * (add - 1.6)) + 1);
                    if (getResult(arg[0], arg[1], type) != -1) break;
                    if (++c >= 100) break;
                } while (true);
            }

            if (op == 1) {
                tOp.setText("-");
                c = 0;
                do {
                    // The subtrahend lies in 1..arg[0]-1: for 10, random × 8.4 rounds to 0..8,
                    // giving 1..9, so the difference stays positive.
                    arg[1] = (int) (Math.round(Math.random() * (arg[0] - 2 + 0.4)) + 1);
                    if (getResult(arg[0], arg[1], type) != -1) break;
                    if (++c >= 100) break;
                } while (true);
            }

            if (op == 2) {
                tOp.setText("×");
                // Factor range by level: 2-3 below 10, 2-8 below 20, 2-28 below 30, 2-48 below 40,
                // then 2-98.
                int mul = 99;
                if (Singleton.ar_current_level < 10) mul = 4;
                else if (Singleton.ar_current_level < 20) mul = 9;
                else if (Singleton.ar_current_level < 30) mul = 29;
                else if (Singleton.ar_current_level < 40) mul = 49;

                c = 0;
                do {
                    // For mul 4, random × 1.4 rounds to 0 or 1, so the factor is 2 or 3; products
                    // above 999 are retried.
                    arg[1] = (int) (Math.round(Math.random() * (mul - 3 + 0.4)) + 2);
                    if (getResult(arg[0], arg[1], type) != -1) break;
                    if (++c >= 100) break;
                } while (true);
            }

            if (op == 3) {
                tOp.setText("÷");
                // c starts at 100 so that a number without a divisor goes straight to a new draw.
                c = 100;

                int ii = 0;
                // Collects divisors from 2 to arg[0]/2, so the quotient is at least 2; 12 gives 2,
                // 3, 4 and 6. The array's arg[0]/2 slots hold every candidate.
                int[] n = new int[arg[0] / 2];

                for (int i = 2; i <= arg[0] / 2; i++) {
                    if (arg[0] % i == 0) {
                        n[ii] = i;
                        ii++;
                    }
                }
                // A prime has no such divisor, so continue jumps to the loop test and the
                // operation is drawn again.
                if (ii == 0) continue;
                c = 0;
                do {
                    // The index is random × (ii − 0.6) rounded, so 0..ii-1; with four divisors,
                    // random × 3.4 rounds to 0..3.
                    arg[1] = n[(int) (Math.round(Math.random() * (ii - 0.6)))];
                    if (getResult(arg[0], arg[1], type) != -1) break;
                    if (++c >= 100) break;
                } while (true);
            }

            // A code of 4 or more, drawn only when stage + 1.4 exceeds 3.5, shows "?" with a
            // second operand of 0, and getResult returns -1 for it.
            if (op >= 4) {
                tOp.setText("?");
                arg[1] = 0;
                c = 0;
            }

            // Leaves once an operand was found; c at 100 means every try failed, as when adding to
            // 999, where every sum passes 999.
            if (c < 100) break;
        } while (true);

        // From level 100 on, each new task calls pushAccomplishments with stage + 5.
        if (Singleton.ar_current_level >= 100) Singleton.getInstance().pushAccomplishments(Singleton.ar_stage + 5);

        // The new answer is kept for the check in finishGame and becomes the next task's first
        // operand.
        res = getResult(arg[0], arg[1], type);
        tArg1.setText(String.valueOf(arg[0]));
        tArg2.setText(String.valueOf(arg[1]));
        result = "";
        tRes.setText("?");
        key[10].setVisibility(View.GONE);
        key[11].setVisibility(View.GONE);

        tArg1.startAnimation(Singleton.arith_anim);
    }

    /**
     * Created with the activity on the main thread, so posted runnables run there and can update
     * views; leaving a lost round clears them with removeCallbacksAndMessages.
     */
    final Handler uiHandler = new Handler();

    /**
     * Shows the correct answer in green after a wrong entry, then schedules showInfo.
     */
    Runnable showRes = new Runnable() {
        public void run() {
            if (Singleton.anim_enable) tRes.startAnimation(Singleton.info);
            tRes.setTextColor(Color.GREEN);
            tRes.setText(String.valueOf(res));
            uiHandler.postDelayed(showInfo, 2000);
        }
    };

    /**
     * Final step of a lost round: hides the keyboard and game area and shows the statistics panel
     * and its buttons.
     */
    Runnable showInfo = new Runnable() {
        public void run() {
            tRes.setTextColor(Color.WHITE);
            lKeyboard.setVisibility(View.GONE);
            gameLayout.setVisibility(View.GONE);
            lStatistic.setVisibility(View.VISIBLE);
            statKeys.setVisibility(View.VISIBLE);
            if (Singleton.anim_enable) statKeys.setLayoutAnimation(Singleton.controller);
        }
    };

    /**
     * Relabels digit keys 1-9 for the current numpad setting; onTouch reads numpad_enable on every
     * press, so labels and values stay in step.
     */
    public void applySettings() {
        for (int i = 1; i < 10; i++) {
            if (Singleton.numpad_enable) {
                if (i < 4) key[i].setText(String.valueOf(i + 6));
                if (i > 6) key[i].setText(String.valueOf(i - 6));

            } else key[i].setText(String.valueOf(i));
        }
    }

    @Override
    public void onBackPressed() {
        Singleton.sounds.play(Singleton.sClick, Singleton.volume, Singleton.volume, 0, 0, 1);
        // After a loss back leaves at once for level choice, dropping pending reveal steps; during
        // play it asks first.
        if (isFinish) {
            uiHandler.removeCallbacksAndMessages(null);
            finish();
            startActivity(new Intent().setClass(ArithmeticGameActivity.this, ChooseLevelArActivity.class));

        } else {
            uiHandler.post(new createConfirmBar());
        }
    }

    /**
     * Shows the exit confirmation popup centred on screen: Yes leaves for level choice as
     * onBackPressed does after a loss, No only closes it. Any exception while building or showing
     * it is printed and the game continues.
     */
    class createConfirmBar implements Runnable {
        @Override
        public void run() {
            try {
                LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

                final PopupWindow popupWindow = new PopupWindow(
                        mLayoutInflater.inflate(R.layout.activity_confirm, null, false),
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);

                View popupView = popupWindow.getContentView();
                popupWindow.setFocusable(true);
                popupWindow.setBackgroundDrawable(new BitmapDrawable());

                popupWindow.setAnimationStyle(R.style.AnimationPopup);
                popupWindow.showAtLocation(popupView, Gravity.CENTER_VERTICAL, 0, 0);

                TextView confirmExit = popupView.findViewById(R.id.confirmExit);
                confirmExit.setTypeface(Singleton.font);

                Button yesButton = popupView.findViewById(R.id.yesBut);
                yesButton.setTypeface(Singleton.font);

                Button noButton = popupView.findViewById(R.id.noBut);
                noButton.setTypeface(Singleton.font);

                yesButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Singleton.sounds.play(Singleton.sClick, Singleton.volume,
                                Singleton.volume, 0, 0, 1);

                        // Pending reveal steps are removed so they do not run against the closed
                        // activity.
                        uiHandler.removeCallbacksAndMessages(null);
                        ArithmeticGameActivity.this.finish();
                        ArithmeticGameActivity.this.startActivity(new Intent().setClass(
                                ArithmeticGameActivity.this, ChooseLevelArActivity.class));

                        popupWindow.dismiss();
                    }
                });
                noButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Singleton.sounds.play(Singleton.sClick, Singleton.volume,
                                Singleton.volume, 0, 0, 1);

                        popupWindow.dismiss();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
