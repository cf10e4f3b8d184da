/*
 * Keeps the app-wide state in static fields: preference files and keys, sounds, animations, fonts,
 * sound volume, level progress and the achievement flags in ids. SplashScreen fills most of these
 * statics before any other screen runs. The single instance, made by initInstance, handles Google
 * Play Games. signInSilently stores the activity, adds a popup frame and tries a silent sign-in,
 * and its result goes to onConnected or onDisconnected. The instance methods that use act need
 * signInSilently to have run first. onConnected creates the game clients, fetches the player name
 * and submits the stored best score, and the achievement flags in ids stop an unlock from being
 * sent again once it has succeeded.
 */
package com.evrazo.superbrain;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.SoundPool;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.widget.FrameLayout;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.EventsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;


public class Singleton {
    /**
     * Set only by initInstance, so getInstance returns null until initInstance has been called
     * once.
     */
    private static Singleton mInstance;

    // Client used to sign in with Google APIs
    private GoogleSignInClient mGoogleSignInClient;

    // Clients used to interact with Google Games APIs
    private AchievementsClient mAchievementsClient;
    private LeaderboardsClient mLeaderboardsClient;
    private EventsClient mEventsClient;
    private PlayersClient mPlayersClient;
    /**
     * Frame that signInSilently adds at the top of the main layout; onConnected hands it to
     * setViewForPopups so the game service's popups are drawn inside it.
     */
    private View gps_view;
    /**
     * Activity given to signInSilently; every sign-in, client and intent call below runs against
     * it.
     */
    public Activity act;

    // Request code used to invoke sign in user interactions.
    public static final int RC_SIGN_IN = 9001;

    public static final int RC_UNUSED = 5001; // some unused request code.

    /**
     * Request codes passed to startActivityForResult by showAchievements and showLeaderboard, so
     * the activity's onActivityResult can tell the two screens apart.
     */
    public static final int RC_ACHIEVEMENT_UI = 9003;

    public static final int RC_LEADERBOARD_UI = 9004;

    /**
     * Font size per font id, used by game_font_set: ids 1 to 5 take fs[1] to fs[5], and id 0 or
     * any unknown id takes fs[0].
     */
    static final float fs[] = {35.0f, 35.0f, 43.0f, 39.0f, 29.0f, 33.0f};    

    /**
     * The _MK entries use the market: scheme and the others the web page of the same store entry.
     * APP_SETTINGS, APP_HIGHSCORES, APP_ALGORITHM, APP_OBSERVANCY and APP_ARITHMETIC name
     * preference files, and SplashScreen reads APP_SND, APP_ANIM, APP_NUMPAD and APP_FONT from the
     * settings file.
     */
    public static final String
    BLOG_URL        = "https://blog.example",
    FACEBOOK_URL    = "https://www.facebook.com/pages/Example-Games/000000000000000",
    TWITTER_URL     = "https://twitter.com/examplegames",
    VK_URL          = "https://vk.com/example_games",
    GMAIL_URL       = "examplegames@mail.example",
    
    FREE_URL_MK     = "market://details?id=com.example.superbrain",
    FREE_URL        = "https://play.google.com/store/apps/details?id=com.example.superbrain",
    BUY_URL_MK      = "market://details?id=com.example.superbrainext",
    BUY_URL         = "https://play.google.com/store/apps/details?id=com.example.superbrainext",
    GAMES_URL_MK    = "market://dev?id=DEVELOPER_ID",
    GAMES_URL       = "https://play.google.com/store/apps/dev?id=DEVELOPER_ID",

    MOLEHUNTER_URL_MK = "market://details?id=com.example.molehunter",
    MOLEHUNTER_URL    = "https://play.google.com/store/apps/details?id=com.example.molehunter",
    BATTLESHIPS_URL_MK = "market://details?id=com.example.battleships",
    BATTLESHIPS_URL    = "https://play.google.com/store/apps/details?id=com.example.battleships",

    LETS8BITART_URL_MK = "market://details?id=com.example.lets8bit.art.free",
    LETS8BITART_URL    = "https://play.google.com/store/apps/details?id=com.example.lets8bit.art.free",

    APP_FONT        = "font",
    APP_LAT         = "lat",
    APP_NUM         = "num",
    APP_SND         = "snd",
    APP_ANIM        = "anim",
    APP_NUMPAD      = "numpad",
    APP_ALGORITHM   = "algorithm",
    APP_HIGHSCORES  = "highscores",
    APP_OBSERVANCY  = "observancy",
    APP_ARITHMETIC  = "arithmetic",
    
