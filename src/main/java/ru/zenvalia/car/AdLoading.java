/*
 * Shows Yandex interstitial and rewarded ads and then runs a caller's callback. loadAd preloads
 * one shared interstitial and retries failed loads with a growing delay. open shows that ad if it
 * is ready and otherwise runs the callback at once; a pending callback fires when the ad is
 * dismissed or the user returns to the app. showAd instead loads a rewarded ad behind a
 * non-cancelable progress dialog and runs its callback only when the reward is granted. Failures
 * are recorded to Firebase Crashlytics, and one lazily created instance holds all the state.
 */
package ru.zenvalia.car;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.interstitial.InterstitialAd;
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener;
import com.yandex.mobile.ads.rewarded.Reward;
import com.yandex.mobile.ads.rewarded.RewardedAd;
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class AdLoading {
    /**
     * Ad unit id set on every InterstitialAd that loadAd creates.
     */
    static final String INTERSTITIAL_AD_UNIT_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    /**
     * Shared instance, assigned only by getInstance.
     */
    static AdLoading Instance = null;
    /**
     * Activity last passed to showAd; the progress dialog and toasts are built on it, so it is
     * null until showAd runs.
     */
    Activity activity;
    /**
     * Callback waiting for the interstitial to close; each time it is run it is cleared.
     */
    private loadAD loadAd;
    /**
     * The one interstitial, replaced by loadAd whenever it is missing or not yet loaded.
     */
    private InterstitialAd mInterstitialAd;
    private Dialog mprogressdialog;
    /**
     * Count of consecutive interstitial load failures, reset to 0 on a successful load; it sets
     * the retry delay.
     */
    private int retryAttempt;

    /**
     * Uses this.activity, so that field must be set first.
     */
    private void createProgressDialog() {
        this.mprogressdialog = new Dialog(this.activity);
        this.mprogressdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.mprogressdialog.setContentView(R.layout.item_progress_bar);
        // Not cancelable, so only dismissProgressDialog closes it.
        this.mprogressdialog.setCancelable(false);
    }

    /**
     * Creates the shared instance on the first call; later calls return the same object.
     */
    public static AdLoading getInstance() {
        if (Instance == null) {
            Instance = new AdLoading();
        }
        return Instance;
    }

    public void dismissProgressDialog() {
        if (this.mprogressdialog != null) {
            try {
                // Any exception from dismiss is swallowed so the ad callbacks that call this never
                // fail here.
                this.mprogressdialog.dismiss();
            } catch (Exception unused) {
            }
        }
    }

    public void loadAd(Activity activity) {
        // Skips work when an ad is already loaded; an ad that is still loading is replaced along
        // with its listener.
        if (this.mInterstitialAd == null || !this.mInterstitialAd.isLoaded()) {
            try {
                this.mInterstitialAd = new InterstitialAd(activity);
                this.mInterstitialAd.setAdUnitId(INTERSTITIAL_AD_UNIT_ID);
                this.mInterstitialAd.setInterstitialAdEventListener(new InterstitialAdEventListener() {
                    @Override // com.yandex.mobile.ads.interstitial.InterstitialAdEventListener
                    public void onAdClicked() {
                    }

                    @Override // com.yandex.mobile.ads.interstitial.InterstitialAdEventListener
                    public void onAdDismissed() {
                        // Starts loading the next interstitial on the same object right away, so a
                        // later open can show it.
                        AdLoading.this.mInterstitialAd.loadAd(new AdRequest.Builder().build());
                        if (AdLoading.this.loadAd != null) {
                            AdLoading.this.loadAd.Show();
                        }
                        // Cleared after running so a later onReturnedToApplication for the same ad
                        // does not run the callback a second time.
                        AdLoading.this.loadAd = null;
                    }

                    @Override // com.yandex.mobile.ads.interstitial.InterstitialAdEventListener
                    public void onAdFailedToLoad(@NonNull AdRequestError adRequestError) {
                        if (adRequestError != null) {
                            // Stores the latest error code and description under fixed keys,
                            // overwriting earlier values.
                            FirebaseCrashlytics.getInstance().setCustomKey("ERREAD1", "CODE" + adRequestError.getCode());
                            FirebaseCrashlytics.getInstance().setCustomKey("ERREAD2", "MES" + adRequestError.getDescription());
                        }
                        // The delay is 2^min(6, retryAttempt) seconds: the first failure waits 2
                        // s, the second 4 s, the sixth and later 64 s.
                        AdLoading.this.retryAttempt = AdLoading.this.retryAttempt + 1;
                        try {
                            // Retry with exponential backoff, capped at 2^6 seconds
                            new Handler().postDelayed(new Runnable() {
                                @Override // java.lang.Runnable
                                public final void run() {
                                    // Retries on the same InterstitialAd, so the listener set
                                    // above stays attached.
                                    AdLoading.this.mInterstitialAd.loadAd(new AdRequest.Builder().build());
                                }
                            }, TimeUnit.SECONDS.toMillis((long) Math.pow(2.0d, Math.min(6, AdLoading.this.retryAttempt))));
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }

                    @Override // com.yandex.mobile.ads.interstitial.InterstitialAdEventListener
                    public void onAdLoaded() {
                        // Resets the backoff so the next run of failures starts again at 2
                        // seconds.
                        AdLoading.this.retryAttempt = 0;
                    }

                    @Override // com.yandex.mobile.ads.interstitial.InterstitialAdEventListener
                    public void onAdShown() {
                    }

                    @Override // com.yandex.mobile.ads.interstitial.InterstitialAdEventListener
                    public void onImpression(@Nullable ImpressionData impressionData) {
                    }

                    @Override // com.yandex.mobile.ads.interstitial.InterstitialAdEventListener
                    public void onLeftApplication() {
                    }

                    @Override // com.yandex.mobile.ads.interstitial.InterstitialAdEventListener
                    public void onReturnedToApplication() {
                        // Also runs the pending callback when the user comes back to the app, then
                        // clears it just as onAdDismissed does.
                        if (AdLoading.this.loadAd != null) {
                            AdLoading.this.loadAd.Show();
                        }
                        AdLoading.this.loadAd = null;
                    }
                });
                // First load of the new ad; later loads come from onAdDismissed and from the retry
                // handler.
                this.mInterstitialAd.loadAd(new AdRequest.Builder().build());
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * The callback is stored before showing because the listener reads it when the ad closes.
     */
    public void open(loadAD loadad) {
        this.loadAd = loadad;
        if (this.mInterstitialAd != null && this.mInterstitialAd.isLoaded()) {
            this.mInterstitialAd.show();
        } else {
            // No ready ad: the callback runs immediately and is cleared, so the ad listener cannot
            // run it again.
            this.loadAd.Show();
            this.loadAd = null;
        }
    }

    public void showAd(Activity activity, final loadAD loadad) {
        try {
            // Order matters: activity is set before the dialog is created, and the dialog is
            // created before showProgressDialog, which does nothing when the dialog is null.
            this.activity = activity;
            createProgressDialog();
            showProgressDialog(R.string.showadafter);
            // A new RewardedAd is built on each call; only the listener below keeps a reference to
            // it.
            final RewardedAd rewardedAd = new RewardedAd(activity);
            rewardedAd.setAdUnitId("YOUR_REWARDED_AD_UNIT_ID");
            rewardedAd.setRewardedAdEventListener(new RewardedAdEventListener() {
                @Override // com.yandex.mobile.ads.rewarded.RewardedAdEventListener
                public void onAdClicked() {
                }

                @Override // com.yandex.mobile.ads.rewarded.RewardedAdEventListener
                public void onAdDismissed() {
                }

                @Override // com.yandex.mobile.ads.rewarded.RewardedAdEventListener
                public void onAdFailedToLoad(@NonNull AdRequestError adRequestError) {
                    // Closes the dialog and shows an error toast; loadad is not run when the
                    // rewarded ad fails to load.
                    AdLoading.this.dismissProgressDialog();
                    FirebaseCrashlytics.getInstance().setCustomKey("onAdFailedToLoad", adRequestError.getDescription());
                    AdLoading.this.showToastError("Ad didn't load");
                }

                @Override // com.yandex.mobile.ads.rewarded.RewardedAdEventListener
                public void onAdLoaded() {
                    try {
                        AdLoading.this.dismissProgressDialog();
                        // Shows the ad as soon as it loads; the dialog is already closed, so a
                        // failure to show is swallowed without leaving it on screen.
                        if (rewardedAd.isLoaded()) {
                            rewardedAd.show();
                        }
                    } catch (Exception unused) {
                    }
                }

                @Override // com.yandex.mobile.ads.rewarded.RewardedAdEventListener
                public void onAdShown() {
                }

                @Override // com.yandex.mobile.ads.rewarded.RewardedAdEventListener
                public void onImpression(@Nullable ImpressionData impressionData) {
                }

                @Override // com.yandex.mobile.ads.rewarded.RewardedAdEventListener
                public void onLeftApplication() {
                }

                @Override // com.yandex.mobile.ads.rewarded.RewardedAdEventListener
                public void onReturnedToApplication() {
                }

                @Override // com.yandex.mobile.ads.rewarded.RewardedAdEventListener
                public void onRewarded(@NonNull Reward reward) {
                    // The callback runs only on reward; closing the ad early leaves loadad unrun,
                    // since onAdDismissed does nothing.
                    AdLoading.this.dismissProgressDialog();
                    loadad.Show();
                }
            });
            rewardedAd.loadAd(new AdRequest.Builder().build());
        } catch (Exception e) {
            // Any failure during setup closes the dialog, which the user could not otherwise
            // dismiss because it is not cancelable.
            dismissProgressDialog();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void showProgressDialog(int resId) {
        // Requires activity to be set, which happens in showAd.
        showProgressDialog(this.activity.getString(resId));
    }

    public void showToastError(String message) {
        Toast makeText = Toast.makeText(this.activity, message, Toast.LENGTH_LONG);
        makeText.setGravity(Gravity.CENTER, 0, 0);
        // Styling is best effort: if getView returns null, requireNonNull throws, the exception is
        // caught and a plain toast is shown.
        try {
            View view = makeText.getView();
            Objects.requireNonNull(view);
            TextView textView = view.findViewById(android.R.id.message);
            if (textView != null) {
                // White centred text on a red background.
                textView.setTextColor(Color.WHITE);
                try {
                    textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                } catch (Exception unused) {
                }
                view.setBackgroundColor(Color.RED);
            }
        } catch (Exception unused2) {
        }
        // Shown whether or not the styling succeeded.
        makeText.show();
    }

    public void showProgressDialog(String message) {
        if (this.mprogressdialog != null) {
            ((TextView) this.mprogressdialog.findViewById(R.id.tv_message)).setText(message);
            // When the dialog is already visible, only its message text changes.
            if (!this.mprogressdialog.isShowing()) {
                this.mprogressdialog.show();
            }
        }
    }

    /**
     * Callback run after an ad finishes, or straight away when no ad is shown.
     */
    public interface loadAD {
        void Show();
    }
}
