/*
 * Checks the main screen's launch state, its list search, the options menu and the exit dialog on
 * a live activity. JUnit builds a new test object for each test, so the field initialisers create
 * a fresh MainActivity and take its list every time. Menu and dialog actions are checked by
 * reading the next intent the activity started. Asynchronous list work is awaited with idleUntil,
 * which runs the main looper until a condition holds or ten seconds pass.
 */
package com.prisario.sottokothon;

import static android.os.Looper.getMainLooper;
import static com.prisario.sottokothon.JsonServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowResolveInfo;

/** The main screen: list, search, options menu and exit dialog. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Starts at the scheme separator, so endsWith matches the store link whether it uses http or
     * https.
     */
    private static final String STORE = "://play.google.com/store/apps/details?id=com.prisario.sottokothon";

    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final RecyclerView list = activity.findViewById(R.id.RecyclerViewId);

    /**
     * Returns null while the row at that position is not bound yet. Conditions that compare a
     * literal with the result then stay false inside idleUntil instead of throwing.
     */
    private static String rowText(RecyclerView list, int position, int id) {
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        return row == null ? null : ((TextView) row.itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsActionBarAndEveryEntry() throws Exception {
        ActionBar bar = activity.getSupportActionBar();
        assertTrue(bar.isShowing());
        // Display options form a bit set, so the logo flag is tested by mask.
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_USE_LOGO) != 0);
        assertFalse(bar.getTitle().toString().trim().isEmpty());
        // Waiting for three attached child views, not just the adapter count, makes sure rows 0
        // and 2 are bound before their text is read.
        idleUntil(() -> list.getChildCount() == 3);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("1", rowText(list, 0, R.id.QuestionNumber));
        assertEquals("What is truthfulness?", rowText(list, 0, R.id.Question));
        assertEquals("Abdul Karim", rowText(list, 0, R.id.Writer));
        assertEquals("Jamal Uddin", rowText(list, 2, R.id.Writer));
    }

    @Test
    public void searchFiltersByWriterOrNumberIgnoringCase() throws Exception {
        // The filter's worker thread runs performFiltering; the shown list keeps its size until
        // publishResults runs on the main thread.
        Method performFiltering = Filter.class.getDeclaredMethod("performFiltering", CharSequence.class);
        // performFiltering is protected, so reflection is needed to run it on the test thread.
        performFiltering.setAccessible(true);
        performFiltering.invoke(((ListAdapter) list.getAdapter()).getFilter(), "RAHIMA");
        // The count stays 3 after a direct call with an upper-case writer query. Filtering alone
        // must change nothing on screen until results are published.
        assertEquals(3, list.getAdapter().getItemCount());

        EditText search = activity.findViewById(R.id.search_input);
        // Typing into the search box runs the filter. The count and the bound row are awaited
        // separately, because the count can change before the row is rebound.
        search.setText("RAHIMA");
        idleUntil(() -> list.getAdapter().getItemCount() == 1);
        idleUntil(() -> "Rahima Begum".equals(rowText(list, 0, R.id.Writer)));

        // A number query must narrow the list to the single entry numbered 12.
        search.setText("12");
        idleUntil(() -> list.getAdapter().getItemCount() == 1);
        idleUntil(() -> "12".equals(rowText(list, 0, R.id.QuestionNumber)));

        // A query that matches nothing must empty the list rather than keep the old rows.
        search.setText("nobody");
        idleUntil(() -> list.getAdapter().getItemCount() == 0);

        // Clearing the box must restore all three entries.
        search.setText("");
        idleUntil(() -> list.getAdapter().getItemCount() == 3);
    }

    @Test
    public void menuOpensEachPage() {
        // Each clickMenuItem starts one intent, which is read at once so that the next check sees
        // the next item's intent.
        shadowOf(activity).clickMenuItem(R.id.rating);
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith(STORE));
        shadowOf(activity).clickMenuItem(R.id.more);
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("https://play.google.com/store/apps/dev?id="));
        shadowOf(activity).clickMenuItem(R.id.quiz);
        assertEquals(QuizActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.facebook);
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("fb://page/"));
        // The YouTube item goes through a chooser even without checkActivities, and the wrapped
        // intent holds the channel link.
        shadowOf(activity).clickMenuItem(R.id.youtube);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent youtube = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(youtube.getDataString().startsWith("https://www.youtube.com/channel/"));
    }

    @Test
    public void facebookMenuFallsBackToWebWhenNoAppTakesIt() {
        shadowOf(activity.getApplication()).checkActivities(true);
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER),
                ShadowResolveInfo.newResolveInfo("Chooser", "android", "Chooser"));
        shadowOf(activity).clickMenuItem(R.id.facebook);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent web = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(web.getDataString().startsWith("https://www.facebook.com/"));
    }

    /**
     * Idling after the click runs whatever the button posted to the main looper, such as a
     * dismissal or a started activity, before the test checks the result.
     */
    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Each back press must show the exit dialog again; the latest dialog Robolectric recorded is
     * taken to be that one.
     */
    private AlertDialog pressBack() {
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void backAsksBeforeLeaving() {
        // Negative keeps the screen open and neutral opens the store page, while only positive
        // finishes the activity. The positive case therefore has to come last.
        click(pressBack(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());

        click(pressBack(), DialogInterface.BUTTON_NEUTRAL);
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith(STORE));
        assertFalse(activity.isFinishing());

        click(pressBack(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }
}
