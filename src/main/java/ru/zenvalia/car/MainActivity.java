/*
 * Main screen of the game: it shows a start-button panel and a banner ad, and hosts the game and
 * other screens as fragments in a container view. Pressing play runs goGame, which calls
 * goToFragment to add the fragment, record it in mListFragments and swap the panel for the
 * container via showHideLayoutContainer. The back key goes through backToHome and backStack, which
 * ask the tracked fragments first, then pop the newest one and restore the panel; otherwise a
 * second press within two seconds closes the activity. onCreate also copies settings out of a
 * temporary preference file and sets up the rate prompt and the privacy dialog, and onResume shows
 * a one-time warning stored in preferences.
 */
package ru.zenvalia.car;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.onesignal.OneSignal;
import com.vorlonsoft.android.rate.AppRate;
import com.yandex.mobile.ads.banner.AdSize;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdRequest;

import java.util.ArrayList;
import java.util.Objects;

import ru.zenvalia.car.game.GamePreferences;
import ru.zenvalia.car.game.GameRunActivity;
import ru.zenvalia.car.game.MusicPlayer;

/**
 * The fragment lookup in getCurrentFragment and the handling in backToHome both rely on the
 * screens shown here being DBFragment subclasses.
 */
public class MainActivity extends AppCompatActivity implements IDBFragmentConstants {
    /**
     * Thresholds passed to the rate-prompt library in showAppRate, where each is cast to byte.
     */
    int NUMBER_INSTALL_DAYS = 1, NUMBER_LAUNCH_TIMES = 2, REMIND_TIME_INTERVAL = 1;
    SharedPreferences prefs;
    private long pivotTime;
    /**
     * Together with pivotTime, counts back presses in pressMoreToExitApp; the count goes back to
     * zero once the two-second window has passed.
     */
    private int countToExit = 0;
    AlertDialog descriptionDialog;
    /**
     * Fragments in the order goToFragment added them, used as a stack by backStack. Changes are
     * synchronized on the list object itself, so createArrayFragment must not swap in a new list
     * while another thread holds the old one.
     */
    public ArrayList<Fragment> mListFragments;
    private FrameLayout mLayoutContainer;
    private Dialog mProgressDialog;
    private AppBarLayout mAppBarLayout;
    Button start;
    LinearLayout linearLayout;
    Toolbar toolbar;

    private BannerAdView adView;

