/*
 * Shows the bundled privacy.html in a WebView with accept and decide buttons and stores the user's
 * choice through the shared DataUtil. onCreateView reads the stored choice, and onViewCreated then
 * loads the page. onResume sizes the window, and onStop saves the choice and tears the dialog
 * down. Accepting also turns on the Yandex ads consent flags.
 */
package ru.zenvalia.car;

import android.app.Dialog;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.yandex.mobile.ads.common.MobileAds;

import org.jetbrains.annotations.NotNull;

public class PrivacyPolicyFragment extends DialogFragment implements View.OnClickListener {

    private View btnAccept;
    private View btnDecide;
    private MainActivity mainActivity;
    private View progressBar;
    private WebView webView;
    /**
     * Current choice. It starts as the stored value and changes only through the buttons.
     */
    boolean accepted;
    /**
     * True when the dialog opened with the policy already accepted.
     */
    boolean alreadyAccepted;

    @Override
    public void onClick(View v) {
        if (v.equals(btnDecide)) {
            accepted = false;
            dismissAllowingStateLoss();
        } else if (v.equals(btnAccept)) {
            accepted = true;
            try {
                // Consent, location consent and age restriction are all set to true, and only on
                // accept; decide leaves them as they were.
                MobileAds.setUserConsent(true);
                MobileAds.setLocationConsent(true);
                MobileAds.setAgeRestrictedUser(true);
            }catch (Exception e){
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_privacy_policy, container, false);
        try {
            mainActivity = (MainActivity) getActivity();
            // If the policy was already accepted, the accept button is hidden and alreadyAccepted
            // is set. onStop then never overwrites the stored value, even after tapping decide.
            accepted = MainApplication.getInstance().getDataUtil().isAcceptedPrivacyPolicy();

            btnAccept = view.findViewById(R.id.btn_accept);
            btnDecide = view.findViewById(R.id.btn_decide);

            if (accepted) {
                alreadyAccepted = true;
                btnAccept.setVisibility(View.GONE);
            } else btnAccept.setOnClickListener(this);

            btnDecide.setOnClickListener(this);
            webView = view.findViewById(R.id.web_view);
            progressBar = view.findViewById(R.id.progress_bar);
        } catch (Exception e) {
            // A message mentioning webview shows a toast asking the user to install the system
            // WebView. Any failure closes the dialog.
            if (e.getMessage() != null && e.getMessage().contains("webview"))
                mainActivity.showToastError(R.string.no_webview_installed_you_must_install_system_webview_from_playstore_to_continue);
            dismissAllowingStateLoss();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            Dialog dialog = getDialog();
            Window window = dialog.getWindow();
            Point size = new Point();

            Display display = window.getWindowManager().getDefaultDisplay();
            display.getSize(size);

            // The dialog takes 70 percent of the display width, truncated: a 1080-pixel-wide
            // display gives 756. The height wraps the content.
            int width = (int) (size.x * 0.7);

            window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        } catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Saves on every stop, not only after a button tap, so pressing home during a first
        // showing stores false.
        if (!alreadyAccepted)
            MainApplication.getInstance().getDataUtil().setAcceptedPrivacyPolicy(accepted);
        try {
            // Closing on stop means the dialog does not return when the app comes back. The
            // WebView is destroyed right after, so this fragment cannot show the page again.
            dismissAllowingStateLoss();
        } catch (Exception e){
        }
        if (webView != null) {
            webView.destroy();
        }
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        // webView stays null when onCreateView failed, so nothing loads in that case.
        if (webView != null) {
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    progressBar.setVisibility(View.GONE);
                }
            });
            webView.loadUrl("file:///android_asset/privacy.html");
        }
    }
}
