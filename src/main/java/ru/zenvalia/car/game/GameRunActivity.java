/*
 * Runs one level of a sliding-car puzzle as a fragment. It decodes the theme bitmaps, loads the
 * current stage from GamePreferences into the shared World and gives each car a bitmap. A single
 * main-thread Handler receives every button, worker-thread and timer event as a message code and
 * dispatches it. The static state field decides what back presses and window-focus changes do. The
 * hint flow runs in order: openHelp spends a hint and starts a solver thread, MSG_CHECK_CALCULATE
 * shows the first highlighted move, and each MSG_HINT_SHINE applies one move until the level
 * completes. Bitmaps for each screen are decoded when it opens and recycled by the matching
 * dispose method, and onDestroy releases them all.
 */
package ru.zenvalia.car.game;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Random;

import ru.zenvalia.car.AdLoading;
import ru.zenvalia.car.DBFragment;
import ru.zenvalia.car.MainActivity;
import ru.zenvalia.car.R;

/**
 * Most fields are static, so their values outlive a fragment instance and are visible to the
 * custom views, which read them directly; onCreate resets the ones a new game depends on.
 */
public class GameRunActivity extends DBFragment {
    MainActivity mainActivity;

    public static final int MSG_CALL_BILLING = 100001;
    /**
     * Stays true until the first focus gain, so onWindowFocusChanged skips that first redraw; the
     * initial draw comes from the delayed MSG_CAR_POSITION_VIEW_DRAWING posted in onResume.
     */
    private boolean activityCreate = true;
    private final boolean activityRecycle = false;
    /**
     * Counts stage advances and level completions; showNextLevel resets it and may show an
     * interstitial once it reaches 7.
     */
    public static int amount;
    // Screen state: 1 playing, 2 pause menu, 3 options, 4 level complete popup, 5 hint purchase
    public static int state = 1;

    private ThemeClickView restartBtBg;
    private ThemeClickView helpBtBg;
    private ThemeClickView backBtBg;
    private ThemeView carAreaView;
    private HintPayView hintPayView;
    /**
     * Position in the hint solution; openHelp sets it to 0 and each MSG_HINT_SHINE pre-increments
     * it before calling shine.
     */
    public int step = 0;
    /**
     * Background thread running Util.solution; onBackPressed is ignored while it is alive.
     */
    private Thread searchTh;
    private Animation anim;
    public Animation shine;
    /**
     * Bound to the main looper, so messages sent from the solver thread or from views run on the
     * UI thread.
     */
    public Handler handler;
    public CarPositionView carPositionView;
    public TipView tipView;
    public RelativeLayout layout;
    public ProgressBar progressBar;
    public World world;
    /**
     * Volatile because the solver thread writes it as well as the UI thread.
     */
    public static volatile boolean clickable = true;

    /**
     * Filled by getScreenPX and static, so other classes can read the screen size without a
     * reference to this fragment.
     */
    public static int sWidth;
    public static int sHeight;
    public View hintNumView;
    private Bitmap starShine, star;
    /**
     * Set by popSuc and cleared when the success popup closes, so a second completion signal
     * during the popup is ignored.
     */
    public boolean sucPop = false;
    public Bitmap theme1CarPlay, theme1Car2, theme1Car3, theme1Car4, theme1Car5, theme1Car6;
    private RelativeLayout carArearl, bottomRL;
    public Bitmap theme1Title, theme1CarArea;
    public Bitmap theme1Bottom, theme1Pause, theme1Stage;
    public Bitmap theme1StageShine, theme1PauseShine, theme1Bg;

    public static volatile boolean sucBtClickable = true;
    /**
     * Read when the success popup's slide-out ends: 1 goes home, 2 or 3 reload
     * GamePreferences.stage.
     */
    public static int sucBtId;

    private Bitmap suc;
    private Bitmap sucBtBmp;
    private Bitmap sucBtShineBmp;

    /**
     * Index in world.mItems of the car whose isPlayer is 1, set by setCar.
     */
    public static int playerIndex;

    // Options screen bitmaps
    private Bitmap theme1Bmp;
    private Bitmap circle;
    private Bitmap themeBorderBmp;
    private Bitmap alarmBmp;
    private Bitmap musicBmp;
    private Bitmap lineBmp;
    private Bitmap themeTextBmp;

    private Bitmap rewardVideoGreenBmp;
    private Bitmap rewardVideoGreyBmp;

    Animation upAnim;
    Animation downAnim;