    /**
     * Order matters: the content view must be set before any findViewById call, and the toolbar
     * must be found before setUpActionBar so it can be installed as the action bar.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Each platform call here is wrapped, so a failure is logged to Crashlytics and
            // startup carries on.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }

        setContentView(R.layout.activity_main);

        try {
            adView = findViewById(R.id.adView);
        } catch (Exception ignored) {
        }

        try {
            if (adView != null) {
                adView.setAdUnitId("R-M-2185141-3");
                // The banner is as wide as the screen and takes 70 as its height argument; it is
                // skipped when the layout has no adView.
                adView.setAdSize(AdSize.flexibleSize(ScreenUtil.INSTANCE.getScreenWidth(this), 70));
                AdRequest adRequest = new AdRequest.Builder()
                        .build();
                adView.loadAd(adRequest);
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }

        toolbar = findViewById(R.id.toolbar);
        setUpActionBar();
        setIsAllowPressMoreToExit(false);
        createArrayFragment();
        mLayoutContainer = findViewById(R.id.container);
        AdLoading.getInstance().loadAd(this);

        mAppBarLayout = findViewById(R.id.appbar);
        start = findViewById(R.id.buttonPlay);

        start.setOnClickListener(view -> goGame());

        linearLayout = findViewById(R.id.buttonlis);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            // Values in the "TEMPPREF" file are moved into the default preferences. Strings are
            // copied only when non-empty, so a blank temporary value never overwrites a stored
            // one.
            SharedPreferences prefstemp = getSharedPreferences("TEMPPREF", Context.MODE_PRIVATE);
            if (prefstemp != null && prefs != null) {
                if (prefstemp.contains("directorio") && !Objects.requireNonNull(prefstemp.getString("directorio", "")).isEmpty()) {
                    prefs.edit().putString("directorio", prefstemp.getString("directorio", "")).apply();
                }
                if (prefstemp.contains("sync_get_date") && !Objects.requireNonNull(prefstemp.getString("sync_get_date", "")).isEmpty()) {
                    prefs.edit().putString("sync_get_date", prefstemp.getString("sync_get_date", "")).apply();
                }
                // Booleans and the interval are copied whenever the key exists, even when the
                // stored value is false.
                if (prefstemp.contains("sync_auto")) {
                    prefs.edit().putBoolean("sync_auto", prefstemp.getBoolean("sync_auto", false)).apply();
                }
                if (prefstemp.contains("sync_auto_wifi")) {
                    prefs.edit().putBoolean("sync_auto_wifi", prefstemp.getBoolean("sync_auto_wifi", false)).apply();
                }
                if (prefstemp.contains("sync_auto_interval")) {
                    prefs.edit().putLong("sync_auto_interval", prefstemp.getLong("sync_auto_interval", AlarmManager.INTERVAL_HOUR)).apply();
                }
                // the temporary preferences are cleared only after a successful copy
                try {
                    prefstemp.edit().clear().apply();
                } catch (Exception ignored) {

                }
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        if (prefs != null) {
            if (prefs.contains("sync_enable")) {
                if (prefs.getBoolean("sync_enable", false)) {
                    if (prefs.contains("sync_auto")) {
                        if (prefs.getBoolean("sync_auto", false)) {
                            if (prefs.contains("sync_auto_wifi")) {
                                try {
                                    prefs.getBoolean("sync_auto_wifi", false);
                                } catch (Exception ignored) {

                                }
                            }
                            prefs.getLong("sync_auto_interval", AlarmManager.INTERVAL_HOUR);
                        }
                    }
                }
            }
        }

        // The rate prompt is set up before the privacy dialog. That dialog is shown only when
        // isPrivacyPolicyAnswered() returns false, and any exception skips it silently.
        showAppRate();
        // The tag check stops a second privacy dialog when the activity is recreated while one is
        // still showing, since goPrivacy shows it under the same tag.
        try {
            if (!MainApplication.getInstance().getDataUtil().isPrivacyPolicyAnswered()
                    && getSupportFragmentManager().findFragmentByTag("fragmetprivacy") == null) {
                goPrivacy();
            }
        } catch (Exception ignored) {
        }

    }

    /**
     * Releases the banner; it is null when the layout has none or setup failed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (adView != null) {
                adView.destroy();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The flag "newWar" shows a one-time warning. Its text and link are used only when both keys
     * exist and both strings are non-empty. Both keys are then removed, and the flag is reset even
     * when a key was missing, so the dialog appears at most once per flag.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (prefs != null && prefs.contains("newWar") && prefs.getBoolean("newWar", false)) {
            if (prefs.contains("newWarOpis")) {
                if (prefs.contains("newWarUrl")) {
                    String url = "";
                    String opis = "";
                    try {
                        opis = prefs.getString("newWarOpis", "");
                    } catch (Exception ignored) {
                    }
                    try {
                        url = prefs.getString("newWarUrl", "");
                    } catch (Exception ignored) {
                    }
                    if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(opis)) {
                        showWarning(opis, url);
                    }

                    try {
                        prefs.edit().remove("newWarOpis").apply();
                    } catch (Exception ignored) {
                    }
                    try {
                        prefs.edit().remove("newWarUrl").apply();
                    } catch (Exception ignored) {
                    }
                }
            }
            try {
                prefs.edit().putBoolean("newWar", false).apply();
            } catch (Exception ignored) {
            }
        } else {
            // Notifications are cleared only when no warning is pending, and also when prefs is
            // null.
            try {
                OneSignal.clearOneSignalNotifications();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The dialog cannot be cancelled, so only its two buttons close it.
     */
    private void showWarning(String opis, String url) {
        try {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setCancelable(false);
            dialog.setTitle(R.string.title_warning);
            dialog.setMessage(opis);
            dialog.setPositiveButton(R.string.open, (dialogInterface, i) -> {
                // A failure to open the link, such as no app handling the URI, is ignored and the
                // dialog is still dismissed.
                try {
                    Intent browserintent = new Intent(Intent.ACTION_VIEW);
                    browserintent.setData(Uri.parse(url));
                    browserintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(browserintent);
                } catch (Exception ignored) {
                }
                try {
                    dialogInterface.dismiss();
                } catch (Exception ignored) {
                }
            });
            dialog.setNegativeButton(R.string.cancel, (dialogInterface, i) -> {
                dialogInterface.dismiss();
            });
            dialog.create().show();

        } catch (Exception ignored) {
        }
    }


