/*
 * Shows a settings popup over the given activity where the user toggles the sound, animation and
 * numpad flags and, only when the parent is GameActivity, picks one of six game fonts. Each toggle
 * writes straight into Singleton's shared static fields, so a change takes effect while the popup
 * is still open. The class's own static fields hold a snapshot of the last saved values. Save
 * applies the settings to the parent, persists them to SharedPreferences, refreshes the snapshot
 * and dismisses. The dismiss handler always copies the snapshot back into Singleton, so closing
 * without Save undoes every unsaved change.
 */
package com.evrazo.superbrain;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

public class SettingsActivity {

    /**
     * Reassigned on every call to create. The Save handler dismisses through this field, so it
     * acts on whichever popup was created last.
     */
    public static PopupWindow pw;
    private static View.OnClickListener radioListener;

    /**
     * These four fields are the saved snapshot. They are set from Singleton once, when the class
     * is first initialized, and afterwards only the Save handler updates them.
     */
    private static boolean sound_enable = Singleton.sound_enable;
    private static boolean anim_enable = Singleton.anim_enable;
    private static boolean numpad_enable = Singleton.numpad_enable;
    private static int game_font = Singleton.game_font;

    public static void create(final Activity parent){
        LayoutInflater inflater = (LayoutInflater)parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing true for focusable lets the popup receive the back key and outside touches,
        // which dismiss it and run the restoring listener.
        pw = new PopupWindow(
                inflater.inflate(R.layout.activity_settings, null, false),
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View content_view = pw.getContentView();
        pw.setFocusable(true);
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.setAnimationStyle(R.style.AnimationPopup);
        pw.showAtLocation(content_view, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        ((TextView)content_view.findViewById(R.id.fontText)).setTypeface(Singleton.font);

        // While this activity is in front, the hardware volume keys adjust the music stream.
        parent.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        final Button sndButton = content_view.findViewById(R.id.sndButton);
        sndButton.setTypeface(Singleton.font);
        // Buttons show an off setting as white at alpha 102 of 255, about 40% opacity, and an on
        // setting as full white. Every toggle and the font buttons below use this same pair of
        // colours.
        if (!Singleton.sound_enable)
            sndButton.setTextColor(Color.argb(102,255,255,255));
        else sndButton.setTextColor(Color.WHITE);
        sndButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // sound_set is called at once so the new sound state holds before Save. The click
                // is played after the switch, with Singleton.volume as it stands at that moment.
                if (Singleton.sound_enable) {
                    Singleton.sound_enable = false;
                    Singleton.sound_set(Singleton.sound_enable);
                    sndButton.setTextColor(Color.argb(102,255,255,255));
                }
                else {
                    Singleton.sound_enable = true;
                    Singleton.sound_set(Singleton.sound_enable);
                    sndButton.setTextColor(Color.WHITE);
                }
                Singleton.sounds.play(Singleton.sClick,Singleton.volume, Singleton.volume, 0, 0, 1);
            }
        });