    /**
     * RGB_565 stores 2 bytes per pixel against 4 for the default ARGB_8888, so decodes that pass
     * opt use half the memory; decodes without it keep the default config.
     */
    private BitmapFactory.Options opt;
    private Resources res;
    /**
     * Smaller of the two scale factors against a 480x800 reference screen.
     */
    private float minScale;
    private View helpBt;
    private Animation exitOutAnim;
    private Animation exitInAnim;
    private Animation resumeOutAnim;
    private Animation resumeInAnim;
    private Animation optionsOutAnim;
    private Animation optionsInAnim;
    private Animation stageSelectOutAnim;
    private Animation stageSelectInAnim;
    /**
     * True while a hint solution is on screen; several handler branches close it before acting so
     * the highlight and overlay do not linger.
     */
    public static boolean helpOpen;
    private View halfTrans;
    private View animhelp;
    View contentview;
    private int themeId = 1;
    /**
     * Pause menu choice, 1 resume, 2 stage select, 3 options, 4 exit; read only when the pause-out
     * animation ends, not when the message arrives.
     */
    public int pauseMenuClickId;
    /**
     * Overlay made visible by openHelp and hidden once the solver result arrives or help closes.
     */
    public View black;

    public static final int MSG_HELP_OPEN = 18;
    public static final int MSG_HINT_SHINE = 2;
    public static final int MSG_HINT_SHINE_END = 3;
    public static final int MSG_HELP_CLOSE = 7;
    public static final int MSG_NEXT_LEVEL = 5;
    public static final int MSG_CAR_POSITION_VIEW_DRAWING = 20;
    public static final int MSG_STAGE_DISPLAY = 6;
    public static final int MSG_RESTART = 17;
    public static final int MSG_BACK = 19;
    public static final int MSG_PAUSE = 16;
    public static final int MSG_CHECK_CALCULATE = 9;
    public static final int MSG_NEXT_LEVEL_DISPLAY = 8738;

    /**
     * These four codes go through a second if chain after the main one, so they are tested
     * independently of the first chain's branches.
     */
    public static final int MSG_RESUME = 0x111;
    public static final int MSG_STAGE_SELECT = 0x112;
    public static final int MSG_OPTIONS = 0x113;
    public static final int MSG_EXIT = 0x114;

    public static final int MSG_REWARD_VIDEO_ICON_UPDATE = 69910;

    /**
     * Example: a 720x1280 display gives 1.5 for width and 1.6 for height, so minScale becomes 1.5,
     * the factor that keeps a 480x800 layout inside both dimensions.
     */
    public void getScreenPX() {
        Display display = requireActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        sHeight = displayMetrics.heightPixels;
        sWidth = displayMetrics.widthPixels;

        float minScaleX = sWidth / 480f;
        float minScaleY = sHeight / 800f;

        minScale = minScaleX;
        if (minScaleX > minScaleY) {
            minScale = minScaleY;
        }
    }

    /**
     * Views are looked up in init and initResolution instead, once contentview exists.
     */
    @Override
    public void findView() {
    }

