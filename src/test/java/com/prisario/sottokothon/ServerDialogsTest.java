/*
 * Serves the update document from a local JSON server at server_link and starts the main screen
 * against it. Each test checks which dialog the answer raises, what each button does, and when no
 * dialog appears at all. The server is created on a test's first start and reused for later starts
 * in the same test, and served counts how many answers it has sent. New dialogs are spotted by
 * comparing ShadowDialog's latest dialog before and after a start. Started intents are read from
 * the activity's shadow.
 */
package com.prisario.sottokothon;

import static android.os.Looper.getMainLooper;
import static com.prisario.sottokothon.JsonServer.idleUntil;
import static com.prisario.sottokothon.JsonServer.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The server's update document on the main screen: update, quiz alert and app promotion
 * dialogs, their order, and answers that raise none.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerDialogsTest {
    /**
     * Store page prefix; a package name is appended to it.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=";
    private JsonServer server;
    private MainActivity activity;

    @After
    public void stopServer() {
        if (server != null) server.close();
    }

    /**
     * Builds the server document: an app version entry with the flexible-update flag, a quiz alert
     * with its link, texts and three buttons, and a promotion naming a package. Only the four
     * arguments vary.
     */
    private static String update(String versionCode, String flexible, String showQuiz, String promoPackage) {
        return "{\"SottoKothon\":[{\"version_code\":\"" + versionCode + "\",\"update_type_flexible\":\"" + flexible + "\"}],"
                + "\"Quiz_Alert\":[{\"show_dialogue\":\"" + showQuiz + "\",\"link\":\"https://example.org/quiz\","
                + "\"title\":\"Quiz\",\"massage\":\"Quiz is open\",\"button1\":\"Join\",\"button2\":\"Cancel\",\"button3\":\"Never\"}],"
                + "\"Promote_Apps\":[{\"show_dialogue\":\"true\",\"package_name\":\"" + promoPackage + "\","
                + "\"title\":\"Other app\",\"massage\":\"Try it\"}]}";
    }

    private void start(String json) throws Exception {
        // Later calls in one test ignore json, because the first server keeps running with the
        // first document. Each test here passes the same document to every start.
        if (server == null) server = new JsonServer(R.string.server_link, json);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Starts the main screen and waits for the dialog that the answer raises. */
    private AlertDialog dialogAfterStart(String json) throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        start(json);
        // Comparing with the dialog that existed before this start lets a second or third start in
        // one test wait for its own new dialog.
        idleUntil(() -> ShadowDialog.getLatestDialog() != before);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Starts the main screen and waits until the answer has been served and handled. */
    private void startAndSettle(String json) throws Exception {
        start(json);
        // served turning positive shows that the request arrived. settle then runs the main looper
        // for one more second so that handling which shows nothing can finish.
        idleUntil(() -> server.served.get() > 0);
        settle();
    }

    private static String title(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling runs whatever the button posted to the main looper before the test checks.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void higherVersionGivesFlexibleUpdateDialog() throws Exception {
        // Version code 32 counts as newer, so the update dialog comes first. With the flexible
        // flag set, its negative button lets the user carry on.
        AlertDialog dialog = dialogAfterStart(update("32", "true", "true", "com.example.other"));
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // A new start is needed, because the first dialog has been dismissed.
        dialog = dialogAfterStart(update("32", "true", "true", "com.example.other"));
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(STORE + "com.prisario.sottokothon", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void higherVersionWithoutFlexibleForcesUpdate() throws Exception {
        // Without the flexible flag only the positive button stays. Pressing it opens the store
        // page and finishes the screen.
        AlertDialog dialog = dialogAfterStart(update("32", "false", "true", "com.example.other"));
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(STORE + "com.prisario.sottokothon", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void quizAlertOpensLinkAndCanBeTurnedOff() throws Exception {
        // An equal version raises no update dialog, so the quiz alert shows.
        AlertDialog dialog = dialogAfterStart(update("31", "true", "true", "com.example.other"));
        assertEquals("Quiz", title(dialog));
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("https://example.org/quiz", shadowOf(activity).getNextStartedActivity().getDataString());

        dialog = dialogAfterStart(update("31", "true", "true", "com.example.other"));
        // The neutral button turns the quiz alert off, and the dialog closes at once.
        click(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertFalse(dialog.isShowing());

        // A later start with the same answer skips the quiz and shows the promotion.
        dialog = dialogAfterStart(update("31", "true", "true", "com.example.other"));
        // The setting outlives the activity, since this is a new MainActivity. With the quiz alert
        // skipped, the promotion shows instead.
        assertEquals("Other app", title(dialog));
    }

    @Test
    public void promotionOpensStorePageOfUninstalledPackage() throws Exception {
        // With the quiz alert off in the document and an equal version, the promotion is the first
        // dialog.
        AlertDialog dialog = dialogAfterStart(update("31", "true", "false", "com.example.other"));
        assertEquals("Other app", title(dialog));
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(STORE + "com.example.other", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void promotionOfInstalledPackageRaisesNoDialog() throws Exception {
        // Marking the promoted package installed in Robolectric's package manager is enough to
        // suppress the promotion. With the quiz also off, the answer raises nothing.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.other";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        startAndSettle(update("31", "true", "false", "com.example.other"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Checks that the list kept its three entries and that a lower-case writer query still narrows
     * it to one, so an absent or broken answer has not harmed the screen.
     */
    private void assertListStillWorks() throws Exception {
        RecyclerView list = activity.findViewById(R.id.RecyclerViewId);
        assertEquals(3, list.getAdapter().getItemCount());
        ((EditText) activity.findViewById(R.id.search_input)).setText("jamal");
        idleUntil(() -> list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void answerMissingAKeyRaisesNoDialog() throws Exception {
        // Even with a higher version, renaming Promote_Apps stops every dialog, the update dialog
        // included, so one missing key abandons the whole document.
        startAndSettle(update("32", "true", "true", "com.example.other").replace("\"Promote_Apps\"", "\"Other\""));
        assertNull(ShadowDialog.getLatestDialog());
        assertListStillWorks();
    }

    @Test
    public void noServerRaisesNoDialog() throws Exception {
        // No server is started, so the request to server_link fails; settle gives that failure a
        // second to be handled.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        assertNull(ShadowDialog.getLatestDialog());
        assertListStillWorks();
    }
}
