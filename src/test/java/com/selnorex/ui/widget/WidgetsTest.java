/*
 * Robolectric tests exercise the custom widgets on their own: the pull-to-refresh threshold,
 * mapping a touch to an index letter, the tips layout's retry click, replacing the sort bar and
 * item dialog lists, and grouping album pictures by folder. Views are built from the application
 * context with an empty attribute set and laid out at fixed sizes, so touch and drag distances
 * land on known positions. The nested Pictures provider is registered under the "media" authority.
 * It answers every query with the same three rows in two folders.
 */
package com.selnorex.ui.widget;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import cn.com.ixnetix.zs.R;

import com.selnorex.AppTestCase;
import com.selnorex.data.enitity.SortType;
import com.selnorex.ui.widget.custom.SortBar;
import com.selnorex.ui.widget.dialog.SelectItemDialog;
import com.selnorex.ui.widget.custom.MyLetterListView;
import com.selnorex.ui.widget.custom.TipsLayout;
import com.selnorex.ui.widget.photo.AlbumHelper;
import com.selnorex.ui.widget.photo.ImageBucket;
import com.selnorex.ui.widget.pulltorefresh.PullToRefreshBase;
import com.selnorex.ui.widget.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class WidgetsTest extends AppTestCase {

    @Test
    public void pullPastTheHeaderRefreshesAndAShortPullDoesNot() {
        PullToRefreshListView view = new PullToRefreshListView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
        // Without an exact measure and layout the view has no size, and drag distances would not
        // relate to the header height.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        List<String> refreshes = new ArrayList<>();
        view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshes.add("refresh");
            }
        });
        // 60 pixels is too short to trigger a refresh, and 300 is enough.
        drag(view, 60);
        assertEquals(0, refreshes.size());
        drag(view, 300);
        assertEquals(1, refreshes.size());
        // After onRefreshComplete, a further full pull fires the listener again.
        view.onRefreshComplete();
        drag(view, 300);
        assertEquals(2, refreshes.size());
    }

    @Test
    public void letterIndexReportsTheTouchedLetter() {
        MyLetterListView view = new MyLetterListView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
        // A 30 by 270 layout fixes where each letter sits. y 5 reports "#" and y 35 reports "C".
        view.layout(0, 0, 30, 270);
        List<String> letters = new ArrayList<>();
        view.setOnTouchingLetterChangedListener(letters::add);
        touch(view, MotionEvent.ACTION_DOWN, 5);
        touch(view, MotionEvent.ACTION_MOVE, 35);
        // The up event at the same place adds nothing, so only changes of letter reach the
        // listener.
        touch(view, MotionEvent.ACTION_UP, 35);
        assertEquals(List.of("#", "C"), letters);
    }

    @Test
    public void failedViewRetriesButTheEmptyViewDoesNot() {
        TipsLayout tips = new TipsLayout(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
        List<Integer> clicks = new ArrayList<>();
        tips.setITipsLayoutListener(clicks::add);
        // After show(2), clicking layout_load_faile passes that view's id to the listener. After
        // show(5, ...) the same click adds nothing.
        tips.show(2);
        tips.findViewById(R.id.layout_load_faile).performClick();
        assertEquals(List.of(R.id.layout_load_faile), clicks);
        tips.show(5, "无店铺信息", "", R.drawable.ic_empty);
        tips.findViewById(R.id.layout_load_faile).performClick();
        assertEquals(1, clicks.size());
    }

    @Test
    public void sortBarAndItemDialogFollowTheirNewestLists() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        SortBar bar = new SortBar(page);
        List<String> picked = new ArrayList<>();
        bar.setSortBarListener((id, obj) -> picked.add(id + ":" + obj));
        bar.initSortBar(tabs("距离", "人气", "评分"), page);
        // With three tabs, child index 4 reports tab 2, "评分".
        bar.getChildAt(4).performClick();
        // Re-initialising replaces the tabs but keeps the listener, so child 0 now reports "0:全部".
        bar.initSortBar(tabs("全部"), page);
        bar.getChildAt(0).performClick();
        assertEquals(List.of("2:评分", "0:全部"), picked);

        SelectItemDialog dialog = new SelectItemDialog(page, null);
        dialog.setListItem(List.of("微信", "朋友圈"));
        // The second list replaces the first rather than appending, leaving one row.
        dialog.setListItem(List.of("立即前往下载"));
        ListView rows = (ListView) dialog.findViewById(R.id.lv_dialog);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("立即前往下载", rows.getAdapter().getItem(0));
    }

    /**
     * Builds SortType entries with only the title set.
     */
    private static List<SortType> tabs(String... titles) {
        List<SortType> tabs = new ArrayList<>();
        for (String title : titles) {
            SortType tab = new SortType();
            tab.setSortTitle(title);
            tabs.add(tab);
        }
        return tabs;
    }

    @Test
    public void albumGroupsPicturesByFolder() {
        // Registers Pictures under the "media" authority, so MediaStore queries made by
        // AlbumHelper reach it.
        Robolectric.setupContentProvider(Pictures.class, "media");
        AlbumHelper helper = new AlbumHelper();
        helper.init(RuntimeEnvironment.getApplication());
        // Three pictures in two folders give two buckets. Camera comes first with a and b in
        // cursor order, and Screenshots holds one.
        List<ImageBucket> buckets = helper.getImagesBucketList(true);
        assertEquals(2, buckets.size());
        assertEquals("Camera", buckets.get(0).bucketName);
        assertEquals(2, buckets.get(0).count);
        assertEquals(Pictures.path("DCIM/Camera/b.jpg"), buckets.get(0).imageList.get(1).imagePath);
        assertEquals("Screenshots", buckets.get(1).bucketName);
        assertEquals(1, buckets.get(1).count);
    }

    /** MediaStore 的替身：三张图片在两个文件夹 */
    public static class Pictures extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA });
            cursor.addRow(new Object[] { 1, path("DCIM/Camera/a.jpg") });
            cursor.addRow(new Object[] { 2, path("DCIM/Camera/b.jpg") });
            cursor.addRow(new Object[] { 3, path("Pictures/Screenshots/c.png") });
            return cursor;
        }

        /** MediaStore.scanFile：旧版应用交给相机的 file 地址由媒体库换成 content 地址，path 参数带着原文件 */
        @Override
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable(android.content.Intent.EXTRA_STREAM,
                    Uri.parse("content://media/external/file").buildUpon().appendQueryParameter("path", arg).build());
            return out;
        }

        /** 外部存储里的照片路径 */
        public static String path(String name) {
            // Builds the path under Environment's external storage directory, so query rows and
            // the test's expected value match.
            return new java.io.File(android.os.Environment.getExternalStorageDirectory(), name).getPath();
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

}