    /**
     * The loading dialog shown here is dismissed by the first MSG_CAR_POSITION_VIEW_DRAWING, after
     * the board has been drawn.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mainActivity = (MainActivity) context;
        if (mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.showProgressDialog(R.string.loading);
        }
    }

    /**
     * Rebuilds the fragment through reloadFragment; any exception is reported to Crashlytics
     * instead of propagating out of the configuration callback.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            reloadFragment(getParentFragmentManager());
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Static state and clickable keep whatever the previous game screen left, so a new game
        // forces playing mode and enabled input.
        state = 1;
        clickable = true;
        opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        // onAttach normally sets mainActivity; this falls back to getActivity if it is missing or
        // its activity was destroyed.
        if (mainActivity == null || mainActivity.isDestroyed()) {
            mainActivity = (MainActivity) getActivity();
        }
        AdLoading.getInstance().loadAd(mainActivity);
        res = mainActivity.getResources();
        getScreenPX();
        // World is shared through GamePreferences; reset clears it before onCreateView's setStage
        // loads the current stage.
        world = GamePreferences.world;
        world.reset();
        shine = AnimationUtils.loadAnimation(getContext(), R.anim.shine);

        // The handler must exist before onCreateView, because init passes it to the buttons and
        // tip view.
        handler = new Handler(Looper.getMainLooper()) {
            @SuppressLint("HandlerLeak")
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int what = msg.what;
                // A plain what of 1 is treated like MSG_NEXT_LEVEL.
                if (what == 1) {
                    showNextLevel();
                } else if (what == MSG_HINT_SHINE) {
                    // Pre-increment: step 0 only positions the tip, so the first message applies
                    // the first move with step 1.
                    shine(++step);
                } else if (what == MSG_HINT_SHINE_END) {
                    tipView.startAnimation(shine);
                    shine(step);
                } else if (what == MSG_NEXT_LEVEL_DISPLAY) {
                    showNextLevel();
                } else if (what == MSG_BACK) {
                    if (helpOpen) {
                        helpOpen = false;
                        closeHelp();
                    }
                    // moves drops by one only when backStep reports an undo, and never below 0.
                    if (world.backStep()) {
                        if (GamePreferences.moves >= 1)
                            GamePreferences.moves = GamePreferences.moves - 1;
                    }
                    carPositionView.drawing();
                } else if (what == MSG_NEXT_LEVEL) {
                    showNextLevel();
                } else if (what == MSG_RESTART) {
                    if (helpOpen) {
                        helpOpen = false;
                        closeHelp();
                    }
                    setStage();
                }
                else if (what == MSG_CHECK_CALCULATE) {
                    // closeHelp sets Util.searchEnd, so if help was closed while the solver ran,
                    // its finished result is dropped here and the overlay stays as closeHelp left
                    // it.
                    if (!Util.searchEnd) {
                        black.setVisibility(View.INVISIBLE);
                        progressBar.setVisibility(View.INVISIBLE);
                        tipView.startAnimation(shine);
                        // step is 0 here, so this only lays the tip over the car of the first
                        // solution move.
                        shine(step);
                        clickable = true;
                    }
                } else if (what == MSG_REWARD_VIDEO_ICON_UPDATE) {
                    updateRewardVideoIconState();
                } else if (what == MSG_STAGE_DISPLAY) {
                    setStage();
                } else if (what == MSG_HELP_CLOSE) {
                    if (helpOpen) {
                        helpOpen = false;
                        closeHelp();
                    }
                } else if (what == MSG_PAUSE) {
                    clickable = false;
                    if (helpOpen) {
                        helpOpen = false;
                        closeHelp();
                    }
                    showPausePop();
                } else if (what == MSG_CAR_POSITION_VIEW_DRAWING) {
                    // Requests a collection before the board redraw that follows bitmap decoding
                    // or a screen change.
                    System.gc();
                    if (carPositionView != null) {
                        carPositionView.drawing();
                    }
                    if (mainActivity != null && !mainActivity.isDestroyed())
                        mainActivity.dismissProgressDialog();
                } else if (what == MSG_HELP_OPEN) {
                    // Toggles help; opening spends a hint through openHelp, and with no hints left
                    // showPay offers an ad for more instead.
                    if (helpOpen) {
                        helpOpen = false;
                        closeHelp();
                    } else {
                        if (GamePreferences.hintNum > 0) {
                            helpOpen = true;
                            openHelp();
                        } else {
                            showPay();
                        }
                    }
                }
                if (what == MSG_RESUME) {
                    pauseMenuClickId = 1;
                    pausePopOutAnimation();
                } else if (what == MSG_STAGE_SELECT) {
                    pauseMenuClickId = 2;
                    pausePopOutAnimation();
                    GamePreferences.setDisplay(3);
                    // Maps the stage to one of four 800-stage bands for stage selection, e.g.
                    // stage 1500 gives level 1 and stage 2401 gives level 3.
                    if (GamePreferences.stage <= 800)
                        GamePreferences.level = 0;
                    else if (GamePreferences.stage <= 1600)
                        GamePreferences.level = 1;
                    else if (GamePreferences.stage <= 2400)
                        GamePreferences.level = 2;
                    else
                        GamePreferences.level = 3;
                } else if (what == MSG_OPTIONS) {
                    pauseMenuClickId = 3;
                    pausePopOutAnimation();
                } else if (what == MSG_EXIT) {
                    pauseMenuClickId = 4;
                    pausePopOutAnimation();
                    GamePreferences.setDisplay(1);
                }
            }
        };

        // Cleared so a MSG_CHECK_CALCULATE result is applied unless closeHelp or onDestroy sets
        // the flag in between.
        Util.searchEnd = false;
        themeId = GamePreferences.themeId;
    }

    @SuppressLint("SetTextI18n")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order matters: initTheme decodes the car bitmaps that setStage's setCar hands out, while
        // carPositionView is still null, so setStage skips drawing until onResume creates it.
        contentview = inflater.inflate(R.layout.theme1_game_run, container, false);
        initTheme();
        setStage();
        amount = 0;
        internalCreateBilling();

        // After this themeId holds 1, so leaving the options screen reloads the theme bitmaps
        // whenever GamePreferences.themeId differs from 1.
        themeId = 1;

        return contentview;
    }

    /**
     * Bitmaps come first because init textures carAreaView with theme1CarArea.
     */
    public void initTheme() {
        initThemeBmp();
        init();
    }

