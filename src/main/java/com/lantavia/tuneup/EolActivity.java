/*
 * Shows a banner with a message that names the app, an HTML-formatted offer, a button that opens
 * an app store listing and a button that closes the screen. When the intent carries the
 * start_from_notification extra, onResume records in preferences that the notification was shown.
 * Large screens are locked to portrait before the layout is set.
 */
package com.lantavia.tuneup;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import app.usage.monitor.PreferenceStore;

public class EolActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The size check and orientation request run before super.onCreate and setContentView, so
        // the layout is set up after the orientation is chosen.
        if (isLargeScreen(this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.eol_banner);

        findViewById(R.id.btnGetOffer).setOnClickListener(this);
        findViewById(R.id.imgButtonClose).setOnClickListener(this);

        String messageText = getString(R.string.eol_message,
                getString(R.string.app_name));
        Spanned offerText = Html.fromHtml(getString(R.string.eol_offer_description));

        TextView tv = (TextView) findViewById(R.id.tvMessage);
        tv.setText(messageText);

        tv = (TextView) findViewById(R.id.tvOffer);
        tv.setText(offerText);
    }
    private boolean isLargeScreen(Context context) {
        // Masks out the size bits of screenLayout and compares them with LARGE, so large and
        // extra-large layouts count while small and normal do not.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
    @Override
    protected void onResume() {
        super.onResume();

        Intent intent = getIntent();
        // Only the presence of the extra matters, not its value; the flag is written on each
        // resume of such an intent and only ever set to true.
        if (intent.hasExtra("start_from_notification")) {
            PreferenceStore preferenceStore = new PreferenceStore(EolActivity.this);
            if(preferenceStore !=null)
            preferenceStore.putBoolean("EOL_NOTIFICATION_SHOWED", true);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

        case R.id.imgButtonClose:
            finish();
            break;

        case R.id.btnGetOffer:
            openMarket();
            break;
        }
    }

    private void openMarket() {
        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        marketIntent.setData(Uri.parse("market://details?id=com.lantavia.security&referrer=utm_source%3Deol_tuneup%26promo_campaign%3Dead73bf5-3f84-4b77-b4b2-f5a85df69384"));
        // With no app that handles the market scheme, startActivity throws
        // ActivityNotFoundException, which is caught so the click does nothing instead of
        // crashing.
        try {
            startActivity(marketIntent);
        } catch (ActivityNotFoundException e) {
            // no app store on this device
        }
    }
}
