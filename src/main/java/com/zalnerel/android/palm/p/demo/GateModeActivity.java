/*
 * Runs a palm-vein gate screen that opens a USB palm device, streams paired RGB and IR frames, and
 * either identifies a presented palm against the local database or registers a new person's left
 * and right palms. initSdk runs on its own thread: it waits for permission, copies the model
 * assets, then waits for the device callbacks before calling afterDeviceOpen. afterDeviceOpen
 * enables the algorithm, starts the stream and loops on getFrames, feeding onPreviewFrame for
 * on-screen hints and doRegister for enrolment. capturePalm makes the SDK call onCaptureFrame,
 * which matches features on workExecutor and shows the result through executeShowGateUI; that
 * method's countdown releases identifyCountDown so the next palm can be taken. Volatile and atomic
 * flags (isRegisting, isIdentifying, isRunning, isStandBy, isStartStream) are the shared state
 * that keeps the device-callback, frame-loop, worker and main threads apart.
 */
package com.zalnerel.android.palm.p.demo;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.text.SpannableString;
import android.text.style.AlignmentSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.api.stream.Device;
import com.api.stream.Frame;
import com.api.stream.FrameType;
import com.api.stream.Frames;
import com.api.stream.ICapturePalmCallback;
import com.api.stream.IDevice;
import com.api.stream.IOpenCallback;
import com.api.stream.IStream;
import com.api.stream.PalmSdk;
import com.api.stream.StreamType;
import com.api.stream.bean.CaptureFrame;
import com.api.stream.bean.CompareOutput;
import com.api.stream.bean.DeviceInfo;
import com.api.stream.bean.ExtraFrameInfo;
import com.api.stream.bean.ImageInstance;
import com.api.stream.bean.PalmRegisterOutput;
import com.api.stream.enumclass.EnumRecognitionType;
import com.api.stream.enumclass.Hint;
import com.api.stream.manager.DtUsbDevice;
import com.api.stream.manager.DtUsbManager;
import com.api.stream.manager.UsbMapTable;
import com.api.stream.veinshine.IVeinshine;
import com.blankj.utilcode.util.ArrayUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;
import com.zalnerel.android.palm.demo.demo.base.BaseActivity;
import com.zalnerel.android.palm.demo.demo.bean.RegisterBean;
import com.zalnerel.android.palm.demo.demo.custom.ImageViewWithCircle;
import com.zalnerel.android.palm.demo.demo.custom.LoadingDialog;
import com.zalnerel.android.palm.demo.demo.custom.MetaballView;
import com.zalnerel.android.palm.demo.demo.custom.avi.AVLoadingIndicatorView;
import com.zalnerel.android.palm.demo.demo.utils.MediaPlayerHelper;
import com.zalnerel.android.palm.demo.demo.utils.RxCommonUtils;
import com.zalnerel.android.palm.demo.demo.utils.TTsUtils;
import com.zalnerel.android.palm.demo.demo.utils.ToastUtil;
import com.zalnerel.android.palm.demo.demo.utils.Util;
import com.zalnerel.android.palm.local_p_db_module.custom.ManagerRegistedPalmDialog;
import com.zalnerel.android.palm.local_p_db_module.db.bean.PalmIDCardBean;
import com.zalnerel.android.palm.local_p_db_module.db.greenDao.DbManager;
import com.zalnerel.android.palm.local_p_db_module.db.greenDao.PalmIDCardBeanDaoOpe;
import com.zalnerel.android.palm.p.demo.custom.RecordPalmDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;

/**
 * Gate模式，闸机模式-主识别页
 */
public class GateModeActivity extends BaseActivity implements ICapturePalmCallback {
    private final static String TAG = "GateModeActivity";
    /**
     * Runs the whole SDK start-up sequence, including its blocking latch waits, so that those
     * waits never hold the main thread.
     */
    private final ExecutorService initSdkExecutor = Executors.newSingleThreadExecutor();
    /**
     * Two core threads, at most four, and a queue of two; DiscardPolicy silently drops any task
     * beyond that. One thread stays busy with the frame loop from afterDeviceOpen for as long as
     * the stream runs, so identification tasks from onCaptureFrame share what is left.
     */
    private final ExecutorService workExecutor = new ThreadPoolExecutor(2, 4,
            3000, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(2), new ThreadPoolExecutor.DiscardPolicy());
    //预录制线程池
    private final ExecutorService mRegisterThreadExecutor = new ThreadPoolExecutor(1, 1,
            3000, TimeUnit.MILLISECONDS, new SynchronousQueue<>(), new ThreadPoolExecutor.DiscardPolicy());
    private RelativeLayout init_rl;
    private TextView tv_init_tips;
    private ConstraintLayout rootRl;
    private Group defaultGroup;
    private Group gateGroup;
    private Group gate_group_guangjian;
    //默认状态
    private MetaballView metaballView;
    /**
     * Set only in onDestroy; the frame loop and the identification task check it so that they stop
     * touching views and the device once the activity is torn down.
     */
    private volatile boolean isDestroyed;
    //识别中...
    private TextView name_tv;
    private TextView info_tv;
    private TextView pass_tv;
    private ImageView pass_icon;
    private ImageView qrIv;
    private TextView first_title_label;
    private TextView title_f;
    private TextView title_f2;

    private TextView ykmTypeTv;
    private TextView ykmTimeTv;
    private View natCl;
    private TextView natDurationTv;
    private TextView natDurationsuffixTv;
    private TextView natDateTv;
    private TextView nat_label;
    private TextView nat_duration_c_tv;
    private TextView vacNeedletimesTv;
    private TextView vacDateTv;
    //---底部文字
    private TextView bottom_tv;
    private TextView addressTv;
    //---默认界面那个动画的gif小人
    private ImageView gate_gif;
    private ImageView tip_iv;
    private TextView tv_tip_0;
    private TextView location_id_tv;

    private TextView tv_version_name;

    /**
     * True from showRegisterDialog until resetRegister. While set, previews are drawn into the
     * register dialog, doRegister acts on frames, and onCaptureFrame ignores captures.
     */
    private volatile boolean isRegisting;
    private Button regBtn;

    private RecordPalmDialog dialog;
    private ImageViewWithCircle mCustomImageView;
    private AVLoadingIndicatorView mAVLoadingView;
    private TextView tv_roi_tips;
    /**
     * Snapshot of lastPreviewFrame taken when a capture is accepted; the identification task
     * passes it to identifyFinishMainUI to place the recognition ring.
     */
    Frame tempFrame;
    Handler mainHandler = new Handler(Looper.getMainLooper());

    private ExecutorService workServices = Executors.newSingleThreadExecutor();
    private ExecutorService ledServices = Executors.newSingleThreadExecutor();

    /**
     * Written from the SDK's device callbacks and the USB detach listener, and read from the frame
     * loop, the LED thread and the workers, which is why it is volatile.
     */
    private volatile IDevice mDevice = null;
    private IStream iStream;
    /**
     * USB devices reported by onAttached. onOpenSuccess compares their product ids with the opened
     * device's pid to decide whether it has to start streaming itself.
     */
    private final List<DtUsbDevice> mDeviceHotAttachList = new ArrayList<>();
    /**
     * One field used for two waits in initSdk: first the permission wait, which onPermission
     * releases, then the device-open wait, which onOpenSuccess releases. onDestroy also counts it
     * down so the init thread cannot stay blocked.
     */
    private CountDownLatch countDownLatch;
    /**
     * Set when a device is attached at runtime. Together with isOpened it tells initSdk that
     * onOpenSuccess has already called afterDeviceOpen, so the init thread returns instead of
     * starting a second stream.
     */
    private final AtomicBoolean isHotAttached = new AtomicBoolean();
    private final AtomicBoolean isOpened = new AtomicBoolean(false);
    private final AtomicBoolean isStartStream = new AtomicBoolean(false);
    //能否使能掌静脉
    private final AtomicBoolean isEnableDimPalm = new AtomicBoolean(false);
    //注册rgb，ir特征值接收对象
    private RegisterBean registerBean;
    long mRegisterPalmStart = 0;
    private PalmIDCardBean palmBean;
    private List<PalmIDCardBean> palmBeanList;
    /**
     * Created per identification and awaited by the identification worker. It is counted down by
     * the end of executeShowGateUI's countdown, by onDetached or by onDestroy, and only then can a
     * new capture be handled.
     */
    private CountDownLatch identifyCountDown;
    //是否正在识别中？是就进度条专注监听，识别生命周期的事情
    private volatile boolean isIdentifying;
    //识别流程的最小时长（毫秒）
    private long minTimeMillis = 200;
    /**
     * Result of the last registerPalm call. While it is non-null, doRegister submits no new
     * registration, so a good sample is not overwritten before it is used.
     */
    private volatile PalmRegisterOutput prebuiltRegisterOutput;
    private volatile ImageInstance rgbPreRegisterImageInstance;
    private volatile ImageInstance irPreRegisterImageInstance;
    /**
     * True while a registration sample is being processed or during the pause after the left palm.
     * It keeps doRegister from starting another one.
     */
    private volatile boolean hasWorkThread;

