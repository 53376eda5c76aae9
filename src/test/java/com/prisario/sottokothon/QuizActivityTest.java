/*
 * Opens the quiz results screen against a local JSON server at the quiz_results_link address, or
 * against no server at all. Each test checks what the list shows once the progress bar is gone.
 * Any test that starts a server has it stopped in stopServer, which frees the port for the next
 * test.
 */
package com.prisario.sottokothon;

import static android.os.Looper.getMainLooper;
import static com.prisario.sottokothon.JsonServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The quiz results screen: rows, winner block, bad answers and the interstitial. */
@RunWith(RobolectricTestRunner.class)
public class QuizActivityTest {
    private JsonServer server;
    private QuizActivity activity;
    private RecyclerView list;

    @After
    public void stopServer() {
        if (server != null) server.close();
    }

    /**
     * Builds one quiz result object with fixed addresses, a fixed third name and a fixed prize.
     * Only the title and the first two names vary, and an empty name counts as unnamed.
     */
    private static String result(String title, String firstName, String secondName) {
        return "{\"title\":\"" + title + "\",\"details\":\"Details\",\"firstName\":\"" + firstName + "\",\"firstAddress\":\"Dhaka\","
                + "\"secondName\":\"" + secondName + "\",\"secondAddress\":\"Sylhet\",\"thirdName\":\"Jamal\","
                + "\"thirdAddress\":\"Khulna\",\"prise\":\"Books\"}";
    }

    /** Opens the quiz screen and waits until the answer (or the error) has hidden the progress bar. */
    private void open(String json) throws Exception {
        // A null document starts no server, so the screen's request to the link fails.
        if (json != null) server = new JsonServer(R.string.quiz_results_link, json);
        activity = Robolectric.buildActivity(QuizActivity.class).setup().get();
        list = activity.findViewById(R.id.recyclerViewId);
        View progress = activity.findViewById(R.id.progressBar);
        // A hidden progress bar is the sign that the answer or the error has been handled.
        idleUntil(() -> progress.getVisibility() == View.GONE);
    }

    /**
     * Waits until the row at that position is bound, then returns its view.
     */
    private View row(int position) throws Exception {
        idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsResultsWithWinnersOnlyWhenAllThreeAreNamed() throws Exception {
        // The first entry names all three winners and includes a non-ASCII letter. That letter
        // must survive decoding even though the Content-Type names no charset. The second entry
        // has an empty second name.
        open("{\"quiz_results\":[" + result("Quiz 1", "Zoë", "Rahima") + "," + result("Quiz 2", "Abdul", "") + "]}");
        assertEquals(2, list.getAdapter().getItemCount());
        View first = row(0);
        assertEquals("Quiz 1", text(first, R.id.title));
        assertEquals("Zoë", text(first, R.id.firstName));
        assertEquals("Khulna", text(first, R.id.thirdAddress));
        assertEquals("Books", text(first, R.id.prise));
        assertEquals(View.VISIBLE, first.findViewById(R.id.winner).getVisibility());
        // A single empty name is enough to hide the winner block.
        assertEquals(View.GONE, row(1).findViewById(R.id.winner).getVisibility());
    }

    @Test
    public void entryMissingAFieldLeavesTheListEmpty() throws Exception {
        // Renaming prise in the second entry makes the whole answer fail. Not even the complete
        // first entry is listed, and no adapter is set.
        open("{\"quiz_results\":[" + result("Quiz 1", "Abdul", "Rahima") + ","
                + result("Quiz 2", "Abdul", "Rahima").replace("\"prise\"", "\"prize\"") + "]}");
        assertNull(list.getAdapter());
    }

    @Test
    public void noServerHidesProgressAndLeavesTheListEmpty() throws Exception {
        open(null);
        // Having no server gives the same empty result as a bad answer.
        assertNull(list.getAdapter());
    }

    @Test
    public void leavingShowsTheLoadedInterstitial() throws Exception {
        open("{\"quiz_results\":[]}");
        // Runs the posted interstitial load before leaving, so an ad is there to show.
        shadowOf(getMainLooper()).idle();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
    }
}