        final Button animButton = content_view.findViewById(R.id.animButton);
        animButton.setTypeface(Singleton.font);
        if (!Singleton.anim_enable)
            animButton.setTextColor(Color.argb(102,255,255,255));
        else animButton.setTextColor(Color.WHITE);
        animButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // Unlike sound, this toggle only flips the flag and calls no setter. Whatever
                // reads anim_enable sees the new value, and the dismiss handler resets it unless
                // Save ran first.
                if (Singleton.anim_enable) {
                    Singleton.anim_enable = false;
                    animButton.setTextColor(Color.argb(102,255,255,255));
                }
                else {
                    Singleton.anim_enable = true;
                    animButton.setTextColor(Color.WHITE);
                }
                Singleton.sounds.play(Singleton.sClick,Singleton.volume, Singleton.volume, 0, 0, 1);
            }
        });

        final Button numpadButton = content_view.findViewById(R.id.numpadButton);
        numpadButton.setTypeface(Singleton.font);
        if (!Singleton.numpad_enable)
            numpadButton.setTextColor(Color.argb(102,255,255,255));
        else numpadButton.setTextColor(Color.WHITE);
        numpadButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // Like the animation toggle, this only flips the shared flag and recolours the
                // button.
                if (Singleton.numpad_enable) {
                    Singleton.numpad_enable = false;
                    numpadButton.setTextColor(Color.argb(102,255,255,255));
                }
                else {
                    Singleton.numpad_enable = true;
                    numpadButton.setTextColor(Color.WHITE);
                }
                Singleton.sounds.play(Singleton.sClick,Singleton.volume, Singleton.volume, 0, 0, 1);
            }
        });

        final Button saveButton = content_view.findViewById(R.id.saveButton);
        saveButton.setTypeface(Singleton.font);
        saveButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                Singleton.sounds.play(Singleton.sClick,Singleton.volume, Singleton.volume, 0, 0, 1);
                // getLocalClassName may return the name with or without the package prefix, so
                // both forms are compared. Only the parent that matches has its applySettings
                // called. For any other parent, Save just persists the values and closes.
                if (parent.getLocalClassName().equals("GameActivity") ||
                        parent.getLocalClassName().equals("com.evrazo.superbrain.GameActivity"))
                    ((GameActivity)parent).applySettings();
                if (parent.getLocalClassName().equals("AlgorithmGameActivity") ||
                        parent.getLocalClassName().equals("com.evrazo.superbrain.AlgorithmGameActivity"))
                    ((AlgorithmGameActivity)parent).applySettings();
                if (parent.getLocalClassName().equals("ArithmeticGameActivity") ||
                        parent.getLocalClassName().equals("com.evrazo.superbrain.ArithmeticGameActivity"))
                    ((ArithmeticGameActivity)parent).applySettings();
                if (parent.getLocalClassName().equals("ObservancyGameActivity") ||
                        parent.getLocalClassName().equals("com.evrazo.superbrain.ObservancyGameActivity"))
                    ((ObservancyGameActivity)parent).applySettings();

                // These four keys are all that gets persisted. apply() commits to memory at once
                // and writes to disk in the background.
                SharedPreferences.Editor editor = Singleton.mSettings.edit();
                editor.putBoolean(Singleton.APP_SND, Singleton.sound_enable);
                editor.putBoolean(Singleton.APP_ANIM, Singleton.anim_enable);
                editor.putBoolean(Singleton.APP_NUMPAD, Singleton.numpad_enable);
                editor.putInt(Singleton.APP_FONT, Singleton.game_font);
                editor.apply();

                // The snapshot must be refreshed before pw.dismiss(), because dismissing runs the
                // listener that copies the snapshot back into Singleton. In the reverse order, the
                // values just saved would be replaced by the old ones.
                sound_enable = Singleton.sound_enable;
                anim_enable = Singleton.anim_enable;
                numpad_enable = Singleton.numpad_enable;
                game_font = Singleton.game_font;
                pw.dismiss();
            }
        });

        // The array index is the font number. Button i selects game_font i, is drawn in that font
        // and uses text size Singleton.fs[i].
        final RadioButton[] radioButtons = new RadioButton[]{
                content_view.findViewById(R.id.RadioButton01),
                content_view.findViewById(R.id.RadioButton02),
                content_view.findViewById(R.id.RadioButton03),
                content_view.findViewById(R.id.RadioButton04),
                content_view.findViewById(R.id.RadioButton05),
                content_view.findViewById(R.id.RadioButton06)
        };
        // The font picker exists only for GameActivity. Every other parent gets the else branch,
        // which hides the scroll view and its label.
        if (parent.getLocalClassName().equals("GameActivity") ||
                parent.getLocalClassName().equals("com.evrazo.superbrain.GameActivity")) {
            // Each option is drawn in the typeface it selects, loaded from the app's assets. A new
            // Typeface is created for each button each time the popup opens.
            radioButtons[0].setTypeface(Typeface.createFromAsset(parent.getAssets(), "th.ttf"));
            radioButtons[0].setTextSize(Singleton.fs[0]);
            radioButtons[1].setTypeface(Typeface.createFromAsset(parent.getAssets(), "ap.ttf"));
            radioButtons[1].setTextSize(Singleton.fs[1]);
            radioButtons[2].setTypeface(Typeface.createFromAsset(parent.getAssets(), "bo.ttf"));
            radioButtons[2].setTextSize(Singleton.fs[2]);
            radioButtons[3].setTypeface(Typeface.createFromAsset(parent.getAssets(), "cl.ttf"));
            radioButtons[3].setTextSize(Singleton.fs[3]);
            radioButtons[4].setTypeface(Typeface.createFromAsset(parent.getAssets(), "fr.ttf"));
            radioButtons[4].setTextSize(Singleton.fs[4]);
            radioButtons[5].setTypeface(Typeface.createFromAsset(parent.getAssets(), "wh.ttf"));
            radioButtons[5].setTextSize(Singleton.fs[5]);

            // Only the button whose index equals the saved game_font starts checked and bright. If
            // game_font lies outside 0 to 5, every button starts unchecked and dim.
            for (int i = 0; i <= 5; i++) {
                if (Singleton.game_font == i){
                    radioButtons[i].setChecked(true);
                    radioButtons[i].setTextColor(Color.WHITE);
                } else {
                    radioButtons[i].setChecked(false);
                    radioButtons[i].setTextColor(Color.argb(102, 255, 255, 255));
                }
            }

            // The buttons are not grouped in a RadioGroup, so exclusivity is handled by hand. The
            // listener dims and unchecks every button and then checks and brightens only the
            // clicked one.
            radioListener = new View.OnClickListener() {
                public void onClick(View v) {
                    for (int i = 0; i <= 5; i++) {
                        radioButtons[i].setTextColor(Color.argb(102, 255, 255, 255));
                        radioButtons[i].setChecked(false);
                        if (v.getId() == radioButtons[i].getId()) {
                            // The match gives the font number; for example, clicking RadioButton03
                            // sets game_font to 2. game_font_set is called at once, so the choice
                            // is visible before Save.
                            Singleton.game_font = i;
                            Singleton.game_font_set(Singleton.game_font);
                            radioButtons[i].setChecked(true);
                            radioButtons[i].setTextColor(Color.WHITE);
                        }
                    }
                    Singleton.sounds.play(Singleton.sClick,Singleton.volume, Singleton.volume, 0, 0, 1);
                }
            };

            // A single listener instance serves all six buttons and tells them apart by view id.
            for (int i = 0; i <= 5; i++) {
                radioButtons[i].setOnClickListener(radioListener);
            }
        } else {
            content_view.findViewById(R.id.scrollView1).setVisibility(View.GONE);
            content_view.findViewById(R.id.fontText).setVisibility(View.GONE);
        }

        // Runs on every close, whether by Save, the back key or an outside touch. It restores the
        // last saved values. sound_set and game_font_set are called again so the volume and the
        // font match the restored values.
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                Singleton.sound_enable = sound_enable;
                Singleton.anim_enable = anim_enable;
                Singleton.numpad_enable = numpad_enable;
                Singleton.game_font = game_font;
                Singleton.sound_set(Singleton.sound_enable);
                Singleton.game_font_set(Singleton.game_font);
            }
        });

        // The layout animation is attached only if animations were on when the popup opened.
        // Toggling the flag afterwards does not change the running popup.
        if (Singleton.anim_enable){
            LinearLayout menuLayout = content_view.findViewById(R.id.main_menu_list);
            menuLayout.setLayoutAnimation(Singleton.controller);
        }
    }
}
