/*
 * Checks when MainActivity asks for the privacy answer and how DataUtil keeps it, relying on each
 * test starting with fresh preferences in which nothing has been answered yet.
 */
package ru.zenvalia.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The privacy dialog: at first start and from the menu, and the answer that DataUtil keeps. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyTest {

    private static DialogFragment privacy(MainActivity activity) {
        // Idles first so that pending fragment transactions commit; returns null once the dialog
        // has been dismissed or if it was never shown.
        ShadowLooper.idleMainLooper();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fragmetprivacy");
    }

    @Test
    public void firstStartAsksAndDeclineIsStored() {
        DataUtil dataUtil = MainApplication.getInstance().getDataUtil();
        assertFalse(dataUtil.isPrivacyPolicyAnswered());
        MainActivity activity = MainActivityTest.start(false);

        DialogFragment dialog = privacy(activity);
        assertTrue(dialog.getDialog().isShowing());
        WebView page = dialog.requireView().findViewById(R.id.web_view);
        assertEquals("file:///android_asset/privacy.html", shadowOf(page).getLastLoadedUrl());

        // On first start btn_decide declines: the answer is stored as given but not accepted, and
        // the dialog goes away.
        dialog.requireView().findViewById(R.id.btn_decide).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(privacy(activity));
        assertTrue(dataUtil.isPrivacyPolicyAnswered());
        assertFalse(dataUtil.isAcceptedPrivacyPolicy());
    }

    @Test
    public void acceptFromTheMenuIsStoredAndThenHidden() {
        DataUtil dataUtil = MainApplication.getInstance().getDataUtil();
        // Storing false counts as an answer, so the start below opens no dialog.
        dataUtil.setAcceptedPrivacyPolicy(false);
        MainActivity activity = MainActivityTest.start(false);
        assertNull(privacy(activity));

        // action_visit_website opens the same dialog on demand, and btn_accept stores acceptance.
        shadowOf(activity).clickMenuItem(R.id.action_visit_website);
        privacy(activity).requireView().findViewById(R.id.btn_accept).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(dataUtil.isAcceptedPrivacyPolicy());

        shadowOf(activity).clickMenuItem(R.id.action_visit_website);
        DialogFragment again = privacy(activity);
        // Once the policy is accepted the accept button is hidden, and btn_decide then closes the
        // dialog without revoking acceptance.
        assertEquals(View.GONE, again.requireView().findViewById(R.id.btn_accept).getVisibility());
        again.requireView().findViewById(R.id.btn_decide).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(dataUtil.isAcceptedPrivacyPolicy());
    }
}