    APP_OK          = "okk",
    APP_SETTINGS    = "gameset";    

    /**
     * Ten rows of six key names for the high-score preferences; pushAccomplishments submits the
     * long stored under APP_HS[0][0] as the leaderboard score.
     */
    public static final String APP_HS[][] = {
        {"1hs", "1o", "1b", "1l", "1n", "1d"},
        {"2hs", "2o", "2b", "2l", "2n", "2d"},
        {"3hs", "3o", "3b", "3l", "3n", "3d"},
        {"4hs", "4o", "4b", "4l", "4n", "4d"},
        {"5hs", "5o", "5b", "5l", "5n", "5d"},
        {"6hs", "6o", "6b", "6l", "6n", "6d"},
        {"7hs", "7o", "7b", "7l", "7n", "7d"},
        {"8hs", "8o", "8b", "8l", "8n", "8d"},
        {"9hs", "9o", "9b", "9l", "9n", "9d"},
        {"10hs","10o","10b","10l","10n","10d"}
    };
    
    /**
     * 48 keys in four groups of twelve, one group per prefix e, m, h and x; APP_LEVEL_OBS below
     * has four groups of eight, and APP_LEVEL_AR has three keys.
     */
    public static final String APP_LEVEL[] = { "e1", "e2", "e3", "e4", "e5", "e6", "e7", "e8", "e9",  "e10", "e11", "e12", 
                                               "m1", "m2", "m3", "m4", "m5", "m6", "m7", "m8", "m9",  "m10", "m11", "m12", 
                                               "h1", "h2", "h3", "h4", "h5", "h6", "h7", "h8", "h9",  "h10", "h11", "h12", 
                                               "x1", "x2", "x3", "x4", "x5", "x6", "x7", "x8", "x9",  "x10", "x11", "x12" };
    
    public static final String APP_LEVEL_OBS[] = { "e1", "e2", "e3", "e4", "e5", "e6", "e7", "e8", 
                                                   "m1", "m2", "m3", "m4", "m5", "m6", "m7", "m8", 
                                                   "h1", "h2", "h3", "h4", "h5", "h6", "h7", "h8", 
                                                   "x1", "x2", "x3", "x4", "x5", "x6", "x7", "x8" };
    
    public static final String APP_LEVEL_AR[] = { "s1", "s2", "s3" };
    
    /**
     * Each range covers MIN to MAX in STEP increments: 240 to 2040 by 120 gives 16 values, default
     * 840; 4 to 12 by 1 gives 9 values, default 5.
     */
    public static final int 
    DEF_LAT = 840,
    MIN_LAT = 240,
    MAX_LAT = 2040,
    STEP_LAT = 120,
    DEF_NUM = 5,
    MIN_NUM = 4,
    MAX_NUM = 12,
    STEP_NUM = 1;

    /**
     * Sizes ids and bounds the save and load loops; pushAccomplishments(int) has one achievement
     * string for each index from 0 to 11.
     */
    public static final int ACH_NUM = 12;

    /**
     * Flag per achievement index, true once its unlock has succeeded. SplashScreen loads it from
     * keys "id0" to "id11", and saveIds writes it back under the same keys.
     */
    public static boolean[] ids;
    
    public static boolean sound_enable;
    public static boolean anim_enable;
    public static boolean numpad_enable;

    /**
     * Plain static value; only getSplashed and setSplashed touch it.
     */
    private static int splashed = 0;

    /**
     * One high-score line held on the instance, written all together by setHighScoreLine; LastDate
     * is kept apart and set only through setLastScoreTime.
     */
    private long Score = 0, Ok = 0, Bad = 0, Lat = 0, Num = 0, Date = 0, LastDate = 0;

    public static int game_font;
    public static String game_font_name;
    public static float game_font_size;
    public static String player_name;

    public static Typeface font, digits;

    public static SoundPool sounds; // звуки
    public static int 
    sClick, //       звук нажатия на кнопки в игре
    sOk, //          звук правильного ответа
    sBad, //         звук неправильного ответа
    sAdd, //         звук добавления к очкам
    sBeep; //        звук таймера

    public static SharedPreferences mSettings; // настройки
    public static SharedPreferences mHighScores; // хай скорс
    public static SharedPreferences mAlgorithm;
    public static SharedPreferences mObservancy;
    public static SharedPreferences mArithmetic;
    
