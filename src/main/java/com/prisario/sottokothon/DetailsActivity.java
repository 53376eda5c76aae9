/*
 * Shows one question-and-answer entry passed in through the launching intent's extras, with
 * buttons for text zoom, copy, share and opening the entry's post link, plus a popup menu of
 * external pages. onCreate does all the wiring: it starts loading an interstitial ad, fills the
 * four text views from the extras, and attaches click listeners that read the views' current text
 * rather than the extras. The loaded ad is kept in a field that the load callback sets and
 * onBackPressed later reads.
 */
package com.prisario.sottokothon;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Dimension;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.Objects;

@SuppressWarnings("ALL")
public class DetailsActivity extends AppCompatActivity {

    /**
     * Filled once in onCreate; copy and share rebuild their text from these views, so the answer
     * they use is the HTML-rendered plain text, without markup.
     */
    TextView NumberArea, QuestionArea, WriterArea, AnswerArea;
    /**
     * Current answer text size in sp, kept between 10 and 40 by the zoom buttons; starting at 16
     * and moving in steps of 2, it stays even.
     */
    Float fontSize = 16f;
    /**
     * Shared by several click handlers, each of which overwrites intent before starting it;
     * chooser is only set on the Facebook fallback path.
     */
    Intent intent, chooser = null;
    /**
     * Null until the asynchronous load succeeds, and set back to null on failure, so onBackPressed
     * has to check it.
     */
    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);

        Objects.requireNonNull(getSupportActionBar()).hide();

        MobileAds.initialize(this, initializationStatus -> {});

        AdRequest adRequest = new AdRequest.Builder().build();

        // The result arrives later through the callback and nothing waits for it, so an early back
        // press may find no ad.
        InterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000000", adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                mInterstitialAd = null;
            }
        });

        NumberArea = findViewById(R.id.QuestionNumber);
        QuestionArea = findViewById(R.id.Question);
        WriterArea = findViewById(R.id.Writer);
        AnswerArea = findViewById(R.id.Answer);
        // Assumes the launching intent carries extras under these exact keys, as ListAdapter puts
        // them; a null getExtras() would throw here.
        NumberArea.setText(getIntent().getExtras().getString("QuestionNumber"));
        QuestionArea.setText(getIntent().getExtras().getString("Question"));
        WriterArea.setText(getIntent().getExtras().getString("Writer"));
        // The answer is parsed as HTML so its markup and links render, and the movement method set
        // below makes those links clickable.
        AnswerArea.setText(Html.fromHtml(getIntent().getExtras().getString("Answer")));
        AnswerArea.setMovementMethod(LinkMovementMethod.getInstance());

        findViewById(R.id.Zoom_In).setOnClickListener(v -> {
            // From the default 16, each tap adds 2: at 38 a tap gives 40, and at 40 the size stays
            // put while setTextSize is still called.
            if (fontSize < 40 && fontSize != 40f)
                fontSize += 2;
            AnswerArea.setTextSize(Dimension.SP, fontSize);

        });

        findViewById(R.id.Zoom_Out).setOnClickListener(v -> {
            // Mirror of zoom-in: 16 goes to 14 and on down to 10, after which taps leave it at 10.
            if (fontSize > 10 && fontSize != 10f)
                fontSize -= 2;
            AnswerArea.setTextSize(Dimension.SP, fontSize);
        });

        findViewById(R.id.Copy).setOnClickListener(v -> {
            ClipboardManager clipboardManager = (ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
            // Joins number, question, writer, a separator line, the answer's plain text and a
            // store link; the share action builds the same string, so edits must go to both.
            ClipData clipData = ClipData.newPlainText("text", NumberArea.getText().toString() + ". " + QuestionArea.getText().toString() +
                    "  --" + WriterArea.getText().toString() + "\n---------------------------------------------------------------\n\n" + AnswerArea.getText().toString() +
                    "\nআমাদের অ্যাপসটি প্লে-স্টোর থেকে ডাউনলোড করতে লিংকে ক্লিক করুন।\nhttp://play.google.com/store/apps/details?id=com.prisario.sottokothon");
            clipboardManager.setPrimaryClip(clipData);
            Toast.makeText(DetailsActivity.this, "লেখাটি কপি করা সম্পূর্ণ হয়েছে", Toast.LENGTH_SHORT).show();
        });

        findViewById(R.id.Shear).setOnClickListener(v -> {
            intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");
            String shareBody = NumberArea.getText().toString() + ". " + QuestionArea.getText().toString() +
                    "  --" + WriterArea.getText().toString() + "\n---------------------------------------------------------------\n\n" + AnswerArea.getText().toString() +
                    "\nআমাদের অ্যাপসটি প্লে-স্টোর থেকে ডাউনলোড করতে লিংকে ক্লিক করুন।\nhttp://play.google.com/store/apps/details?id=com.prisario.sottokothon";
            intent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(intent, "যেকোন একটি মাধ্যম নির্বাচন করুন।"));
        });

        findViewById(R.id.Like).setOnClickListener(v -> {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getExtras().getString("PostLink")));
            startActivity(intent);
        });

        ImageView DropdownMenu = findViewById(R.id.Dropdown_Menu);

        DropdownMenu.setOnClickListener(v -> {
            PopupMenu popupMenu = new PopupMenu(DetailsActivity.this, DropdownMenu);
            popupMenu.getMenuInflater().inflate(R.menu.control_menu, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(item -> {
                // Open the page in the Facebook app, falling back to the web page
                if (item.getItemId() == R.id.P_Sottokothon) {
                    // startActivity throws ActivityNotFoundException when no installed app handles
                    // the page scheme, which is what sends control to the web chooser.
                    try {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + "000000000000001"));
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + "000000000000001"));
                        chooser = Intent.createChooser(intent, "Open Facebook to like");
                        startActivity(chooser);
                    }
                }
                if (item.getItemId() == R.id.P_OurPage) {
                    try {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + "000000000000002"));
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + "000000000000002"));
                        chooser = Intent.createChooser(intent, "Open Facebook to like");
                        startActivity(chooser);
                    }
                }
                if (item.getItemId() == R.id.RateUs) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
                    startActivity(intent);
                }
                // Returning true marks every menu click as handled, including items that match
                // none of the checks above.
                return true;
            });
            popupMenu.show();
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The ad is shown after the default back handling has run, and only if a load succeeded.
        if (mInterstitialAd != null)
            mInterstitialAd.show(DetailsActivity.this);
    }

}