    /**
     * The reward video icons are decoded only when missing or recycled; the other bitmaps are
     * decoded on each call, and onBackPressed runs disposeThemeBmp before calling this again.
     */
    public void initThemeBmp() {

        theme1CarPlay = BitmapFactory.decodeResource(res, R.drawable.theme1_car_play);
        theme1Car2 = BitmapFactory.decodeResource(res, R.drawable.theme1_car2);
        theme1Car3 = BitmapFactory.decodeResource(res, R.drawable.theme1_car3);
        theme1Car4 = BitmapFactory.decodeResource(res, R.drawable.theme1_car4);
        theme1Car5 = BitmapFactory.decodeResource(res, R.drawable.theme1_car5);
        theme1Car6 = BitmapFactory.decodeResource(res, R.drawable.theme1_car6);
        theme1Stage = BitmapFactory.decodeResource(res, R.drawable.theme1_stage_reduce);
        theme1StageShine = BitmapFactory.decodeResource(res, R.drawable.theme1_stage_reduce_shine);
        theme1Title = BitmapFactory.decodeResource(res, R.drawable.theme1_game_run_title);
        theme1CarArea = BitmapFactory.decodeResource(res, R.drawable.theme1_game_run_car_area);
        theme1Bottom = BitmapFactory.decodeResource(res, R.drawable.theme1_game_run_bottom, opt);
        theme1Pause = BitmapFactory.decodeResource(res, R.drawable.theme1_game_run_bt, opt);
        theme1PauseShine = BitmapFactory.decodeResource(res, R.drawable.theme1_game_run_bt_shine, opt);
        theme1Bg = BitmapFactory.decodeResource(res, R.drawable.theme1_game_run_bg, opt);
        
        // Reward video icon, green version
        if (rewardVideoGreenBmp == null || rewardVideoGreenBmp.isRecycled()) {
            rewardVideoGreenBmp = BitmapFactory.decodeResource(res, R.drawable.reward_video_icon_green, opt);
        }
        // Reward video icon, grey version
        if (rewardVideoGreyBmp == null || rewardVideoGreyBmp.isRecycled()) {
            rewardVideoGreyBmp = BitmapFactory.decodeResource(res, R.drawable.reward_video_icon_grey, opt);
        }

    }

    /**
     * carPositionView is created once and kept; the pause, success and hint screens only remove it
     * from layout and add it back.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mainActivity == null || mainActivity.isDestroyed()) {
            mainActivity = (MainActivity) getActivity();
        }
        if (carPositionView == null) {
            carPositionView = new CarPositionView(mainActivity);
            carPositionView.setHandler(handler);
            layout.addView(carPositionView);
            // The delayed message draws the board and dismisses the loading dialog shown in
            // onAttach.
            handler.sendEmptyMessageDelayed(MSG_CAR_POSITION_VIEW_DRAWING, 300);
        }
    }

    /**
     * Requires contentview to be inflated; every clickable view receives the handler so its clicks
     * arrive as messages.
     */
    public void init() {
        progressBar = contentview.findViewById(R.id.progressBar);
        hintNumView = contentview.findViewById(R.id.hintNumView);
        carAreaView = contentview.findViewById(R.id.carArea);
        layout = contentview.findViewById(R.id.surfaceviewRl);
        if (mainActivity != null && !mainActivity.isDestroyed())
            mainActivity.setActionBarTitle("Level " + GamePreferences.stage);
        tipView = contentview.findViewById(R.id.tip);
        restartBtBg = contentview.findViewById(R.id.restartBtBg);
        helpBtBg = contentview.findViewById(R.id.helpBtBg);
        backBtBg = contentview.findViewById(R.id.backBtBg);
        black = contentview.findViewById(R.id.black);
        animhelp = contentview.findViewById(R.id.animhelp);
        anim = AnimationUtils.loadAnimation(getContext(), R.anim.animhelp);

        updateRewardVideoIconState();
        carAreaView.texture(theme1CarArea);
        restartBtBg.setHandler(handler);
        helpBtBg.setHandler(handler);
        backBtBg.setHandler(handler);

        tipView.setHandler(handler);

        initResolution();
    }

    public void initResolution() {
        bottomRL = contentview.findViewById(R.id.gameRunBottom);
        helpBt = contentview.findViewById(R.id.helpBt);
        carArearl = contentview.findViewById(R.id.carArearl);
    }

    /**
     * Behaviour depends on state: in play the board is redrawn on regaining focus except the first
     * time, in options the theme music resumes and pauses with focus, and in hint purchase the
     * hint counter is repainted.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            if (state == 1) {
                if (!activityCreate) {
                    carPositionView.drawing();
                }
            } else if (state == 2) {
                ;
            } else if (state == 3) {
                MusicPlayer.startMedia(themeId);
            } else if (state == 4) {
                ;
            } else if (state == 5) {
                hintNumView.invalidate();
            }
            if (activityCreate)
                activityCreate = false;
        } else {
            if (state == 3) {
                MusicPlayer.pauseMedia(themeId);
            }
        }
    }

    /**
     * Also called by onDestroyView. Ignored while the solver runs or in state 4; otherwise it
     * steps back one screen, such as from play to the pause menu or from options or purchase back
     * to play.
     */
    public void onBackPressed() {
        if (state == 6) {
            return;
        } else if ((searchTh != null && searchTh.isAlive())) {
            return;
        }
        clickable = false;
        if (helpOpen) {
            helpOpen = false;
            closeHelp();
        }
        if (state == 1) {
            showPausePop();
        } else if (state == 3) {
            disposeOption();
            // A theme changed in options needs fresh bitmaps, and setCar must reassign them
            // because the cars still reference the recycled ones.
            if (themeId != GamePreferences.themeId) {
                disposeThemeBmp();
                themeId = GamePreferences.themeId;
                initTheme();
                setCar();
            }
            MusicPlayer.pauseMedia(GamePreferences.themeId);
            state = 1;
            clickable = true;

            // showPausePop removed the board view before options opened, so it is added back and
            // redrawn after the same 300 ms delay.
            layout.addView(carPositionView);
            handler.sendEmptyMessageDelayed(MSG_CAR_POSITION_VIEW_DRAWING, 300);
        } else if (state == 2) {
            pauseMenuClickId = 1;
            pausePopOutAnimation();
        } else if (state == 4) {
            return;
        } else if (state == 5) {
            // Leaving the purchase screen restores play the same way as resuming from pause.
            disposePay();
            state = 1;
            clickable = true;
            layout.addView(carPositionView);
            handler.sendEmptyMessageDelayed(MSG_CAR_POSITION_VIEW_DRAWING, 300);
        }
    }

