package com.qihoo.baodian;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** About shows the version and opens the licence; the legal texts come from the assets, links work. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void aboutOpensTheLicenceWhoseLinkOpens() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Version 1.0.0", ((TextView) about.findViewById(R.id.versionTextView)).getText().toString());
        about.findViewById(R.id.softwareLicenseTextView).performClick();
        Intent next = shadowOf(about).getNextStartedActivity();
        assertEquals("license", next.getStringExtra("declare_type"));

        DeclareActivity declare = Robolectric.buildActivity(DeclareActivity.class, next).setup().get();
        TextView text = (TextView) declare.findViewById(R.id.declareTextView);
        assertEquals("This is the app's licence text. The app and its content are offered as they are.\n"
                + "The full terms: https://www.service.example/terms\n", text.getText().toString());
        UrlClickSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), UrlClickSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(text);
        Intent opened = shadowOf(declare).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://www.service.example/terms", opened.getDataString());
    }

    @Test
    public void pageLinkOpensThePrivacyText() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("baodian://declare?declare_type=privacy"));
        DeclareActivity declare = Robolectric.buildActivity(DeclareActivity.class, link).setup().get();
        assertEquals("This is the app's privacy text. See the licence for the terms of use.\n",
                ((TextView) declare.findViewById(R.id.declareTextView)).getText().toString());
    }
}