    public static Animation 
    inside, //       анимация появления окна диалога
    inside_logo, //       анимация появления лого
    outside, //      анимация исчезания окна диалога
    outside_sc, //   анимация подсчета очков
    button, //       анимация кнопки
    addscore, //     анимация показа изменения очков
    info, //         анимация вопроса игры
    slide, //        анимация выпадения элементов игры
    elements, //     анимация выпадения элемента меню
    arith_anim;  //  анимация арифметики
    
    public static LayoutAnimationController controller; //список анимации выпадения элементов меню

    /**
     * 1.0 when sound is on and 0 when it is off, as set by sound_set.
     */
    public static float volume; // громкость игры

    public static int alg_current_level = 0;
    public static boolean alg_first_start = false;
    public static int obs_current_level = 0;
    public static boolean obs_first_start = false;

    public static int ar_stage = 0;
    public static int ar_current_level = 0;
    /**
     * One record per APP_LEVEL_AR key, in the same order; SplashScreen loads them from the
     * arithmetic preferences with 0 as default.
     */
    public static int ar_record_level[] = { 0, 0, 0 };

    /**
     * A repeated call keeps the existing instance, so the ids array it allocated is not replaced.
     */
    public static void initInstance() {
        if (mInstance == null) {
            // Создаем новый экземпляр объекта
            mInstance = new Singleton();
        }
    }

    public static Singleton getInstance() {
        // Возвращаем ранее инициализированный экземпляр объекта
        return mInstance;
    }

    /**
     * Allocates the static ids array, which is why SplashScreen calls initInstance before loading
     * the flags into it.
     */
    private Singleton() {
    	// Конструктор
        ids      = new boolean[ACH_NUM];
        for (int i=0; i < ACH_NUM; i++)
            ids[i] = false;
    }

    /**
     * Maps ids 0 to 5 onto Score, Ok, Bad, Lat, Num and Date, and returns 0 for any other id. For
     * example, after setHighScoreLine(120, 8, 2, 840, 5, t), id 3 returns 840 and id 7 returns 0.
     */
    public Long getHighScoreLine(int id)
    {
        switch (id)
        {
            case 0:
                return Score;
            case 1:
                return Ok;
            case 2:
                return Bad;
            case 3:
                return Lat;
            case 4:
                return Num;
            case 5:
                return Date;

            default:
                break;
        }
        return 0L;
    }
    
    /**
     * The parameters shadow the fields, hence the explicit this on each assignment.
     */
    public void setHighScoreLine(long Score, long Ok, long Bad, long Lat, long Num, long Date)
    {
        this.Score = Score;
        this.Ok    = Ok;
        this.Bad   = Bad;
        this.Lat   = Lat;
        this.Num   = Num;
        this.Date  = Date;
    }
    
    public Long getLastScoreTime() {
        return LastDate;
    }
    
    public void setLastScoreTime(long date) {
        LastDate = date;
    }

    public static int getSplashed() {
        return splashed;
    }
    
    public static void setSplashed(int value) {
        splashed = value;
    }

    public static void sound_set(boolean sound)
    {
    	if (sound) {
    		volume = 1.0f;
    	} else {
    		volume = 0;
    	}
    }
    
    /**
     * Sets the asset file name and the matching size from fs. SplashScreen reads the stored id
     * with 5 as default, so a first run gets "wh.ttf" at 33.
     */
    public static void game_font_set(int id) {
        switch (id) {
            case 5:
                game_font_name = "wh.ttf";
                game_font_size = fs[5];
                break;
            case 4:
                game_font_name = "fr.ttf";
                game_font_size = fs[4];
                break;
            case 3:
                game_font_name = "cl.ttf";
                game_font_size = fs[3];
                break;
            case 2:
                game_font_name = "bo.ttf";
                game_font_size = fs[2];
                break;
            case 1:
                game_font_name = "ap.ttf";
                game_font_size = fs[1];
                break;
            default:
                game_font_name = "th.ttf";
                game_font_size = fs[0];
                break;
        }
    }
    
    /**
     * Returns the compile-time constant below, which is false.
     */
    public static boolean getVersion () {
    	return DONATE_VERSION;
    }
    
    private static final boolean DONATE_VERSION = false;
    
    // Функция сохранения массива ids
    public void saveIds () {
    	// Needs mSettings, which SplashScreen assigns. apply() updates the in-memory preferences
    	// at once and writes to disk in the background.
    	SharedPreferences.Editor edit = mSettings.edit();
    	for (int i = 0; i < ACH_NUM; i++) {
            edit.putBoolean("id" + String.valueOf(i), ids[i]);
    	}
    	edit.apply();
    }

