/*
 * Exercises MainScreenActivity and the screens it leads to: search history on home and on its own
 * screen, downloaded images, sharing the app, the rating dialog and the privacy and terms links.
 * home(n) stores history in AppPref before the activity is built, so the screen shows what
 * preferences held at creation. The helpers read the visible rows of whichever list a screen has,
 * follow each started intent and build the next activity from it. The h1000dp qualifier gives a
 * tall screen, so every row a test checks is laid out as a child view at once.
 */
package com.ixneno.bestimage.searchtool;

import android.app.*;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.*;
import android.support.v7.widget.RecyclerView;
import android.widget.*;
import com.codemybrainsout.ratingdialog.RatingDialog;
import com.ixneno.bestimage.searchtool.activities.*;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import java.io.*;
import java.time.Duration;
import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class HomeTest {

    @Before
    public void reset() {
        Waits.reset();
    }

    /**
     * Adds q1 through qn in order, so qn is the newest; this runs before the activity is set up so
     * the first layout already includes them.
     */
    private MainScreenActivity home(int n) {
        AppPref p = new AppPref(RuntimeEnvironment.getApplication());
        for (int i = 1; i <= n; i++) p.addHistory("q" + i);
        return Robolectric.buildActivity(MainScreenActivity.class).setup().get();
    }

    private RecyclerView list(Activity a) {
        // Runs pending main-looper work so adapter changes are laid out before children are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Home uses its history list and every other screen uses recyclerView, which lets one set
        // of helpers serve all the screens.
        return a.findViewById(a instanceof MainScreenActivity ? R.id.historyRecyclerView : R.id.recyclerView);
    }

    /**
     * Reads only attached child views, so a row outside the laid-out area would be missed. The
     * "More...." row is read the same way as the other rows.
     */
    private List<String> rows(Activity a) {
        List<String> r = new ArrayList<>();
        RecyclerView v = list(a);
        for (int i = 0; i < v.getChildCount(); i++)
            r.add(((TextView) v.getChildAt(i).findViewById(R.id.historyText)).getText().toString());
        return r;
    }

    private boolean empty(Activity a) {
        // The empty state needs both conditions: the message is shown and the list is hidden.
        return a.findViewById(R.id.noHistory).isShown() && !a.findViewById(R.id.historyRecyclerView).isShown();
    }

    private List<String> stored() {
        // Reads what AppPref has stored, so the screens can be checked against the stored list.
        return new AppPref(RuntimeEnvironment.getApplication()).getHistory(2);
    }

    private Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    private Intent chosen(Activity a) {
        // Unwraps the chooser and returns the inner ACTION_SEND intent, after checking both
        // actions.
        Intent c = next(a);
        assertEquals(Intent.ACTION_CHOOSER, c.getAction());
        Intent s = c.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, s.getAction());
        return s;
    }

    private Intent is(Class<?> c, Intent i) {
        // Fails unless the intent targets class c, and returns the intent so calls can be chained.
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    private <T extends Activity> T open(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, is(c, i)).setup().get();
    }

    /** Home: the empty message, or the five newest and "More....". */
    @Test
    public void home() {
        assertTrue(empty(home(0)));
        MainScreenActivity a = home(7);
        assertFalse(empty(a));
        // With seven entries, home lists the five newest, newest first, followed by the "More...."
        // row.
        assertEquals("[q7, q6, q5, q4, q3, More....]", rows(a).toString());
    }

    /** History screen: search, delete, clear all; home shows it. */
    @Test
    public void historyScreen() {
        MainScreenActivity a = home(7);
        // Child 5 is the "More...." row, which opens the history screen with request code 103.
        list(a).getChildAt(5).performClick();
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(103, r.requestCode);
        HistoryActivity h = open(HistoryActivity.class, r.intent);
        assertEquals(stored(), rows(h));
        // Tapping the newest row searches it: MainActivity receives "q7" as SearchString.
        list(h).getChildAt(0).performClick();
        assertEquals("q7", is(MainActivity.class, next(h)).getStringExtra("SearchString"));
        // Deleting the first row removes q7 from storage at once; the other six keep their order.
        list(h).getChildAt(0).findViewById(R.id.deleteHistory).performClick();
        assertEquals("[q6, q5, q4, q3, q2, q1]", stored().toString());
        shadowOf(h).clickMenuItem(R.id.clearAll);
        assertTrue(stored().isEmpty() && rows(h).isEmpty());
        h.onBackPressed();
        assertEquals(103, shadowOf(h).getResultCode());
        // Sends the history screen's 103 result back to home, which must then show the empty state
        // because clear all removed everything.
        shadowOf(a).receiveResult(r.intent, 103, shadowOf(h).getResultIntent());
        assertTrue(empty(a));
    }

    /** Delete on home; removing the last shows the empty message. */
    @Test
    public void deleteOnHome() {
        MainScreenActivity a = home(2);
        list(a).getChildAt(0).findViewById(R.id.deleteHistory).performClick();
        assertEquals("[q1]", stored().toString());
        // With one entry left, home still adds the "More...." row after it.
        assertEquals("[q1, More....]", rows(a).toString());
        list(a).getChildAt(0).findViewById(R.id.deleteHistory).performClick();
        // Deleting the last entry empties storage and switches home to the empty message.
        assertTrue(stored().isEmpty() && empty(a));
    }

    /** Downloads newest first; full-screen share and wallpaper; long press deletes. */
    @Test
    public void downloads() throws Exception {
        File dir = FileUtils.downlodDir(RuntimeEnvironment.getApplication());
        File[] f = {new File(dir, "a.png"), new File(dir, "b.png")};
        for (int i = 0; i < 2; i++) {
            Bitmap b = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
            // Red for a.png and blue for b.png, so later pixel checks show which file was used.
            b.eraseColor(i == 0 ? Color.RED : Color.BLUE);
            try (FileOutputStream o = new FileOutputStream(f[i])) {
                b.compress(Bitmap.CompressFormat.PNG, 100, o);
            }
            // Gives timestamps of 9000 and 18000, so b.png is newer and must be listed first.
            f[i].setLastModified(9000L * i + 9000);
        }
        MainScreenActivity a = home(0);
        shadowOf(a).clickMenuItem(R.id.downloadedImage);
        // The drawer item and the download button both open DownloadedImageActivity; this first
        // intent is only checked, and the second one is built.
        is(DownloadedImageActivity.class, next(a));
        a.findViewById(R.id.download).performClick();
        DownloadedImageActivity d = open(DownloadedImageActivity.class, next(a));
        assertEquals(2, list(d).getChildCount());
        list(d).getChildAt(0).performClick();
        Intent i = next(d);
        assertTrue(i.getBooleanExtra("FromDownloded", false));
        // Child 0 is b.png, the newest file, and its absolute path is passed as imageUrl with the
        // FromDownloded flag set.
        assertEquals(f[1].getAbsolutePath(), i.getStringExtra("imageUrl"));
        SingleImageViewActivity s = open(SingleImageViewActivity.class, i);
        ImageView v = s.findViewById(R.id.fullImageView);
        Waits.until(() -> v.getDrawable() instanceof BitmapDrawable);
        shadowOf(s).clickMenuItem(R.id.share);
        assertEquals("b.png", ((Uri) chosen(s).getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
        shadowOf(s).clickMenuItem(R.id.setWallpaper);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // A blue top-left pixel shows that b.png, and not a.png, became the wallpaper.
        assertEquals(Color.BLUE, shadowOf(WallpaperManager.getInstance(s)).getBitmap(WallpaperManager.FLAG_SYSTEM).getPixel(0, 0));
        list(d).getChildAt(0).performLongClick();
        // A long press deletes the file from disk and removes its row.
        assertFalse(f[1].exists());
        assertEquals(1, list(d).getChildCount());
    }

    /** Share the app: chooser with the app's text and store address. */
    @Test
    public void shareApp() {
        MainScreenActivity a = home(0);
        shadowOf(a).clickMenuItem(R.id.share);
        String t = chosen(a).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(t.startsWith("Quick Image Search"));
        // The shared text must begin with the app's name and end with a store link that contains
        // this package name.
        assertTrue(t.endsWith("play.google.com/store/apps/details?id=" + a.getPackageName()));
    }

    /** Rate: first back shows the dialog; feedback emails; then "Already Submitted". */
    @Test
    public void rate() {
        MainScreenActivity a = home(0);
        shadowOf(a).clickMenuItem(R.id.rateUs);
        // The menu item shows the rating dialog; it is dismissed so the back press below can be
        // tested on its own.
        assertTrue(ShadowDialog.getLatestDialog() instanceof RatingDialog);
        ShadowDialog.getLatestDialog().dismiss();
        a.onBackPressed();
        RatingDialog d = (RatingDialog) ShadowDialog.getLatestDialog();
        // The first back press shows the dialog again instead of finishing the activity, and
        // records the rating flag in AppPref.
        assertTrue(d.isShowing() && !a.isFinishing() && AppPref.IsRateUS(a));
        ((RatingBar) d.findViewById(R.id.dialog_rating_rating_bar)).setRating(2);
        ((EditText) d.findViewById(R.id.dialog_rating_feedback)).setText("slow");
        // A rating of 2 with feedback text brings up the feedback form; submitting it must start a
        // mailto view whose body begins with that text.
        d.findViewById(R.id.dialog_rating_button_feedback_submit).performClick();
        Intent e = next(a);
        assertEquals(Intent.ACTION_VIEW, e.getAction());
        assertEquals("mailto", e.getData().getScheme());
        assertTrue(e.getStringExtra(Intent.EXTRA_TEXT).startsWith("slow"));
        shadowOf(a).clickMenuItem(R.id.rateUs);
        assertEquals("Already Submitted", ShadowToast.getTextOfLatestToast());
        // After feedback, the menu item only shows the "Already Submitted" toast and opens no new
        // dialog.
        assertSame(d, ShadowDialog.getLatestDialog());
        a.onBackPressed();
        // Once feedback has been sent, back finishes the activity.
        assertTrue(a.isFinishing());
    }

    /** The privacy and terms items open their addresses. */
    @Test
    public void privacyTerms() {
        MainScreenActivity a = home(0);
        shadowOf(a).clickMenuItem(R.id.nav_privacy);
        // Each item starts a view of the matching ImageSearchDisclosure URI.
        assertEquals(Uri.parse(ImageSearchDisclosure.strPrivacyUri), next(a).getData());
        shadowOf(a).clickMenuItem(R.id.nav_terms);
        Intent t = next(a);
        assertEquals(Intent.ACTION_VIEW, t.getAction());
        assertEquals(Uri.parse(ImageSearchDisclosure.strTermsUri), t.getData());
    }
}
