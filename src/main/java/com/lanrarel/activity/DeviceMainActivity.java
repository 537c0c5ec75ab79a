/*
 * Screen for one selected BLE device, taken from the static record in ForYouApplication. It shows
 * the device name, its avatar and a signal icon, which a background thread refreshes every two
 * seconds while the screen is not paused. The user can toggle a find-device alert, open the
 * settings or rename screens, or set an avatar. For the avatar, the screen asks for storage and
 * camera permission, then sends a camera or gallery image into a 1:1, 300x300 crop; after each
 * result, the current output file is shown if it exists, written to the record, and saved through
 * the DAO. The BLE callback and the EventBus subscription are attached in initView and removed in
 * onDestroy.
 */
package com.lanrarel.activity;

import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.adorkable.iosdialog.ActionSheetDialog;
import com.blankj.ALog;
import com.lanrarel.ForYouApplication;
import com.lanrarel.R;
import com.lanrarel.base.BaseActivity;
import com.lanrarel.db.DeviceTable;
import com.lanrarel.db.DeviceTableDBUtil;
import com.lanrarel.modle.UpdateEvent;
import com.lanrarel.util.ActivityUtil;
import com.lanrarel.util.BLERssiUtil;
import com.lanrarel.util.BLETool;
import com.lanrarel.util.BLEUUID;
import com.lanrarel.util.CameraUtil;
import com.lanrarel.util.Constants;
import com.selletor.library.app.utils.BroadCastUtils;
import com.selletor.library.app.utils.DebugLog;
import com.selletor.library.app.utils.MXToast;
import com.selletor.library.ble.callback.BLECallBack;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceMainActivity extends BaseActivity{

    private DeviceTable mDeviceMsg;//选中device的数据
    private ImageView headLeft;
    private ImageView headM;
    private ImageView headRight;
    private TextView name;
    private ImageView ivRssi;
    private Button btnCall;
    //摄像加相册布局
    private CircleImageView iv_main_device;
    /**
     * Save target for the avatar: it starts as the stored icon path or a default path built from
     * the MAC address, and updateIcon changes it; toSave records it only if the file exists.
     */
    private String imagePath;
    /**
     * Loop flag for the RSSI thread: set true in initBle and false in onDestroy, and volatile so
     * the worker thread sees the change.
     */
    private volatile boolean isReadRssi;
    /**
     * 读RSSI接口是否被暂停
     */
    private volatile boolean isPause = false;
    /**
     * These request codes tell apart the permission request and the three paths in
     * onActivityResult; the pick and capture flows both hand off to the crop code.
     */
    private static final int REQUEST_CODE_PERMISSION = 100;
    private static final int REQUEST_CODE_CAPTURE_CROP_PHOTO = 2;
    private static final int REQUEST_CODE_PICK_CROP_PHOTO = 4;
    private static final int REQUEST_CODE_CROP_PHOTO = 5;
    /**
     * 图片保存路径
     */
    private Uri mNewPhotoUri;
    /**
     * The file behind mNewPhotoUri after the last handled activity result.
     */
    private File mCurrentFile;
    /**
     * Registered once in initView and unregistered in onDestroy; the null check stops a second
     * registration.
     */
    private EventBus eBus ;
    final Handler handler = new Handler();

    @Override
    protected void initView() {
        setContView(R.layout.activity_device_main);
        //获取控件
        headLeft = findViewById(R.id.topbar_menu_left);
        headM = findViewById(R.id.topbar_menu_m);
        headM.setVisibility(View.GONE);
        headRight = findViewById(R.id.topbar_menu_right);
        name = findViewById(R.id.tv_device_name);
        ivRssi = findViewById(R.id.Rssi);
        btnCall = findViewById(R.id.btncall);

        //摄像相册按钮
        iv_main_device = findViewById(R.id.iv_main_device);
        //evnet bus订阅
        if (eBus == null) {
            eBus = EventBus.getDefault();
            eBus.register(this);
        }
        //获取选中蓝牙数据
        mDeviceMsg = ForYouApplication.getmDeviceTable();
        //初始化BLE数据
        initBle();

        /*
        iv_main_device设置
         */
        if (mDeviceMsg.getIconPath() == null) {
            //mac地址有：，去掉
            imagePath = Environment.getExternalStorageDirectory().getPath()
                    + "/Android/com.lanrarel/data/icon/head_"
                    + mDeviceMsg.getAddress().replaceAll(":", "") + ".jpg";
        } else {
            // An icon path already stored on the record is reused as the save target.
            imagePath = mDeviceMsg.getIconPath();
        }
        // For address AA:BB:CC:11:22:33 with no stored icon, imagePath ends in
        // icon/head_AABBCC112233.jpg. The parent folder is made here so later saves have a place
        // to go, and any exception is ignored.
        File file = new File(imagePath);
        try {
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
         } catch (Exception e) {
        }
    }
    @Override
    protected void initDate() {
    }

    @Override
    protected void initListener() {
        headLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        headM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Camera2Activity.startActivity(DeviceMainActivity.this);
            }
        });
        headRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Settings open only while the device is connected; otherwise a toast shows the
                // unconnected message.
                if (!BLETool.isConnected(mDeviceMsg.getAddress())) {
                    MXToast.tip(R.string.unconnect);
                } else {
                    ActivityUtil.startActivity(DeviceMainActivity.this, DeviceSettingActivity.class);
                }
            }
        });
        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //读callbutton,是否显示calling
                String btncallStr = btnCall.getText().toString().trim();
                // The button text holds the alert state: "calling" means an alert is active, so a
                // tap writes false to stop it; "call" writes true to start it. Any other text does
                // nothing.
                if (btncallStr != null && btncallStr.equals(getString(R.string.calling))) {
                    btnCall.setText(getString(R.string.call));//停打电话图标
                    //停打电话蓝牙操作
                    BLETool.writeFindDevice(mDeviceMsg.getAddress(),false,null);
                } else if (btncallStr != null && btncallStr.equals(getString(R.string.call))) {
                    btnCall.setText(getString(R.string.calling));//打电话图标
                    //打电话蓝牙操作
                    BLETool.writeFindDevice(mDeviceMsg.getAddress(),true,null);
                }
            }
        });
        //摄像相册按钮

        iv_main_device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storage and camera are requested together, and the result arrives in
                // permissionListener under REQUEST_CODE_PERMISSION.
                AndPermission.with(DeviceMainActivity.this)
                        .requestCode(REQUEST_CODE_PERMISSION)
                        .permission(Permission.STORAGE,
                                Permission.CAMERA)
                        .callback(permissionListener)
                        .start();
            }
        });
        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtil.startActivity(DeviceMainActivity.this, DeviceSettingNameActivity.class);
            }
        });
    }
    /*
摄像相册，图片选择以及裁剪
 */
    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
            // Only REQUEST_CODE_PERMISSION is handled. The sheet cannot be dismissed by the back
            // key or an outside touch, so the user must choose camera or gallery.
            switch (requestCode) {
                case REQUEST_CODE_PERMISSION: {
                    new ActionSheetDialog(DeviceMainActivity.this).builder()
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .addSheetItem(getString(R.string.take_pic),
                                    ActionSheetDialog.SheetItemColor.Blue,
                                    new ActionSheetDialog.OnSheetItemClickListener() {
                                        @Override
                                        public void onClick(int which) {
                                            takePhoto();
                                        }
                                    })
                            .addSheetItem(getString(R.string.from_photo),
                                    ActionSheetDialog.SheetItemColor.Blue,
                                    new ActionSheetDialog.OnSheetItemClickListener() {
                                        @Override
                                        public void onClick(int which) {
                                            selectPhoto();
                                        }
                                    }).show();
                    break;
                }
            }
        }

        // Denied permissions leave the avatar unchanged and show no message.
        @Override
        public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
        }
    };

    /**
     * 选取照片
     */
    private void selectPhoto() {
        Log.d("checkPassword", "开始选照片");
        // The picked image comes back in onActivityResult under REQUEST_CODE_PICK_CROP_PHOTO.
        CameraUtil.pickImageSimple(this, REQUEST_CODE_PICK_CROP_PHOTO);
        Log.d("checkPassword", "选照片结束");
    }

    /**
     * 拍照
     */
    private void takePhoto() {
        // The output Uri is kept in a field because the capture branch of onActivityResult reads
        // the photo from mNewPhotoUri, not from the result intent.
        mNewPhotoUri = CameraUtil.getOutputMediaFileUri(this,
                CameraUtil.MEDIA_TYPE_IMAGE);// 创建保存图片的文件
        // 叫系统相机进行拍照
        CameraUtil.captureImage(this, mNewPhotoUri, REQUEST_CODE_CAPTURE_CROP_PHOTO);
    }

    private void toShowHeadImage(String headImagePath) {
        if (new File(headImagePath).exists()) {
            Bitmap bm = BitmapFactory.decodeFile(headImagePath);
            iv_main_device.setImageBitmap(bm);
        } else {
            iv_main_device.setImageResource(R.mipmap.set_header_img);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // 如果没有数据回传，则code不做处理
        switch (requestCode) {
            case REQUEST_CODE_PICK_CROP_PHOTO:// 调用相册后返回
                // A gallery result without a data Uri is also ignored.
                if (resultCode == RESULT_CANCELED || data == null || data.getData() == null) {
                    return;
                }
                String path = CameraUtil.getImagePathFromUri(this, data.getData());
                Uri uri = Uri.fromFile(new File(path));
                mNewPhotoUri = CameraUtil.getOutputMediaFileUri(this,
                        CameraUtil.MEDIA_TYPE_IMAGE);// 创建保存图片的文件
                // Crops at aspect 1:1 to a 300x300 output, and the result returns under
                // REQUEST_CODE_CROP_PHOTO.
                CameraUtil.cropImage(this, uri, mNewPhotoUri, REQUEST_CODE_CROP_PHOTO, 1, 1, 300, 300);
                break;
            case REQUEST_CODE_CAPTURE_CROP_PHOTO:// 调用照相机返回
                if (resultCode == RESULT_CANCELED || mNewPhotoUri == null) {
                    return;
                }
                // The captured photo becomes the crop source, and a new file is made for the crop
                // output, so the capture itself is not overwritten.
                Uri oldUri = mNewPhotoUri;
                mNewPhotoUri = CameraUtil.getOutputMediaFileUri(this,
                        CameraUtil.MEDIA_TYPE_IMAGE);// 创建保存图片的文件
                CameraUtil.cropImage(this, oldUri, mNewPhotoUri, REQUEST_CODE_CROP_PHOTO, 1, 1, 300, 300);
                break;
            case REQUEST_CODE_CROP_PHOTO:// 裁剪图片后返回
                if (resultCode == RESULT_CANCELED) {
                    return;
                }
                break;
            default:
                // Unknown request codes return here, before the shared save step and the super
                // call.
                return;
        }
        // All three handled cases reach this step, not only the crop. After a pick or capture, the
        // crop output may not exist yet, so updateIcon skips it, but toSave still updates the
        // record.
        if (mNewPhotoUri != null) {
            mCurrentFile = new File(mNewPhotoUri.getPath());
            updateIcon(mCurrentFile);
            toSave();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /*
 将图片加载到ImageView并记录路径
  */
    private void updateIcon(File file) {
        if (file != null && file.exists()) {
            // imagePath follows the shown file so that toSave records this path.
            imagePath  = file.getAbsolutePath();
            Uri uri = Uri.fromFile(file);
            iv_main_device.setImageURI(uri);
        }
    }

    /*
   蓝牙设置
    */
    private void initBle() {
        // The callback is added before the polling thread starts and removed in onDestroy.
        BLETool.addCallback(bleCallBack);
        isReadRssi = true;
        readRssi();
    }

    private void readRssi() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // On each pass, when not paused, the thread requests RSSI if the device is
                // connected (the value arrives in bleCallBack) and refreshes the connection icon.
                // A null record calls finish instead, and the loop ends once onDestroy clears
                // isReadRssi.
                while (isReadRssi) {
                    if (mDeviceMsg != null) {
                        if (!isPause) {
                            String mac = mDeviceMsg.getAddress();
                            ALog.v("读RSSI");
                            if (BLETool.isConnected(mac)) {
                                BLETool.readRemoteRssi(mac);
                            }
                            toUpdateConnectStatus();
                        } else {
                            ALog.v("暂停读RSSI");
                        }
                        try {
                            // The thread sleeps 2000 ms on every pass, paused or not, so resuming
                            // takes effect within about two seconds.
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        finish();
                    }
                }
            }
        }).start();
    }

    /*
    DerviceName\HeadImage更新
     */
    @Override
    protected void onResume() {
        super.onResume();
        isPause = false;
        name.setText(mDeviceMsg.getName()+"");
        String iconPath = mDeviceMsg.getIconPath();
        // A stored icon is decoded on each resume, so changes made on other screens show up; if
        // the file cannot be decoded, the current image stays.
        if (iconPath != null) {
            Bitmap bitmap = BitmapFactory.decodeFile(iconPath);
            if (bitmap != null) {
                iv_main_device.setImageBitmap(bitmap);
            }
        }
        toUpdateConnectStatus();
        //读callbutton,是否显示calling
        String btncallStr = btnCall.getText().toString().trim();
        // Coming back to this screen stops any find-device alert still running and resets the
        // button.
        if (btncallStr != null && btncallStr.equals(getString(R.string.calling))) {
            btnCall.setText(getString(R.string.call));//停打电话图标
            //停打电话蓝牙操作
            BLETool.writeFindDevice(mDeviceMsg.getAddress(), false,null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPause = true;
    }

    /**
     * 更新连接状态
     */
    private void toUpdateConnectStatus() {
        if (mDeviceMsg != null) {
            // The connection state is read on the calling thread, which may be the polling thread,
            // and the icon change is posted to the UI thread. It passes 30 to toRssiImageResId
            // when connected and 130 otherwise.
            final boolean connected = BLETool.isConnected(mDeviceMsg.getAddress());
            ivRssi.post(new Runnable() {
                @Override
                public void run() {
                    ivRssi.setImageResource(BLERssiUtil.toRssiImageResId(connected ?  30 : 130));
                }
            });
        } else {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        if (eBus != null) {
            eBus.unregister(this);
        }
        // This stops the polling thread at its next check, and removing the callback means no more
        // BLE updates reach this screen.
        isReadRssi = false;
        BLETool.removeCallback(bleCallBack);
        BroadCastUtils.sendBroadCast(Constants.BROADCAST_NOTIFY_BLESCANNERLISTENER);
        super.onDestroy();
    }

    /**
     * event bus 订阅
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventRefresh(UpdateEvent event) {
        // Only SCAN_UPDATE is matched, and it does nothing.
        switch (event.getType()) {
            case SCAN_UPDATE:
                break;
        }
    }

    /**
     * 蓝牙操作回调
     */
    private BLECallBack bleCallBack = new BLECallBack() {
        @Override
        public boolean onDataChange(String mac, int dataType, BluetoothGatt gatt, UUID uuid, byte[] value) {
            // For ACTION_DATA_RSSI the first byte is taken as a signed RSSI value.
            if (dataType == BLECallBack.ACTION_DATA_RSSI) {
                byte rssi = value[0];
                ALog.v("RSSI=" + rssi);
                ivRssi.setImageResource(BLERssiUtil.toRssiImageResId(rssi));
            }
            if (dataType == BLECallBack.ACTION_DATA_NOTIFY && BLEUUID.CHARACTERISTIC_KEY_STATUS.equals(uuid)) {
                byte action = value[0];
                if (action == 4) {

                }

            }
            return false;
        }

        @Override
        public boolean onStatusChange(String mac, int action, BluetoothGatt gatt) {
            // Any connection status change refreshes the signal icon.
            toUpdateConnectStatus();
            return false;
        }
    };

    private void toSave() {
        // The path is written to the record only if the file exists, but the database update runs
        // either way.
        if (new File(imagePath).exists()) {
            mDeviceMsg.setIconPath(imagePath);
            DebugLog.i("setIconPath!!!!");
        }
        DebugLog.i("setIconPath done");
        try {
            // The DAO returns the number of updated rows. A positive count sends a data-changed
            // broadcast, 0 shows the save-error toast, and a SQLException is only printed.
            int rows = DeviceTableDBUtil.getInstance().getDao().update(mDeviceMsg);
            if (rows > 0) {
                // REFRESH
                BroadCastUtils.sendBroadCast(this, Constants.BROADCAST_NOTIFY_DATA_SET_CHANGE);
            } else {
                MXToast.tip(R.string.save_err);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

    }
}