    /**
     * Signed in means GoogleSignIn has a last signed-in account for act. Any exception during that
     * lookup is swallowed and reported as not signed in.
     */
    public boolean isSignedIn() {
        boolean isSign = false;
        try {
            if (GoogleSignIn.getLastSignedInAccount(act) != null) {
                isSign = true;
            }
        } catch (Exception ex) {
        }

        return isSign;
    }

    /**
     * Each call adds one more frame to the MainGameView layout and makes it the popup host. The
     * completion listener is registered against the activity, so it follows that activity's
     * lifecycle.
     */
    public void signInSilently(Activity mainActivity) {
        this.act = mainActivity;

        ViewGroup mainLayout = act.findViewById(R.id.MainGameView);
        FrameLayout gps_frame = new FrameLayout(act);
        FrameLayout.LayoutParams gps_frame_params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        gps_frame_params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        gps_frame.setLayoutParams(gps_frame_params);
        mainLayout.addView(gps_frame);
        this.gps_view = gps_frame;

        Log.d("Resign ACT", act.getLocalClassName());
        Log.d("Resign LAY", mainLayout.toString());
        Log.d("Resign VIEW", gps_view.toString());

        // Options are based on the games sign-in defaults; the same client is used later by
        // signOut.
        mGoogleSignInClient = GoogleSignIn.getClient(act,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());
        mGoogleSignInClient.silentSignIn().addOnCompleteListener(act,
                new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(Task<GoogleSignInAccount> task) {
                        if (task.isSuccessful()) {
                            onConnected(task.getResult());
                        } else {
                            onDisconnected();
                        }
                    }
                });
    }

    /**
     * Starts interactive sign-in. Its result returns to act's onActivityResult under RC_SIGN_IN,
     * and nothing in this class reads that result.
     */
    private void startSignInIntent() {
        mGoogleSignInClient = GoogleSignIn.getClient(act,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());
        Intent intent = mGoogleSignInClient.getSignInIntent();
        act.startActivityForResult(intent, RC_SIGN_IN);
    }

    /**
     * Returns early when no account is signed in. Otherwise it relies on mGoogleSignInClient built
     * by signInSilently or startSignInIntent, and calls onDisconnected whether the sign-out task
     * succeeds or fails.
     */
    public void signOut() {
        if (!isSignedIn()) {
            return;
        }

        mGoogleSignInClient.signOut().addOnCompleteListener(act,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        onDisconnected();
                    }
                });
    }

    /**
     * Call when the sign-in has succeeded and the Google APIs
     * can now be accessed.
     */
    public void onConnected(GoogleSignInAccount googleSignInAccount) {
        Games
                .getGamesClient(act, googleSignInAccount)
                .setViewForPopups(gps_view);
        mAchievementsClient = Games.getAchievementsClient(act, googleSignInAccount);
        mLeaderboardsClient = Games.getLeaderboardsClient(act, googleSignInAccount);
        mEventsClient = Games.getEventsClient(act, googleSignInAccount);

        // Set the greeting appropriately on main menu
        mPlayersClient = Games.getPlayersClient(act, googleSignInAccount);
        // The name arrives asynchronously and becomes "" on failure. The cast is guarded by the
        // class-name check, so only a MenuActivity gets its name label updated.
        mPlayersClient.getCurrentPlayer()
                .addOnCompleteListener(new OnCompleteListener<Player>() {
                    @Override
                    public void onComplete(Task<Player> task) {
                        String displayName;
                        if (task.isSuccessful()) {
                            displayName = task.getResult().getDisplayName();
                        } else {
                            task.getException().printStackTrace();
                            displayName = "";
                        }
                        player_name = displayName;
                        if (act.getLocalClassName().equals("MenuActivity")) {
                            ((MenuActivity) act).nameText.setText(player_name);
                        }
                    }
                });
        // Runs once the clients exist, so the stored best score is submitted on every successful
        // connection.
        pushAccomplishments();

        Log.d("Resign AC", mAchievementsClient.toString());
    }

    /**
     * Called after sign-out or a failed silent sign-in; drops the game clients.
     */
    public void onDisconnected() {
        // With these nulled, the null checks in both pushAccomplishments methods skip their
        // submissions until the next onConnected.
        mAchievementsClient = null;
        mLeaderboardsClient = null;
        mPlayersClient = null;
    }

    /**
     * Needs both a signed-in account and a leaderboard client. The score read uses 0 as default,
     * so a player with no stored score submits 0.
     */
    public void pushAccomplishments() {
        if (!isSignedIn()) {
            return;
        }
        if (mLeaderboardsClient != null) {
            mLeaderboardsClient.submitScore(act.getString(R.string.leaderboard), Singleton.mHighScores.getLong(Singleton.APP_HS[0][0], 0));
        }
    }
    
    /**
     * Returns without sending when signed out or when ids already marks this achievement; a null
     * client also skips the unlock.
     */
    public void pushAccomplishments(int id) {
        if (!isSignedIn() || Singleton.ids[id]) {
            return;
        }        
        if (mAchievementsClient != null) {

            // Set the achievement
            Task<Void> unlock = null;
        	// Each index from 0 to 11 maps to one achievement id string, matching the slots of
        	// ids.
        	switch (id){
	        	case 0:	
	        		unlock = mAchievementsClient.unlockImmediate("ACHIEVEMENT_ID_0");
	        		break;
	        	case 1:	
	        		unlock = mAchievementsClient.unlockImmediate("ACHIEVEMENT_ID_1");
	        		break;
	        	case 2:	
	        		unlock = mAchievementsClient.unlockImmediate("ACHIEVEMENT_ID_2");
	        		break;
	        	case 3:	
	        		unlock = mAchievementsClient.unlockImmediate("ACHIEVEMENT_ID_3");
	        		break;
	        	case 4:	
	        		unlock = mAchievementsClient.unlockImmediate("ACHIEVEMENT_ID_4");
	        		break;
	        	case 5:	
	        		unlock = mAchievementsClient.unlockImmediate("ACHIEVEMENT_ID_5");
	        		break;
	        	case 6:	
	        		unlock = mAchievementsClient.unlockImmediate("ACHIEVEMENT_ID_6");
	        		break;
	        	case 7:	
	        		unlock = mAchievementsClient.unlockImmediate("ACHIEVEMENT_ID_7");
	        		break;
	        	case 8:	
	        		unlock = mAchievementsClient.unlockImmediate("ACHIEVEMENT_ID_8");
	        		break;
	        	case 9:	
	        		unlock = mAchievementsClient.unlockImmediate("ACHIEVEMENT_ID_9");
	        		break;
	        	case 10:	
	        		unlock = mAchievementsClient.unlockImmediate("ACHIEVEMENT_ID_10");
	        		break;
	        	case 11:	
	        		unlock = mAchievementsClient.unlockImmediate("ACHIEVEMENT_ID_11");
	        		break;
        	}
            // Marked only once the unlock has succeeded, so an unlock attempted while disconnected
            // or one that failed is retried on the next call.
            unlock.addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void done) {
                    // saveIds persists the flag, so SplashScreen restores it on the next start and
                    // the achievement is not sent again.
                    ids[id] = true;
                    saveIds();
                }
            });
        }
    }

    /**
     * When signed out, this opens the sign-in screen instead of the board. Otherwise it submits
     * the score first, builds a fresh leaderboard client from the last account, and opens the
     * board once the intent arrives. A NullPointerException falls back to sign-in.
     */
    public void showLeaderboard() {
        if (!isSignedIn()) {
            startSignInIntent();
            return;
        }

        pushAccomplishments();
        try {
            Games.getLeaderboardsClient(act, GoogleSignIn.getLastSignedInAccount(act))
                    .getLeaderboardIntent(act.getString(R.string.leaderboard))
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            act.startActivityForResult(intent, RC_LEADERBOARD_UI);
                        }
                    });
        } catch (NullPointerException e) {
            e.printStackTrace();
            startSignInIntent();
        }

    }

    /**
     * Works like showLeaderboard without the score submission: signed out or a
     * NullPointerException leads to sign-in, and otherwise the achievements screen opens once its
     * intent arrives.
     */
    public void showAchievements() {
        if (!isSignedIn()) {
            startSignInIntent();
            return;
        }

        try {
            Games.getAchievementsClient(act, GoogleSignIn.getLastSignedInAccount(act))
                    .getAchievementsIntent()
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            act.startActivityForResult(intent, RC_ACHIEVEMENT_UI);
                        }
                    });
        } catch (NullPointerException e) {
            e.printStackTrace();
            startSignInIntent();
        }
    }
}
