/*
 * Drives the image detail flow with Robolectric. Each test runs a real "cat" search in
 * MainActivity, taps a result tile and builds ImageDetailActivity from the intent that tap
 * started. The helpers are meant to be called in order: detail opens the pager, page waits for one
 * pager fragment's grid, header waits until that grid's first tile shows a loaded image, and full
 * taps that image to open SingleImageViewActivity. Before each test the static search options and
 * the state that Waits.reset clears are reset, so filters or image loads from an earlier test
 * cannot carry over. The results field holds the search list that the pager was built from, and
 * assertions compare against it.
 */
package com.ixneno.bestimage.searchtool;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.ixneno.bestimage.searchtool.Model.ImageData;
import com.ixneno.bestimage.searchtool.Model.SearchOptions;
import com.ixneno.bestimage.searchtool.activities.ImageDetailActivity;
import com.ixneno.bestimage.searchtool.activities.MainActivity;
import com.ixneno.bestimage.searchtool.activities.MainScreenActivity;
import com.ixneno.bestimage.searchtool.activities.SingleImageViewActivity;
import com.ixneno.bestimage.searchtool.adapters.ImageDetailPagerAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {
    /**
     * Set by detail from the main screen's list, so tests must call detail before indexing it.
     */
    private ArrayList<ImageData> results;

    @Before
    public void reset() {
        // The options are static; a filter left by another test, such as the animated/transparent
        // pair in SearchTest.retry, would otherwise narrow this search.
        MainActivity.options = new SearchOptions();
        Waits.reset();
    }

    /**
     * Scrolls first because a RecyclerView only binds holders near the visible window; without the
     * scroll, a far position stays null and the wait times out.
     */
    private static View tile(RecyclerView grid, int p) throws Exception {
        grid.scrollToPosition(p);
        Waits.until(() -> grid.findViewHolderForAdapterPosition(p) != null);
        return grid.findViewHolderForAdapterPosition(p).itemView;
    }

    private ImageDetailActivity detail(int p) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("SearchString", "cat")).setup().get();
        tile(main.findViewById(R.id.recyclerView), p).performClick();
        // Checks only that the tap started an activity for a result with code 901; the intent
        // itself is read back on the last line of this method.
        assertEquals(901, shadowOf(main).getNextStartedActivityForResult().requestCode);
        // Captured after the tap, so it is the same list the detail pager receives.
        results = main.imageDataArrayList;
        return Robolectric.buildActivity(ImageDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /**
     * Waits until the pager has created the fragment for page p and its view exists. The cast
     * relies on each detail page's root view being the grid itself, with the header at position 0.
     */
    private static RecyclerView page(ImageDetailActivity a, int p) throws Exception {
        ViewPager pager = a.findViewById(R.id.viewPager);
        ImageDetailPagerAdapter adapter = (ImageDetailPagerAdapter) pager.getAdapter();
        Waits.until(() -> adapter.getFragment(p) != null && adapter.getFragment(p).getView() != null);
        return (RecyclerView) adapter.getFragment(p).getView();
    }

    private static View header(ImageDetailActivity a, int p) throws Exception {
        // The header is the grid's first item; the method returns only after its image has
        // finished loading.
        View h = tile(page(a, p), 0);
        shown(h.findViewById(R.id.imageData), h.findViewById(R.id.progressBar));
        return h;
    }

    /**
     * Counts as loaded only when the progress bar is gone and the drawable is a bitmap or a GIF,
     * so a placeholder of any other Drawable type keeps the wait going.
     */
    private static void shown(ImageView img, View progress) throws Exception {
        Waits.until(() -> progress.getVisibility() == View.GONE
                && (img.getDrawable() instanceof BitmapDrawable || img.getDrawable() instanceof GifDrawable));
    }

    private static SingleImageViewActivity full(ImageDetailActivity a, int p) throws Exception {
        // Tapping the header image must start the full-screen view. Waiting for that view's image
        // means its share and wallpaper menu items have a drawable to act on.
        header(a, p).findViewById(R.id.imageData).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SingleImageViewActivity.class.getName(), next.getComponent().getClassName());
        SingleImageViewActivity s = Robolectric.buildActivity(SingleImageViewActivity.class, next).setup().get();
        shown(s.findViewById(R.id.fullImageView), s.findViewById(R.id.progressBar));
        return s;
    }

    private static void assertShared(Activity a, ImageData d) throws Exception {
        // The chooser may only start after work delivered through the main looper, so this polls
        // instead of reading at once.
        Waits.until(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Both the stream URI and the file in the share folder must be named image_1.<mimetype>;
        // for a "jpg" item that is image_1.jpg.
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/image_1." + d.getMimetype()));
        File f = new File(FileUtils.shareImageDir(a), "image_1." + d.getMimetype());
        assertNotNull(BitmapFactory.decodeFile(f.getPath()));
        // Deleting the file proves it existed. It also means the second share in share() is
        // checked against a newly written file, not the one left by the first share.
        assertTrue(f.delete());
    }

    private static void assertWallpaper(ImageView img) {
        Drawable d = img.getDrawable();
        // A GIF is compared by its first frame. sameAs compares size and pixels with the bitmap
        // the shadow WallpaperManager received.
        Bitmap shown = d instanceof GifDrawable ? ((GifDrawable) d).getFirstFrame() : ((BitmapDrawable) d).getBitmap();
        assertTrue(shown.sameAs(shadowOf(WallpaperManager
                .getInstance(RuntimeEnvironment.getApplication())).getBitmap(WallpaperManager.FLAG_SYSTEM)));
    }

    private static PopupMenu menu(View header) {
        // The click opens the popup without returning it, so the shadow's latest popup is read
        // instead.
        header.findViewById(R.id.menu).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    /** A result opens its detail page; swiping shows the others with image, download, share and menu. */
    @Test
    public void detailPages() throws Exception {
        // Opening at position 4 lets the loop below check a page on either side of the start page.
        ImageDetailActivity a = detail(4);
        ViewPager pager = a.findViewById(R.id.viewPager);
        assertEquals(4, pager.getCurrentItem());
        // The pager holds exactly one page per search result.
        assertEquals(results.size(), pager.getAdapter().getCount());
        // Visits the start page, the next page and the page before the start, checking that each
        // header has its three controls.
        for (int p : new int[]{4, 5, 3}) {
            pager.setCurrentItem(p);
            View h = header(a, p);
            for (int id : new int[]{R.id.download, R.id.share, R.id.menu}) assertTrue(h.findViewById(id).isShown());
        }
    }

    /** Download asks for storage permission first, then saves image_<millis>.<type> in the downloads folder. */
    @Test
    public void download() throws Exception {
        ImageDetailActivity a = detail(1);
        View h = header(a, 1);
        h.findViewById(R.id.download).performClick();
        // Only the low 16 bits are compared, so the check matches the code the app passed and
        // ignores any bits set above it.
        assertEquals(MainScreenActivity.RC_STORAGE_PERMISSIONS, shadowOf(a).getLastRequestedPermission().requestCode & 0xffff);
        File dir = FileUtils.downlodDir(a);
        // This first click, made without permission, must save nothing; the check assumes the
        // downloads folder starts empty.
        assertEquals(0, dir.list().length);
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        h.findViewById(R.id.download).performClick();
        Waits.until(() -> "Image saved".equals(ShadowToast.getTextOfLatestToast()));
        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        // The saved name is image_, then digits, then the item's mimetype; decoding the file
        // proves it holds a real image.
        assertTrue(files[0].getName().matches("image_\\d+\\." + results.get(1).getMimetype()));
        assertNotNull(BitmapFactory.decodeFile(files[0].getPath()));
    }

    /** Share from detail and from the full-screen view writes image_1.<type> and opens the chooser. */
    @Test
    public void share() throws Exception {
        ImageDetailActivity a = detail(2);
        // First share comes from the detail header; the second comes from the full-screen menu for
        // the same item.
        header(a, 2).findViewById(R.id.share).performClick();
        assertShared(a, results.get(2));
        SingleImageViewActivity s = full(a, 2);
        shadowOf(s).clickMenuItem(R.id.share);
        assertShared(s, results.get(2));
    }

    /** Detail menu → open gives a view intent for the image's page. */
    @Test
    public void openPage() throws Exception {
        ImageDetailActivity a = detail(3);
        PopupMenu popup = menu(header(a, 3));
        // Calls the popup's click listener directly with the open item, because the shadow popup
        // is never clicked through its views.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.open));
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The view intent's data must be the item's openUrl unchanged.
        assertEquals(results.get(3).openUrl, view.getDataString());
    }

    /** Set wallpaper from the detail menu and from the full-screen view sets the shown image. */
    @Test
    public void wallpaper() throws Exception {
        ImageDetailActivity a = detail(0);
        View h = header(a, 0);
        PopupMenu popup = menu(h);
        // Sets the wallpaper from the header's own image through the popup menu.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.setWallpaper));
        assertWallpaper(h.findViewById(R.id.imageData));
        ((ViewPager) a.findViewById(R.id.viewPager)).setCurrentItem(1);
        SingleImageViewActivity s = full(a, 1);
        shadowOf(s).clickMenuItem(R.id.setWallpaper);
        // Setting the wallpaper from the full-screen view finishes after delayed main-looper work,
        // so the test advances the looper by 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertWallpaper(s.findViewById(R.id.fullImageView));
    }

    /** Tapping the detail image shows it full-screen. */
    @Test
    public void fullScreen() throws Exception {
        SingleImageViewActivity s = full(detail(5), 5);
        // The full-screen view receives the tapped item as the "imageData" extra, and its
        // oImageUrl must match the search result at that position.
        ImageData shown = s.getIntent().getParcelableExtra("imageData");
        assertEquals(results.get(5).oImageUrl, shown.oImageUrl);
    }

    /** Related images fill the grid under the header; tapping one opens its detail. */
    @Test
    public void relatedImages() throws Exception {
        ImageDetailActivity a = detail(1);
        RecyclerView grid = page(a, 1);
        // Tapping relatedImage in the header starts loading related images into the same grid.
        tile(grid, 0).findViewById(R.id.relatedImage).performClick();
        Waits.until(() -> grid.getAdapter().getItemCount() > 2);
        // The related load must add as many rows as the original search returned, on top of the
        // two rows the grid had before.
        assertEquals(results.size() + 2, grid.getAdapter().getItemCount());
        tile(grid, 3).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ImageDetailActivity.class.getName(), next.getComponent().getClassName());
        // Tapping grid position 3 must open a new detail screen with currentPos 2, which is the
        // grid position minus one.
        assertEquals(2, next.getIntExtra("currentPos", -1));
    }
}