    /**
     * Shared by the identification worker and the register dialog's duplicate check, as are
     * matchedBean and compareOutput below; each user reassigns them before reading them.
     */
    private List<PalmIDCardBean> palmIDCardBeans = null;
    private PalmIDCardBean matchedBean = null;
    private CompareOutput compareOutput = null;
    /**
     * Scores stored by the identification filter when a record passes both thresholds; they are
     * only logged.
     */
    private float matchedRgbScore = 0;
    private float matchedIrScore = 0;

    //最近一帧RGB预览帧
    private Frame lastPreviewFrame;
    private Typeface typefaceBOLD = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
    private Typeface typefaceBOLD_ITALIC = Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
    /**
     * Read from the device once the algorithm is enabled. A comparison counts as a match only when
     * both scores are strictly above these values.
     */
    private volatile float rgbRecognitionThreshold;
    private volatile float irRecognitionThreshold;

    /**
     * True while the registered-palm manager dialog is open. onPreviewFrame and onCaptureFrame
     * then do nothing, so no identification starts behind the dialog.
     */
    private volatile boolean isStandBy;
    /**
     * Device pid cached by setLedMode on its first call; 0 means it has not been read yet.
     */
    private int mPid;
    /**
     * Time of the last preview frame that had a palm ROI. onPreviewFrame uses it to wait one
     * second before switching back to the idle animation.
     */
    private volatile long startShowCustomImageViewTime;
    private View contentCL1;
    /**
     * Static, so it outlives this instance. It is true while a result screen is shown: it blocks
     * new captures and previews and makes executeShowGateUI ignore a second result. onStop clears
     * it so that a recreated activity does not start out blocked.
     */
    public static volatile boolean isRunning;
    private static volatile boolean isDisplayFailResult;
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.CHINA);  //设置日期格式

    /**
     * Switches between the idle layout (animated figure, defaultGroup) and the result layout
     * (gate_group_guangjian) on the main thread. Returning to idle also clears isRunning, which
     * lets captures be identified again.
     */
    public void showGateUI(boolean isHideMainUI) {
        mainHandler.post(() -> {
            if (isFinishing()) {
                return;
            }
            if (isHideMainUI) {
                isRunning = false;
                Util.controlAnimal(true, gate_gif);
                LogUtils.e("showGateUI", "-切回默认UI");
                defaultGroup.setVisibility(View.VISIBLE);
                defaultGroup.requestLayout();

                gate_group_guangjian.setVisibility(View.GONE);
                gate_group_guangjian.requestLayout();
            } else {
                Util.controlAnimal(false, gate_gif);
                LogUtils.e("showGateUI", "-切到Gate-UI");
                defaultGroup.setVisibility(View.INVISIBLE);
                defaultGroup.requestLayout();
                gate_group_guangjian.setVisibility(View.VISIBLE);
                // For Japanese the result content block gets a fixed 540 by 300 size, in pixels
                // because it is set through LayoutParams.
                if ("ja".equals(Locale.getDefault().getLanguage())) {
                    ViewGroup.LayoutParams layoutParams = contentCL1.getLayoutParams();
                    layoutParams.width = 540;
                    layoutParams.height = 300;
                    contentCL1.setLayoutParams(layoutParams);
                }
                gate_group_guangjian.requestLayout();
            }
        });
    }

    /**
     * Order matters here: the database and SDK must be ready before initSdk's thread uses them,
     * and the views must be found before initLayouts and the device callbacks touch them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.e("Gate", "onCreate-->");
        DbManager.getInstance().initDB(this);
        PalmSdk.initialize();
        initViews();
        initPermissions();
        initLayouts();
        initSdk();

        FileUtils.createOrExistsDir("/sdcard/testpalm/");
    }

    /**
     * Blocks its executor thread in stages: permission, then model copy, then device open. Only
     * after these does it start streaming through afterDeviceOpen, unless a hot-attach open has
     * already done that.
     */
    private void initSdk() {
        initSdkExecutor.execute(() -> {
            //权限回调的状态
            if (!hasPermission) {
                // Waits for onPermission to count the latch down. After the wait hasPermission is
                // checked again, and if it is still false, start-up stops with an error on the
                // init overlay.
                countDownLatch = new CountDownLatch(1);
                try {
                    countDownLatch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (!hasPermission) {
                    Log.e(TAG, "没有读写权限！！！！！！");
                    mainHandler.post(() -> {
                        tv_init_tips.setVisibility(View.VISIBLE);
                        tv_init_tips.setText(getString(com.zalnerel.android.palm.demo.R.string.init_failed) + "\n" + "(No application permission");
                    });
                    return;
                }
            }

            // The copy runs on a separate thread but is joined, so every model file is in the
            // external cache directory before enableDimPalm reads it in afterDeviceOpen.
            try {
                Thread thread = new Thread(() -> {
                    copyAssetsDir2Sdcard(this, "models");
                });
                thread.start();
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            MediaPlayerHelper.get().init(this);
            // A new latch for the device wait. From here on, onPermission and onDestroy count down
            // this latch instead of the permission one.
            countDownLatch = new CountDownLatch(1);
            // Device.create reports through two listeners: the first for device creation, open and
            // destroy, the second for USB attach, detach and permission events. Both may run off
            // the main thread, so UI changes are posted to mainHandler.
            Device.create(this, new Device.DeviceListener() {
                @Override
                public void onDeviceCreatedSuccess(IDevice device, int deviceIndex, Map<Long, IDevice> deviceMap,
                                                   UsbMapTable.DeviceType deviceType) {
                    Log.i(TAG, "onDeviceCreate, deviceType:" + deviceType + " deviceIndex:" + deviceIndex);
                    // The device is opened only after creation succeeds; isOpened then reflects
                    // the last open result and gates afterDeviceOpen and showRegisterDialog.
                    device.open(new IOpenCallback() {

                        @Override
                        public void onOpenSuccess() {

                            isOpened.getAndSet(true);
                            DeviceInfo deviceInfo = ((IVeinshine) device).getDeviceInfo();
                            Log.d(TAG, "固件版本号:" + deviceInfo.firmware_version);
                            Log.d(TAG, "SN号:" + deviceInfo.serial_num);
                            if (mCustomImageView != null) {
                                mCustomImageView.setInitViewByPID(deviceInfo.pid);
                            }
                            // Only the device reported with index 1 becomes mDevice and releases
                            // the init thread; a device with any other index is opened but never
                            // stored.
                            if (deviceIndex == 1) {
                                Log.e(TAG, "mDevice1");
                                mDevice = device;
                                if (countDownLatch != null) {
                                    countDownLatch.countDown();
                                }
                            }
                            // A device that was hot-attached starts its own stream here, on the
                            // callback thread, once for each list entry whose product id matches
                            // the opened pid.
                            for (DtUsbDevice dtUsbDevice : mDeviceHotAttachList) {
                                if (dtUsbDevice.getUsbDevice().getProductId() == deviceInfo.getPid()) {
                                    afterDeviceOpen();
                                }
                            }

                        }

                        @Override
                        public void onOpenFail(int errorCode) {
                            isOpened.getAndSet(false);
                            mainHandler.post(() -> {
                                Toast.makeText(GateModeActivity.this, "open device error:" + errorCode, Toast.LENGTH_SHORT).show();
                                tv_init_tips.setVisibility(View.VISIBLE);
                                tv_init_tips.setText(getString(com.zalnerel.android.palm.demo.R.string.init_failed) + "\n" + "(Device Open Fail : " + errorCode + ")");
                            });
                        }

                        @Override
                        public void onDownloadPrepare() {

                        }

                        @Override
                        public void onDownloadProgress(int progress) {

                        }

                        @Override
                        public void onDownloadSuccess() {

                        }
                    });
                }

                @Override
                public void onDeviceCreateFailed(IDevice device) {
                    Log.i(TAG, "onDeviceCreateFailed()");
                    mainHandler.post(() -> {
                        tv_init_tips.setVisibility(View.VISIBLE);
                        tv_init_tips.setText(getString(com.zalnerel.android.palm.demo.R.string.init_failed) + "\n" + "(Device Create Failed)");
                    });
                    // The list entries whose product id equals the failed device's pid are
                    // dropped, and the flags are reset. Clearing isStartStream also ends any
                    // running frame loop at its next check.
                    if (mDevice != null) {
                        mDeviceHotAttachList.removeIf(dtUsbDevice ->
                                dtUsbDevice.getUsbDevice().getProductId() == ((IVeinshine) device).getDeviceInfo().getPid());
                        mDevice = null;
                    }
                    isOpened.getAndSet(false);
                    isStartStream.getAndSet(false);
                    isEnableDimPalm.getAndSet(false);
                }

                @Override
                public void onDeviceDestroy(IDevice device) {
                    Log.i(TAG, "onDeviceDestroy()");
                    // Same clean-up as a failed creation, so that a destroyed device leaves no
                    // stream flag set and no stale mDevice.
                    if (mDevice != null) {
                        mDeviceHotAttachList.removeIf(dtUsbDevice ->
                                dtUsbDevice.getUsbDevice().getProductId() == ((IVeinshine) device).getDeviceInfo().getPid());
                        mDevice = null;
                    }
                    isOpened.getAndSet(false);
                    isStartStream.getAndSet(false);
                    isEnableDimPalm.getAndSet(false);
                }
            }, new DtUsbManager.DeviceStateListener() {
                @Override
                public void onAttached(DtUsbDevice dtUsbDevice) {
                    Log.e(TAG, "onAttached()");
                    // The same DtUsbDevice is added only once, as contains decides equality.
                    if (!mDeviceHotAttachList.contains(dtUsbDevice)) {
                        isHotAttached.getAndSet(true);

                        mDeviceHotAttachList.add(dtUsbDevice);
                    }
                }

                @Override
                public void onDetached(DtUsbDevice dtUsbDevice) {
                    Log.e(TAG, "onDetached()");
                    // The "Device not found" text is shown only while the init overlay is still
                    // visible, meaning the device was lost before streaming ever started.
                    if (Device.getDeviceCount(GateModeActivity.this) == 0) {
                        mainHandler.post(() -> {
                            if (init_rl.getVisibility() == View.VISIBLE) {
                                tv_init_tips.setVisibility(View.VISIBLE);
                                tv_init_tips.setText(getString(com.zalnerel.android.palm.demo.R.string.init_failed) + "\n(Device not found)");
                            }
                        });
                    }
                    // Clean-up applies only when the detached device's product id equals the
                    // current device's pid: the flags are cleared, which ends the frame loop; any
                    // open register dialog is closed; a waiting identification is released; and
                    // the stream is stopped and destroyed.
                    if (mDevice != null) {
                        if (dtUsbDevice.getUsbDevice().getProductId() == ((IVeinshine) mDevice).getDeviceInfo().getPid()) {
                            isHotAttached.getAndSet(false);
                            isOpened.getAndSet(false);
                            isStartStream.getAndSet(false);
                            isEnableDimPalm.getAndSet(false);
                            if (dialog != null && dialog.isShowing()) {
                                resetRegister();
                                dialog.dismiss();
                                dialog = null;
                            }
                            // Counting down here wakes the identification worker, which would
                            // otherwise wait for a result screen that will not finish normally.
                            if (identifyCountDown != null) {
                                identifyCountDown.countDown();
                                identifyCountDown = null;
                            }
                            if (iStream != null && iStream.hasStartStream()) {
                                iStream.stop();
                                mDevice.destroyStream(iStream);
                                iStream = null;
                            }
                            isIdentifying = false;
                            mDeviceHotAttachList.remove(dtUsbDevice);
                        }
                        // mDevice is cleared whenever it is set, even if the detached device had a
                        // different pid.
                        mDevice = null;
                    }
                }

                @Override
                public void onDevicePermissionGranted(DtUsbDevice dtUsbDevice) {

                }

                @Override
                public void onDevicePermissionDenied(DtUsbDevice dtUsbDevice) {

                }
            });
            // Returns without calling afterDeviceOpen only when a hot-attached device was also
            // opened, because onOpenSuccess has already started its stream. An interrupt or
            // onDestroy's countdown falls through to afterDeviceOpen, which does nothing unless
            // isOpened is set.
            try {
                countDownLatch.await();
                if (isHotAttached.get() && isOpened.get()) {
                    return;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            afterDeviceOpen();
        });
    }

    /**
     * Both groups start hidden; toCapturePalm shows the idle group once capture really begins, so
     * no UI appears over a device that failed to open.
     */
    private void initLayouts() {
        defaultGroup.setVisibility(View.INVISIBLE);
        defaultGroup.requestLayout();
        gate_group_guangjian.setVisibility(View.GONE);
        gate_group_guangjian.requestLayout();

        // Pressing the warning icon shows another image, and 200 ms after release the warning
        // image comes back. Returning true consumes the touch so the view never gets a click.
        pass_icon.setOnTouchListener((view, motionEvent) -> {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    pass_icon.setImageResource(com.zalnerel.android.palm.demo.R.mipmap.tips_crack);
                    break;
                case MotionEvent.ACTION_UP:
                    mainHandler.postDelayed(() -> pass_icon.setImageResource(com.zalnerel.android.palm.demo.R.mipmap.tips_warnings), 200);
                    break;
            }
            return true;
        });

        regBtn.setOnClickListener(
                v -> showRegisterDialog()
        );

        // A short tap starts registration, and a long press opens the registered-palm manager
        // instead; returning true stops the long press from also firing the click.
        regBtn.setOnLongClickListener(view -> {
            showPalmManagerDialog();
            return true;
        });
        String language = Locale.getDefault().getLanguage();
        // Chinese text gets larger sizes (34 and 24) than other languages (26 and 16).
        if ("zh".equals(language)) {
            title_f2.setTextSize(34.0F);
            regBtn.setTextSize(24.0F);
        } else {
            title_f2.setTextSize(26.0F);
            regBtn.setTextSize(16.0F);
        }
        tv_version_name.setText(BuildConfig.VERSION_NAME);
    }

    /**
     * Sets isStandBy before showing the dialog, and the dialog's close callback clears it, so
     * frames and captures are ignored for the whole time the dialog is open.
     */
    private void showPalmManagerDialog() {
        isStandBy = true;
        ManagerRegistedPalmDialog managerRegistedPalmDialog = new ManagerRegistedPalmDialog(this);
        managerRegistedPalmDialog.setCloseClickCallback(() -> isStandBy = false);
        managerRegistedPalmDialog.show();
        Window window = managerRegistedPalmDialog.getWindow();
        // The dialog is 100 px narrower than the screen and three quarters of its height; for
        // example a 1080 by 1920 display gives 980 by 1440.
        int width = getResources().getDisplayMetrics().widthPixels - 100;
        int height = getResources().getDisplayMetrics().heightPixels;
        window.setLayout(width, height * 3 / 4);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.dimAmount = 0.5f;
        window.setAttributes(attributes);
    }

    /**
     * 查找控件
     */
    private void initViews() {
        init_rl = findViewById(R.id.init_rl);
        metaballView = findViewById(R.id.metaball);
        tv_init_tips = findViewById(R.id.tv_init_tips);
        name_tv = findViewById(R.id.name_tv);
        info_tv = findViewById(R.id.info_tv);
        pass_tv = findViewById(R.id.pass_tv);
        pass_icon = findViewById(R.id.pass_icon);
        title_f = findViewById(R.id.title_f);
        title_f2 = findViewById(R.id.title_f2);
        rootRl = findViewById(R.id.root_rl);
        defaultGroup = findViewById(R.id.default_group);
        gateGroup = findViewById(R.id.gate_group);
        gate_group_guangjian = findViewById(R.id.gate_group_guangjian);
        bottom_tv = findViewById(R.id.bottom_tv);
        addressTv = findViewById(R.id.address_tv);
        ykmTypeTv = findViewById(R.id.ykm_type_tv);
        qrIv = findViewById(R.id.qr_iv);
        ykmTimeTv = findViewById(R.id.ymk_time_tv);
        nat_label = findViewById(R.id.nat_label);
        natDurationTv = findViewById(R.id.nat_duration_tv);
        natDurationsuffixTv = findViewById(R.id.nat_durationsuffix_tv);
        natDateTv = findViewById(R.id.nat_date_tv);
        vacNeedletimesTv = findViewById(R.id.vac_needletimes_tv);
        vacDateTv = findViewById(R.id.vac_date_tv);
        natCl = findViewById(R.id.nat_cl);
        gate_gif = findViewById(R.id.gate_gif);
        first_title_label = findViewById(R.id.first_title_label);
        location_id_tv = findViewById(R.id.location_id_tv);
        nat_duration_c_tv = findViewById(R.id.nat_duration_c_tv);
        tip_iv = findViewById(R.id.tip_iv);
        tv_tip_0 = findViewById(R.id.tv_tip_0);
        regBtn = findViewById(R.id.regBtn);
        mCustomImageView = findViewById(R.id.custom_image_view);
        mAVLoadingView = findViewById(R.id.av_loading_view);
        tv_roi_tips = findViewById(R.id.tv_roi_tips);
        tv_version_name = findViewById(R.id.version_name);
        contentCL1 = findViewById(R.id.content_cl_1);
    }


    /**
     * Does nothing unless isOpened is set. Otherwise it hands the whole streaming session to
     * workExecutor, and that task does not return until isStartStream is cleared or the activity
     * is destroyed.
     */
    private void afterDeviceOpen() {
        if (isOpened.get()) {
            workExecutor.execute(() -> {
                if (mDevice != null) {  //用外部缓存目录下的模型文件使能掌静脉算法
                    // The models path is the same external-cache folder that copyAssetsDir2Sdcard
                    // fills, and only a return of 0 marks the algorithm usable.
                    int ret = ((IVeinshine) mDevice).enableDimPalm(getExternalCacheDir().getPath() + File.separator + "models");
                    isEnableDimPalm.getAndSet(ret == 0);
                    Log.i(TAG, "使能算法 ret:" + ret);
                    if (ret == 0) {
                        Log.i(TAG, "算法版本:" + ((IVeinshine) mDevice).getAlgorithmVersion());
                        this.rgbRecognitionThreshold = ((IVeinshine) mDevice).getRecognitionThreshold(EnumRecognitionType.RGB);
                        this.irRecognitionThreshold = ((IVeinshine) mDevice).getRecognitionThreshold(EnumRecognitionType.IR);
                        Log.i(TAG, "rgbRecognitionThreshold is " + rgbRecognitionThreshold
                                + ",irRecognitionThreshold is " + irRecognitionThreshold);
                        // One stream delivers both the RGB and the IR image. allocateFrames
                        // creates the Frames container once, and getFrames refills it on every
                        // pass of the loop.
                        iStream = mDevice.createStream(StreamType.RGB_IR);
                        if (iStream != null) {
                            Frames frames = iStream.allocateFrames();
                            int startResult = iStream.start();
                            Log.i(TAG, "开流 ret:" + startResult);
                            if (startResult == 0) {
                                isStartStream.getAndSet(true);
                                //采集掌静脉
                                toCapturePalm();
                                // Each pass waits for a frame pair with a timeout argument of
                                // 2000. A non-zero result is only logged and the loop tries again,
                                // so short frame errors do not end streaming.
                                while (isStartStream.get() && !isDestroyed) {
                                    // 获取图像可能失败，返回值为0时才使用当前帧
                                    int frameResult = iStream.getFrames(frames, 2000);
                                    if (frameResult == 0) {
                                        Frame frame = frames.getFrame(0);
                                        Frame frame1 = frames.getFrame(1);
                                        Frame rgbFrame = null;
                                        Frame irFrame = null;
                                        // The two frames may come in either order. Whichever is
                                        // typed RGB_FRAME is used for preview and registration,
                                        // and the other is treated as IR.
                                        if (frame.getFrameType() == FrameType.RGB_FRAME) {
                                            onPreviewFrame(frame);
                                            rgbFrame = frame;
                                            irFrame = frame1;
                                        } else if (frame1.getFrameType() == FrameType.RGB_FRAME) {
                                            onPreviewFrame(frame1);
                                            rgbFrame = frame1;
                                            irFrame = frame;
                                        }
                                        // Called for every frame pair; doRegister itself returns
                                        // at once unless a registration is in progress.
                                        doRegister(rgbFrame, irFrame);
                                    } else {
                                        Log.e(TAG, "get getFrame code: " + Integer.toHexString(frameResult));
                                    }
                                }
                                Log.e(TAG, "getFrame thread exit");
                            } else {
                                isStartStream.getAndSet(false);
                            }
                        }
                    } else {
                        mainHandler.post(() -> {
                            tv_init_tips.setVisibility(View.VISIBLE);
                            tv_init_tips.setText(getString(com.zalnerel.android.palm.demo.R.string.init_failed) + "\n(DimPalm Failed : " + ret + ")");
                        });
                    }
                }
            });
        }
    }

    /**
     * Starts SDK palm capture with this activity as ICapturePalmCallback, and only when the device
     * exists, the algorithm is enabled and the stream is running. After that the SDK calls
     * onCaptureFrame and onCapturePalmHint.
     */
    private void toCapturePalm() {
        if (mDevice != null && isEnableDimPalm.get() && isStartStream.get()) {
            // resetRegister repeats this call with the same arguments to resume capture after a
            // registration.
            int ret = ((IVeinshine) mDevice).capturePalm(this, 60000, false);
            Log.i(TAG, "开启抓拍 ret:" + ret);
            mainHandler.post(() -> {
                defaultGroup.setVisibility(View.VISIBLE);
                defaultGroup.requestLayout();

                //切换到前台线程,隐藏引导信息
                init_rl.setVisibility(View.GONE);
                metaballView.stopAnimation();//停止动画
            });
        }
    }

    /**
     * Turns frames into a stored palm sample during registration. A frame is used only if a sample
     * is not already in progress or waiting, and the palm is within the distance and position
     * bands shown by onPreviewFrame's hints. The left palm is taken first, then the right, matched
     * against the dialog's current step.
     */
    private void doRegister(Frame rgbFrame, Frame irFrame) {
        if (isRegisting) {
            if (!hasWorkThread) {
                // A non-null output means a sample has already been accepted, and after the right
                // palm it stays set until resetRegister, so no more samples are taken.
                if (prebuiltRegisterOutput != null) {
                    return;
                }
                //进行注册
                if (rgbFrame.getExtraInfo().pSensorValue[0] != 2000 && rgbFrame.getExtraInfo().pSensorValue[0] <= 150 && rgbFrame.getExtraInfo().pSensorValue[0] >= 50) {
                    // These bands match onPreviewFrame's hint text: pSensorValue[0] within 50–150,
                    // palmRoi[0] within 100–400 and palmRoi[1] within 200–500. For example, a
                    // sensor value of 120, x of 250 and y of 300 are accepted, while a y of 520
                    // falls through to the log below.
                    if (rgbFrame.getExtraInfo().palmRoi[0] != 0 && rgbFrame.getExtraInfo().palmRoi[0] <= 400 && rgbFrame.getExtraInfo().palmRoi[0] >= 100) {
                        if (rgbFrame.getExtraInfo().palmRoi[1] <= 500 && rgbFrame.getExtraInfo().palmRoi[1] >= 200) {
                            if (hasWorkThread) {
                                Log.i("doRegister", "doRegister:hasWorkThread>>>return");
                                return;
                            }
                            if (!isEnableDimPalm.get()) {
                                Log.i("doRegister", "doRegister:NO EnableDimPalm>>>return");
                                return;
                            }
                            // The bytes are cloned here, before the task is handed over, so
                            // that it keeps this frame's copy while the capture loop goes on
                            // refilling the same Frames object through getFrames.
                            byte[] rgbRawData = rgbFrame.getRawData().clone();
                            byte[] irRawData = irFrame.getRawData().clone();
                            int width = rgbFrame.getWidth();
                            int height = rgbFrame.getHeight();
                            ExtraFrameInfo extraFrameInfo = rgbFrame.getExtraInfo();
                            // mRegisterThreadExecutor has one thread and a SynchronousQueue with
                            // DiscardPolicy, so a frame that arrives while a registration is
                            // running is silently dropped instead of queued.
                            mRegisterThreadExecutor.execute(() -> {
                                Log.i("doRegister", "-----------进入注册流程----------");
                                // The flag is set only once the task starts running; until then
                                // the single-thread executor is what stops a second registration.
                                hasWorkThread = true;
                                prebuiltRegisterOutput = null;
                                rgbPreRegisterImageInstance = new ImageInstance(width, height, rgbRawData, ImageInstance.ImageFormat.IMG_3C8BIT);
                                irPreRegisterImageInstance = new ImageInstance(width, height, irRawData, ImageInstance.ImageFormat.IMG_1C8BIT);
                                Log.i("doRegister", "registerPalm>>>>>>>>>>>>start");
                                if (mDevice != null) {
                                    mRegisterPalmStart = System.currentTimeMillis();
                                    Log.i(TAG, "test- mRegisterPalmStart: "+mRegisterPalmStart);
                                    this.prebuiltRegisterOutput = ((IVeinshine) mDevice).registerPalm(rgbPreRegisterImageInstance, irPreRegisterImageInstance, extraFrameInfo);
                                }
                                if (prebuiltRegisterOutput != null && prebuiltRegisterOutput.result == 0) {
                                    Log.i(TAG, "test- mRegisterPalmSuccess: "+System.currentTimeMillis());
                                    Log.i("doRegister", "registerPalm>>>>>>>>>>>>prebuiltRegisterOutput:" + prebuiltRegisterOutput.toString());
                                    Log.i("doRegister", "registerPalm>>>>>>>>>>>>end");
                                    Log.i("doRegister", "CurrentCapturePalm=" + dialog.getCurrentCapturePalm() + ",palmType=" + prebuiltRegisterOutput.palmType);
                                    // The SDK's palmType must equal the hand the dialog is asking
                                    // for (0 for left, 1 for right, going by the toast below). A
                                    // wrong hand discards the sample and asks again.
                                    if (prebuiltRegisterOutput.palmType == dialog.getCurrentCapturePalm()) {
                                        Log.i(TAG, "test- mRegisterToBaseEtcStart: "+System.currentTimeMillis());
                                        // The left sample is kept in registerBean, and the working
                                        // fields are cleared so that a right-palm sample can be
                                        // taken.
                                        if (dialog.getCurrentCapturePalm()==0){
                                            //注册1/2
                                            registerBean.setLeftRgbFeatures(prebuiltRegisterOutput.rgbFeature);
                                            registerBean.setLeftIrFeatures(prebuiltRegisterOutput.irFeature);
                                            dialog.showViewGroup(5, "", "", "");
                                            //清空预分配
                                            prebuiltRegisterOutput = null;
                                            rgbPreRegisterImageInstance = null;
                                            irPreRegisterImageInstance = null;
                                            Log.i(TAG, "test- mRegisterToBaseEtcEnd: "+System.currentTimeMillis());
                                            // hasWorkThread is cleared only 3000 ms later on the
                                            // main thread, so the left hand, if it is still in
                                            // view, cannot be taken at once as the right palm.
                                            mainHandler.postDelayed(() -> hasWorkThread = false, 3000);
                                            Log.e("doRegister", "prebuiltRegisterOutput_Left ok");
                                        }
                                        // After the right sample, hasWorkThread and
                                        // prebuiltRegisterOutput stay set, so capture stops until
                                        // the user saves or closes the dialog and resetRegister
                                        // clears them.
                                        if (dialog.getCurrentCapturePalm() == 1){
                                            //注册2/2
                                            registerBean.setRightRgbFeatures(prebuiltRegisterOutput.rgbFeature);
                                            registerBean.setRightIrFeatures(prebuiltRegisterOutput.irFeature);
                                            dialog.showViewGroup(6, "", "", "");
                                            setLedMode(LedStatus.REGISTERING);
                                            Log.e("doRegister", "prebuiltRegisterOutput_Right ok");
                                        }
                                        Log.i("doRegister", "-----------结束注册流程----------");
                                    } else {
                                        // On a wrong hand everything is cleared at once, so the
                                        // next frame in range can be tried without delay.
                                        Log.e("doRegister", "palmRegisterOutput palmType error");
                                        hasWorkThread = false;
                                        prebuiltRegisterOutput = null;
                                        rgbPreRegisterImageInstance = null;
                                        irPreRegisterImageInstance = null;
                                        mainHandler.post(() -> ToastUtil.showToastCenter(GateModeActivity.this, dialog.getCurrentCapturePalm() == 0 ? getString(com.zalnerel.android.palm.demo.R.string.wave_your_left_hand) : getString(com.zalnerel.android.palm.demo.R.string.wave_your_right_hand), true));
                                    }
                                } else {
                                    if (prebuiltRegisterOutput == null) {
                                        Log.e("doRegister", "registerPalm>>>>>>>>>>>>palmRegisterOutput is null");
                                    } else {
                                        Log.e("doRegister", "registerPalm>>>>>>>>>>>>palmRegisterOutput result=" + (prebuiltRegisterOutput != null ? prebuiltRegisterOutput.result : 0));
                                    }
                                    // A failed or missing result also clears the state at once, so
                                    // registration retries on the next frame in range.
                                    hasWorkThread = false;
                                    prebuiltRegisterOutput = null;
                                    rgbPreRegisterImageInstance = null;
                                    irPreRegisterImageInstance = null;
                                }
                            });
                        } else {
                            Log.i("doRegister", "注册的手掌距离位置不对:pSensorValue[0]=" + rgbFrame.getExtraInfo().pSensorValue[0] + ",palmRoi[0]=" + rgbFrame.getExtraInfo().palmRoi[0] + ">>>return");
                        }
                    } else {
                        Log.i("doRegister", "注册的手掌距离位置不对:pSensorValue[0]=" + rgbFrame.getExtraInfo().pSensorValue[0] + ",palmRoi[0]=" + rgbFrame.getExtraInfo().palmRoi[0] + ">>>return");
                    }
                } else {
                    Log.i("doRegister", "注册的手掌距离位置不对:pSensorValue[0]=" + rgbFrame.getExtraInfo().pSensorValue[0] + ",palmRoi[0]=" + rgbFrame.getExtraInfo().palmRoi[0] + ">>>return");
                }
            }

        }
    }

    //掌静脉灯的状态
    public enum LedStatus {
        /**
         * Screen states that setLedMode maps to a device LED mode; the mapping depends on the
         * device pid.
         */
        REGISTERING,
        IDENTIFYING,
        UNREGISTER_PALM,
        PRE_BRUSHING_PALM,
        SHOW_QR_CODE,
        DO_NOT_REGISTER,
    }

    /**
     * 切换掌静脉的灯
     *
     * @param ledStatus
     */
    private void setLedMode(LedStatus ledStatus) {
        // The LED is set on its own single thread, so device calls never block the main or frame
        // thread. If mDevice is null when called, nothing is queued.
        if (mDevice != null) {
            ledServices.execute(() -> {
                // The pid is read from the device only the first time and then kept in mPid.
                if (mPid == 0) {
                    mPid = ((IVeinshine) mDevice).getDeviceInfo().pid;
                }
                // Any state a pid group does not give a value keeps this 9: UNREGISTER_PALM in the
                // first group and IDENTIFYING in the second.
                int ledMode = 9;
                // Each pid group has its own table of LED modes. For example, pid 0x6204 with
                // UNREGISTER_PALM sets mode 4, and pid 0x3100 with the same state keeps 9.
                switch (mPid) {
                    case 0x3100://12544
                    case 0x3101://12545
                    case 0x3102://12546
                        switch (ledStatus) {
                            case PRE_BRUSHING_PALM:
                                ledMode = 10;
                                break;
                            case REGISTERING:
                            case IDENTIFYING:
                                ledMode = 5;
                                break;
                            case SHOW_QR_CODE:
                                ledMode = 12;
                                break;
                            case DO_NOT_REGISTER:
                                ledMode = 1;
                                break;
                            case UNREGISTER_PALM:
                                break;
                            default:
                                ledMode = 0;
                                break;
                        }
                        ((IVeinshine) mDevice).setLedMode(ledMode);
                        break;
                    case 0x6204://25092
                    case 0x6205://25093
                    case 0x1009://4105
                    case 0x2009://8201
                    case 0x3130://12592
                        switch (ledStatus) {
                            case PRE_BRUSHING_PALM:
                                ledMode = 20;
                                break;
                            case REGISTERING:
                            case SHOW_QR_CODE:
                                ledMode = 11;
                                break;
                            case IDENTIFYING:
                                break;
                            case DO_NOT_REGISTER:
                                ledMode = 3;
                                break;
                            case UNREGISTER_PALM:
                                ledMode = 4;
                                break;
                            default:
                                ledMode = 0;
                                break;
                        }
                        Log.d("LBC", "setLed Mode:" + ledMode);
                        int ret = ((IVeinshine) mDevice).setLedMode(ledMode);
                        Log.d("LBC", "setLed ret:" + ret);
                        break;
                    // For a pid outside both groups, no LED call is made.
                    default:
                        break;
                }
            });
        }

    }

    /**
     * 把assets下的模型文件递归复制到外部缓存目录。
     *
     * @param context
     * @param filePath
     */
    private void copyAssetsDir2Sdcard(Context context, String filePath) {
        // AssetManager.list returns an empty array for a file, which is how a directory is told
        // apart from a file. A directory with no entries also lists as empty, is then opened as a
        // file, and the resulting IOException is caught and printed.
        Log.i(TAG, "copyAssetsDir2Phone filePath " + filePath);
        try {
            String[] assetNames = context.getAssets().list(filePath);
            if (assetNames.length > 0) { //如果是目录
                File file = new File(context.getExternalCacheDir().getPath() + File.separator + filePath);
                file.mkdirs();//如果文件夹不存在，则递归
                for (String s : assetNames) {
                    String path = filePath + File.separator + s;
                    copyAssetsDir2Sdcard(context, path);
                    // Restores filePath to this directory's path after each child. For example
                    // "models" plus "/" plus "a.bin" gives back "models", so the next child path
                    // is built from the same parent.
                    filePath = path.substring(0, path.lastIndexOf(File.separator));
                    Log.e(TAG, "oldPath:" + filePath);
                }
            } else { //如果是文件
                // The target keeps the asset's relative path under the external cache directory,
                // and its parent folder was made by the directory branch one call up.
                InputStream inputStream = context.getAssets().open(filePath);
                File file = new File(context.getExternalCacheDir().getPath() + File.separator + filePath);
                Log.i(TAG, "file:" + file);
                // 如果文件存在且长度不为 0 ，则不再复制
                if (!file.exists() || file.length() == 0L) {
                    // Copies in 1024-byte chunks until read returns -1. The input stream is closed
                    // in both branches, and the output stream by try-with-resources.
                    try (FileOutputStream outputStream = new FileOutputStream(file)) {
                        byte[] bytes = new byte[1024];
                        int i;
                        while ((i = inputStream.read(bytes)) != -1) {
                            outputStream.write(bytes, 0, i);
                        }

                        outputStream.flush();
                    } finally {
                        //关闭输入流
                        inputStream.close();
                    }
                    Log.i(TAG, "模型文件复制完毕");
                } else {
                    inputStream.close();
                    Log.i(TAG, "模型文件已存在，无需复制");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by the SDK when a palm is captured. A capture is accepted only while the screen is
     * idle: no standby, registration, identification or result screen. The matching then runs on
     * workExecutor.
     */
    @Override
    public void onCaptureFrame(CaptureFrame info) {
        Log.e(TAG, "onCaptureFrame() X:" + info.palmRectX + ",Y:" + info.palmRectY + ",W:" + info.palmRectW + ",H:" + info.palmRectH);
        if (isStandBy) {
            return;
        }
        // tempFrame is taken only here, so the ring shown during identification uses the last RGB
        // preview from before the work starts.
        if (isRegisting || isIdentifying || isRunning) {
            return;
        } else {
            tempFrame = lastPreviewFrame;
        }
        if (isIdentifying) {
            return;
        }
        // Both feature arrays are read by the comparison below, but only the image data is checked
        // for null here.
        if (info != null && (info.rgbData != null || info.irData != null)) {
            Log.e(TAG, "CaptureFrame>>>>>" +
                    "\nrgbCols:" + info.rgbCols +
                    "\nrgbRows:" + info.rgbRows +
                    "\nrgbData:" + "length=" + (ArrayUtils.isEmpty(info.rgbData) ? "null" : info.rgbData.length) +
                    "\nirCols:" + info.irCols +
                    "\nirRows:" + info.irRows +
                    "\nirData:" + "length=" + (ArrayUtils.isEmpty(info.irData) ? "null" : info.irData.length) +
                    "\npalmRectX:" + info.palmRectX +
                    "\npalmRectY:" + info.palmRectY +
                    "\npalmRectW:" + info.palmRectW +
                    "\npalmRectH:" + info.palmRectH +
                    "\npalmCenterRectX:" + info.palmCenterRectX +
                    "\npalmCenterRectY:" + info.palmCenterRectY +
                    "\npalmCenterRectW:" + info.palmCenterRectW +
                    "\npalmCenterRectH:" + info.palmCenterRectH +
                    "\nrgbFeature:" + "length=" + (ArrayUtils.isEmpty(info.rgbFeature) ? "null" : info.rgbFeature.length) +
                    "\nirFeature:" + "length=" + (ArrayUtils.isEmpty(info.irFeature) ? "null" : info.irFeature.length) +
                    "\nskeleton:" + "length=" + (ArrayUtils.isEmpty(info.skeleton) ? "null" : info.skeleton.length) +
                    "\nstageScores:" + info.stageScores +
                    "\npalmType:" + info.palmType);
            // isIdentifying is set inside the task, not before it is submitted. Until the task
            // starts, only workExecutor's size limits and DiscardPolicy stop other captures from
            // adding more tasks.
            workExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    Log.i("LBC", "-----------进入识别流程----------");
                    long start = System.currentTimeMillis();
                    isIdentifying = true;
                    MediaPlayerHelper.get().play(GateModeActivity.this);
                    identifyFinishMainUI(tempFrame);
                    setLedMode(LedStatus.IDENTIFYING);
                    long querydatabasetime = System.currentTimeMillis();
                    // Loads every registered record on each identification, and logs the query
                    // time and record count.
                    palmIDCardBeans = PalmIDCardBeanDaoOpe.queryAll(GateModeActivity.this);
                    Log.e("LBC", "querydatabasetime=" + (System.currentTimeMillis() - querydatabasetime) + ",size=" + palmIDCardBeans.size());
                    matchedBean = null;
                    compareOutput = null;
                    matchedRgbScore = 0;
                    matchedIrScore = 0;
                    // With no registered palms, no comparison runs and matchedBean stays null, so
                    // the "try again" result is shown.
                    if (palmIDCardBeans != null && palmIDCardBeans.size() > 0) {
                        final long takestartTime = System.currentTimeMillis();
                        // A capture of palmType 0 is compared with each record's left features,
                        // and any other type with its right features. findFirst keeps list order
                        // even on a parallel stream, so the earliest passing record is the one
                        // chosen.
                        matchedBean = palmIDCardBeans.parallelStream().filter(new Predicate<PalmIDCardBean>() {
                            @Override
                            public boolean test(PalmIDCardBean palmIDCardBean) {
                                CompareOutput compareOutput = ((IVeinshine) mDevice).compareFeatureScore(info.rgbFeature, info.irFeature, info.palmType == 0 ? palmIDCardBean.getLeftRgbFeature() : palmIDCardBean.getRightRgbFeature(), info.palmType == 0 ? palmIDCardBean.getLeftIrFeature() : palmIDCardBean.getRightIrFeature());
                                // Both scores must be strictly above their thresholds; a record
                                // that passes on one channel alone is not a match.
                                if (compareOutput.rgbScore > rgbRecognitionThreshold && compareOutput.irScore > irRecognitionThreshold) {
                                    matchedRgbScore = compareOutput.rgbScore;
                                    matchedIrScore = compareOutput.irScore;
                                    return true;
                                }
                                return false;
                            }
                        }).findFirst().orElse(null);
                        Log.e("LBC", "querytime=" + (System.currentTimeMillis() - takestartTime) + ",size=" + palmIDCardBeans.size());
                    }
                    Log.i("LBC", "绿色进度条--" + (matchedBean == null ? "null" : (matchedRgbScore + "--" + matchedIrScore)));
                    long endTime = System.currentTimeMillis();
                    long waitTime = endTime - start;
                    // Makes identification take at least minTimeMillis (200 ms) so the animation
                    // is seen. For example, an 80 ms match sleeps another 120 ms.
                    if (waitTime < minTimeMillis) {
                        try {
                            Thread.sleep(minTimeMillis - waitTime);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // After destruction the views and latches are gone, so no result is shown.
                    if (isDestroyed) {
                        return;
                    }
                    // The latch is created before the result screen is posted, so the countdown's
                    // end handler, which runs later on the main thread, finds it.
                    identifyCountDown = new CountDownLatch(1);
                    //执行倒计时,倒计时结束后isIdentifying变量变false
                    if (matchedBean != null) {
                        executeShowGateUI(matchedBean.getName(), getString(com.zalnerel.android.palm.demo.R.string.welcome), "");
                    } else {
                        executeShowGateUI("", getString(com.zalnerel.android.palm.demo.R.string.please_try_again), "");
                    }
                    try {
                        // Blocks this worker until the result screen's countdown ends, or until
                        // detach or destroy counts the latch down; only then is the LED reset and
                        // identification reopened.
                        identifyCountDown.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Clearing isIdentifying last means onCaptureFrame and onPreviewFrame keep
                    // ignoring input for the whole time the result is displayed.
                    setLedMode(LedStatus.PRE_BRUSHING_PALM);
                    isIdentifying = false;
                    Log.i("LBC", "-----------结束识别流程----------");
                }
            });
        }
    }


    /**
     * Hints are only logged, and the frequent NO_PALM_DETECTED hint is skipped.
     */
    @Override
    public void onCapturePalmHint(Hint hint, HashMap<Integer, Float> stageScores) {
        if (hint != Hint.NO_PALM_DETECTED) {
            Log.d("onCapturePalmHint", "hint:" + hint.name() + "->" + hint.getChineseDescription());
        }

    }

    /**
     * Runs on the frame-loop thread for each RGB frame. It stores the frame for onCaptureFrame,
     * draws it in the register dialog during registration, and otherwise switches between the idle
     * animation and the palm-ring view with a position hint.
     */
    private void onPreviewFrame(Frame frame) {
        // Stored before any early return, so the last frame is kept even while the screen is busy
        // or in standby.
        lastPreviewFrame = frame;
        if (isStandBy) {
            return;
        }
        // During identification or while a result is shown, the identification UI owns the ring
        // view, so previews do not move it.
        if (isIdentifying || isRunning) {
            return;
        }
        //显示RGB相机
        if (isRegisting) {
            // During registration the preview goes into the dialog only; the main screen is left
            // as it is.
            if (dialog != null) {
                dialog.render(frame, true);
            }
            return;
        }
        if (isDestroyed) {
            return;
        }
        // A palm counts as present only when all four ROI values are non-zero.
        if (frame.getExtraInfo().palmRoi[0] != 0
                && frame.getExtraInfo().palmRoi[1] != 0
                && frame.getExtraInfo().palmRoi[2] != 0
                && frame.getExtraInfo().palmRoi[3] != 0) {
            //隐藏gif,显示customview
            if (gate_gif.getVisibility() == View.VISIBLE || mCustomImageView.getVisibility() == View.INVISIBLE) {
                // Posts to the main thread only when the screen is not already showing the ring,
                // so a steady palm does not post on every frame.
                mainHandler.post(() -> {
                    if (gate_gif != null) {
                        gate_gif.setVisibility(View.INVISIBLE);
                    }
                    if (mCustomImageView != null) {
                        mCustomImageView.setVisibility(View.VISIBLE);
                    }
                    if (tv_roi_tips != null) {
                        tv_roi_tips.setVisibility(View.VISIBLE);
                        //还要检测手掌roi位置
                        if (frame.getExtraInfo().pSensorValue[0] > 150) {
                            // The hint checks go in a fixed order: distance first, then horizontal
                            // position, then vertical. For example, a sensor value of 120 with x
                            // 450 shows "too right" even if y is also out of range.
                            tv_roi_tips.setText(getString(com.zalnerel.android.palm.demo.R.string.palm_too_far));
                        } else if (frame.getExtraInfo().pSensorValue[0] < 50) {
                            tv_roi_tips.setText(getString(com.zalnerel.android.palm.demo.R.string.palm_too_close));
                        } else {
                            if (frame.getExtraInfo().palmRoi[0] > 400) {
                                tv_roi_tips.setText(getString(com.zalnerel.android.palm.demo.R.string.Palm_too_right));
                            } else if (frame.getExtraInfo().palmRoi[0] < 100) {
                                tv_roi_tips.setText(getString(com.zalnerel.android.palm.demo.R.string.Palm_too_left));
                            } else {
                                if (frame.getExtraInfo().palmRoi[1] > 500) {
                                    tv_roi_tips.setText(getString(com.zalnerel.android.palm.demo.R.string.Palm_too_down));
                                } else if (frame.getExtraInfo().palmRoi[1] < 200) {
                                    tv_roi_tips.setText(getString(com.zalnerel.android.palm.demo.R.string.Palm_too_up));
                                } else {
                                    tv_roi_tips.setText(getString(com.zalnerel.android.palm.demo.R.string.detecting));
                                }
                            }
                        }
                    }
                });
            }
            // Refreshed on every frame that has a palm, and used by the other branch to delay
            // hiding the ring.
            startShowCustomImageViewTime = System.currentTimeMillis();
            if (!isIdentifying) {
                mCustomImageView.setROI(frame.getExtraInfo().palmRoi[0], frame.getExtraInfo().palmRoi[1], frame.getExtraInfo().palmRoi[2], frame.getExtraInfo().palmRoi[3]);
            }
        } else {
            // Goes back to the idle animation only after more than 1000 ms without a palm, so
            // short gaps in detection do not make the views flicker.
            if (System.currentTimeMillis() > startShowCustomImageViewTime + 1000 && (gate_gif.getVisibility() == View.INVISIBLE || mCustomImageView.getVisibility() == View.VISIBLE)) {
                mainHandler.post(() -> {
                    if (mCustomImageView != null) {
                        mCustomImageView.setVisibility(View.INVISIBLE);
                    }
                    if (gate_gif != null) {
                        gate_gif.setVisibility(View.VISIBLE);
                    }
                    if (tv_roi_tips != null) {
                        tv_roi_tips.setVisibility(View.INVISIBLE);
                    }
                });
            }
            if (!isIdentifying) {
                mCustomImageView.setROI(frame.getExtraInfo().palmRoi[0], frame.getExtraInfo().palmRoi[1], frame.getExtraInfo().palmRoi[2], frame.getExtraInfo().palmRoi[3]);
            }
        }
    }

    /**
     * 识别中的界面
     */
    private void identifyFinishMainUI(Frame rgbFrame) {
        // Shows the ring and loading animation on the main thread. If the frame has no ROI (all
        // four values zero), fixed values 170, 340, 320 and 356 are written into that frame's own
        // ROI array so the ring still has a place.
        mainHandler.post(() -> {
            if (mCustomImageView != null) {
                mCustomImageView.setVisibility(View.VISIBLE);
                if (rgbFrame.getExtraInfo().palmRoi[0] == 0 && rgbFrame.getExtraInfo().palmRoi[1] == 0 && rgbFrame.getExtraInfo().palmRoi[2] == 0 && rgbFrame.getExtraInfo().palmRoi[3] == 0) {
                    rgbFrame.getExtraInfo().palmRoi[0] = 170;
                    rgbFrame.getExtraInfo().palmRoi[1] = 340;
                    rgbFrame.getExtraInfo().palmRoi[2] = 320;
                    rgbFrame.getExtraInfo().palmRoi[3] = 356;
                }
                mCustomImageView.setROI(rgbFrame.getExtraInfo().palmRoi[0], rgbFrame.getExtraInfo().palmRoi[1], rgbFrame.getExtraInfo().palmRoi[2], rgbFrame.getExtraInfo().palmRoi[3]);
                gate_gif.setVisibility(View.INVISIBLE);
                mCustomImageView.startAnimation();
                mAVLoadingView.show();
                //正在识别...
                tv_roi_tips.setText(getString(com.zalnerel.android.palm.demo.R.string.detecting));
            }
        });
    }

    /**
     * Android requires requestWindowFeature before any content view exists, so this method has to
     * be called before setContentView.
     */
    @Override
    public int getLayoutId() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return R.layout.activity_gate_mode_guang_jian;
    }

    /**
     * Only releases the permission wait in initSdk; the permission result itself is read there
     * from hasPermission. If the latch does not exist yet, nothing is done.
     */
    @Override
    public void onPermission(boolean hasPermission) {
        Log.i(TAG, "onPermission(" + hasPermission + ")");
        if (countDownLatch != null) {
            countDownLatch.countDown();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.e("Gate", "onResume-->");
    }

    /**
     * Starts enrolment only when the device is open and the algorithm is enabled. It stops SDK
     * capture, so no identification runs alongside, and sets isRegisting so that frames go to
     * doRegister. The dialog is built once and then reused.
     */
    public void showRegisterDialog() {
        if (!isOpened.get()) {
            ToastUtil.showToastCenter(GateModeActivity.this, "Camera is not open", true);
            return;
        }
        if (!isEnableDimPalm.get()) {
            ToastUtil.showToastCenter(GateModeActivity.this, "DimPalm is not initialize success", true);
            return;
        }
        isRegisting = true;
        // The SDK capture stops here and is restarted by resetRegister, so every path that leaves
        // registration has to go through resetRegister.
        Log.e("doRegister", "点击了注册按钮，在这里停止抓拍ret:" + ((IVeinshine) mDevice).stopPalmCapture());
        //清空接收对象
        registerBean = new RegisterBean();
        if (dialog == null) {
            this.dialog = new RecordPalmDialog(this);
            dialog.setOnClickBottomListener(new RecordPalmDialog.OnClickBottomListener() {
                @Override
                public void onPositiveClick() {
                    // Before saving, the name must be non-empty and not already in the database,
                    // and all four feature arrays must be present and non-empty; otherwise the
                    // dialog shows step 8.
                    if (dialog.getNameEditTextString() == null || "".equals(dialog.getNameEditTextString())) {
                        Toast.makeText(GateModeActivity.this, getString(com.zalnerel.android.palm.demo.R.string.toast_not_null_name), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    palmBeanList = PalmIDCardBeanDaoOpe.queryByName(GateModeActivity.this, dialog.getNameEditTextString());
                    if (palmBeanList != null && palmBeanList.size() > 0) {
                        Toast.makeText(GateModeActivity.this, getString(com.zalnerel.android.palm.demo.R.string.toast_name_has_registry), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String userId = dialog.getNameEditTextString();
                    registerBean.setUserId(userId);
                    if (registerBean.getLeftRgbFeatures() == null || registerBean.getLeftRgbFeatures().length <= 0 ||
                            registerBean.getLeftIrFeatures() == null || registerBean.getLeftIrFeatures().length <= 0 ||
                            registerBean.getRightRgbFeatures() == null || registerBean.getRightRgbFeatures().length <= 0 ||
                            registerBean.getRightIrFeatures() == null || registerBean.getRightIrFeatures().length <= 0) {
                        Log.e("LBC", "rgbFeature or irFeature is null !");
                        dialog.showViewGroup(8, "", "", "");
                        return;
                    }
                    LoadingDialog.showLoading(GateModeActivity.this, "Submitting registration information");
                    palmIDCardBeans = PalmIDCardBeanDaoOpe.queryAll(GateModeActivity.this);
                    matchedBean = null;
                    compareOutput = null;
                    // Duplicate check against every stored record: the new left features against
                    // each stored left, then the new right against each stored right. A match on
                    // either hand on both thresholds rejects the registration.
                    matchedBean = palmIDCardBeans.parallelStream().filter(new Predicate<PalmIDCardBean>() {
                        @Override
                        public boolean test(PalmIDCardBean palmIDCardBean) {
                            CompareOutput compareOutput = ((IVeinshine) mDevice).compareFeatureScore(registerBean.getLeftRgbFeatures(),registerBean.getLeftIrFeatures(), palmIDCardBean.getLeftRgbFeature(), palmIDCardBean.getLeftIrFeature());
                            return compareOutput.rgbScore > rgbRecognitionThreshold && compareOutput.irScore > irRecognitionThreshold;
                        }
                    }).findFirst().orElse(null);
                    if (matchedBean != null) {
                        LoadingDialog.hideLoading();
                        mainHandler.post(() -> ToastUtil.showToastCenter(GateModeActivity.this, getString(com.zalnerel.android.palm.demo.R.string.toast_palm_has_registry), true));
                        return;
                    }
                    matchedBean = null;
                    compareOutput = null;
                    matchedBean = palmIDCardBeans.parallelStream().filter(new Predicate<PalmIDCardBean>() {
                        @Override
                        public boolean test(PalmIDCardBean palmIDCardBean) {
                            CompareOutput compareOutput = ((IVeinshine) mDevice).compareFeatureScore(registerBean.getRightRgbFeatures(),registerBean.getRightIrFeatures(), palmIDCardBean.getRightRgbFeature(), palmIDCardBean.getRightIrFeature());
                            return compareOutput.rgbScore > rgbRecognitionThreshold && compareOutput.irScore > irRecognitionThreshold;
                        }
                    }).findFirst().orElse(null);
                    if (matchedBean != null) {
                        LoadingDialog.hideLoading();
                        mainHandler.post(() -> ToastUtil.showToastCenter(GateModeActivity.this, getString(com.zalnerel.android.palm.demo.R.string.toast_palm_has_registry), true));
                        return;
                    }
                    LoadingDialog.hideLoading();
                    PalmIDCardBean allFeatureBean = new PalmIDCardBean(registerBean.getUserId(), System.currentTimeMillis(),
                            registerBean.getLeftRgbFeatures(), registerBean.getLeftIrFeatures(),
                            registerBean.getRightRgbFeatures(), registerBean.getRightIrFeatures());
                    // Saves the name, time and both hands' RGB and IR features as one record,
                    // which the identification filter then compares by palmType.
                    PalmIDCardBeanDaoOpe.insertBean(getApplicationContext(),allFeatureBean);
                    dialog.showViewGroup(7, "", "", "");
                }

                @Override
                public void onNegativeClick() {
                    // Cancel and close both restore the idle LED and end registration through
                    // resetRegister, which restarts capture.
                    setLedMode(LedStatus.PRE_BRUSHING_PALM);
                    resetRegister();
                }

                @Override
                public void onScanQRCodeClick() {
                    dialog.showViewGroup(3, "", "", "");
                }

                @Override
                public void onInputManualClick() {
                    dialog.showViewGroup(4, "", "", "");
                }

                @Override
                public void onCloseClick() {
                    setLedMode(LedStatus.PRE_BRUSHING_PALM);
                    resetRegister();
                }
            });
        }
        dialog.show();
        // Each opening starts the dialog at step 0, even when the dialog object is reused.
        dialog.showViewGroup(0, "", "", "");
        Window window = dialog.getWindow();
        // Same size rule as the manager dialog, screen width less 100 by three quarters of the
        // height, but with a lighter dim of 0.2.
        int width = getResources().getDisplayMetrics().widthPixels - 100;
        int height = getResources().getDisplayMetrics().heightPixels;
        window.setLayout(width, height * 3 / 4);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.dimAmount = 0.2f;
        window.setAttributes(attributes);
        dialog.resize(width);
    }

    /**
     * Ends registration: it hides the dialog, clears the sample state so doRegister can run again
     * next time, and restarts SDK capture.
     */
    private void resetRegister() {
        mainHandler.post(() -> {
            if (dialog != null && dialog.isShowing()) {
                dialog.hide();
            }
        });
        hasWorkThread = false;
        prebuiltRegisterOutput = null;
        rgbPreRegisterImageInstance = null;
        irPreRegisterImageInstance = null;
        // isRegisting is cleared before capture restarts, so new captures are accepted for
        // identification straight away.
        isRegisting = false;
        Log.e("doRegister", "resetRegister() 恢复抓拍ret:" + ((IVeinshine) mDevice).capturePalm(this, 60000, false));
    }

    /**
     * 执行完这个Gate欢迎的UI
     *
     * @param name
     */
    private void executeShowGateUI(String name, String tip_welcome, String info) {
        // If a result is already on screen, a second result is dropped.
        if (isRunning) {
            return;
        }
        mainHandler.post(() -> {
            try {
                if (isFinishing()) {
                    return;
                }
                // An empty name means no match. The tip text then goes in the name field in black,
                // the warning icon is enabled so its touch feedback works, and the LED shows the
                // unregistered state.
                if (StringUtils.isEmpty(name)) {
                    name_tv.setText(tip_welcome);
                    name_tv.setTextColor(getColor(R.color.black));
                    name_tv.setTypeface(typefaceBOLD);
                    pass_tv.setText("");
                    pass_icon.setImageResource(com.zalnerel.android.palm.demo.R.mipmap.tips_warnings);
                    pass_icon.setEnabled(true);
                    setLedMode(LedStatus.UNREGISTER_PALM);
                    playSpeekAndControlGate(tip_welcome, false);
                } else {
                    if ("ja".equals(Locale.getDefault().getLanguage())) {
                        SpannableString spannableString = new SpannableString(name);
                        RelativeSizeSpan span1 = new RelativeSizeSpan(1.0f);
                        // Japanese names are styled from index 2 onwards; a shorter name has its
                        // first span cut at its end.
                        int split = Math.min(2, name.length());
                        // For "山田太郎" (length 4), split is 2: the size span covers 0–2 and the
                        // centre alignment covers 2–4.
                        spannableString.setSpan(span1, 0, split, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                        AlignmentSpan.Standard span2 = new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER);
                        spannableString.setSpan(span2, split, name.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                        name_tv.setText(spannableString);
                        name_tv.setGravity(Gravity.CENTER);
                    } else {
                        name_tv.setText(name);
                    }

                    name_tv.setTextColor(getColor(com.zalnerel.android.palm.demo.R.color.actionsheet_blue));
                    name_tv.setTypeface(typefaceBOLD_ITALIC);
                    pass_tv.setText(tip_welcome);
                    pass_icon.setImageResource(com.zalnerel.android.palm.demo.R.mipmap.tips_successful_registration);
                    pass_icon.setEnabled(false);
                    setLedMode(LedStatus.DO_NOT_REGISTER);
                    playSpeekAndControlGate(tip_welcome, true);
                }
                info_tv.setText(info);
                // isRunning is set on the main thread, just before the result layout is shown.
                // From then on, captures and previews are ignored.
                isRunning = true;
                showGateUI(false);

                //关闭识别相关特效
                if (mCustomImageView != null) {
                    mAVLoadingView.hide();
                    mCustomImageView.stopAnimation();
                    mCustomImageView.setVisibility(View.INVISIBLE);
                    tv_roi_tips.setVisibility(View.INVISIBLE);
                }
                // RxCommonUtils.countDown gets a count of 3 and two callbacks: a per-tick callback
                // that shows the remaining number as seconds in the current language, and a finish
                // callback that runs on the main thread.
                RxCommonUtils.countDown(3, number -> mainHandler.post(() -> {
                            if (isFinishing()) {
                                return;
                            }
                            if (bottom_tv == null) {
                                return;
                            }
                            if (ToastUtil.getToast() != null) {
                                ToastUtil.getToast().cancel();
                            }
                            String language = Locale.getDefault().getLanguage();
                            if ("zh".equals(language)) {
                                bottom_tv.setText(number + "秒后" + getString(com.zalnerel.android.palm.demo.R.string.auto_close));
                            } else if ("en".equals(language)) {
                                bottom_tv.setText(getString(com.zalnerel.android.palm.demo.R.string.auto_close) + number + "s.");
                            } else {
                                bottom_tv.setText(number + "秒後" + getString(com.zalnerel.android.palm.demo.R.string.auto_close));
                            }
                        }),
                        aLong -> mainHandler.post(() -> {
                            if (isFinishing()) {
                                return;
                            }
                            // Releases the identification worker waiting in onCaptureFrame, then
                            // returns to the idle layout, which makes the screen ready for the
                            // next palm.
                            if (identifyCountDown != null) {
                                identifyCountDown.countDown();
                            }
                            isRunning = false;
                            Log.d("TAG", "页面隐藏");
                            showGateUI(true);
                            bottom_tv.setText(getString(com.zalnerel.android.palm.demo.R.string.auto_close_by_0s));
                        })
                );
            } catch (Exception e) {
                e.printStackTrace();
                // If building the result screen throws, isRunning is cleared so later captures are
                // not blocked for good.
                isRunning = false;
            }
        });

    }

    /**
     * 播放提示语音
     *
     * @param tipWelcome
     * @param isPassGate
     */
    private void playSpeekAndControlGate(String tipWelcome, boolean isPassGate) {
        TTsUtils.speak(tipWelcome);

    }

    /**
     * Clears the static isRunning because the countdown that would normally clear it may not
     * finish once the activity is stopped.
     */
    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.e("Gate", "onStop-->");
        isRunning = false;
    }

    /**
     * Stops work in dependency order: first it raises the flags and releases every latch a thread
     * may be waiting on, then it interrupts the executors, and only after that it closes the
     * device.
     */
    @Override
    protected void onDestroy() {
        LogUtils.e("Gate", "onDestroy-->");
        // Set first so that the frame loop and the identification worker stop at their next check.
        isDestroyed = true;
        // Counting down both latches wakes any thread blocked in initSdk or in onCaptureFrame's
        // worker, so shutdownNow is not left waiting on them.
        if (countDownLatch != null) {
            countDownLatch.countDown();
        }
        if (identifyCountDown != null) {
            identifyCountDown.countDown();
        }
        // shutdownNow interrupts running tasks and drops queued ones, and the sleeps and awaits in
        // these tasks catch the interrupt.
        mRegisterThreadExecutor.shutdownNow();
        workExecutor.shutdownNow();
        initSdkExecutor.shutdownNow();
        Util.controlAnimal(false, gate_gif);
        MediaPlayerHelper.get().deInit();
        mainHandler.removeCallbacksAndMessages(null);
        RxCommonUtils.cancelDisposable();
        TTsUtils.destroy();
        // Ends the frame loop's while condition before the device is closed.
        isStartStream.getAndSet(false);
        if (mDevice != null) {
            mDevice.close();
            mDevice = null;
        }
        mainHandler.removeCallbacksAndMessages(null);
        if (workServices != null) {
            workServices.shutdownNow();
            workServices = null;
        }
        if (ledServices != null) {
            ledServices.shutdownNow();
            ledServices = null;
        }
        super.onDestroy();
    }


}
