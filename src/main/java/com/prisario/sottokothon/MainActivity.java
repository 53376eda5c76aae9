/*
 * Shows a searchable list of question-and-answer items read from a bundled JSON asset, and on
 * start fetches a remote JSON document that can raise one startup dialog. onCreate sets up the
 * action bar and push messaging, fills itemModelList and builds the ListAdapter through
 * show_data_from_Json, starts the asynchronous server check, and then wires the search box to the
 * adapter's filter. The server check chooses between an update prompt, a quiz prompt and an
 * app-promotion prompt from the remote version code, a remote flag for each prompt, a saved
 * preference and whether a package is installed. Menu items and the back-button dialog open store
 * pages, social pages or QuizActivity.
 */
package com.prisario.sottokothon;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.onesignal.OneSignal;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * The list, adapter and search box are assigned in onCreate and are not usable before it runs.
     */
    RecyclerView recyclerView;
    List<ItemModel> itemModelList;
    EditText searchInput;
    ListAdapter adapter;
    /**
     * Starts empty and is overwritten with the whole search text on every change.
     */
    CharSequence search = "";
    /**
     * Shared by every menu branch, so it holds whichever intent was built last.
     */
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //Set Custom ActionBar..
        Objects.requireNonNull(getSupportActionBar()).setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.drawable.ic_baseline_blur_on_24);
        getSupportActionBar().setTitle(" \u09b8\u09a4\u09cd\u09af\u0995\u09a5\u09a8");

        //Keep Up-To-Date with one signal...
        OneSignal.initWithContext(this);
        OneSignal.setAppId("YOUR_ONESIGNAL_APP_ID");

        // Fixed size only tells the RecyclerView that item changes do not resize the view itself;
        // the vertical LinearLayoutManager lays out one item per row.
        recyclerView = findViewById(R.id.RecyclerViewId);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The list must exist before show_data_from_Json runs, because that method appends to it
        // rather than creating it.
        itemModelList = new ArrayList<>();

        // This creates the adapter, and the text watcher registered below calls that adapter's
        // filter, so this call has to come first.
        show_data_from_Json();


        //Checking Server for Version Update,feature apps, quiz.. All informations..
        checkServerForUpdate();


        //Searching Feature..
        searchInput = findViewById(R.id.search_input);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change passes the whole current text, not just the edited part, so the
                // filter always works from the full query.
                adapter.getFilter().filter(s);
                search = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }



    //Create Menu...
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }



    // Handle Menu's Item Click Listeners..
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // These are separate ifs rather than else-ifs, but a menu item has one id, so at most one
        // branch runs, and every selection still reaches the super call at the end.
        if (item.getItemId() == R.id.rating){
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + this.getPackageName()));
            startActivity(intent);
        }

        if (item.getItemId() == R.id.more){
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
            startActivity(intent);
        }
        if(item.getItemId() == R.id.quiz){
            intent = new Intent(MainActivity.this, QuizActivity.class);
            startActivity(intent);
        }
        if (item.getItemId() == R.id.facebook){
            String facebookID = "100000000000000";
            try {
                String url = "fb://page/" + facebookID;
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                String url = "https://www.facebook.com/" + facebookID;
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(Intent.createChooser(intent, "Open Facebook to like"));
            }
        }
        if (item.getItemId() == R.id.youtube){
            String url = "https://www.youtube.com/channel/UCxxxxxxxxxxxxxxxxxxxxxx";
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // A chooser is used here, so the user picks the app that opens the channel page.
            startActivity(Intent.createChooser(intent, "Open YouTube to Subscribe"));
        }


        return super.onOptionsItemSelected(item);
    }



    //Load/Show data from JSon..
    public void show_data_from_Json() {

        try {
            // The asset must be an object with a "Question_List" array whose entries each hold the
            // five string fields passed to ItemModel in this order. A missing field throws
            // JSONException, which ends the loop; items already added stay in the list, but the
            // adapter is never set.
            JSONObject jsonObject = new JSONObject(LoadJsonFromAssets());
            JSONArray array = jsonObject.getJSONArray("Question_List");
            for (int i=0;i< array.length();i++){
                JSONObject iteam_object = array.getJSONObject(i);
                ItemModel itemModel = new ItemModel(iteam_object.getString("QuestionNumber"),
                        iteam_object.getString("Question"),
                        iteam_object.getString("Writer"),
                        iteam_object.getString("Answer"),
                        iteam_object.getString("PostLink"));
                itemModelList.add(itemModel);
            }
            // The adapter is built only after the whole array is read, so it starts with the
            // complete list.
            adapter = new ListAdapter(MainActivity.this, itemModelList );
            recyclerView.setAdapter(adapter);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    //Load Json File from "assets"..
    public String LoadJsonFromAssets() {

        String json = null;
        try {
            // The whole asset is read into one buffer sized by what available() reports, then
            // decoded as UTF-8; on IOException the error is logged and null is returned.
            InputStream is = getAssets().open("sottokothon.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }



    //Check Server for Update... 
    private void checkServerForUpdate() {

        // Sends a GET to the URL in the server_link string resource. Volley runs this listener on
        // the main thread, which lets it build dialogs directly. The error listener is empty, so a
        // failed request shows nothing.
        StringRequest request = new StringRequest(Request.Method.GET, getString(R.string.server_link), response -> {

            if (response != null) {
                // The response characters are turned back into bytes one to one as ISO-8859-1 and
                // decoded as UTF-8, which restores UTF-8 text that was read as Latin-1. For
                // example, the two characters Ã© (bytes C3 A9) become the single character é.
                response = new String(response.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            }
            try {
                JSONObject mainObj = new JSONObject(response);
                // Only the first object of each of the three arrays is read; a missing array
                // throws JSONException and skips all three dialogs.
                JSONObject versionInfo = mainObj.getJSONArray("SottoKothon").getJSONObject(0);
                JSONObject quizAlert = mainObj.getJSONArray("Quiz_Alert").getJSONObject(0);
                JSONObject appsAlert = mainObj.getJSONArray("Promote_Apps").getJSONObject(0);

                // The installed versionCode is compared with the server's version_code, which is
                // sent as a string and parsed to an int. For example, with server 5 and installed
                // 4 the update dialog is built, and the quiz and promotion blocks are skipped
                // because both require server_version <= current_version.
                int current_version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                int server_version = Integer.parseInt(versionInfo.getString("version_code"));

                //Update function..
                if (server_version > current_version) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    // Not cancelable, so back or an outside tap cannot close it; only a button
                    // can.
                    builder.setCancelable(false);
                    builder.setTitle(Html.fromHtml("<b>\u09a8\u09a4\u09c1\u09a8 \u09ad\u09be\u09b0\u09cd\u09b8\u09a8 \u09aa\u09be\u0993\u09df\u09be \u09af\u09be\u099a\u09cd\u099b\u09c7!</b>"));
                    builder.setMessage("\u09b8\u09ae\u09cd\u09aa\u09cd\u09b0\u09a4\u09bf \u09a8\u09a4\u09c1\u09a8 \u09a4\u09a5\u09cd\u09af \u0993 \u09ab\u09bf\u099a\u09be\u09b0 \u09a6\u09bf\u09df\u09c7 \u0985\u09cd\u09af\u09be\u09aa\u09b8\u099f\u09bf\u09b0 \u0986\u09aa\u09a1\u09c7\u099f \u09aa\u09cd\u09b2\u09c7-\u09b8\u09cd\u099f\u09cb\u09b0\u09c7 \u09aa\u09cd\u09b0\u0995\u09be\u09b6 \u0995\u09b0\u09be \u09b9\u09df\u09c7\u099b\u09c7, \u09a4\u09be\u0987 \u098f\u0996\u09a8\u09bf \u09aa\u09cd\u09b2\u09c7-\u09b8\u09cd\u099f\u09cb\u09b0 \u09a5\u09c7\u0995\u09c7 \u0985\u09cd\u09af\u09be\u09aa\u09b8\u099f\u09bf \u0986\u09aa\u09a1\u09c7\u099f \u0995\u09b0\u09c7 \u09a8\u09bf\u09a8 \u098f\u09ac\u0982 \u0989\u09aa\u09ad\u09cb\u0997 \u0995\u09b0\u09c1\u09a8 \u09a8\u09a4\u09c1\u09a8 \u09a1\u09bf\u099c\u09be\u0987\u09a8 \u0993 \u09a4\u09a5\u09cd\u09af");

                    // Only the exact string "true" makes the update optional, with a store button
                    // and a dismiss button. Any other value leaves a single button that opens the
                    // store page and finishes this activity, so the user cannot keep using the
                    // list.
                    if (versionInfo.getString("update_type_flexible").equals("true")) {

                        builder.setPositiveButton(Html.fromHtml("<b>\u0986\u09aa\u09a1\u09c7\u099f \u0995\u09b0\u09ac\u09cb</b>"), (dialog, which) -> {
                            MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + MainActivity.this.getPackageName())));
                        });

                        builder.setNegativeButton("\u09aa\u09b0\u09c7 \u0995\u09b0\u09ac\u09cb", (dialog, which) -> {
                            dialog.cancel();
                        });
                    } else {
                        builder.setPositiveButton(Html.fromHtml("<b>\u0986\u09aa\u09a1\u09c7\u099f \u0995\u09b0\u09ac\u09cb</b>"), (dialog, which) -> {
                            MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + MainActivity.this.getPackageName())));
                            finish();
                        });
                    }
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }


                // Quiz Feature Update..
                String link = quizAlert.getString("link");
                String show_dialogue = quizAlert.getString("show_dialogue");
                // getPreferences is private to this activity. quiz_alert defaults to true, so the
                // quiz prompt keeps appearing on each launch until the neutral button stores
                // false.
                SharedPreferences sharedPreferences = getPreferences(Context.MODE_PRIVATE);
                boolean quiz_alert = sharedPreferences.getBoolean("quiz_alert", true);
                // The quiz prompt shows only when no update is pending, so it never opens together
                // with the update dialog.
                if (show_dialogue.equals("true") && quiz_alert && server_version <= current_version) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(false);
                    // The title, message and all three button labels come from the server; the
                    // title and the first button are parsed as HTML.
                    builder.setTitle(Html.fromHtml(quizAlert.getString("title")));
                    builder.setMessage(quizAlert.getString("massage"));
                    builder.setPositiveButton(Html.fromHtml(quizAlert.getString("button1")), (dialog, which) -> {
                        Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                        startActivity(intent1);
                    });
                    builder.setNegativeButton(quizAlert.getString("button2"), (dialog, which) -> dialog.cancel());
                    builder.setNeutralButton(quizAlert.getString("button3"), (dialog, which) -> {
                        dialog.cancel();
                        // Saving false here turns the quiz prompt off on later launches, and it
                        // also frees the promotion prompt to appear.
                        SharedPreferences.Editor editor = getPreferences(Context.MODE_PRIVATE).edit();
                        editor.putBoolean("quiz_alert", false).apply();
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }

                //Apps Feature(+Update)
                String apps_alert = appsAlert.getString("show_dialogue");
                String package_name = appsAlert.getString("package_name");
                // The package name comes from the server, and the promotion is offered only when
                // that package is missing from this device.
                boolean app_installed_or_not = isPackageInstalled(package_name);
                if (server_version <= current_version) {
                    if (!app_installed_or_not) {
                        if (apps_alert.equals("true")) {
                            // This is the negation of the quiz prompt's own condition, so the two
                            // prompts never both appear. For example, with show_dialogue "true",
                            // quiz_alert false, apps_alert "true" and the package missing, only
                            // the promotion shows.
                            if (!show_dialogue.equals("true") || !quiz_alert) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                builder.setCancelable(false);
                                builder.setTitle(Html.fromHtml(appsAlert.getString("title")));
                                builder.setMessage(appsAlert.getString("massage"));
                                builder.setPositiveButton(Html.fromHtml("<b>\u0987\u09a8\u09cd\u09b8\u099f\u09b2 \u0995\u09b0\u09ac\u09cb</b>"), (dialog, which) -> {
                                    // The store page opened here is built from the promoted
                                    // package name, not from this app's package.
                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("https://play.google.com/store/apps/details?id=" + package_name)));
                                });
                                builder.setNegativeButton("\u09aa\u09b0\u09c7 \u0995\u09b0\u09ac\u09cb", (dialog, which) -> {
                                    dialog.cancel();
                                });
                                AlertDialog dialog = builder.create();
                                dialog.show();
                            }
                        }
                    }
                }

            } catch (JSONException | PackageManager.NameNotFoundException e) {
                // JSON and package lookup errors are only logged; a dialog that was shown before
                // the error stays open.
                e.printStackTrace();
            }
        }, error -> {});

        // A new request queue is created for each call, and onCreate calls this method once.
        Volley.newRequestQueue(this).add(request);
    }






    //Checking app is installed or not...
    private boolean isPackageInstalled(String package_name) {
        try {
            // getPackageInfo throws NameNotFoundException when no package with that name is found,
            // and that exception is turned into false.
            getPackageManager().getPackageInfo(package_name, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    //Need to open Exit or not...
    @Override
    public void onBackPressed() {
            // Back no longer closes the activity directly: only the positive button finishes it,
            // the negative button closes the dialog, and the neutral button opens this app's store
            // page while leaving the activity running.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setTitle(Html.fromHtml("<b>\u0986\u09aa\u09a8\u09bf \u0995\u09bf \u0985\u09cd\u09af\u09be\u09aa\u099f\u09bf \u09ac\u09a8\u09cd\u09a7 \u0995\u09b0\u09a4\u09c7 \u099a\u09be\u09a8?</b>"));
            builder.setMessage("\u0985\u09cd\u09af\u09be\u09aa\u09b8\u099f\u09bf \u09ad\u09be\u09b2\u09cb \u09b2\u09be\u0997\u09b2\u09c7 \u0985\u09ac\u09b6\u09cd\u09af\u0987 \u0995\u09c3\u09a4\u099c\u09cd\u099e\u09a4\u09be \u09b8\u09cd\u09ac\u09b0\u09c2\u09aa \u098f\u0995\u099f\u09bf \u09eb-\u09b8\u09cd\u099f\u09be\u09b0 \u09b0\u09c7\u099f\u09bf\u0982 \u09a6\u09bf\u09ac\u09c7\u09a8, \u0995\u09be\u09b0\u09a3 \u098f\u099f\u09bf \u0986\u09ae\u09be\u0995\u09c7 \u09a8\u09a4\u09c1\u09a8 \u0986\u09aa\u09a1\u09c7\u099f \u0993 \u0985\u09cd\u09af\u09be\u09aa\u09b8 \u09a4\u09c8\u09b0\u09bf\u09a4\u09c7 \u0989\u09ce\u09b8\u09be\u09b9\u09bf\u09a4 \u0995\u09b0\u09c7 \u09a5\u09be\u0995\u09c7\u0964\n\u09b0\u09be\u09b8\u09c1\u09b2\u09c1\u09b2\u09cd\u09b2\u09be\u09b9 (\u09b8\u0983) \u09ac\u09b2\u09c7\u099b\u09c7\u09a8, \"\u09af\u09c7 \u09ac\u09cd\u09af\u09be\u0995\u09cd\u09a4\u09bf \u09ae\u09be\u09a8\u09c1\u09b7\u09c7\u09b0 \u09aa\u09cd\u09b0\u09a4\u09bf \u0995\u09c3\u09a4\u099c\u09cd\u099e\u09a4\u09be \u09aa\u09cd\u09b0\u0995\u09be\u09b6 \u0995\u09b0\u09c7 \u09a8\u09be, \u09b8\u09c7 \u0986\u09b2\u09cd\u09b2\u09be\u09b9\u09b0 \u09aa\u09cd\u09b0\u09a4\u09bf\u0993 \u0995\u09c3\u09a4\u099c\u09cd\u099e\u09a4\u09be \u09aa\u09cd\u09b0\u0995\u09be\u09b6 \u0995\u09b0\u09c7 \u09a8\u09be\u0964\" -[\u09b8\u09c1\u09a8\u09be\u09a8\u09c7 \u0986\u09ac\u09c1 \u09a6\u09be\u0989\u09a6\u0983 \u09ea\u09ee\u09e7\u09e7]");
            builder.setPositiveButton(Html.fromHtml("<b>\u09b9\u09cd\u09af\u09be\u0981!</b>"), (dialog, which) -> {
                finish();
            });
            builder.setNegativeButton(Html.fromHtml("<b>\u09a8\u09be!</b>"), (dialog, which) -> {
                dialog.cancel();
            });
            builder.setNeutralButton(Html.fromHtml("<b>\u09b0\u09c7\u099f\u09bf\u0982 \u09a6\u09bf\u09ac\u09cb</b>"), (dialog, which) -> {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + this.getPackageName())));

            });
            AlertDialog dialog = builder.create();
            dialog.show();
    }
}
