package com.lanrarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrarel.activity.DeviceMainActivity;
import com.lanrarel.activity.DeviceSettingActivity;
import com.lanrarel.activity.DeviceSettingNameActivity;
import com.lanrarel.activity.MainActivity;
import com.lanrarel.db.DeviceTable;
import com.lanrarel.db.DeviceTableDBUtil;
import com.lanrarel.standin.MediaStoreStandIn;
import com.lanrarel.standin.TagStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TagScreenTest {

    private MainActivity main;
    private TagStandIn tag;
    private DeviceMainActivity screen;
    private MediaStoreStandIn media;

    @Before
    public void start() throws Exception {
        media = Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        DeviceTableDBUtil.getInstance().getDao().delete(DeviceTableDBUtil.getInstance().getDao().queryForAll());
        main = AppHost.openMain();
        tag = new TagStandIn("HEkeys", "AA:BB:CC:DD:EE:11", -40);
        AppProcess.bind(main, tag);
        ListView list = (ListView) main.findViewById(R.id.lv_main_device);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        screen = AppProcess.<DeviceMainActivity>open(main).get();
    }

    @After
    public void stop() {
        AppProcess.end();
    }

    private int rssiIcon() {
        return shadowOf(((ImageView) screen.findViewById(R.id.Rssi)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tagScreen() throws Exception {
        assertTrue(AppHost.texts(screen).contains("keys"));
        tag.setRssi(-75);
        Thread.sleep(2300);
        AppHost.idle();
        assertEquals(R.mipmap.ic_rssi_2, rssiIcon());

        TextView call = (TextView) screen.findViewById(R.id.btncall);
        call.performClick();
        AppHost.idle();
        assertEquals(1, tag.value(TagStandIn.FIND)[0]);
        assertEquals("Calling", call.getText().toString());
        call.performClick();
        AppHost.idle();
        assertEquals(0, tag.value(TagStandIn.FIND)[0]);
        assertEquals("Call", call.getText().toString());

        screen.findViewById(R.id.topbar_menu_right).performClick();
        assertEquals(DeviceSettingActivity.class.getName(), lastStarted());
        screen.findViewById(R.id.tv_device_name).performClick();
        assertEquals(DeviceSettingNameActivity.class.getName(), lastStarted());

        screen.findViewById(R.id.iv_main_device).performClick();
        AppHost.idle();
        click(ShadowDialog.getLatestDialog(), "Take photo");
        ShadowActivity.IntentForResult camera = forResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writeJpeg(new FileOutputStream(media.file(shot)));
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = forResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(media.file(shot).getPath(), crop.intent.getData().getPath());
        Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writeJpeg(new FileOutputStream(cropped.getPath()));
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        AppHost.idle();
        DeviceTable row = DeviceTableDBUtil.getInstance().getDao().queryForAll().get(0);
        assertEquals(cropped.getPath(), row.getIconPath());

        lastStarted();
        tag.drop();
        AppHost.idle();
        screen.findViewById(R.id.topbar_menu_right).performClick();
        assertNull(lastStarted());
        assertEquals("Device not connected", ShadowToast.getTextOfLatestToast());
        Thread.sleep(2300);
        AppHost.idle();
        assertEquals(R.mipmap.ic_rssi_0, rssiIcon());
    }

    @Test
    public void photoNeedsPermissionAndCanComeFromTheGallery() throws Exception {
        String[] asked = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.CAMERA"};
        shadowOf(AppHost.app()).denyPermissions(asked);
        int dialogs = ShadowDialog.getShownDialogs().size();
        screen.findViewById(R.id.iv_main_device).performClick();
        AppHost.next(screen);
        Activity prompt = AppHost.next(screen);
        assertEquals(3, shadowOf(prompt).getLastRequestedPermission().requestedPermissions.length);
        prompt.onRequestPermissionsResult(1, asked, new int[]{-1, -1, -1});
        AppHost.idle();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        screen.findViewById(R.id.iv_main_device).performClick();
        AppHost.next(screen);
        prompt = AppHost.next(screen);
        shadowOf(AppHost.app()).grantPermissions(asked);
        prompt.onRequestPermissionsResult(1, asked, new int[]{0, 0, 0});
        AppHost.idle();
        click(ShadowDialog.getLatestDialog(), "Take photo");
        ShadowActivity.IntentForResult camera = forResult();
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        assertNull(forResult());

        screen.findViewById(R.id.iv_main_device).performClick();
        click(ShadowDialog.getLatestDialog(), "Choose from album");
        ShadowActivity.IntentForResult pick = forResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File picked = new File(AppHost.app().getFilesDir(), "picked.jpg");
        writeJpeg(new FileOutputStream(picked));
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(media.add(picked)));
        ShadowActivity.IntentForResult crop = forResult();
        assertEquals(picked.getPath(), crop.intent.getData().getPath());
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
        AppHost.idle();
        assertNull(DeviceTableDBUtil.getInstance().getDao().queryForAll().get(0).getIconPath());
    }

    /** The next activity the screen started for a result, past the permission prompts. */
    private ShadowActivity.IntentForResult forResult() {
        ShadowActivity.IntentForResult next;
        do {
            next = shadowOf(screen).getNextStartedActivityForResult();
        } while (next != null && (next.requestCode < 0
                || "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.intent.getAction())));
        return next;
    }

    private String lastStarted() {
        String last = null;
        for (Intent i; (i = shadowOf(screen).getNextStartedActivity()) != null; ) {
            last = i.getComponent() == null ? i.getAction() : i.getComponent().getClassName();
        }
        return last;
    }

    private static void writeJpeg(OutputStream out) throws Exception {
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    private static void click(Dialog dialog, String text) {
        assertNotNull(dialog);
        View view = find(dialog.getWindow().getDecorView(), text);
        assertNotNull(text, view);
        view.performClick();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
