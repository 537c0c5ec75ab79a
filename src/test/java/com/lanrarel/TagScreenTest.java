/*
 * Drives the tag screen of a connected tag under Robolectric and checks what it shows and starts:
 * the name taken from the advertised name, the RSSI icon, the find button's writes to the tag, the
 * moves to settings and renaming, and the device photo taken with the camera or picked from the
 * gallery and then cropped. Setup registers a media provider, makes a tag at -40 and opens its
 * screen from the main screen, and teardown shuts the app host down after every test. The helpers
 * read views, tap items on the latest dialog, and pull the next for-result start past permission
 * requests. Tests therefore take starts in the same order the screen makes them.
 */
package com.lanrarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrarel.activity.DeviceMainActivity;
import com.lanrarel.activity.DeviceSettingActivity;
import com.lanrarel.activity.DeviceSettingNameActivity;
import com.lanrarel.db.DeviceTableDBUtil;
import com.lanrarel.standin.MediaStoreStandIn;
import com.lanrarel.standin.TagStandIn;
import com.lanrarel.util.BLETool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** Native graphics: the photo is shown with ImageView.setImageURI, which legacy graphics cannot decode. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TagScreenTest {

    /**
     * The photo flow asks for these together; the prompt must request exactly these three, and the
     * tests deny or grant them as one set.
     */
    private static final String[] ASKED = {"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"};
    private TagStandIn tag;
    private DeviceMainActivity screen;
    private MediaStoreStandIn media;

    @Before
    public void start() throws Exception {
        // Registered under the authority "media", which MediaStore content URIs use, so the
        // screen's MediaStore calls reach this provider; its file() and add() map between URIs and
        // files for the checks below.
        media = Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        // Advertised as HEkeys at -40 dBm; the screen is expected to show the name as keys.
        tag = new TagStandIn("HEkeys", "AA:BB:CC:DD:EE:11", -40);
        // get() gives the DeviceMainActivity of the opened tag, and every view lookup below goes
        // through it.
        screen = AppHost.openTag(AppHost.openMain(), tag).get();
    }

    @After
    public void stop() {
        AppHost.shutdown();
    }

    @Test
    public void tagScreen() throws Exception {
        assertEquals("keys", text(R.id.tv_device_name));
        // The sleep is real time, so the screen's next RSSI reading must come within 2.5 s for the
        // icon to change; -75 dBm is expected to give ic_rssi_2.
        tag.setRssi(-75);
        Thread.sleep(2500);
        AppHost.idle();
        assertEquals(R.mipmap.ic_rssi_2, rssiIcon());
        BLETool.notifyBattery(tag.getAddress(), null); // a descriptor write is no RSSI reading
        AppHost.idle();
        assertEquals(R.mipmap.ic_rssi_2, rssiIcon());

        // The call button toggles: the first tap writes 1 to the tag's FIND value and shows
        // Calling, and the second writes 0 and restores Call.
        screen.findViewById(R.id.btncall).performClick();
        AppHost.idle();
        assertEquals(1, tag.value(TagStandIn.FIND)[0]);
        assertEquals("Calling", text(R.id.btncall));
        screen.findViewById(R.id.btncall).performClick();
        AppHost.idle();
        assertEquals(0, tag.value(TagStandIn.FIND)[0]);
        assertEquals("Call", text(R.id.btncall));

        // nextStarted yields the class name of the next started screen, so each check uses up one
        // start.
        screen.findViewById(R.id.topbar_menu_right).performClick();
        assertEquals(DeviceSettingActivity.class.getName(), AppHost.nextStarted());
        screen.findViewById(R.id.tv_device_name).performClick();
        assertEquals(DeviceSettingNameActivity.class.getName(), AppHost.nextStarted());

        // For the camera path the test acts as the camera app: it writes a JPEG to the
        // EXTRA_OUTPUT URI and returns RESULT_OK with no data, so the screen must use the URI it
        // chose rather than the result intent.
        screen.findViewById(R.id.iv_main_device).performClick();
        sheet("Take photo");
        IntentForResult camera = forResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        jpeg(media.file(shot));
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The crop request must read the same file the camera wrote. Its own EXTRA_OUTPUT is a
        // file URI whose path is used directly.
        IntentForResult crop = forResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(media.file(shot).getPath(), crop.intent.getData().getPath());
        Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        jpeg(new File(cropped.getPath()));
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        AppHost.idle();
        // The cropped file's path must end up as the icon path of the first stored device.
        assertEquals(cropped.getPath(), DeviceTableDBUtil.getInstance().getDao().queryForAll().get(0).getIconPath());

        // After the tag drops, the app's start queue is cleared so that only a start caused by the
        // next tap could make nextStarted non-null. That tap gives the Device not connected toast
        // instead, and after another 2.5 s wait the icon falls to ic_rssi_0.
        tag.drop();
        AppHost.idle();
        shadowOf(AppHost.app()).clearNextStartedActivities();
        screen.findViewById(R.id.topbar_menu_right).performClick();
        assertNull(AppHost.nextStarted());
        assertEquals("Device not connected", ShadowToast.getTextOfLatestToast());
        Thread.sleep(2500);
        AppHost.idle();
        assertEquals(R.mipmap.ic_rssi_0, rssiIcon());
    }

    @Test
    public void photoNeedsPermissionAndCanComeFromTheGallery() throws Exception {
        // With all three permissions denied, a prompt answered -1 (PERMISSION_DENIED) must open no
        // new dialog, so no photo sheet appears; the dialog count is taken before the tap.
        shadowOf(AppHost.app()).denyPermissions(ASKED);
        int dialogs = ShadowDialog.getShownDialogs().size();
        answerPermissionPrompt(-1);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        // Answered 0 (PERMISSION_GRANTED), the sheet opens. A cancelled camera result must start
        // nothing more, so forResult comes back null.
        answerPermissionPrompt(0);
        sheet("Take photo");
        shadowOf(screen).receiveResult(forResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(forResult());

        screen.findViewById(R.id.iv_main_device).performClick();
        // For the gallery path, the pick result carries a content URI made by media.add. The crop
        // request must point at the picked file's own path, so the screen resolves that URI to a
        // file.
        sheet("Choose from album");
        IntentForResult pick = forResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File picked = new File(AppHost.app().getFilesDir(), "picked.jpg");
        jpeg(picked);
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(media.add(picked)));
        IntentForResult crop = forResult();
        assertEquals(picked.getPath(), crop.intent.getData().getPath());
        // Cancelling the crop must leave the stored icon path null.
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
        AppHost.idle();
        assertNull(DeviceTableDBUtil.getInstance().getDao().queryForAll().get(0).getIconPath());
    }

    /** Taps the photo; the library's prompt activity asks for the permissions and gets the answer. */
    private void answerPermissionPrompt(int result) throws Exception {
        // The second activity that AppHost.next returns is taken as the prompt, and the assertion
        // checks that it asked for all three permissions at once.
        screen.findViewById(R.id.iv_main_device).performClick();
        AppHost.next(screen);
        Activity prompt = AppHost.next(screen);
        assertEquals(3, shadowOf(prompt).getLastRequestedPermission().requestedPermissions.length);
        // The callback alone changes no granted state, so on a grant the shadow is told too, and
        // later permission checks see the permissions as granted.
        if (result == 0) {
            shadowOf(AppHost.app()).grantPermissions(ASKED);
        }
        // The same answer goes to all three permissions. The idle lets any dialog or start the
        // answer causes happen before the caller counts or looks for it.
        prompt.onRequestPermissionsResult(1, ASKED, new int[]{result, result, result});
        AppHost.idle();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private int rssiIcon() {
        // getCreatedFromResId gives the resource the current drawable was loaded from, so the icon
        // can be compared with R.mipmap ids.
        return shadowOf(((ImageView) screen.findViewById(R.id.Rssi)).getDrawable()).getCreatedFromResId();
    }

    /** The next activity the screen started for a result, past the permission prompts. */
    private IntentForResult forResult() {
        // Robolectric records plain starts with a negative request code, and the permission
        // request arrives as REQUEST_PERMISSIONS; both are skipped. The result is null once the
        // queue is empty, which lets a test assert that nothing followed.
        IntentForResult next;
        do {
            next = shadowOf(screen).getNextStartedActivityForResult();
        } while (next != null && (next.requestCode < 0
                || "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.intent.getAction())));
        return next;
    }

    private static void sheet(String item) {
        // Idles first so the sheet is shown, then finds the item by its text in the latest dialog;
        // a missing item fails with IndexOutOfBoundsException at found.get(0).
        AppHost.idle();
        ArrayList<View> found = new ArrayList<View>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, item, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** A picture written where the camera app or the crop screen would write it. */
    private static void jpeg(File file) throws Exception {
        // An 8×8 ARGB bitmap compressed to JPEG at quality 90 is enough for the screen to load the
        // file; decoding it needs the native graphics mode named on the class.
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }
}
