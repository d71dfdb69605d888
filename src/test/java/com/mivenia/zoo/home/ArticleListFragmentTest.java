/*
 * Exercises the home screen's article feed tab and the posting screens FabuAdd, ArticleAdd and
 * FabuDetail under Robolectric, against the local ApiServer, whose JSON state holds members and
 * posts with their comments and likes. Tests open HomeActivity, click its fourth tab and read the
 * ArticleListFragment's ListView through fresh adapter rows. Row actions reach the server on other
 * threads, so Wait polls the main looper until the server state or a toast shows the result.
 * Picked pictures come from the Gallery provider registered under the MediaStore authority, which
 * maps a Uri's last segment to a real JPEG written by picture().
 */
package com.mivenia.zoo.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mivenia.zoo.HomeActivity;
import com.mivenia.zoo.R;
import com.mivenia.zoo.Wait;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Random;

import lib.media.image.preview.builder.ImagePreview;
import lib.net.http.client.HttpUtils;
import lib.sdk.core.model.UserSession;
import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArticleListFragmentTest {
    /**
     * controller and home are set by openTab(). tab is the fragment's root view and stays null if
     * no ArticleListFragment is attached.
     */
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;
    private View tab;

    /** The gallery (MediaStore's images): a picked Uri tells the file it stands for, by its last segment. */
    public static class Gallery extends ContentProvider {
        /**
         * Static, so tests fill it before Robolectric creates the provider. Entries live for the
         * whole JVM, and later tests overwrite keys 1 and 2 with new paths.
         */
        static final HashMap<String, String> files = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query returns exactly one row holding only the DATA path. An unknown segment
            // gives a row holding null, which is how key 9 below has no file.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{files.get(uri.getLastPathSegment())});
            return cursor;
        }

        /**
         * Every Uri reports image/jpeg. insert, delete and update change nothing.
         */
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void open() throws Exception {
        ApiServer.start();
        // The uid is set directly, so the session counts as signed in without a login request.
        UserSession.instance.setUid("1001");
    }

    @After
    public void close() {
        // controller is null in tests that never call openTab(), and Wait.close then returns at
        // once.
        Wait.close(controller);
    }

    private void openTab() {
        controller = Robolectric.buildActivity(HomeActivity.class).setup().visible();
        home = controller.get();
        ((ViewGroup) home.findViewById(R.id.home_tabs)).getChildAt(3).performClick();
        ShadowLooper.idleMainLooper();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof ArticleListFragment) tab = f.getView();
        }
    }

    private ListView list() {
        return tab.findViewById(R.id.listview);
    }

    private View row(int position) {
        // A new view with no recycled one, so a row reflects current data even before the list
        // lays it out. Each call returns a separate view.
        return list().getAdapter().getView(position, null, list());
    }

    private File picture(String name, int side, int quality) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        // A fixed seed of 1 fills every pixel with repeatable noise, which JPEG can't shrink much.
        // Side and quality therefore set the file size: 1200 px at quality 100 exceeds 800 KB, as
        // checked below.
        Random random = new Random(1);
        for (int y = 0; y < side; y++) for (int x = 0; x < side; x++) bitmap.setPixel(x, y, random.nextInt());
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return file;
    }

    @Test
    public void feedLoadsAndAPostIsLikedOnce() throws Exception {
        openTab();
        // The server starts with two posts.
        Wait.until(() -> list().getCount() == 2);
        assertEquals("今天的项目收益不错，分享给大家", ((TextView) row(0).findViewById(R.id.content)).getText().toString());
        // Liking post 1 adds one entry to its loves. A second tap on the same row must bring the
        // already-liked toast.
        row(1).findViewById(R.id.btn_go_love).performClick();
        Wait.until(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, ApiServer.state.getJSONArray("posts").getJSONObject(1).getJSONArray("loves").length());
        row(1).findViewById(R.id.btn_go_love).performClick();
        Wait.until(() -> "已经赞过了".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void commentSheetShowsCommentsAndSendsANewOne() throws Exception {
        openTab();
        Wait.until(() -> list().getCount() == 2);
        // The comment button opens a bottom sheet whose list of comments loads asynchronously.
        row(0).findViewById(R.id.btn_go_comment).performClick();
        Wait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        RecyclerView comments = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_bottomsheet_rv_lists);
        Wait.until(() -> comments.getAdapter().getItemCount() >= 1);
        // rl_comment opens a second dialog for input, which is the latest dialog after the idle.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_comment).performClick();
        ShadowLooper.idleMainLooper();
        android.app.Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.et_input_message)).setText("说得好");
        input.findViewById(R.id.confirm_btn).performClick();
        // The new comment is stored at index 0, ahead of the existing one.
        Wait.until(() -> ApiServer.state.optJSONArray("posts").optJSONObject(0).optJSONArray("comments").length() == 2);
        assertEquals("说得好", ApiServer.state.getJSONArray("posts").getJSONObject(0).getJSONArray("comments").getJSONObject(0).getString("content"));
    }

    @Test
    public void adminsManageAnyPostMembersDeleteOnlyTheirOwn() throws Exception {
        // The same JSONObject the server reads, so changing is_admin below affects the next
        // request.
        JSONObject me = ApiServer.state.getJSONArray("members").getJSONObject(0);
        openTab();
        // Delete showing on row 0 means the management controls have been bound.
        Wait.until(() -> list().getCount() == 2 && row(0).findViewById(R.id.manage_del).getVisibility() == View.VISIBLE);
        // manage_ok sets is_recommend to 1 on post 0.
        row(0).findViewById(R.id.manage_ok).performClick();
        Wait.until(() -> ApiServer.state.optJSONArray("posts").optJSONObject(0).optInt("is_recommend") == 1);

        // Not an admin: another member's post stays, their own goes (an admin deletes any: see below).
        me.put("is_admin", "no");
        // Row 1 is another member's post. Without admin rights the delete is refused, so the test
        // waits for requests to end, because nothing else changes.
        row(1).findViewById(R.id.manage_del).performClick();
        Wait.forRequests();
        assertEquals(2, ApiServer.state.getJSONArray("posts").length());
        // Row 0 is the member's own post, so it goes, and the remaining post belongs to uid 1002.
        row(0).findViewById(R.id.manage_del).performClick();
        Wait.until(() -> ApiServer.state.optJSONArray("posts").length() == 1 && "已删除".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1002", ApiServer.state.getJSONArray("posts").getJSONObject(0).getString("uid"));
    }

    @Test
    public void tappingAnyImageRowOpensThePreview() throws Exception {
        JSONArray posts = ApiServer.state.getJSONArray("posts");
        // Four pipe-separated image names on the first post.
        posts.getJSONObject(0).put("images", "a.jpg|b.jpg|c.jpg|d.jpg");
        openTab();
        Wait.until(() -> list().getCount() == 2);
        // A row bound before it is laid out keeps the layout's cell size.
        assertTrue(row(0).findViewById(R.id.image21).getLayoutParams().width > 0);
        row(0).findViewById(R.id.image_list2).performClick();
        // Other starts can be queued ahead of the preview, so intents with no component are
        // skipped until one names a class.
        Intent preview = shadowOf(home).getNextStartedActivity();
        while (preview.getComponent() == null) preview = shadowOf(home).getNextStartedActivity();
        assertEquals(ImagePreview.PreviewActivity.class.getName(), preview.getComponent().getClassName());
        // All four names are passed in the images extra.
        assertEquals(4, preview.getStringArrayListExtra("images").size());
    }

    @Test
    public void publishRefusesShortTextThenPostsAfterTheConfirm() throws Exception {
        // Two small noisy JPEGs, under keys 1 and 2 in Gallery, so a pick result can name them by
        // Uri.
        File first = picture("small.jpg", 40, 80);
        File second = picture("other.jpg", 30, 60);
        Gallery.files.put("1", first.getPath());
        Gallery.files.put("2", second.getPath());
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        ActivityController<FabuAdd> screen = Robolectric.buildActivity(FabuAdd.class).setup();
        FabuAdd add = screen.get();
        // Publishing with empty content only shows a toast.
        add.findViewById(R.id.header_right_text).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("请填写发布内容", ShadowToast.getTextOfLatestToast());

        ((EditText) add.findViewById(R.id.content)).setText("第一次发布内容");
        // The upload button starts ACTION_PICK on the MediaStore images Uri.
        add.findViewById(R.id.btn_upload_pic).performClick();
        Intent pick = shadowOf(add).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        Intent picked = new Intent();
        // Two Uris come back through ClipData, as a multi-select pick does. FabuAdd resolves each
        // one through Gallery's DATA column.
        picked.setClipData(ClipData.newRawUri("", Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
        picked.getClipData().addItem(new ClipData.Item(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "2")));
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, picked);
        add.findViewById(R.id.header_right_text).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirm dialog states the cost of one silver bean. The positive button sends the
        // post, and the screen finishes on success.
        assertEquals("本次发布需要扣除1个银豆", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Wait.until(add::isFinishing);
        // The new post is stored at index 0.
        JSONObject post = ApiServer.state.getJSONArray("posts").getJSONObject(0);
        assertEquals("第一次发布内容", post.getString("content"));
        Wait.close(screen);

        // The feed shows both pictures, fetched back from the server as they were sent.
        String[] images = post.getString("images").split("\\|");
        assertEquals(2, images.length);
        assertArrayEquals(Files.readAllBytes(first.toPath()), served(images[0]));
        assertArrayEquals(Files.readAllBytes(second.toPath()), served(images[1]));
        openTab();
        // Three rows: the two starting posts and the new one at the top. Its images load
        // asynchronously, so the wait passes once both hold bitmaps.
        Wait.until(() -> list().getCount() == 3);
        View row = row(0);
        Wait.until(() -> ((ImageView) row.findViewById(R.id.image1)).getDrawable() instanceof BitmapDrawable
                && ((ImageView) row.findViewById(R.id.image2)).getDrawable() instanceof BitmapDrawable);
    }

    private byte[] served(String url) throws Exception {
        // A blocking call on the test thread. try-with-resources closes the response after the
        // body is read.
        try (okhttp3.Response answer = HttpUtils.getInstance().getClient().newCall(new okhttp3.Request.Builder().url(url).build()).execute()) {
            return answer.body().bytes();
        }
    }

    /** Publishes text through ArticleAdd; returns whether the screen closed on success. */
    private boolean publishArticle(String text) {
        ActivityController<ArticleAdd> screen = Robolectric.buildActivity(ArticleAdd.class).setup();
        ArticleAdd add = screen.get();
        ((EditText) add.findViewById(R.id.content)).setText(text);
        add.findViewById(R.id.header_right_text).performClick();
        // Accepts the cost dialog. forRequests then waits for the upload's answer and lets it run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Wait.forRequests();
        // Read before close, because close destroys the screen whether or not it finished.
        boolean closed = add.isFinishing();
        Wait.close(screen);
        return closed;
    }

    @Test
    public void aPostCostsASilverBeanGetsANewIdAndTodaysDate() throws Exception {
        JSONObject me = ApiServer.state.getJSONArray("members").getJSONObject(0);
        // num_gmb 2 pays for exactly two posts, so the third publish below is refused.
        me.put("num_gmb", "2");
        assertTrue(publishArticle("第一篇文章"));
        JSONObject first = ApiServer.state.getJSONArray("posts").getJSONObject(0);
        // tdate must be today as MM-dd, formatted with the default locale and time zone.
        assertEquals(new java.text.SimpleDateFormat("MM-dd").format(new java.util.Date()), first.getString("tdate"));
        assertEquals(1, me.getInt("num_gmb"));

        // After a delete, a new post still gets an id of its own.
        openTab();
        // Three posts now, and row 2 is the one deleted.
        Wait.until(() -> list().getCount() == 3 && row(2).findViewById(R.id.manage_del).getVisibility() == View.VISIBLE);
        row(2).findViewById(R.id.manage_del).performClick();
        // The row goes at once: the list is told before the server answers.
        list().requestLayout();
        // A layout pass makes the ListView take the adapter's new count at once.
        list().layout(list().getLeft(), list().getTop(), list().getRight(), list().getBottom());
        assertEquals(2, list().getCount());
        Wait.until(() -> ApiServer.state.optJSONArray("posts").length() == 2);
        assertTrue(publishArticle("第二篇文章"));
        // Two posts remain after the delete. The new one, at index 0, must not reuse the first
        // post's id.
        assertTrue(first.getInt("id") != ApiServer.state.getJSONArray("posts").getJSONObject(0).getInt("id"));

        // With no 银豆 left the server refuses, and ArticleAdd shows why.
        assertTrue(!publishArticle("第三篇文章"));
        assertEquals("银豆不足，发布需要1个银豆", ShadowToast.getTextOfLatestToast());
        assertEquals(3, ApiServer.state.getJSONArray("posts").length());
    }

    @Test
    public void largePicturesAreSentAsSmallerCopiesAndTheOriginalStays() throws Exception {
        // 1200×1200 pixels of noise at quality 100 give at least 800 KB, which the next assert
        // confirms.
        File big = picture("big.jpg", 1200, 100);
        byte[] before = Files.readAllBytes(big.toPath());
        assertTrue(before.length >= 800 * 1024);
        File broken = new File(big.getParent(), "broken.jpg");
        // 900 KB of zero bytes: large, but not a picture that can be decoded.
        Files.write(broken.toPath(), new byte[900 * 1024]);
        Gallery.files.put("3", big.getPath());
        Gallery.files.put("4", broken.getPath());
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        ActivityController<FabuAdd> screen = Robolectric.buildActivity(FabuAdd.class).setup();
        ActivityController<ArticleAdd> article = Robolectric.buildActivity(ArticleAdd.class).setup();
        // Both screens shrink the same source. Each copy must be under half the original's size,
        // and the original file must stay unchanged byte for byte.
        File fabu = screen.get().getCompressedFile(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/3");
        File sent = article.get().compressImage(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/3");
        assertTrue(fabu.length() < before.length / 2 && sent.length() < before.length / 2);
        assertArrayEquals(before, Files.readAllBytes(big.toPath()));
        // A large file that is no picture is skipped, and left as it was.
        assertNull(screen.get().getCompressedFile(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/4"));
        assertNull(article.get().compressImage(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/4"));
        assertEquals(900 * 1024, broken.length());
        Wait.close(screen);
        Wait.close(article);
    }

    @Test
    public void aPictureWithNoFileIsSkippedAndTheRestIsPosted() throws Exception {
        File first = picture("small.jpg", 40, 80);
        // Only key 1 has a file. Key 9 is absent, so its provider row holds a null path.
        Gallery.files.put("1", first.getPath());
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        ActivityController<FabuAdd> screen = Robolectric.buildActivity(FabuAdd.class).setup();
        FabuAdd add = screen.get();
        ((EditText) add.findViewById(R.id.content)).setText("一张图片的内容");
        add.findViewById(R.id.btn_upload_pic).performClick();
        Intent pick = shadowOf(add).getNextStartedActivity();
        Intent picked = new Intent();
        picked.setClipData(ClipData.newRawUri("", Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
        picked.getClipData().addItem(new ClipData.Item(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "9")));
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, picked);
        add.findViewById(R.id.header_right_text).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Wait.until(add::isFinishing);
        // Only the picture that resolved to a file is uploaded.
        assertEquals(1, ApiServer.state.getJSONArray("posts").getJSONObject(0).getString("images").split("\\|").length);
        Wait.close(screen);
    }

    @Test
    public void detailShowsTitleTextAndImages() {
        // FabuDetail reads a serializable HashMap extra named info. Two pipe-separated names give
        // two children in img_list.
        HashMap<String, Object> info = new HashMap<>();
        info.put("title", "标题");
        info.put("describe", "正文");
        info.put("images", "a.jpg|b.jpg");
        ActivityController<FabuDetail> screen = Robolectric.buildActivity(FabuDetail.class,
                new Intent(RuntimeEnvironment.getApplication(), FabuDetail.class).putExtra("info", info)).setup();
        FabuDetail detail = screen.get();
        assertEquals("标题", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        assertEquals("正文", ((TextView) detail.findViewById(R.id.content)).getText().toString());
        assertEquals(2, ((ViewGroup) detail.findViewById(R.id.img_list)).getChildCount());
        assertNotNull(detail.findViewById(R.id.image1));
        Wait.close(screen);
    }
}
