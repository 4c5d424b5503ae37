package com.garravio.brinotra.comment;

import static com.garravio.brinotra.VipShopHost.waitText;
import static com.garravio.brinotra.VipShopHost.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.braleno.ggsjc.Host;
import com.garravio.brinotra.R;
import com.garravio.brinotra.VipShopHost;
import com.garravio.brinotra.shop.ShopDetailsActivity_v2;
import com.garravio.brinotra.shop.ShopListActivityV2;
import com.garravio.brinotra.shop.ShopTestAccess;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class CommentTest {

    /**
     * The VipShopHost rule wraps every test in this class.
     */
    @Rule
    public VipShopHost host = new VipShopHost();

    /**
     * user is passed unchanged to ShopTestAccess.shops. Waiting for the three-comment count
     * ensures the details page has loaded before a test clicks anything.
     */
    private static ShopDetailsActivity_v2 coffee(int user) throws Exception {
        ShopListActivityV2 a = ShopTestAccess.shops(user);
        ShopDetailsActivity_v2 d = ShopTestAccess.details(a, 0, "星光咖啡");
        waitText(d, "共有3条酷评");
        return d;
    }

    /** Write a rated comment on a shop: under five characters and no stars are refused first; the shop then shows it. */
    @Test
    public void writeShopComment() throws Exception {
        ShopDetailsActivity_v2 d = coffee(0);
        // The footer comment button starts CommentActivity, which Host.next then builds.
        d.findViewById(R.id.common_footer_details_comment_layout_v2).performClick();
        final CommentActivity c = Host.next(d);
        ((EditText) c.findViewById(R.id.comment_content)).setText("好喝");
        // The checks run in order: "好喝" has two characters and is refused for length before the
        // missing rating is reported.
        c.findViewById(R.id.new_share).performClick();
        waitToast("评论不能少于5个字哦...");
        ((EditText) c.findViewById(R.id.comment_content)).setText("拿铁很顺滑，推荐");
        c.findViewById(R.id.new_share).performClick();
        waitToast("给评个分吧!");
        ((RatingBar) c.findViewById(R.id.comment_mallcoolevel)).setRating(4);
        c.findViewById(R.id.new_share).performClick();
        Host.waitFor("sent", c::isFinishing);
        JSONArray all = Host.backend().data().getJSONArray("commentRecords");
        // The new record is the last one in "commentRecords", and the test expects the 4-star
        // rating to be stored in "s" as "8".
        assertEquals("8", all.getJSONObject(all.length() - 1).getString("s"));
        // The comment screen's result code is delivered to the details page by hand, after which
        // the page shows the new comment and a count of 4.
        shadowOf(d).receiveResult(c.getIntent(), shadowOf(c).getResultCode(), null);
        waitText(d, "拿铁很顺滑，推荐");
        waitText(d, "共有4条酷评");
    }

    /** The shop's comment block opens all its comments, newest first. */
    @Test
    public void readShopComments() throws Exception {
        ShopDetailsActivity_v2 d = coffee(-1);
        d.findViewById(R.id.comment_layout_v2).performClick();
        final CommentListActivity list = Host.next(d);
        final ListView l = list.findViewById(R.id.commentlist_list);
        // Footer views are subtracted so that only comment rows are counted.
        Host.waitFor("comments", () -> l.getAdapter() != null && l.getAdapter().getCount() - l.getFooterViewsCount() == 3);
        waitText(list, "咖啡很香，环境安静。");
    }

    /**
     * A photo from the gallery: it is uploaded, the comment keeps it, and then a short text is enough. While the
     * photo can't be read the post fails and the screen stays for a retry.
     */
    @Test
    public void commentWithAPhotoFromTheGallery() throws Exception {
        // Mounted storage and a copied fixture give the gallery pick a real file. The Gallery
        // provider, created under the authority "media", returns that file's path for the picked
        // URI.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File pic = new File(Environment.getExternalStorageDirectory(), "DCIM/latte.png");
        pic.getParentFile().mkdirs();
        Files.copy(Paths.get("stubs/files/hot_1.png"), pic.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        Robolectric.buildContentProvider(Gallery.class).create("media").get().path = pic.getPath();
        ShopDetailsActivity_v2 d = coffee(1);
        d.findViewById(R.id.common_footer_details_comment_layout_v2).performClick();
        CommentActivity c = Host.next(d);
        c.findViewById(R.id.comment_takephoto).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 从相册选取
        // The dialog starts a chooser for a result, and the intent wrapped in its EXTRA_INTENT
        // must be ACTION_PICK.
        ShadowActivity.IntentForResult pick = shadowOf(c).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // Returning a media content URI makes the activity resolve it through Gallery and show the
        // decoded picture.
        shadowOf(c).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertTrue(((BitmapDrawable) c.imgPhoto.getDrawable()).getBitmap().getWidth() > 0);
        ((EditText) c.findViewById(R.id.comment_content)).setText("拿铁很顺滑，推荐");
        ((RatingBar) c.findViewById(R.id.comment_mallcoolevel)).setRating(5);
        // The count before sending lets the failed attempt prove that nothing was recorded.
        int before = Host.backend().data().getJSONArray("commentRecords").length();
        ShadowBitmapFactory.setAllowInvalidImageData(false); // a missing file decodes to nothing, as on a device
        // With the file deleted the photo cannot be read, so the send must fail, keep the screen
        // open and leave the send button enabled.
        assertTrue(pic.delete());
        c.findViewById(R.id.new_share).performClick();
        waitToast("评论失败");
        assertTrue(!c.isFinishing() && c.findViewById(R.id.new_share).isEnabled());
        assertEquals(before, Host.backend().data().getJSONArray("commentRecords").length());
        // Restoring the file lets the retry succeed, and with a photo attached the single
        // character "赞" is accepted.
        Files.copy(Paths.get("stubs/files/hot_1.png"), pic.toPath());
        ((EditText) c.findViewById(R.id.comment_content)).setText("赞");
        c.findViewById(R.id.new_share).performClick();
        Host.waitFor("sent", c::isFinishing);
        JSONArray all = Host.backend().data().getJSONArray("commentRecords"), ups = Host.backend().data().getJSONArray("uploads");
        JSONObject sent = all.getJSONObject(all.length() - 1), up = ups.getJSONObject(ups.length() - 1);
        assertEquals("赞", sent.getString("c"));
        // The upload path ends with the original file name and has a non-zero size. The comment's
        // "p" is that path under the files host.
        assertTrue(up.getString("path").endsWith("_latte.png") && up.getInt("size") > 0);
        assertEquals("http://files.example/" + up.getString("path"), sent.getString("p"));
    }

    /** The gallery: each picture's file path (the DATA column). */
    public static class Gallery extends ContentProvider {
        /**
         * Set right after the provider is created, and returned by every query.
         */
        String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores the URI, projection and selection and always returns one row.
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{path});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes change nothing: insert returns null, and delete and update report zero rows.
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
