/*
 * Runs the main menu screen. onCreate sends the user to SplashScreen when no Singleton exists.
 * Otherwise it wires the settings button, the four category buttons, the popup buttons and the
 * games button, and compares the stored version code to decide whether a news popup appears. Each
 * popup is a Runnable posted on uiHandler that inflates a layout into a focusable PopupWindow.
 * Three flags share click state: butcont gates menu clicks, butcontinflate lets one donate-popup
 * button act, and quitfrominflate makes closing the donate popup end the activity. Back press,
 * onNewIntent and onActivityResult each reset or act on these flags.
 */
package com.evrazo.superbrain;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class MenuActivity extends Activity {

    final Handler uiHandler = new Handler();
    /**
     * Assigned late in onCreate, after the long-click listener that writes to it is registered.
     * The listener only reads the field when it fires, and by then onCreate has set it.
     */
    public TextView nameText;
    /**
     * True while menu buttons may react. Starting a category activity sets it false, so later taps
     * are ignored. onActivityResult, onNewIntent or closing the donate popup set it true again.
     */
    private boolean butcont = true;
    /**
     * Lets only the first tap on either the rate or the buy button of a donate popup act. Each new
     * donate popup sets it back to true.
     */
    private boolean butcontinflate = true;
    /**
     * When true, closing the donate popup signs out and finishes the activity. onBackPressed sets
     * it. The donate button and onNewIntent clear it.
     */
    private boolean quitfrominflate = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a Singleton nothing is set up: SplashScreen is started, and this activity keeps
        // no content view and finishes itself.
        if (Singleton.getInstance() == null) {
            startActivity(new Intent().setClass(this, SplashScreen.class));
            finish();
        } else {
            setContentView(R.layout.activity_menu);

            // The first animation plays on this screen as it enters. The second, none, applies to
            // the screen being left.
            overridePendingTransition(R.anim.inside, R.anim.none);

            Singleton.getInstance().signInSilently(this);

            Button configBut = findViewById(R.id.configBut);
            configBut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This button honours the butcont gate but, unlike the category buttons, never
                    // clears it, so the menu stays clickable after settings opens.
                    if (butcont) {
                        Singleton.sounds.play(Singleton.sClick, Singleton.volume, Singleton.volume, 0, 0, 1f);
                        SettingsActivity.create(MenuActivity.this);
                    }
                }
            });
            Singleton.getInstance().setLastScoreTime(0);

            // While this activity is in front, the hardware volume keys change the music stream
            // rather than the ringer.
            this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

            Button moreBut = findViewById(R.id.moreBut);
            Button copyrightBut = findViewById(R.id.copyrightBut);
            Button donateBut = findViewById(R.id.donateBut);
            moreBut.setTypeface(Singleton.font);
            // These buttons share buttonListener, which picks its action by view id.
            moreBut.setOnClickListener(buttonListener);
            copyrightBut.setOnClickListener(buttonListener);
            donateBut.setOnClickListener(buttonListener);

            Button googleGames = findViewById(R.id.googleGames);
            googleGames.setTypeface(Singleton.font);
            googleGames.setOnClickListener(buttonListener);
            // A long press signs out when signed in and blanks the shown name. Otherwise it clears
            // all ids flags and saves them.
            googleGames.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (Singleton.getInstance().isSignedIn()) {
                        Singleton.getInstance().signOut();
                        Singleton.player_name = "";
                        nameText.setText(Singleton.player_name);
                    } else {
                        for (int i = 0; i < Singleton.ACH_NUM; i++)
                            Singleton.ids[i] = false;
                        Singleton.getInstance().saveIds();
                    }
                    return true;
                }
            });

            Button arithmeticBut = findViewById(R.id.arithmeticBut);
            arithmeticBut.setTypeface(Singleton.font);
            arithmeticBut.setOnClickListener(buttonListener);
            Button observancyBut = findViewById(R.id.observancyBut);
            observancyBut.setTypeface(Singleton.font);
            observancyBut.setOnClickListener(buttonListener);
            Button algoritmBut = findViewById(R.id.algoritmBut);
            algoritmBut.setTypeface(Singleton.font);
            algoritmBut.setOnClickListener(buttonListener);
            Button memoryBut = findViewById(R.id.memoryBut);
            memoryBut.setTypeface(Singleton.font);
            memoryBut.setOnClickListener(buttonListener);

            // Looked up only after the long-click listener above is set. That order is harmless
            // because the listener runs on a later user action.
            nameText = findViewById(R.id.nameText);
            nameText.setTypeface(Singleton.font);

            // With getVersion false the donate button plays the inside_logo animation. With
            // getVersion true it gets the button_pro background and no animation.
            if (!Singleton.getVersion()) {
                donateBut.startAnimation(Singleton.inside_logo);
            } else {
                donateBut.setBackgroundResource(R.drawable.button_pro);
            }

            boolean splashed = false;
            // A null mSettings throws here and is swallowed, which leaves splashed at false.
            try {
                splashed = Singleton.mSettings.getBoolean(Singleton.APP_OK, false);
            } catch (NullPointerException e) {

            }
            // Splashed state 1 arms the donate popup on back press; see onBackPressed. It is set
            // only from 0, and only when getVersion is false and APP_OK is not stored as true.
            // createDonateBar later moves it to 2, so the back-press popup can appear once per
            // arming.
            if (!Singleton.getVersion() && Singleton.getSplashed() == 0 && !splashed)
                Singleton.setSplashed(1);

            // Both animation objects come from Singleton and run only while anim_enable is set.
            // The layout controller animates each child of the menu list in turn.
            if (Singleton.anim_enable) {
                ImageView image = this.findViewById(R.id.imageView1);
                image.startAnimation(Singleton.arith_anim);
                LinearLayout list = this.findViewById(R.id.main_menu_list);
                list.setLayoutAnimation(Singleton.controller);
            }
            // Stays 0 if the package lookup fails. In that case the comparison below stores 0.
            int version = 0;
            try {
                PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                version = pinfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
            }

            // Example: stored 5 and installed 6 differ and stored is nonzero, so the news popup is
            // posted 800 ms later and 6 is saved. On a first run the stored value is the default
            // 0, so 6 is saved and no news appears. Equal codes do nothing.
            if (Singleton.mSettings.getInt("versioncode", 0) != version) {
                if (Singleton.mSettings.getInt("versioncode", 0) != 0) {
                    uiHandler.postDelayed(new createWhatNewBar(), 800);
                }

                // apply writes asynchronously. The in-memory value changes at once, so the next
                // onCreate already sees the new code.
                SharedPreferences.Editor editor = Singleton.mSettings.edit();
                editor.putInt("versioncode", version);
                editor.apply();
            }
        }
    }

    /**
     * Handles every menu button except settings. Once past the butcont gate, each click plays the
     * click sound once before acting.
     */
    private View.OnClickListener buttonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!butcont)
                return;

            Singleton.sounds.play(Singleton.sClick, Singleton.volume, Singleton.volume, 0, 0, 1f);

            switch (v.getId()) {
                case R.id.arithmeticBut:
                    butcont = false;
                    startActivity(new Intent().setClass(MenuActivity.this, ChooseLevelArActivity.class));
                    break;
                case R.id.observancyBut:
                    butcont = false;
                    startActivity(new Intent().setClass(MenuActivity.this, ChooseLevelObsActivity.class));
                    break;
                case R.id.algoritmBut:
                    butcont = false;
                    startActivity(new Intent().setClass(MenuActivity.this, ChooseLevelActivity.class));
                    break;
                case R.id.memoryBut:
                    butcont = false;
                    startActivity(new Intent().setClass(MenuActivity.this, StartMenuActivity.class));
                    break;
                case R.id.moreBut:
                    uiHandler.post(new createPromoBar());
                    break;
                case R.id.copyrightBut:
                    uiHandler.post(new createCopyrightBar());
                    break;
                case R.id.donateBut:
                    // A donate popup opened from this button must not finish the activity when
                    // closed, even if an earlier back press set the flag.
                    quitfrominflate = false;
                    uiHandler.post(new createDonateBar());
                    break;
                case R.id.googleGames:
                    // Falls through into default, which only breaks.
                    Singleton.getInstance().showAchievements();
                default:
                    break;
            }
        }
    };

    /**
     * Promo popup with three rows. Each row plays the click sound and tries the _MK address first.
     * It opens the plain _URL address only when no activity handles the first, then dismisses the
     * popup.
     */
    class createPromoBar implements Runnable {
        public void run() {
            try {
                LayoutInflater inflater = (LayoutInflater) MenuActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE);
                View popupView = inflater.inflate(R.layout.activity_promo, null, false);
                final PopupWindow popupWindow = new PopupWindow(popupView,
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT,
                        true);
                // getContentView gives back the view passed to the constructor. All later lookups
                // go through it.
                popupView = popupWindow.getContentView();
                popupWindow.setFocusable(true);

                // A non-null background drawable lets the focusable popup be closed by touching
                // outside it or by the back key.
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                popupWindow.setAnimationStyle(R.style.AnimationPopup);

                popupWindow.showAtLocation(popupView, Gravity.CENTER_VERTICAL, 0, 0);

                TextView promo = popupView.findViewById(R.id.st_promo);
                promo.setTypeface(Singleton.font);
                TextView ships = popupView.findViewById(R.id.st_battleships);
                ships.setTypeface(Singleton.font);
                TextView art8 = popupView.findViewById(R.id.st_lets8bitart);
                art8.setTypeface(Singleton.font);
                TextView hunter = popupView.findViewById(R.id.st_molehunter);
                hunter.setTypeface(Singleton.font);
                LinearLayout bt_try = popupView.findViewById(R.id.bt_try);
                bt_try.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Singleton.sounds.play(Singleton.sClick, Singleton.volume, Singleton.volume, 0, 0, 1f);
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(Singleton.BATTLESHIPS_URL_MK)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(Singleton.BATTLESHIPS_URL)));
                        }
                        popupWindow.dismiss();
                    }
                });
                LinearLayout bt_try2 = popupView.findViewById(R.id.bt_try2);
                bt_try2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Singleton.sounds.play(Singleton.sClick, Singleton.volume, Singleton.volume, 0, 0, 1f);
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(Singleton.LETS8BITART_URL_MK)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(Singleton.LETS8BITART_URL)));
                        }
                        popupWindow.dismiss();
                    }
                });
                LinearLayout bt_try3 = popupView.findViewById(R.id.bt_try3);
                bt_try3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Singleton.sounds.play(Singleton.sClick, Singleton.volume, Singleton.volume, 0, 0, 1f);
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(Singleton.MOLEHUNTER_URL_MK)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(Singleton.MOLEHUNTER_URL)));
                        }
                        popupWindow.dismiss();
                    }
                });
                // The popup layouts reuse the main_menu_list id, so the same list animation plays
                // inside them.
                if (Singleton.anim_enable) {
                    LinearLayout main_menu_list = popupView.findViewById(R.id.main_menu_list);
                    main_menu_list.setLayoutAnimation(Singleton.controller);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * News popup, posted from onCreate after the version code changes. Its disBut only dismisses
     * it.
     */
    class createWhatNewBar implements Runnable {
        public void run() {
            try {
                LayoutInflater inflater = (LayoutInflater) MenuActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE);
                View popupView = inflater.inflate(R.layout.activity_news, null, false);
                final PopupWindow popupWindow = new PopupWindow(popupView,
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT,
                        true);
                popupView = popupWindow.getContentView();
                popupWindow.setFocusable(true);

                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                popupWindow.setAnimationStyle(R.style.AnimationPopup);

                popupWindow.showAtLocation(popupView, Gravity.CENTER_VERTICAL, 0, 0);

                TextView news = popupView.findViewById(R.id.newsText);
                news.setTypeface(Singleton.font);

                View disBut = popupView.findViewById(R.id.disBut);
                disBut.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });
                if (Singleton.anim_enable) {
                    LinearLayout main_menu_list = popupView.findViewById(R.id.main_menu_list);
                    main_menu_list.setLayoutAnimation(Singleton.controller);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class createCopyrightBar implements Runnable {
        public void run() {
            try {
                uiHandler.removeMessages(1);
                LayoutInflater inflater = (LayoutInflater) MenuActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE);
                View popupView = inflater.inflate(R.layout.activity_copyright, null, false);
                final PopupWindow popupWindow = new PopupWindow(popupView,
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT,
                        true);
                popupView = popupWindow.getContentView();
                popupWindow.setFocusable(true);

                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                popupWindow.setAnimationStyle(R.style.AnimationPopup);

                popupWindow.showAtLocation(popupView, Gravity.CENTER_VERTICAL, 0, 0);

                final Button blogB = popupView.findViewById(R.id.blogB);
                final Button gmailB = popupView.findViewById(R.id.gmailB);
                final Button fbB = popupView.findViewById(R.id.facebookB);
                final Button twitterB = popupView.findViewById(R.id.twitterB);
                final Button vkB = popupView.findViewById(R.id.vkB);
                final Button googleplayB = popupView.findViewById(R.id.googleplayB);

                // One listener for six buttons, matched by comparing ids in turn. Each match
                // queues message 1 with a 200 ms delay before launching its target, so a second
                // tap within those 200 ms returns early at the hasMessages check.
                View.OnClickListener bt_on_clk = new View.OnClickListener() {
                    public void onClick(View v) {
                        // a pending message 1 blocks repeated clicks for a short time
                        if (uiHandler.hasMessages(1))
                            return;

                        Singleton.sounds.play(Singleton.sClick, Singleton.volume, Singleton.volume, 0, 0, 1f);
                        if (v.getId() == blogB.getId()) {
                            uiHandler.sendEmptyMessageDelayed(1, 200);
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(Singleton.BLOG_URL)));
                        }
                        if (v.getId() == gmailB.getId()) {
                            uiHandler.sendEmptyMessageDelayed(1, 200);
                            // The message/rfc822 type inside a chooser narrows the targets to apps
                            // that send mail. When none exists, the chooser launch throws and a
                            // short toast is shown instead.
                            Intent emailIntent = new Intent(Intent.ACTION_SEND);
                            emailIntent.setType("message/rfc822");
                            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@studio.example"});
                            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Super Brain");
                            emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                            try {
                                startActivity(Intent.createChooser(emailIntent, "Send e-mail"));
                            } catch (android.content.ActivityNotFoundException ex) {
                                Toast.makeText(MenuActivity.this,
                                        "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                            }
                        }
                        if (v.getId() == fbB.getId()) {
                            uiHandler.sendEmptyMessageDelayed(1, 200);
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://www.facebook.com/pages/example-studio/0000000000")));
                        }
                        if (v.getId() == twitterB.getId()) {
                            uiHandler.sendEmptyMessageDelayed(1, 200);
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://twitter.com/example_studio")));
                        }
                        if (v.getId() == vkB.getId()) {
                            uiHandler.sendEmptyMessageDelayed(1, 200);
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://vk.com/example_studio")));
                        }
                        if (v.getId() == googleplayB.getId()) {
                            uiHandler.sendEmptyMessageDelayed(1, 200);
                            // Tries the market scheme first and, if no app handles it, falls back
                            // to the web address for the same listing.
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://dev?id=0000000000000000000")));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000")));
                            }
                        }
                    }
                };
                blogB.setOnClickListener(bt_on_clk);
                gmailB.setOnClickListener(bt_on_clk);
                fbB.setOnClickListener(bt_on_clk);
                twitterB.setOnClickListener(bt_on_clk);
                vkB.setOnClickListener(bt_on_clk);
                googleplayB.setOnClickListener(bt_on_clk);

                if (Singleton.anim_enable) {
                    LinearLayout main_menu_list = popupView.findViewById(R.id.main_menu_list);
                    main_menu_list.setLayoutAnimation(Singleton.controller);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Donate popup, opened from donateBut or from onBackPressed. Building it sets splashed to 2,
     * so after this any back press leaves directly. It also sets butcontinflate to true, so one of
     * this popup's buttons may act.
     */
    class createDonateBar implements Runnable {
        public void run() {
            try {
                Singleton.setSplashed(2);
                butcontinflate = true;
                LayoutInflater inflater = (LayoutInflater) MenuActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE);
                View popupView = inflater.inflate(R.layout.activity_donate, null, false);
                final PopupWindow popupWindow = new PopupWindow(popupView,
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT,
                        true);
                popupView = popupWindow.getContentView();
                popupWindow.setFocusable(true);

                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                popupWindow.setAnimationStyle(R.style.AnimationPopup);

                popupWindow.showAtLocation(popupView, Gravity.CENTER_VERTICAL, 0, 0);

                final Button buyBut = popupView.findViewById(R.id.buyBut);
                buyBut.setTypeface(Singleton.font);
                Button rateBut = popupView.findViewById(R.id.rateBut);
                rateBut.setTypeface(Singleton.font);

                TextView donateText1 = popupView.findViewById(R.id.donateText1);
                donateText1.setTypeface(Singleton.font);
                TextView donateText2 = popupView.findViewById(R.id.donateText2);
                donateText2.setTypeface(Singleton.font);

                // The rate and buy buttons share butcontinflate. The first tap on either clears
                // it, opens the store address (with a fallback as in the promo popup) and
                // dismisses. Any further tap does nothing.
                rateBut.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (butcontinflate) {
                            butcontinflate = false;
                            Singleton.sounds.play(Singleton.sClick, Singleton.volume, Singleton.volume, 0, 0, 1f);
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(Singleton.FREE_URL_MK)));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(Singleton.FREE_URL)));
                            }
                            popupWindow.dismiss();
                        }
                    }
                });
                // With getVersion true, the buy button and the second text are hidden and the buy
                // button gets no listener. Only rate remains.
                if (Singleton.getVersion()) {
                    donateText2.setVisibility(View.GONE);
                    buyBut.setVisibility(View.GONE);
                } else {
                    buyBut.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (butcontinflate) {
                                butcontinflate = false;
                                Singleton.sounds.play(Singleton.sClick, Singleton.volume, Singleton.volume, 0, 0, 1f);
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse(Singleton.BUY_URL_MK)));
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse(Singleton.BUY_URL)));
                                }
                                popupWindow.dismiss();
                            }
                        }
                    });
                }
                // Runs on every dismissal, whether from a button, an outside touch or the back
                // key, and re-enables the menu. If the popup came from a back press, it also drops
                // pending handler work, signs out and finishes.
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        butcont = true;
                        if (quitfrominflate) {
                            uiHandler.removeCallbacksAndMessages(null);
                            Singleton.getInstance().signOut();
                            finish();
                        }
                    }
                });
                if (Singleton.anim_enable) {
                    LinearLayout main_menu_list = popupView.findViewById(R.id.main_menu_list);
                    main_menu_list.setLayoutAnimation(Singleton.controller);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Rebuilds the menu in this same instance by running onCreate again with an empty bundle.
        // The three flags are reset afterwards, so a quit request or a donate lock from before
        // does not carry over.
        onCreate(Bundle.EMPTY);
        butcont = true;
        butcontinflate = true;
        quitfrominflate = false;
    }

    @Override
    public void onBackPressed() {
        // Example: getVersion false and splashed 1 plays the click sound, sets quitfrominflate and
        // shows the donate popup. That popup moves splashed to 2, and closing it finishes the
        // activity. In every other case, pending handler work, such as a delayed news popup, is
        // dropped and the activity finishes at once.
        if (!Singleton.getVersion() && Singleton.getSplashed() == 1) {
            Singleton.sounds.play(Singleton.sClick, Singleton.volume, Singleton.volume, 0, 0, 1f);
            quitfrominflate = true;
            uiHandler.post(new createDonateBar());
        } else {
            uiHandler.removeCallbacksAndMessages(null);
            finish();
        }
    }

    /**
     * Any returning activity re-enables menu clicks. Request RC_SIGN_IN is the sign-in result:
     * success connects and opens achievements, and failure shows a toast and marks the player
     * disconnected.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        butcont = true;
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == Singleton.RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
            try {
                // getResult with ApiException.class rethrows a failed sign-in as that exception,
                // which the catch below handles.
                GoogleSignInAccount account = task.getResult(ApiException.class);

                // A successful account is handed to the Singleton before achievements are opened.
                Singleton.getInstance().onConnected(account);

                Singleton.getInstance().showAchievements();
            } catch (ApiException apiException) {
                apiException.printStackTrace();
                Toast.makeText(getBaseContext(), R.string.sign_error, Toast.LENGTH_LONG).show();
                Singleton.getInstance().onDisconnected();
            }
        }
    }
}
