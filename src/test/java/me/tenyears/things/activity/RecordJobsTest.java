/*
 * Drives the record, album, photo and share screens against the StubServer with native graphics,
 * so real pixels can be drawn and read. seed signs in, marks thing 101 complete for the user,
 * reloads the user into the app, and puts a red and then a blue photo into MediaStore. shows()
 * then identifies each image by its centre pixel. The job25 tests save a record with a photo, and
 * job26 picks or takes photos and checks that the camera is released. The job27 tests share a
 * record image or the list link, including a share whose image upload fails.
 */
package me.tenyears.things.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.RequestQueue;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import me.tenyears.things.R;
import me.tenyears.things.ThingsApplication;
import me.tenyears.things.ThingsTestBase;
import me.tenyears.things.beans.Thing;
import me.tenyears.things.beans.User;
import me.tenyears.things.views.CameraTextureView;
import me.tenyears.things.dialogs.ShareMenuDialog;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordJobsTest extends ThingsTestBase {
    /**
     * Opaque ARGB colors that sit far apart on the red and blue channels, so shows() cannot
     * mistake one for another.
     */
    private static final int BLUE = 0xFF2050C0, RED = 0xFFC02020, GREEN = 0xFF20A040;
    private User me;

    private void seed() throws Exception {
        me = signIn("me", "Mia", 1);
        // Passes a mutable HashMap copy of the Map.of arguments.
        server.call("/complete.api", new HashMap<>(Map.of("userid", "" + me.getId(), "projectid", "101", "schoolid", "1")));
        // Reloads the user from the server so the app sees the completed project, then reads me
        // back from the app.
        ThingsApplication.getInstance().setUser(JSON.parseObject(server.userView(server.users.get(me.getId()), 0).toJSONString(), User.class));
        me = ThingsApplication.getInstance().getCurrentUser();
        photo(RED);
        // Blue is inserted last. The album tests expect it preselected and placed first after the
        // camera tile.
        photo(BLUE);
    }

    private static void photo(int color) {
        Bitmap b = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        // insertImage returns null on failure, which would leave the album short of photos.
        assertNotNull(MediaStore.Images.Media.insertImage(app().getContentResolver(), b, null, null));
    }

    private JSONObject record() {
        // Returns the signed-in user's first record on the server. get() throws if there is none.
        return server.dynamics.values().stream().filter(d -> d.getIntValue("userid") == me.getId()).findFirst().get();
    }

    private RecordActivity openRecord() {
        RecordActivity a = launch(new Intent(app(), RecordActivity.class).putExtra("projectid", "101").putExtra("isFromThingsFragment", true));
        // The screen counts as loaded once dataScrollView becomes visible.
        waitFor(() -> a.findViewById(R.id.dataScrollView).getVisibility() == View.VISIBLE);
        return a;
    }

    private static void topRight(Activity a) throws InterruptedException {
        Thread.sleep(550);
        click(a.findViewById(R.id.btnTopRightTv));
    }

    private RecordAlbumActivity openAlbum(RecordActivity a) {
        click(a.findViewById(R.id.photoImageBtn));
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        // The record screen asks for the album with request code 2.
        assertEquals(2, started.requestCode);
        RecordAlbumActivity album = launch(started.intent);
        ImageView preview = album.findViewById(R.id.imageView);
        waitFor(() -> shows(preview, BLUE));
        // One more second of looper time runs the album's remaining delayed posts.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return album;
    }

    private static boolean shows(ImageView v, int color) {
        if (!(v.getDrawable() instanceof BitmapDrawable)) return false;
        Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
        int p = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        // The sum of the channel differences must be below 30. BLUE against itself gives 0, while
        // a RED pixel against BLUE gives 160 + 48 + 160 = 368.
        return Math.abs(Color.red(p) - Color.red(color)) + Math.abs(Color.green(p) - Color.green(color)) + Math.abs(Color.blue(p) - Color.blue(color)) < 30;
    }

    @Test
    public void job25_writeRecordWithPhotoAndSave() throws Exception {
        seed();
        RecordActivity a = openRecord();
        TextView button = a.findViewById(R.id.btnTopRightTv);
        assertEquals("记录", button.getText().toString());
        topRight(a);
        // Saving with empty text is refused with a toast.
        assertEquals("请写点什么吧", ShadowToast.getTextOfLatestToast());

        ((EditText) a.findViewById(R.id.recordEditT)).setText("Went at dawn");
        RecordAlbumActivity album = openAlbum(a);
        click(album.findViewById(R.id.btnCrop));
        assertTrue(album.isFinishing());
        // Hands the album's result back as the record screen's activity result, as the system
        // would after the album finishes.
        shadowOf(a).receiveResult(new Intent(app(), RecordAlbumActivity.class), shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        assertEquals(View.VISIBLE, a.findViewById(R.id.descPicIv).getVisibility());
        // Once a photo is chosen, its preview replaces the photo button.
        assertEquals(View.GONE, a.findViewById(R.id.photoImageBtn).getVisibility());

        topRight(a);
        // Waits for the toast that follows a successful save.
        waitFor(() -> "记录成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject rec = record();
        assertEquals("Went at dawn", rec.getString("content"));
        assertTrue(rec.getString("img"), rec.getString("img").startsWith("http://images.example/"));
        assertNotNull(server.uploads.get(rec.getString("img").substring(21)));
        // After saving, the top-right button switches to its share label and the share text
        // appears.
        waitFor(() -> button.getText().toString().equals("分享"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.shareRecordTv).getVisibility());

        RecordActivity again = openRecord();
        ImageView served = again.findViewById(R.id.descPicIv);
        // Reopening loads the saved image from the server, which is the blue photo that was
        // preselected in the album.
        waitFor(() -> shows(served, BLUE));
    }

    @Test
    public void job25_failedPhotoUploadSavesNothing() throws Exception {
        seed();
        RecordActivity a = openRecord();
        ((EditText) a.findViewById(R.id.recordEditT)).setText("Went at dawn");
        RecordAlbumActivity album = openAlbum(a);
        click(album.findViewById(R.id.btnCrop));
        shadowOf(a).receiveResult(new Intent(app(), RecordAlbumActivity.class), shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        // While the set holds PUT, the server fails PUT requests, so the image upload fails.
        server.failing.add("PUT");
        topRight(a);
        waitFor(() -> app().getString(R.string.network_ungelivable).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The user's record still has an empty img after the failed upload.
        assertEquals("", record().getString("img"));
        server.failing.clear();
        // Retrying on the same screen once PUT works again saves the image URL.
        topRight(a);
        waitFor(() -> "记录成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertTrue(record().getString("img").startsWith("http://images.example/"));
    }

    @Test
    public void job26_pickOrTakeRecordPhoto() throws Exception {
        seed();
        RecordActivity a = openRecord();
        RecordAlbumActivity album = openAlbum(a);
        ImageView preview = album.findViewById(R.id.imageView);
        GridView grid = album.findViewById(R.id.gridView);
        // The grid holds the camera tile plus the two seeded photos.
        waitFor(() -> grid.getChildCount() == 3);
        // Tile 0 is the camera, blue sits at 1 and red at 2, with the newest photo first.
        CheckBox blue = grid.getChildAt(1).findViewById(R.id.overlayView), red = grid.getChildAt(2).findViewById(R.id.overlayView);
        assertTrue(blue.isChecked());
        click(red);
        waitFor(() -> shows(preview, RED));
        // Only one photo can be checked at a time.
        assertFalse(blue.isChecked());

        // The camera tile swaps the grid for the camera controls.
        click(grid.getChildAt(0).findViewById(R.id.imageView));
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals(View.VISIBLE, album.findViewById(R.id.cameraBtnGroupLayout).getVisibility());
        album.onBackPressed();
        // Back from the camera returns to the grid instead of finishing, and the earlier pick
        // stays in the preview.
        assertFalse(album.isFinishing());
        assertEquals(View.VISIBLE, grid.getVisibility());
        waitFor(() -> shows(preview, RED));

        // Gives Robolectric a camera so the album can open one.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        click(grid.getChildAt(0).findViewById(R.id.imageView));
        Button shoot = album.findViewById(R.id.takePhotoBtn);
        click(shoot);
        // After a shot, the shutter button shows its retake label.
        assertEquals("重拍", shoot.getText().toString());
        Bitmap shot = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        shot.eraseColor(GREEN);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        shot.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        album.onPictureTaken(jpeg.toByteArray(), null); // what the camera hardware delivers; Robolectric's camera gives no picture
        assertTrue(shows(preview, GREEN));
        album.onBackPressed();
        // Leaving the camera restores the red photo picked earlier.
        waitFor(() -> shows(preview, RED));
        click(grid.getChildAt(0).findViewById(R.id.imageView));
        assertEquals("", shoot.getText().toString()); // back in the camera, the shutter shoots again
        click(shoot);
        album.onPictureTaken(jpeg.toByteArray(), null);
        assertTrue(shows(preview, GREEN));
        click(album.findViewById(R.id.btnCrop));
        shadowOf(a).receiveResult(new Intent(app(), RecordAlbumActivity.class), shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        // The taken picture, not the grid pick, is what reaches the record screen.
        assertTrue(shows(a.findViewById(R.id.descPicIv), GREEN));

        RecordAlbumActivity closed = openAlbum(a);
        click(closed.findViewById(R.id.btnClose));
        assertTrue(closed.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(closed).getResultCode());
        // Closing cancels the album and returns no result data.
        assertNull(shadowOf(closed).getResultIntent());
    }

    /** PhotoActivity, the older photo screen: a shot, good or undecodable, lets go of the camera. */
    @Test
    public void job26_photoScreenLetsGoOfCameraAfterShot() throws Exception {
        seed();
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x20000;
        // Makes the activity manager report the GLES version held in gles2 as the device's
        // configuration.
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo()); // a camera mounted at 0 degrees
        Bitmap shot = Bitmap.createBitmap(240, 180, Bitmap.Config.ARGB_8888); // no wider than the screen: kept unscaled
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        shot.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The Thing extra is the server's view of thing 101, parsed into the app's bean.
        Thing thing = JSON.parseObject(server.thingView(server.things.get(101)).toJSONString(), Thing.class);
        // Runs once with a decodable JPEG and once with three bytes that are not an image.
        for (byte[] data : new byte[][]{jpeg.toByteArray(), {1, 2, 3}}) {
            ActivityController<PhotoActivity> c = Robolectric.buildActivity(PhotoActivity.class, new Intent(app(), PhotoActivity.class).putExtra("Thing", thing)).setup();
            PhotoActivity p = c.get();
            click(p.findViewById(R.id.btnBottom));
            // The bottom button opens a dialog, whose take-photo button shows the camera.
            click(ShadowDialog.getLatestDialog().findViewById(R.id.btnTakePhoto));
            CameraTextureView camera = p.findViewById(R.id.cameraView);
            camera.onSurfaceTextureAvailable(new SurfaceTexture(0), 1, 1); // Robolectric's TextureView gets no surface
            assertNotNull(camera.getCamera());
            p.onPictureTaken(data, null);
            c.pause();
            // After the shot and a pause, the view no longer holds a camera, whether or not the
            // data decoded.
            assertNull("after a shot of " + data.length + " bytes", camera.getCamera());
        }
    }

    @Test
    public void job26_cameraAndBackWithNoPhotos() {
        me = signIn("me", "Mia", 1);
        RecordAlbumActivity album = launch(new Intent(app(), RecordAlbumActivity.class));
        GridView grid = album.findViewById(R.id.gridView);
        // With no photos, the grid holds only the camera tile.
        waitFor(() -> grid.getChildCount() == 1);
        click(grid.getChildAt(0).findViewById(R.id.imageView));
        album.onBackPressed();
        // Back from the camera still returns to the grid.
        assertEquals(View.VISIBLE, grid.getVisibility());
    }

    @Test
    public void job27_shareRecordImageToChatAndMoments() throws Exception {
        seed();
        // Gives the user a record with text and an image, so the record screen opens in share
        // mode.
        server.call("/setdynamic.api", new HashMap<>(Map.of("userid", "" + me.getId(), "projectid", "101", "content", "At dawn", "img", "http://images.example/seed/school1.jpg")));
        List<Runnable> uploads = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(uploads::add); // the upload runs after WeChat answers
        UMSocialService wx = UMServiceFactory.getUMSocialService("com.umeng.share");
        for (int id : new int[]{R.id.btnFriend, R.id.btnFriends}) {
            RecordActivity a = openRecord();
            assertEquals("分享", ((TextView) a.findViewById(R.id.btnTopRightTv)).getText().toString());
            assertEquals("At dawn", ((TextView) a.findViewById(R.id.shareRecordTv)).getText().toString());
            // Counts taken before sharing, to detect exactly one new share and one new saved
            // image.
            int shares = server.shares.size(), photos = photoCount();
            topRight(a);
            Dialog menu = ShadowDialog.getLatestDialog();
            // The score line is hidden in the record's share menu.
            assertEquals(View.GONE, menu.findViewById(R.id.txtScore).getVisibility());
            // Cleared so that the bitmap read below comes from this click.
            wx.sent = null;
            click(menu.findViewById(id));
            Bitmap sent = wx.sent.image.bitmap;
            // Runs the uploads queued by the click, then empties the list for the next pass.
            uploads.forEach(Runnable::run);
            uploads.clear();
            waitFor(() -> server.shares.size() > shares);
            JSONObject share = server.shares.get(shares);
            assertEquals(101, share.getIntValue("projectid"));
            assertEquals(me.getId(), share.getIntValue("userid"));
            byte[] shot = server.uploads.get(share.getString("img").substring(21));
            // The shared bitmap is as wide as the record's scroll view, and the uploaded image has
            // the same height as that bitmap.
            assertEquals(a.findViewById(R.id.dataScrollView).getWidth(), sent.getWidth());
            assertEquals(sent.getHeight(), BitmapFactory.decodeByteArray(shot, 0, shot.length).getHeight());
            // Sharing also saves one image to MediaStore.
            assertEquals(photos + 1, photoCount());
            // The record screen finishes after sharing.
            waitFor(a::isFinishing);
        }
    }

    @Test
    public void job27_failedImageUploadReportsNoShare() throws Exception {
        seed();
        server.call("/setdynamic.api", new HashMap<>(Map.of("userid", "" + me.getId(), "projectid", "101", "content", "At dawn", "img", "http://images.example/seed/school1.jpg")));
        List<Runnable> uploads = new ArrayList<>();
        // AsyncTasks are queued in uploads instead of run, so the test decides when the upload
        // happens.
        ShadowPausedAsyncTask.overrideExecutor(uploads::add);
        RecordActivity a = openRecord();
        List<String> queued = new ArrayList<>();
        RequestQueue.RequestEventListener onQueued = (r, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) queued.add(r.getUrl());
        };
        // Records every URL queued while the upload is failing.
        requestQueue().addRequestEventListener(onQueued);
        server.failing.add("PUT");
        topRight(a);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btnFriend));
        // The click queued exactly one task.
        assertEquals(1, uploads.size());
        uploads.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        requestQueue().removeRequestEventListener(onQueued);
        // With the upload failed, no addshare request was queued.
        assertFalse(queued.stream().anyMatch(u -> u.endsWith("/addshare.api")));
    }

    private static int photoCount() {
        // Counts every image row in external MediaStore. try-with-resources closes the cursor.
        try (Cursor c = app().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void job27_shareListLink() throws Exception {
        seed();
        MainActivity main = launch(MainActivity.class);
        click(main.findViewById(R.id.radio_d));
        View share = main.findViewById(R.id.btnShare);
        waitFor(() -> share.isShown());
        click(share);
        Dialog menu = ShadowDialog.getLatestDialog();
        // On the list tab, the share menu shows the user's score line.
        assertEquals("我的积分：1", ((TextView) menu.findViewById(R.id.txtScore)).getText().toString());
        click(menu.findViewById(R.id.btnFriends));
        // The share ends in a ShareAll broadcast, which the test waits for.
        waitFor(() -> shadowOf((Application) app()).getBroadcastIntents().stream().anyMatch(i -> "ShareAll".equals(i.getAction())));
    }

    @Test
    public void job27_shareAllMenuShownAgainShowsItsButtonsAndSharesToMoments() throws Exception {
        seed();
        MainActivity main = launch(MainActivity.class);
        UMSocialService wx = UMServiceFactory.getUMSocialService("com.umeng.share");
        // One dialog instance is shown twice, to check that showing it again still shows its
        // buttons.
        ShareMenuDialog d = new ShareMenuDialog(main, false, null);
        d.setFirstShallAll(true);
        for (int id : new int[]{R.id.btnFriend, R.id.btnFriends}) {
            // Reset before each pass so the wait below sees only this pass's send.
            wx.sentTo = null;
            d.show(main.getFragmentManager(), null);
            shadowOf(Looper.getMainLooper()).idle();
            Dialog menu = ShadowDialog.getLatestDialog();
            assertEquals(View.VISIBLE, menu.findViewById(R.id.menuView).getVisibility());
            click(menu.findViewById(id));
            waitFor(() -> wx.sentTo != null && !menu.isShowing()); // after the slide-out
        }
        // The second pass, btnFriends, is the one that sends to this target.
        assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, wx.sentTo);
    }
}
