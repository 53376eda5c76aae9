/*
 * Fetches quiz results as JSON from a server URL and shows each result (a title, details, three
 * names with addresses and a prize) as a row in a RecyclerView. onCreate sets up the action bar,
 * starts loading an interstitial ad, prepares the list view and the empty shared modelList, then
 * calls loadFromServer. The response handler turns the "quiz_results" array into ListModel
 * objects, appends them to modelList and attaches a ResultsAdapter that reads that same list. The
 * adapter fills a result_list row for each entry and shows the winner area only when all three
 * names are present. Pressing back shows the ad if one has loaded, then continues with normal back
 * handling.
 */
package com.prisario.sottokothon;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuizActivity extends AppCompatActivity {
    /**
     * Assigned only by the load callbacks; it stays null until an ad arrives and is reset to null
     * if loading fails, which is why onBackPressed checks it.
     */
    InterstitialAd mInterstitialAd;

    RecyclerView recyclerView;
    ResultsAdapter adapter;
    /**
     * The adapter receives this same list reference, so the entries appended by the response
     * handler are exactly the rows it displays.
     */
    List<ListModel> modelList;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz);
        // requireNonNull throws if the theme provides no action bar, so the following calls use
        // getSupportActionBar directly.
        Objects.requireNonNull(getSupportActionBar()).setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.drawable.ic_baseline_blur_on_24);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
        Objects.requireNonNull(getSupportActionBar()).setTitle(" ইসলামিক কুইজ প্রতিযোগিতার ফলাফল");
        // The initialization result is ignored, and the ad load below is started right away rather
        // than from inside this listener.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        // Loading is asynchronous; the activity carries on, and the callbacks below set the field
        // later.
        InterstitialAd.load(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                    }
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        mInterstitialAd = null;
                    }
                });
        progressBar = findViewById(R.id.progressBar);
        recyclerView = findViewById(R.id.recyclerViewId);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Created empty before the request is sent so the response handler has a list to append
        // to.
        modelList = new ArrayList<>();
        loadFromServer();
    }

    /**
     * Sends a single GET to the URL held in quiz_results_link, using a new RequestQueue on each
     * call; both the success and the error path hide the progress bar. Volley delivers these
     * callbacks on the main thread, so they can update views directly.
     */
    public void loadFromServer() {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, getString(R.string.quiz_results_link),
                response -> {
                    progressBar.setVisibility(View.GONE);
                    // Volley decodes the body as ISO-8859-1; re-decode it as UTF-8
                    if (response != null) {
                        // Example: a Bengali character sent as three UTF-8 bytes arrives as three
                        // Latin-1 characters; getBytes(ISO_8859_1) recovers those three bytes and
                        // the UTF-8 decode joins them back into one character.
                        response = new String(response.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                    }
                    try {
                        // A malformed body or a missing key throws JSONException. Control then
                        // skips the adapter setup, so no rows appear, even for entries already
                        // added to the list.
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("quiz_results");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject resultObject = jsonArray.getJSONObject(i);
                            // getString throws when a key is absent. The argument order must match
                            // the ListModel constructor, and the key "prise" must match the
                            // server's JSON exactly.
                            ListModel model = new ListModel(resultObject.getString("title"),
                                    resultObject.getString("details"),
                                    resultObject.getString("firstName"),
                                    resultObject.getString("firstAddress"),
                                    resultObject.getString("secondName"),
                                    resultObject.getString("secondAddress"),
                                    resultObject.getString("thirdName"),
                                    resultObject.getString("thirdAddress"),
                                    resultObject.getString("prise"));
                            modelList.add(model);
                        }
                        // The adapter is created once, after every entry has been appended, so it
                        // starts with the full list and no change notification is needed.
                        adapter = new ResultsAdapter(QuizActivity.this, modelList);
                        recyclerView.setAdapter(adapter);
                    } catch (JSONException e) {
                        // The failure is only logged; the progress bar is already hidden and the
                        // list stays empty.
                        e.printStackTrace();
                    }

                },
                error -> progressBar.setVisibility(View.GONE));
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    @Override
    public void onBackPressed() {
        // The ad is shown only if a load succeeded; back handling continues right away in either
        // case, without waiting for the ad to be dismissed.
        if (mInterstitialAd != null) {
            mInterstitialAd.show(QuizActivity.this);
        }
        super.onBackPressed();
    }

    /**
     * Holds the nine strings of one result exactly as they were read from its JSON entry.
     */
    public static class ListModel {
        String title, details, firstName, firstAddress, secondName, secondAddress, thirdName, thirdAddress, prise;

        public ListModel(String title,
                         String details,
                         String firstName,
                         String firstAddress,
                         String secondName,
                         String secondAddress,
                         String thirdName,
                         String thirdAddress,
                         String prise) {
            this.title = title;
            this.details = details;
            this.firstName = firstName;
            this.firstAddress = firstAddress;
            this.secondName = secondName;
            this.secondAddress = secondAddress;
            this.thirdName = thirdName;
            this.thirdAddress = thirdAddress;
            this.prise = prise;
        }

        public String getTitle() {
            return title;
        }

        public String getDetails() {
            return details;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getFirstAddress() {
            return firstAddress;
        }

        public String getSecondName() {
            return secondName;
        }

        public String getSecondAddress() {
            return secondAddress;
        }

        public String getThirdName() {
            return thirdName;
        }

        public String getThirdAddress() {
            return thirdAddress;
        }

        public String getPrise() {
            return prise;
        }
    }

    /**
     * Turns each ListModel into one row and reads the list it was given on every bind and count.
     */
    public static class ResultsAdapter extends RecyclerView.Adapter<ResultsAdapter.ViewHolder> {
        Context context;
        List<ListModel> modelList;

        /**
         * Stores the caller's list reference as given, so the item count and row contents follow
         * later changes to that list.
         */
        public ResultsAdapter(Context context,  List<ListModel> modelList) {
            this.context = context;
            this.modelList = modelList;
        }

        /**
         * Looks up every view of the row once, when the holder is created, so binding only sets
         * text and visibility.
         */
        public static class ViewHolder extends RecyclerView.ViewHolder {
            TextView title, details, firstName, firstAddress, secondName, secondAddress, thirdName, thirdAddress, prise;
            LinearLayout winnerArea;
            public ViewHolder(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.title);
                details = itemView.findViewById(R.id.details);
                firstName = itemView.findViewById(R.id.firstName);
                firstAddress = itemView.findViewById(R.id.firstAddress);
                secondName = itemView.findViewById(R.id.secondName);
                secondAddress = itemView.findViewById(R.id.secondAddress);
                thirdName = itemView.findViewById(R.id.thirdName);
                thirdAddress = itemView.findViewById(R.id.thirdAddress);
                prise = itemView.findViewById(R.id.prise);
                winnerArea = itemView.findViewById(R.id.winner);
            }
        }

        @NonNull
        @Override
        public ResultsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the row itself; the parent is
            // passed only so the row's layout parameters are resolved.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.result_list, parent, false);
            return new ResultsAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ResultsAdapter.ViewHolder holder, int position) {
            holder.title.setText(modelList.get(position).getTitle());
            holder.details.setText(modelList.get(position).getDetails());
            holder.firstName.setText(modelList.get(position).getFirstName());
            holder.firstAddress.setText(modelList.get(position).getFirstAddress());
            holder.secondName.setText(modelList.get(position).getSecondName());
            holder.secondAddress.setText(modelList.get(position).getSecondAddress());
            holder.thirdName.setText(modelList.get(position).getThirdName());
            holder.thirdAddress.setText(modelList.get(position).getThirdAddress());
            holder.prise.setText(modelList.get(position).getPrise());
            // All three names must be non-empty to show the winner area; for example, if the first
            // and second names are filled in but the third is "", it is hidden. Both branches set
            // visibility because recycled holders keep the state of the row they showed before.
            if((!modelList.get(position).getFirstName().equals("")) && (!modelList.get(position).getSecondName().equals("")) && (!modelList.get(position).getThirdName().equals(""))) {
                holder.winnerArea.setVisibility(View.VISIBLE);
            } else {
                holder.winnerArea.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            // The count comes from the shared list, so it is 0 until the response handler has
            // filled it.
            return modelList.size();
        }


    }
}