    public void internalCreateBilling() {}

    /**
     * The pause menu's choice runs when the animhelp animation ends.
     */
    public void pausePopOutAnimation() {
        animhelp.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation anim) {
                MusicPlayer.playSoundId(R.raw.button);
            }

            @Override
            public void onAnimationRepeat(Animation anim) {
            }

            @Override
            public void onAnimationEnd(Animation anim) {
                disposePausePop();
                if (pauseMenuClickId == 1) {
                    state = 1;
                    clickable = true;
                    layout.addView(carPositionView);
                    // Resume re-adds the board removed by showPausePop and redraws it after 300
                    // ms.
                    handler.sendEmptyMessageDelayed(MSG_CAR_POSITION_VIEW_DRAWING, 300);
                } else if (pauseMenuClickId == 2) {
                    backToHome(mainActivity);
                } else if (pauseMenuClickId == 3) {
                    showOption();
                } else if (pauseMenuClickId == 4) {
                    backToHome(mainActivity);
                }
            }
        });
    }

    /**
     * Switches to state 4 with input disabled, decodes the popup bitmaps and registers what
     * happens when upAnim ends; the board view is removed until a button reloads a stage.
     */
    public void showSucPop() {
        clickable = false;
        state = 4;
        sucBtClickable = true;
        downAnim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_down);
        upAnim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_up);

        initSucBmp();
        upAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation anim) {
            }

            @Override
            public void onAnimationRepeat(Animation anim) {
            }

            @Override
            public void onAnimationEnd(Animation anim) {
                // Buttons 2 and 3 both reload the current stage, which popSuc/showNextLevel may
                // already have advanced; button 1 goes home.
                disposeSuc();
                sucPop = false;
                if (sucBtId == 1) {
                    GamePreferences.setDisplay(1);
                    backToHome(mainActivity);
                } else if (sucBtId == 2 || sucBtId == 3) {
                    state = 1;
                    setStage();
                    hintNumView.invalidate();
                    clickable = true;
                    layout.addView(carPositionView);
                    handler.sendEmptyMessageDelayed(MSG_CAR_POSITION_VIEW_DRAWING, 300);
                }
            }
        });

        halfTrans = contentview.findViewById(R.id.halfTrans);
        halfTrans.setVisibility(View.VISIBLE);
        // showStar may award a hint, and it runs before GamePreferences.save so the award is
        // persisted with the completion.
        showStar();
        layout.removeView(carPositionView);
        GamePreferences.save();
        MusicPlayer.playSoundId(R.raw.suc1);
    }

    /**
     * Adds to the in-memory count, persists it with setHintNum, then repaints the counter view.
     */
    public void addHintByPurchase(int num) {
        GamePreferences.hintNum += num;
        GamePreferences.setHintNum();
        hintNumView.invalidate();
    }

    public void internalBilling(int billingIndex) { }

    /**
     * Each bitmap is recycled only if present and not yet recycled, then nulled, so repeated calls
     * such as theme change followed by onDestroy do nothing the second time.
     */
    public void disposeThemeBmp() {
        if (theme1CarPlay != null && !theme1CarPlay.isRecycled()) {
            theme1CarPlay.recycle();
            theme1CarPlay = null;
        }
        if (theme1Car2 != null && !theme1Car2.isRecycled()) {
            theme1Car2.recycle();
            theme1Car2 = null;
        }
        if (theme1Car3 != null && !theme1Car3.isRecycled()) {
            theme1Car3.recycle();
            theme1Car3 = null;
        }
        if (theme1Car4 != null && !theme1Car4.isRecycled()) {
            theme1Car4.recycle();
            theme1Car4 = null;
        }
        if (theme1Car5 != null && !theme1Car5.isRecycled()) {
            theme1Car5.recycle();
            theme1Car5 = null;
        }
        if (theme1Car6 != null && !theme1Car6.isRecycled()) {
            theme1Car6.recycle();
            theme1Car6 = null;
        }
        if (theme1Stage != null && !theme1Stage.isRecycled()) {
            theme1Stage.recycle();
            theme1Stage = null;
        }
        if (theme1StageShine != null && !theme1StageShine.isRecycled()) {
            theme1StageShine.recycle();
            theme1StageShine = null;
        }
        if (theme1Title != null && !theme1Title.isRecycled()) {
            theme1Title.recycle();
            theme1Title = null;
        }
        if (theme1CarArea != null && !theme1CarArea.isRecycled()) {
            theme1CarArea.recycle();
            theme1CarArea = null;
        }
        if (theme1Bottom != null && !theme1Bottom.isRecycled()) {
            theme1Bottom.recycle();
            theme1Bottom = null;
        }
        if (theme1Pause != null && !theme1Pause.isRecycled()) {
            theme1Pause.recycle();
            theme1Pause = null;
        }
        if (theme1PauseShine != null && !theme1PauseShine.isRecycled()) {
            theme1PauseShine.recycle();
            theme1PauseShine = null;
        }
        if (theme1Bg != null && !theme1Bg.isRecycled()) {
            theme1Bg.recycle();
            theme1Bg = null;
        }
        
        // Reward Video Icons
        if (rewardVideoGreenBmp != null && !rewardVideoGreenBmp.isRecycled()) {
            rewardVideoGreenBmp.recycle();
            rewardVideoGreenBmp = null;
        }
        if (rewardVideoGreyBmp != null && !rewardVideoGreyBmp.isRecycled()) {
            rewardVideoGreyBmp.recycle();
            rewardVideoGreyBmp = null;
        }
        
        System.gc();
    }

    /**
     * Saves options before freeing the options bitmaps; onDestroy also calls this, so options are
     * saved even if the options screen never opened.
     */
    public void disposeOption() {
        GamePreferences.saveOptions();

        if (circle != null && !circle.isRecycled()) {
            circle.recycle();
            circle = null;
        }
        if (theme1Bmp != null && !theme1Bmp.isRecycled()) {
            theme1Bmp.recycle();
            theme1Bmp = null;
        }
        if (themeBorderBmp != null && !themeBorderBmp.isRecycled()) {
            themeBorderBmp.recycle();
            themeBorderBmp = null;
        }
        if (alarmBmp != null && !alarmBmp.isRecycled()) {
            alarmBmp.recycle();
            alarmBmp = null;
        }
        if (musicBmp != null && !musicBmp.isRecycled()) {
            musicBmp.recycle();
            musicBmp = null;
        }
        if (lineBmp != null && !lineBmp.isRecycled()) {
            lineBmp.recycle();
            lineBmp = null;
        }
        if (themeTextBmp != null && !themeTextBmp.isRecycled()) {
            themeTextBmp.recycle();
            themeTextBmp = null;
        }

        System.gc();
    }

    /**
     * Decoded by showOption and released by disposeOption.
     */
    public void initOptionBmp() {
        circle = BitmapFactory.decodeResource(res, R.drawable.circle, opt);
        theme1Bmp = BitmapFactory.decodeResource(res, R.drawable.theme1);
        themeBorderBmp = BitmapFactory.decodeResource(res, R.drawable.theme_boder, opt);
        alarmBmp = BitmapFactory.decodeResource(res, R.drawable.alarm, opt);
        musicBmp = BitmapFactory.decodeResource(res, R.drawable.music, opt);
        lineBmp = BitmapFactory.decodeResource(res, R.drawable.line, opt);
        themeTextBmp = BitmapFactory.decodeResource(res, R.drawable.theme);
    }

    public void disposePausePop() {
        System.gc();
    }

    /**
     * Hides the half-transparent backdrop and recycles the success popup bitmaps decoded by
     * initSucBmp.
     */
    public void disposeSuc() {
        if (halfTrans != null) {
            halfTrans.setVisibility(View.GONE);
        }
        if (starShine != null && !starShine.isRecycled()) {
            starShine.recycle();
            starShine = null;
        }
        if (star != null && !star.isRecycled()) {
            star.recycle();
            star = null;
        }
        if (suc != null && !suc.isRecycled()) {
            suc.recycle();
            suc = null;
        }
        if (sucBtBmp != null && !sucBtBmp.isRecycled()) {
            sucBtBmp.recycle();
            sucBtBmp = null;
        }
        if (sucBtShineBmp != null && !sucBtShineBmp.isRecycled()) {
            sucBtShineBmp.recycle();
            sucBtShineBmp = null;
        }

        System.gc();
    }

    public void initPausePop() { }

    public void initSucBmp() {
        starShine = BitmapFactory.decodeResource(res, R.drawable.star, opt);
        star = BitmapFactory.decodeResource(res, R.drawable.star1, opt);
        suc = BitmapFactory.decodeResource(res, R.drawable.theme1_success);
        sucBtBmp = BitmapFactory.decodeResource(res, R.drawable.theme1_game_run_bt, opt);
        sucBtShineBmp = BitmapFactory.decodeResource(res, R.drawable.theme1_game_run_bt_shine, opt);
    }

    /**
     * Runs the back-press state handling while views are torn down; in state 1, for example, this
     * goes through showPausePop and removes the board view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        onBackPressed();
    }

    /**
     * Sets Util.searchEnd so a solver result posted after this point is not applied, and drops
     * references to World from this fragment and the board view.
     */
    @Override
    public void onDestroy() {
        disposeThemeBmp();
        disposeOption();
        disposePausePop();
        disposePay();
        disposeSuc();
        super.onDestroy();
        world = null;
        if (carPositionView != null) { carPositionView.world = null; }
        Util.searchEnd = true;
        searchTh = null;
    }

    /**
     * Persists options and the current stage whenever the fragment pauses, and closes any open
     * hint so the overlay does not survive.
     */
    @Override
    public void onPause() {
        super.onPause();
        GamePreferences.saveOptions();
        GamePreferences.setStage();
        if (helpOpen) {
            helpOpen = false;
            closeHelp();
        }
    }

    public void disposePay() {
        if (hintPayView != null) {
            hintPayView.setVisibility(View.GONE);
            hintPayView.disposeTexture();
        }
    }

    /**
     * The player car always gets theme1CarPlay; every other car gets a random bitmap by length,
     * one of three for length 2 and one of two otherwise, so colours change on each reload.
     */
    public void setCar() {
        Random random = new Random();

        int num = world.mItems.size();
        for (int i = 0; i < num; i++) {
            Item item0 = world.mItems.get(i);
            if (item0.isPlayer == 1) {
                item0.bitmap = theme1CarPlay;
                playerIndex = i;
            } else {
                if (item0.len == 2) {
                    int temp = random.nextInt(3);
                    if (temp == 0) { item0.bitmap = theme1Car2; }
                    else if (temp == 1) { item0.bitmap = theme1Car4; }
                    else { item0.bitmap = theme1Car5; }
                } else {
                    int temp = random.nextInt(2);
                    if (temp == 0) { item0.bitmap = theme1Car3; }
                    else { item0.bitmap = theme1Car6; }
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    public void setStage() {
        world.setWorld(GamePreferences.stage);
        world.back.clear();
        GamePreferences.moves = 0;
        GamePreferences.hint = 0;
        GamePreferences.backstep = 0;
        setCar();

        if (carPositionView != null) { carPositionView.drawing(); }
        if (mainActivity != null && !mainActivity.isDestroyed())
            mainActivity.setActionBarTitle("Level " + GamePreferences.stage);
    }

    @SuppressLint("SetTextI18n")
    public void shine(int step) {
        int carPositionViewCellWidth = carPositionView.width;
        int carPositionViewCellHeight = carPositionView.height;

        // A zero-sized layout hides the tip once every move has been highlighted.
        if (step >= Util.move.size()) { tipView.layout(0, 0, 0, 0); }
        if (step < Util.move.size()) {
            Short temp = Util.move.get(Util.move.size() - 1 - step);
            if (temp == null)
                return;

            // Each entry packs three numbers: entry / 100 is the item index, the tens digit is the
            // second value and the units digit the direction, e.g. 1023 gives item 10, 2 and 3.
            int y1 = temp % 100 / 10;
            int direction = temp % 10;
            short item = (short) (temp / 100);

            Item tempItem = world.mItems.get(item);
            // The highlight uses the car's position before this call applies its move, and its
            // size follows the car's orientation and length.
            tipView.init(tempItem.direction, tempItem.len);

            int left = carPositionView.getOffsetX(tempItem.x1);
            int top = carPositionView.getOffsetY(tempItem.y1);
            if (tempItem.direction == World.HORIZONTAL) {
                tipView.layout(left, top, left + carPositionViewCellWidth * tempItem.len, top + carPositionViewCellHeight);
            } else {
                tipView.layout(left, top, left + carPositionViewCellWidth, top + carPositionViewCellHeight * tempItem.len);
            }
        }

        if (step > 0 && step <= Util.move.size()) {
            Short temp = Util.move.get(Util.move.size() - step);
            int itemIndex = temp / 100; // 取出车子的索引
            // A copy of the car goes onto world.back before it moves, so MSG_BACK can undo hint
            // moves like player moves.
            world.back.add(new Item(world.mItems.get(itemIndex)));
            world.move(world.mItems.get(itemIndex), temp % 100 / 10, temp % 10);
            GamePreferences.moves++;
            carPositionView.drawing();
        }
        if (step == Util.move.size()) {
            // Flips helpOpen back to false after the last move, then closeHelp and the next-level
            // message finish the hint.
            helpOpen ^= true;
            closeHelp();
            handler.sendEmptyMessage(MSG_NEXT_LEVEL_DISPLAY);
        }
    }

    public void platformRate() { }

    /**
     * Runs once per completion because of the sucPop guard; the rate flag is stored the first time
     * only.
     */
    public void popSuc() {
        if (sucPop) { return; }
        sucPop = true;
        if (!GamePreferences.isRate) {
            GamePreferences.isRate = true;
            GamePreferences.setRate(true);
        }
        showSucPop();
        amount += 1;
    }

    public void display() {
        handler.sendEmptyMessage(MSG_HINT_SHINE_END);
    }

    /**
     * The hint is spent before solving starts. A new solver thread starts only if none is alive,
     * and it posts MSG_CHECK_CALCULATE to the main thread when Util.solution returns.
     */
    public void openHelp() {
        GamePreferences.hintNum--;
        GamePreferences.setHintNum();
        step = 0;
        carPositionView.touchable = false;
        helpBtBg.setShine(true);
        if (searchTh == null || !searchTh.isAlive()) {
            Util.searchEnd = false;
            searchTh = new Thread(() -> {
                clickable = false;
                Util.solution();
                handler.sendEmptyMessage(MSG_CHECK_CALCULATE);
            });
            searchTh.start();
            clickable = false;
        }
        black.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        helpBtBg.invalidate();
        hintNumView.invalidate();
    }

    /**
     * Util.searchEnd makes a pending solver result be ignored; the solver's collections are
     * cleared only once the thread has finished, so a running search keeps its data.
     */
    public void closeHelp() {
        Util.searchEnd = true;
        carPositionView.touchable = true;
        tipView.clearAnimation();
        tipView.layout(0, 0, 0, 0);
        if (searchTh != null && !searchTh.isAlive()) {
            Util.que.clear();
            Util.move.clear();
            Util.record.clear();
            Util.opera.clear();
        }
        black.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        helpBtBg.setShine(false);
        helpBtBg.invalidate();
    }

    /**
     * Builds a message whose obj carries the hint count.
     */
    public void sendAddHintByPurchaseMsg(int numbers) {
        Message msgTemp = Message.obtain();
        msgTemp.what = MSG_HINT_ADDING_BY_PURCHASING;
        msgTemp.obj = numbers;
    }

    public static final int MSG_HINT_ADDING_BY_PURCHASING = 100005;

    /**
     * On the seventh advance amount resets to 0; without a purchase an interstitial is shown and
     * its callback calls this method again, which then advances. Stage 3000 advances to 3001 and
     * wraps to 1.
     */
    private void showNextLevel() {
        if (amount >= 7) {
            amount = 0;
            if (!GamePreferences.isPurchase) {
                showInterstitialAd();
                return;
            }
        }
        if (GamePreferences.stage <= 3000) {
            amount = amount + 1;
            GamePreferences.stage = GamePreferences.stage + 1;
            if (GamePreferences.stage == 3001) {
                GamePreferences.stage = 1;
            }
            setStage();
        }
    }
    public void showInterstitialAd() {
        // The callback re-enters showNextLevel, and amount is already 0 then, so the stage
        // advances without showing another ad.
        AdLoading.getInstance().open(() -> showNextLevel());
    }

    public void updateRewardVideoIconState() {
    }

    /**
     * Enters state 3, where focus changes start and pause the theme music and back returns to
     * play.
     */
    public void showOption() {
        clickable = false;
        state = 3;
        initOptionBmp();

        MusicPlayer.startMedia(themeId);
    }

    /**
     * Enters state 2 and removes the board view; fillAfter keeps each menu item at its final
     * animated position instead of snapping back.
     */
    public void showPausePop() {
        clickable = false;
        state = 2;
        FancyTextView.touchAble = true;
        initPausePop();
        resumeInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left);
        stageSelectInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_right);
        optionsInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left);
        exitInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_right);
        resumeOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_left);
        stageSelectOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_right);
        optionsOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_left);
        exitOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_right);
        resumeInAnim.setFillAfter(true);
        stageSelectInAnim.setFillAfter(true);
        optionsInAnim.setFillAfter(true);
        exitInAnim.setFillAfter(true);
        resumeOutAnim.setFillAfter(true);
        stageSelectOutAnim.setFillAfter(true);
        optionsOutAnim.setFillAfter(true);
        exitOutAnim.setFillAfter(true);
        layout.removeView(carPositionView);
    }

    /**
     * Three stars need the stage's minimum move count with no hint used; the bonus hint is given
     * only the first time a stage earns them.
     */
    public void showStar() {
        int minStep = LevelFactory.getMinStep(GamePreferences.stage);
        if (GamePreferences.moves == minStep && GamePreferences.hint == 0) {
            if (!GamePreferences.getThreeStar(GamePreferences.stage)) {
                GamePreferences.hintNum++;
                GamePreferences.setThreeStar(GamePreferences.stage, true);
            }
        }
    }

    /**
     * The ad callback grants 3 hints through addHintByPurchase, which persists and repaints the
     * counter.
     */
    public void showPay() {
        AdLoading.getInstance().showAd(getActivity(), () -> {
            addHintByPurchase(3);
        });
    }
}
