/*
 * Shows the stored high-score record as a full-screen popup over the given activity. create
 * inflates the details layout and fills its labels from Singleton.getHighScoreLine at indices 0 to
 * 5. It turns the good and bad counts into a 0 to 5 star rating and reports accomplishment 0 on a
 * full five stars. The popup is kept in the static pw, where its close button, and any other code,
 * can reach it to dismiss it.
 */
package com.evrazo.superbrain;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.Date;

public class DetailActivity {

    private static Singleton singleton;
    /**
     * Holds only the most recent popup, because each create call overwrites it.
     */
    public static PopupWindow pw;

    public static void create(final Activity activity) {
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The popup fills the screen on both axes and takes focus so that key presses reach it.
        pw = new PopupWindow(layoutInflater.inflate(R.layout.activity_details, null, false),
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        View view = pw.getContentView();
        pw.setFocusable(true);
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.setAnimationStyle(R.style.AnimationPopup);
        pw.showAtLocation(view, Gravity.CENTER_VERTICAL, 0, 0);

        final Button disBut = view.findViewById(R.id.disBut);
        disBut.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pw.dismiss();
            }
        });

        //Устанавливаем шрифты
        TextView dTextA = view.findViewById(R.id.dText);
        dTextA.setTypeface(Singleton.font);

        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        TextView dateText = view.findViewById(R.id.detDateText);
        dateText.setTypeface(Singleton.font);

        TextView scoreText = view.findViewById(R.id.detScoreText);
        scoreText.setTypeface(Singleton.font);

        TextView confText = view.findViewById(R.id.detConfText);
        confText.setTypeface(Singleton.font);

        TextView okText = view.findViewById(R.id.detOkText);
        okText.setTypeface(Singleton.font);

        TextView badText = view.findViewById(R.id.detBadText);
        badText.setTypeface(Singleton.font);

        singleton = Singleton.getInstance();
        dateText.setText(new Date(singleton.getHighScoreLine(5)).toLocaleString());
        scoreText.setText(Long.toString(singleton.getHighScoreLine(0)));
        confText.setText(Long.toString(singleton.getHighScoreLine(3)) + " " + activity.getString(R.string.milisec) + ", " + Long.toString(singleton.getHighScoreLine(4) - 2) + ".." + Long.toString(singleton.getHighScoreLine(4)));
        okText.setText(Long.toString(singleton.getHighScoreLine(1)));
        badText.setText(Long.toString(singleton.getHighScoreLine(2)));

        float kf = 1.5f;
        float mark = singleton.getHighScoreLine(1) - kf * (singleton.getHighScoreLine(2));
        float max = 13 - singleton.getHighScoreLine(4);
        float rate = Math.round(Math.min(Math.max(mark / max, 0), 5));
        if (rate == 5) Singleton.getInstance().pushAccomplishments(0);
        RatingBar ratingbar = view.findViewById(R.id.ratingBar);
        ratingbar.setRating(rate);

        //В зависимости от настроек анимации:
        if (Singleton.anim_enable) {
            LinearLayout detail_List = view.findViewById(R.id.detail_list);
            detail_List.setLayoutAnimation(Singleton.controller);
            LinearLayout main_menu_List = view.findViewById(R.id.main_menu_list);
            main_menu_List.setLayoutAnimation(Singleton.controller);
        }
    }
}