    /**
     * Saves the current static stage number under "last_played_position".
     */
    public void save() {
        prefs.edit().putInt("last_played_position", GamePreferences.stage).apply();
    }

    /**
     * Always returns true, so the menu is shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_connect_screen, menu);
        return true;
    }

    /**
     * Opens the store page for the fixed package id. The market scheme is tried first, and if no
     * app handles it, the same page is opened over http instead.
     */
    public static void feed(Activity activity) {
        String url = "market://details?id=" + "ru.zenvalia.car";
        Uri uri = Uri.parse(url);

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store out of the back stack; NEW_DOCUMENT with MULTIPLE_TASK opens
        // it as a separate task.
        intent.addFlags(
                Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + "ru.zenvalia.car")));
        }
    }

    /**
     * The Up button in the action bar is routed through backToHome, like the back key, but the
     * double-press exit does not apply here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        if (id == android.R.id.home) {
            backToHome();
        } else if (id == R.id.action_rate_me) {
            // Choosing rate sets "ratedApp" before the store opens, even if opening it then fails.
            try {
                if (prefs != null) {
                    prefs.edit().putBoolean("ratedApp", true).apply();
                }
                feed(this);
            } catch (Exception ignored) {
            }
        } else if (id == R.id.changed) {
            showDescription(getString(R.string.chagdata));
        } else if (id == R.id.action_share) {
            // The share text is the app_name string and a store link for this package, filled into
            // the info_share_app format string; the user picks the target app from a chooser.
            String URL_APP_ON_GOOGLE_PLAY = String.format("https://play.google.com/store/apps/details?id=%1$s", getPackageName());
            String textMessage = String.format(getString(R.string.info_share_app), getString(R.string.app_name), URL_APP_ON_GOOGLE_PLAY);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/*");
            shareIntent.putExtra(Intent.EXTRA_TEXT, textMessage);
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
        } else if (id == R.id.action_visit_website) {
            // The website item opens the privacy dialog; unlike onCreate, it does not check
            // whether one is already showing.
            goPrivacy();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * setUpCustomizeActionBar must run first: the later calls act on getSupportActionBar, which is
     * the toolbar only after setSupportActionBar. Logo and home are shown and Up is hidden, which
     * is the home-panel state that showHideLayoutContainer(false) also restores.
     */
    private void setUpActionBar() {
        setUpCustomizeActionBar();
        removeElevationActionBar();
        setColorForActionBar(Color.TRANSPARENT);
        setActionBarTitle(R.string.app_name);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayUseLogoEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
    }

    public void setActionBarTitle(final int res) {
        setActionBarTitle(getResources().getString(res));
    }

    public void setActionBarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    /**
     * Replaces the list. It runs in onCreate before any addFragment call, and tracks again a game
     * fragment restored with the activity.
     */
    public void createArrayFragment() {
        mListFragments = new ArrayList<>();
        addFragment(getSupportFragmentManager().findFragmentByTag("gamestart"));
    }

    /**
     * Wraps the color in a ColorDrawable; setUpActionBar passes transparent so the app bar behind
     * shows through.
     */
    public void setColorForActionBar(int color) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(color));
        }
    }

    public void removeElevationActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setElevation(0);
        }
    }

    /**
     * Does nothing when the layout has no toolbar. The overflow icon is tinted white with SRC_ATOP
     * so it matches the white title.
     */
    public void setUpCustomizeActionBar() {
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setTitleTextColor(getResources().getColor(R.color.white));

            Drawable drawable = ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_more_vert_white_24dp);
            if (drawable != null) {
                drawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            }
            toolbar.setOverflowIcon(drawable);
        }
    }

    /**
     * Example: a press at 0 ms sets pivotTime, shows the toast and makes the count 1. A press at
     * 1500 ms is within 2000 ms, so the activity finishes. A press at 3000 ms instead resets the
     * count, shows the toast again and starts a new window.
     */
    private void pressMoreToExitApp() {

        if (countToExit >= 1) {
            if (System.currentTimeMillis() - pivotTime <= 2000) {
                MainActivity.this.finish();
                return;
            } else {
                countToExit = 0;
            }
        }

        pivotTime = System.currentTimeMillis();
        this.showToast(getString(R.string.info_press_again_to_exit));

        countToExit++;
    }

    /**
     * Returns true when the back press was handled. Any tracked DBFragment whose isCheckBack
     * returns true handles it on its own, and nothing is popped. Otherwise the newest fragment is
     * popped, and the panel comes back only when that fragment was a DBFragment.
     */
    public boolean backToHome() {
        if (mListFragments != null && mListFragments.size() > 0) {
            for (Fragment fragment : mListFragments) {
                if (fragment instanceof DBFragment) {
                    if (((DBFragment) fragment).isCheckBack()) return true;
                }
            }
        }

        if (backStack()) {
            showHideLayoutContainer(false);
            return true;
        }

        return false;
    }


    /**
     * Removes the newest tracked fragment and asks it to close itself. If that entry is not a
     * DBFragment, it is still removed and false is returned, so the caller falls through to the
     * exit prompt.
     */
    public boolean backStack() {
        if (mListFragments != null && mListFragments.size() > 0) {
            int sizeCurrent = mListFragments.size();
            synchronized (mListFragments) {
                Fragment fragmentFinish = mListFragments.remove(sizeCurrent - 1);
                if (fragmentFinish != null && fragmentFinish instanceof DBFragment) {
                    ((DBFragment) fragmentFinish).backToHome(this);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * The back key is always consumed: it is either handled by a fragment or counted toward the
     * double-press exit, so the platform default never finishes the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (backToHome()) return true;
            pressMoreToExitApp();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setIsAllowPressMoreToExit(boolean isAllowPressMoreToExit) {
    }


    /**
     * Null fragments are ignored, which lets createArrayFragment pass the result of a tag lookup
     * that found nothing.
     */
    public void addFragment(Fragment fragment) {
        if (fragment != null && mListFragments != null) {
            synchronized (mListFragments) {
                mListFragments.add(fragment);
            }
        }
    }

    /**
     * Passes null as the fragment tag to hide, so only the container id can pick a fragment to
     * hide.
     */
    public void goToFragment(String tag, int idContainer, Fragment fragment, int idFragment, Bundle arg) {
        goToFragment(tag, idContainer, fragment, idFragment, null, arg);
    }

    /**
     * The static stage is reloaded before the transaction runs, so the game fragment reads the
     * current stage. The tag "gamestart" must match the lookup in getCurrentFragment.
     */
    public void goGame() {
        MusicPlayer.playSoundId(R.raw.button);
        showHideLayoutContainer(true);
        setActionBarTitle(R.string.game);
        GameRunActivity gameRunActivity = new GameRunActivity();
        GamePreferences.stage = GamePreferences.getStage();
        goToFragment("gamestart", R.id.container, gameRunActivity, 0, new Bundle());
    }

    /**
     * Unlike the other overloads, any exception from the transaction is logged instead of thrown.
     */
    public void goToFragment(String tag, int idContainer, Fragment fragment, String fragmentTag, Bundle arg) {

        try {
            goToFragment(tag, idContainer, fragment, 0, fragmentTag, arg);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * If tag is non-empty and a fragment with that tag already exists, nothing happens; this stops
     * a double tap on play from adding two game fragments.
     */
    public void goToFragment(String tag, int idContainer, Fragment fragment, int idFragment, String fragmentTag, Bundle arg) {
        if (!TextUtils.isEmpty(tag)) {
            if (getSupportFragmentManager().findFragmentByTag(tag) != null) return;
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // The ids of the fragment being covered are written into the new fragment's arguments
        // under "id_fragment" and "name_fragment", where a zero id or an empty tag is left out. A
        // null arg is passed through to setArguments unchanged.
        if (arg != null) {
            if (idFragment != 0) {
                arg.putInt("id_fragment", idFragment);
            }
            if (!TextUtils.isEmpty(fragmentTag)) {
                arg.putString("name_fragment", fragmentTag);
            }
        }

        fragment.setArguments(arg);
        // The fragment is tracked before the commit, so backStack sees it as the newest entry.
        addFragment(fragment);
        transaction.add(idContainer, fragment, tag);

        // The fragment found by id or by tag is hidden in the same transaction, so it stays in
        // memory behind the new one; goGame passes 0 and no tag, so nothing is hidden then.
        if (idFragment != 0) {
            Fragment fragmentCurrent = getSupportFragmentManager().findFragmentById(idFragment);
            if (fragmentCurrent != null) transaction.hide(fragmentCurrent);
        }

        if (!TextUtils.isEmpty(fragmentTag)) {
            Fragment fragmentCurrent = getSupportFragmentManager().findFragmentByTag(fragmentTag);
            if (fragmentCurrent != null) transaction.hide(fragmentCurrent);
        }
        // A commit that throws, for example after state has been saved, is ignored.
        try {
            transaction.commit();
        } catch (Exception ignored) {
        }
    }

    /**
     * The container and the button panel are always shown the opposite way round. Needs the views
     * found in onCreate, since mLayoutContainer, linearLayout and mAppBarLayout are used without
     * null checks. The action bar swaps its logo for an Up arrow while a screen is open.
     */
    public void showHideLayoutContainer(boolean isVisible) {
        mLayoutContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        linearLayout.setVisibility(isVisible ? View.GONE : View.VISIBLE);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(isVisible);
            actionBar.setHomeButtonEnabled(isVisible);
            actionBar.setDisplayUseLogoEnabled(!isVisible);
            actionBar.setDisplayShowHomeEnabled(!isVisible);
        }

        // Opening a screen expands the app bar; going home puts back the app title that goGame
        // replaced.
        if (isVisible) {
            mAppBarLayout.setExpanded(true);
        } else {
            setActionBarTitle(R.string.app_name);
        }
    }


    /**
     * Short toast centered on screen. Any failure, including building the toast, is swallowed, so
     * a call can show nothing.
     */
    public void showToast(String msg) {
        try {
            Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            try {
                // If the toast has no view, requireNonNull throws, the inner catch skips the
                // styling, and the toast is still shown with the default look.
                TextView v = Objects.requireNonNull(toast.getView()).findViewById(android.R.id.message);
                View view = toast.getView();
                if (v != null && view != null) {
                    v.setTextColor(Color.WHITE);
                    try {
                        v.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    } catch (Exception ignored) {
                    }
                    view.setBackgroundColor(Color.parseColor("#388E3C"));
                }
            } catch (Exception ignored) {
            }
            toast.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Long centered toast with a red background. Unlike showToast, an error while creating or
     * showing the toast is thrown to the caller.
     */
    public void showToastError(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        try {
            TextView v = Objects.requireNonNull(toast.getView()).findViewById(android.R.id.message);
            View view = toast.getView();
            if (v != null && view != null) {
                v.setTextColor(Color.WHITE);
                try {
                    v.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                } catch (Exception ignored) {
                }
                view.setBackgroundColor(Color.RED);


            }
        } catch (Exception ignored) {
        }
        toast.show();
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }

    public void showToastError(int resId) {
        showToastError(getString(resId));
    }


    /**
     * The dialog is made once and reused. Each call sets the message, and the dialog is shown only
     * when not already showing, so repeated calls just update the text.
     */
    public void showProgressDialog(String message) {
        if (mProgressDialog == null) {
            try {
                createProgressDialog();
            } catch (Exception ignored) {
            }
        }
        if (mProgressDialog != null) {
            TextView tv = mProgressDialog.findViewById(R.id.tv_message);
            tv.setText(message);

            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        }
    }

    /**
     * Same as the String overload, but the message comes from a string resource.
     */
    public void showProgressDialog(int resId) {
        if (mProgressDialog == null) {
            try {
                createProgressDialog();
            } catch (Exception ignored) {
            }
        }
        if (mProgressDialog != null) {
            TextView tv = mProgressDialog.findViewById(R.id.tv_message);
            tv.setText(getString(resId));

            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        }
    }

    /**
     * Has no effect when the dialog was never created.
     */
    public void dismissProgressDialog() {
        if (mProgressDialog != null) {
            try {
                mProgressDialog.dismiss();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The back key is consumed by the key listener, so the dialog cannot be closed that way; code
     * closes it through dismissProgressDialog.
     */
    private void createProgressDialog() {
        mProgressDialog = new Dialog(this);
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mProgressDialog.setContentView(R.layout.item_progress_bar);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
    }

    /**
     * Focus changes are passed to the game fragment, when one exists, through IOnFocusListenable.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        IOnFocusListenable currentFocus = getCurrentFragment();
        if (currentFocus != null) {
            currentFocus.onWindowFocusChanged(hasFocus);
        }
    }

    /**
     * Returns null when no fragment has the tag, or when the cast fails, in which case the error
     * is logged.
     */
    private DBFragment getCurrentFragment() {
        try {
            return (DBFragment) getSupportFragmentManager().findFragmentByTag("gamestart");

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        return null;
    }

    /**
     * Callback for fragments that react to window focus; getCurrentFragment's result is used as
     * one, so DBFragment implements it.
     */
    public interface IOnFocusListenable {
        void onWindowFocusChanged(boolean hasFocus);
    }

    /**
     * Does nothing for a null or empty text. The "share" button in the layout opens the store page
     * through feed and sets "ratedApp"; it does not share anything.
     */
    @SuppressLint("InflateParams")
    public void showDescription(String opis) {
        try {
            if (!TextUtils.isEmpty(opis)) {
                AlertDialog.Builder alert = new AlertDialog.Builder(this);

                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (inflater != null) {
                    View dialogLayout = inflater.inflate(R.layout.opisanie_dialog_spisok, null);

                    TextView opisanie = dialogLayout.findViewById(R.id.textViewopisa_new);
                    Button buttonclose = dialogLayout.findViewById(R.id.buttonclose);

                    Button shareb = dialogLayout.findViewById(R.id.buttonshare);

                    shareb.setOnClickListener(v -> {
                        feed(this);
                        if (prefs != null) {
                            prefs.edit().putBoolean("ratedApp", true).apply();
                        }
                    });

                    try {
                        opisanie.setText(opis);
                    } catch (Exception ignored) {
                    }

                    alert.setView(dialogLayout);

                    // The dialog is kept in a field so the close button's listener, added after
                    // create, can dismiss it.
                    descriptionDialog = alert.create();
                    descriptionDialog.show();

                    buttonclose.setOnClickListener(arg0 -> {
                        if (descriptionDialog != null) {
                            descriptionDialog.dismiss();
                        }
                    });
                }
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * The tag "fragmetprivacy" is the one onCreate looks up to avoid showing the dialog twice.
     */
    public void goPrivacy() {
        PrivacyPolicyFragment transactionFragment = new PrivacyPolicyFragment();
        transactionFragment.show(getSupportFragmentManager(), "fragmetprivacy");
    }

    /**
     * Configured only while the "rate" key is absent. The positive button writes that key, so
     * later launches skip this, and opens the store. The thresholds are 1 install day, 2
     * launches, a remind interval of 1 and 2 remind launches, each cast to byte.
     */
    public void showAppRate() {
        try {
            if (prefs != null) {
                if (!prefs.contains("rate")) {
                    AppRate.with(this)
                            .setInstallDays((byte) NUMBER_INSTALL_DAYS)
                            .setLaunchTimes((byte) NUMBER_LAUNCH_TIMES)
                            .setRemindInterval((byte) REMIND_TIME_INTERVAL)
                            .setRemindLaunchesNumber((byte) 2)
                            .setShowLaterButton(true)
                            .setShowNeverButton(true)
                            .setDebug(false)
                            .setOnClickButtonListener(which -> { // callback listener.
                                // Only the positive button stores "rate"; the later and never
                                // choices leave it absent, so the prompt is set up again on the
                                // next onCreate.
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    prefs.edit().putBoolean("rate", true).apply();

                                    try {
                                        feed(this);
                                    } catch (Exception ex) {
                                        FirebaseCrashlytics.getInstance().recordException(ex);
                                    }
                                }
                            })
                            .monitor();
                    // This check runs on each onCreate while "rate" is absent, including
                    // recreations such as a rotation.
                    AppRate.showRateDialogIfMeetsConditions(this);
                }
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Shows the settings screen as a dialog tagged "fragmetsetting". Theme 0 keeps the default
     * dialog theme, and if setting the style fails the dialog is shown with its title.
     */
    public void showSetting() {
        FragmentSetting transactionFragment = new FragmentSetting();
        try {
            transactionFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        } catch (Exception ignored) {
        }
        transactionFragment.show(getSupportFragmentManager(), "fragmetsetting");
    }
}
