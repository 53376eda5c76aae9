/*
 * Drives the details screen the way a user reaches it. The setup builds the main screen, waits for
 * its list to bind a second row, clicks that row and starts DetailsActivity with the intent the
 * click produced, so every test sees the extras the list really sends. Tests then press the
 * screen's buttons and check its views, the clipboard, toasts, the log and the intents the
 * activity starts. Started intents are read back one at a time with getNextStartedActivity.
 */
package com.prisario.sottokothon;

import static android.os.Looper.getMainLooper;
import static com.prisario.sottokothon.JsonServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowResolveInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * The details screen, opened by tapping the second row of the main list: extras, text size,
 * copy, share, post link, popup menu and the interstitial on leaving.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailsActivityTest {
    private DetailsActivity activity;

    /**
     * Each test gets a fresh main screen and a fresh details screen. The assertion on the started
     * intent's class stops the setup early if the row click opens some other screen.
     */
    @Before
    public void tapSecondRow() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.RecyclerViewId);
        // The list binds its rows asynchronously, so findViewHolderForAdapterPosition(1) stays
        // null until idleUntil has run the main looper far enough. Clicking before that would
        // throw a NullPointerException.
        idleUntil(() -> list.findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent tapped = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), tapped.getComponent().getClassName());
        // Passing the tapped intent, not a new one, is what makes the details screen show the
        // row's own data.
        activity = Robolectric.buildActivity(DetailsActivity.class, tapped).setup().get();
    }

    /**
     * Reads the current text of a view on the details screen; the cast fails if the id names
     * something other than a TextView.
     */
    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheTappedRow() {
        assertEquals("2", text(R.id.QuestionNumber));
        assertEquals("Why keep a promise?", text(R.id.Question));
        assertEquals("Rahima Begum", text(R.id.Writer));
        TextView answer = activity.findViewById(R.id.Answer);
        assertTrue(text(R.id.Answer).startsWith("A promise kept builds trust."));
        // The answer must carry a URLSpan and a LinkMovementMethod, so that its link can be
        // tapped; links[0] throws if the text has no span at all.
        URLSpan[] links = ((Spanned) answer.getText()).getSpans(0, answer.length(), URLSpan.class);
        assertEquals("https://example.org/answers/2", links[0].getURL());
        assertTrue(answer.getMovementMethod() instanceof LinkMovementMethod);
    }

    /**
     * Converts a size in sp to pixels with the test display's metrics, because getTextSize reports
     * pixels.
     */
    private float sp(float size) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, activity.getResources().getDisplayMetrics());
    }

    @Test
    public void zoomStepsByTwoWithinTenToForty() {
        TextView answer = activity.findViewById(R.id.Answer);
        activity.findViewById(R.id.Zoom_In).performClick();
        // After one Zoom_In click the answer is 18sp, which shows the step of 2.
        assertEquals(sp(18), answer.getTextSize(), 0.01);
        // Twenty more steps of 2 from 18 would reach 58 with no limit, so ending at 40 proves the
        // upper clamp.
        for (int i = 0; i < 20; i++) activity.findViewById(R.id.Zoom_In).performClick();
        assertEquals(sp(40), answer.getTextSize(), 0.01);
        // From 40, fifteen steps already reach 10, so the last five prove the lower clamp.
        for (int i = 0; i < 20; i++) activity.findViewById(R.id.Zoom_Out).performClick();
        assertEquals(sp(10), answer.getTextSize(), 0.01);
    }

    @Test
    public void copyAndShareCarryTheSameText() {
        activity.findViewById(R.id.Copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // The copied text starts with a header: the number, a dot, the question, two spaces, a
        // double dash and the writer, then a newline. The answer follows it.
        assertTrue(copied.startsWith("2. Why keep a promise?  --Rahima Begum\n"));
        assertTrue(copied.contains("A promise kept builds trust."));
        assertNotNull(ShadowToast.getTextOfLatestToast());

        // Share wraps an ACTION_SEND in a chooser. Its EXTRA_TEXT must equal the copied text
        // exactly, so both buttons build the same string.
        activity.findViewById(R.id.Shear).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(copied, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void likeOpensThePostLink() {
        // The Like button starts a view of the tapped row's post link, which is read back from the
        // started intent's data.
        activity.findViewById(R.id.Like).performClick();
        assertEquals("https://example.org/posts/2", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /**
     * Opens the dropdown, takes the newest popup Robolectric recorded and calls its item listener
     * directly with the chosen item. It returns the one intent that choice started, so each call
     * consumes exactly one started intent.
     */
    private Intent choose(int item) {
        activity.findViewById(R.id.Dropdown_Menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void popupMenuOpensPagesAndStore() {
        // Without checkActivities, Robolectric starts any intent as given, so these first three
        // checks see the page and store links exactly as they were built.
        assertEquals("fb://page/000000000000001", choose(R.id.P_Sottokothon).getDataString());
        assertEquals("fb://page/000000000000002", choose(R.id.P_OurPage).getDataString());
        assertEquals("http://play.google.com/store/apps/details?id=com.prisario.sottokothon", choose(R.id.RateUs).getDataString());

        // With no app for fb://, each page opens on the web through a chooser.
        shadowOf(activity.getApplication()).checkActivities(true);
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER),
                ShadowResolveInfo.newResolveInfo("Chooser", "android", "Chooser"));
        Intent chooser = choose(R.id.P_Sottokothon);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("https://www.facebook.com/000000000000001",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
        chooser = choose(R.id.P_OurPage);
        assertEquals("https://www.facebook.com/000000000000002",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
    }

    @Test
    public void leavingShowsTheLoadedInterstitial() {
        // Runs the main looper so the interstitial load, which answers through a post to the main
        // looper, has delivered its ad before back is pressed.
        shadowOf(getMainLooper()).idle();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Exactly one log entry under the InterstitialAd tag means show ran once as the screen
        // finished.
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
    }
}
