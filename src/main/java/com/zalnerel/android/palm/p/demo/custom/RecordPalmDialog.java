/*
 * Runs a multi-screen palm enrollment dialog. It shows a live preview with positioning hints, a
 * choice between QR code and manual input, an entry form, and result screens that move on by
 * themselves after a timer. showViewGroup posts every screen change to the main thread, shows one
 * of four layout groups, and records the screen index that later timers check. Camera code pushes
 * frames in through render, which draws the GL preview and sets the hint text, and through
 * updateImageView, which turns raw bytes into reused bitmaps. Button taps and timed closes are
 * handed to OnClickBottomListener, and the dialog must have gone through onCreate before any of
 * this is called.
 */
package com.zalnerel.android.palm.p.demo.custom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.api.stream.Frame;
import com.api.stream.bean.CaptureFrame;
import com.blankj.utilcode.util.StringUtils;
import com.zalnerel.android.palm.demo.R;
import com.zalnerel.android.palm.demo.demo.custom.RectImageView;
import com.zalnerel.android.palm.demo.demo.utils.MediaPlayerHelper;
import com.zalnerel.android.palm.demo.demo.utils.RxCommonUtils;
import com.palm.common.opengl.GLDisplay;
import com.palm.common.opengl.GLFrameSurface;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

public class RecordPalmDialog extends Dialog {
    private ConstraintLayout constraintLayout1;
    private ConstraintLayout constraintLayout2;
    private ConstraintLayout constraintLayout_choose_input;

    private EditText et_input_name;
    private EditText et_input_phone;
    private EditText et_input_other;

    private TextView tv_roi_tips;
    private TextView tv_major;
    private TextView tv_minor;
    private Button btnCancel;
    private Button btnOK;
    private Button btnScanQRCode;
    private Button btnInputManual;

    private LinearLayout linear_layout_bottom;
    private ImageView iv_close;
    private GLFrameSurface glRGB;
    private GLDisplay mDisplayRGB;
    private Bitmap mRgbBitmap = null;
    private Bitmap mIrBitmap = null;

    private RectImageView imageViewRGB;
    private RectImageView imageViewIR;

    /**
     * Last width passed to resize, kept so that a repeated width skips the relayout; it is 0 until
     * the first call.
     */
    private int mViewWidth = 0;

    public OnClickBottomListener onClickBottomListener;

    /**
     * Which hand the capture screen currently asks for: 0 after showViewGroup(0) and 1 after
     * showViewGroup(1); other screens leave it unchanged.
     */
    private int currentCapturePalm;

    private Handler mainHandler;

    public RecordPalmDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    /**
     * Index of the screen most recently shown, written on the main thread at the end of each
     * posted showViewGroup task and readable from any thread through getGroupIndex; it reads 0
     * until the first posted task runs.
     */
    private AtomicInteger groupIndex = new AtomicInteger(0);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("LBC", "onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_record_palm);
        setCanceledOnTouchOutside(false);
        // The no-argument Handler binds to the looper of the thread running onCreate, and every
        // showViewGroup task and hint update is posted through it.
        mainHandler = new Handler();
        initView();
        // initEvent dereferences the buttons that initView looks up, so these two calls must stay
        // in this order.
        initEvent();
        // 默认进入右手录入界面
        showViewGroup(1,"","","");
    }

    @Override
    protected void onStart() {
        Log.i("LBC", "onStart()");
        super.onStart();
    }

    @Override
    protected void onStop() {
        Log.i("LBC", "onStop()");
        super.onStop();
        // The GL display is released on every stop, while the field keeps pointing at the released
        // object.
        if (mDisplayRGB != null) {
            mDisplayRGB.release();
        }
        // The two bitmaps are recycled and cleared together, and only when both exist, and the
        // views let go of them. Clearing the fields makes the next build create fresh bitmaps.
        if (mRgbBitmap != null && mIrBitmap != null) {
            imageViewRGB.setImageBitmap(null);
            imageViewIR.setImageBitmap(null);
            mRgbBitmap.recycle();
            mRgbBitmap = null;
            mIrBitmap.recycle();
            mIrBitmap = null;
        }
    }

    /**
     *
     * @param groupIndex 0 录入左手
     *                   1 录入右手
     *                   2 选择输入方式
     *                   3 录入QRCode
     *                   4 输入表单
     *                   5 左手信息抓取成功
     *                   6 右手信息抓取成功
     *                   7 注册成功
     *                   8 注册异常
     */
    public void showViewGroup(int groupIndex,String name,String phone,String other){

        // All view work is posted rather than run inline, so callers on camera or worker threads
        // can switch screens; mainHandler only exists after onCreate, so calling this earlier
        // fails.
        mainHandler.post(() -> {
            switch (groupIndex) {
                case 0:
                case 1:
                    // Cases 0 and 1 share the same layout; only the prompt text and
                    // currentCapturePalm differ, with 0 for the left hand and 1 for the right.
                    if (groupIndex == 0) {
                        if (tv_major != null)
                            tv_major.setText(getContext().getString(R.string.wave_your_left_hand));
                        setCurrentCapturePalm(0);
                    } else {
                        if (tv_major != null)
                            tv_major.setText(getContext().getString(R.string.wave_your_right_hand));
                        setCurrentCapturePalm(1);
                    }

                    if (tv_minor != null)
                        tv_minor.setText(getContext().getString(R.string.text_palm_tips));


                    if (constraintLayout1 != null)
                        constraintLayout1.setVisibility(View.VISIBLE);

                    if (constraintLayout2 != null)
                        constraintLayout2.setVisibility(View.GONE);
                    if (constraintLayout_choose_input != null)
                        constraintLayout_choose_input.setVisibility(View.GONE);
                    if (constraintLayout_results != null)
                        constraintLayout_results.setVisibility(View.GONE);

                    if (tv_roi_tips != null)
                        tv_roi_tips.setVisibility(View.VISIBLE);

                    if (linear_layout_bottom != null){
                        linear_layout_bottom.setVisibility(View.VISIBLE);
                        if (btnOK != null)
                            btnOK.setVisibility(View.GONE);
                    }



                    // Replaces whatever the surface last drew with a zero-filled frame and an
                    // all-zero ROI, using the same render call that live frames use.
                    if (glRGB != null && mDisplayRGB != null) {
                        mDisplayRGB.render(glRGB, 0, false, new byte[1440 * 1024 * 3 / 2], 720, 1024, 1, new int[] { 0, 0, 0, 0 }, false);
                    }

                    break;
                case 2:
                    if (constraintLayout1 != null)
                        constraintLayout1.setVisibility(View.GONE);

                    if (constraintLayout2 != null)
                        constraintLayout2.setVisibility(View.GONE);

                    if (constraintLayout_choose_input != null)
                        constraintLayout_choose_input.setVisibility(View.VISIBLE);

                    if (constraintLayout_results != null)
                        constraintLayout_results.setVisibility(View.GONE);

                    if (linear_layout_bottom != null){
                        linear_layout_bottom.setVisibility(View.GONE);
                    }

                    break;
                case 3:
                    if (tv_major != null)
                        tv_major.setText(getContext().getString(R.string.text_show_qr_code));
                    if (tv_minor != null)
                        tv_minor.setText(" ");


                    if (constraintLayout1 != null)
                        constraintLayout1.setVisibility(View.VISIBLE);

                    if (constraintLayout2 != null)
                        constraintLayout2.setVisibility(View.GONE);
                    if (constraintLayout_choose_input != null)
                        constraintLayout_choose_input.setVisibility(View.GONE);
                    if (constraintLayout_results != null)
                        constraintLayout_results.setVisibility(View.GONE);

                    if (tv_roi_tips != null)
                        tv_roi_tips.setVisibility(View.GONE);

                    if (linear_layout_bottom != null){
                        linear_layout_bottom.setVisibility(View.VISIBLE);
                        if (btnOK != null)
                            btnOK.setVisibility(View.GONE);
                    }

                    break;
                // Only the phone argument decides the branch: an empty phone opens the form with
                // the OK button visible, and any other phone skips the form.
                case 4:

                    // 手机号为空时显示输入表单，否则直接提交
                    if (StringUtils.isEmpty(phone) && StringUtils.isEmpty(phone)) {
                        if (constraintLayout1 != null)
                            constraintLayout1.setVisibility(View.GONE);
                        if (constraintLayout2 != null)
                            constraintLayout2.setVisibility(View.VISIBLE);
                        if (constraintLayout_choose_input != null)
                            constraintLayout_choose_input.setVisibility(View.GONE);
                        if (constraintLayout_results != null)
                            constraintLayout_results.setVisibility(View.GONE);
                        if (linear_layout_bottom != null){
                            linear_layout_bottom.setVisibility(View.VISIBLE);
                            if (btnOK != null)
                                btnOK.setVisibility(View.VISIBLE);
                        }

                        setPhoneEditTextString(phone);
                        setNameEditTextString(name);
                        setOtherEditTextString(other);
                    }else {
                        // The fields are filled before onPositiveClick so the listener can read
                        // them back through the getters; this call has no null check on the
                        // listener, unlike the button handlers.
                        setPhoneEditTextString(phone);
                        setNameEditTextString(name);
                        setOtherEditTextString(other);
                        onClickBottomListener.onPositiveClick();
                        // Returning here also skips the groupIndex update at the end of the task,
                        // so getGroupIndex keeps reporting the screen shown before this call.
                        return;
                    }
                    break;
                case 5:
                case 6:
                case 7:
                case 8:
                    if (constraintLayout1 != null)
                        constraintLayout1.setVisibility(View.GONE);
                    if (constraintLayout2 != null)
                        constraintLayout2.setVisibility(View.GONE);
                    if (constraintLayout_choose_input != null)
                        constraintLayout_choose_input.setVisibility(View.GONE);
                    if (constraintLayout_results != null)
                        constraintLayout_results.setVisibility(View.VISIBLE);

                    if (linear_layout_bottom != null)
                        linear_layout_bottom.setVisibility(View.GONE);

                    // Cases 5 to 8 all show the results layout; only the icon, the text and
                    // whether the sound plays (5 and 6 only) differ. For case 8, a non-empty other
                    // argument replaces the default failure text.
                    if (groupIndex == 5){
                        // 左手信息抓取成功
                        MediaPlayerHelper.get().play(getContext());
                        iv_result.setImageResource(R.mipmap.tips_successful_enter);
                        tv_result.setText(getContext().getString(R.string.left_hand_scanned));
                    }else if (groupIndex == 6){
                        // 右手信息抓取成功
                        MediaPlayerHelper.get().play(getContext());
                        iv_result.setImageResource(R.mipmap.tips_successful_enter);
                        tv_result.setText(getContext().getString(R.string.right_hand_scanned));
                    }else if (groupIndex == 7){
                        // 注册成功
                        iv_result.setImageResource(R.mipmap.tips_successful_registration);
                        tv_result.setText(getContext().getString(R.string.register_success));
                    }else {
                        // 异常
                        iv_result.setImageResource(R.mipmap.tips_warnings);
                        tv_result.setText(TextUtils.isEmpty(other) ? getContext().getString(R.string.register_failed) : other);
                    }
                    // 倒计时3秒后切换到下一界面或关闭对话框; nothing happens if the dialog was
                    // closed or has left this screen in the meantime.
                    RxCommonUtils.countDown(3, tick -> {
                    }, v -> mainHandler.post(() -> {
                        // The lambda parameter groupIndex shadows the field, hence the qualified
                        // name. For example, if case 5 starts its timer and the user reaches
                        // screen 1 within 3 seconds, the field holds 1, not 5, and the stale timer
                        // does nothing.
                        if (!isShowing() || RecordPalmDialog.this.groupIndex.get() != groupIndex) {
                            return;
                        }
                        // 左手抓取成功3秒后进入右手录入界面
                        if (groupIndex == 5){
                            // Case 5 leads to the right-hand capture (screen 1). Case 6 calls
                            // showViewGroup(4) with an empty phone, which therefore opens the
                            // form. Cases 7 and 8 close through the listener.
                            showViewGroup(1,"","","");
                        } else if (groupIndex == 6){
                            // 右手抓取成功3秒后进入表单界面
                            showViewGroup(4,"","","");
                        }else{
                            if (onClickBottomListener != null)
                                onClickBottomListener.onCloseClick();
                        }
                    }));
                    break;
            }
            // The field is set after the switch in the same main-thread task. The countdown check
            // above runs 3 seconds later, so by then it sees this value.
            RecordPalmDialog.this.groupIndex.getAndSet(groupIndex);
        });
    }

    /**
     * Returns the trimmed text, or an empty string before initView has found the field.
     */
    public String getNameEditTextString(){
        if (et_input_name != null){
            return et_input_name.getText().toString().trim();
        }
        return "";
    }
    public String getPhoneEditTextString(){
        if (et_input_phone != null){
            return et_input_phone.getText().toString().trim();
        }
        return "";
    }

    /**
     * Reflects the last posted showViewGroup task that actually ran, not the last call, since the
     * call itself only queues work.
     */
    public int getGroupIndex() {
        return groupIndex.get();
    }

    /**
     * The temperatures argument is not read. The bitmaps are built on the calling thread, and only
     * the setImageBitmap calls are moved to the main thread when needed.
     */
    public void updateImageView(CaptureFrame captureFrame, float[] temperatures) {
        if (imageViewRGB == null || imageViewIR == null) {
            return;
        }

        // Each plane keeps its own column and row counts from the capture frame, unlike the other
        // overload, which applies one size to both.
        buildRgbBitmap(captureFrame.rgbData, captureFrame.rgbCols, captureFrame.rgbRows);
        buildIrBitmap(captureFrame.irData, captureFrame.irCols, captureFrame.irRows);

        // Comparing loopers detects the main thread: on it the bitmaps are set at once, otherwise
        // View.post queues them for the main thread.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            imageViewRGB.setImageBitmap(mRgbBitmap);
            imageViewIR.setImageBitmap(mIrBitmap);
        } else {
            imageViewRGB.post(() -> imageViewRGB.setImageBitmap(mRgbBitmap));
            imageViewIR.post(() -> imageViewIR.setImageBitmap(mIrBitmap));
        }
    }

    /**
     * Same flow as the CaptureFrame overload, but the RGB and IR planes share one width and
     * height.
     */
    public void updateImageView(byte[] rgbData, byte[] irData, int width, int height, float[] temperatures) {
        if (imageViewRGB == null || imageViewIR == null) {
            return;
        }

        buildRgbBitmap(rgbData, width, height);
        buildIrBitmap(irData, width, height);

        if (Looper.getMainLooper() == Looper.myLooper()) {
            imageViewRGB.setImageBitmap(mRgbBitmap);
            imageViewIR.setImageBitmap(mIrBitmap);
        } else {
            imageViewRGB.post(() -> imageViewRGB.setImageBitmap(mRgbBitmap));
            imageViewIR.post(() -> imageViewIR.setImageBitmap(mIrBitmap));
        }
    }

    /**
     * Frames are dropped when the views are missing, the frame is empty or the dialog is hidden,
     * so callers may push every frame without checking state.
     */
    public void render(Frame frame,boolean isUltra) {
        if (glRGB == null || mDisplayRGB == null) {
            return;
        }
        if (frame.getSize() <= 0) {
            return;
        }
        // 如果对话框未显示，则不渲染
        if (!isShowing()){
            return;
        }

        // Drawing happens only while the capture layout is visible, which is screens 0, 1 and 3;
        // on the form and result screens the frame is ignored.
        if (mDisplayRGB != null && constraintLayout1.getVisibility() == View.VISIBLE) {
            mDisplayRGB.render(
                    glRGB
                    , 0
                    , false
                    , frame.getRawData()
                    , frame.getWidth()
                    , frame.getHeight()
                    , 1
                    ,new int[]{
                            frame.getExtraInfo().palmRoi[0]
                            ,frame.getExtraInfo().palmRoi[1]
                            ,frame.getExtraInfo().palmRoi[2]
                            ,frame.getExtraInfo().palmRoi[3]
                    }
                    , isUltra);

            // The hint is computed inside the posted task, so it reads the frame's extra info when
            // that task runs on the main thread, not when render was called.
            mainHandler.post(() -> {

                // 主动提醒，更好的引导
                if (frame.getExtraInfo().palmRoi[0] == 0
                        || frame.getExtraInfo().palmRoi[1] == 0
                        || frame.getExtraInfo().palmRoi[2] == 0
                        || frame.getExtraInfo().palmRoi[3] == 0) {
                    tv_roi_tips.setText(getContext().getString(R.string.no_palm_detected));
                } else {
                    // The checks run in a fixed order: distance first, then horizontal, then
                    // vertical, and the first match wins. For example, pSensorValue 100 with
                    // palmRoi[0] 450 gives "too right"; pSensorValue 100 with ROI {250, 300, …}
                    // gives "detecting".
                    if (frame.getExtraInfo().pSensorValue[0] > 150) {
                        // 离得太远
                        tv_roi_tips.setText(getContext().getString(R.string.palm_too_far));
                    } else if (frame.getExtraInfo().pSensorValue[0] < 50) {
                        // 太近了
                        tv_roi_tips.setText(getContext().getString(R.string.palm_too_close));
                    } else if (frame.getExtraInfo().palmRoi[0] > 400) {
                        // 太偏右了
                        tv_roi_tips.setText(getContext().getString(R.string.Palm_too_right));
                    } else if (frame.getExtraInfo().palmRoi[0] < 100) {
                        // 太偏左了
                        tv_roi_tips.setText(getContext().getString(R.string.Palm_too_left));
                    } else if (frame.getExtraInfo().palmRoi[1] > 500) {
                        // 太偏下了
                        tv_roi_tips.setText(getContext().getString(R.string.Palm_too_down));
                    } else if (frame.getExtraInfo().palmRoi[1] < 200) {
                        // 太偏上了
                        tv_roi_tips.setText(getContext().getString(R.string.Palm_too_up));
                    } else {
                        // 识别中
                        tv_roi_tips.setText(getContext().getString(R.string.detecting));
                    }
                }
            });
        }
    }
    /**
     * Sets the prompt directly on the main thread and otherwise posts it to the view. Before
     * initView the text view is null and the call does nothing.
     */
    public void changeMajorText(String major) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            if (tv_major != null) {
                tv_major.setText(major);
            }
        } else {
            if (tv_major != null) {
                tv_major.post(() -> tv_major.setText(major));
            }

        }
    }
    /**
     * Same thread handling as changeMajorText, applied to the secondary prompt.
     */
    public void changeMinorText(String minor) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            if (tv_minor != null) {
                tv_minor.setText(minor);
            }
        } else {
            if (tv_minor != null) {
                tv_minor.post(() -> tv_minor.setText(minor));
            }
        }
    }

    /**
     * No thread switch here, unlike setOtherEditTextString, so callers must already be on the main
     * thread, as the calls inside showViewGroup are.
     */
    public void setPhoneEditTextString(String phone){
        if (et_input_phone != null)
            et_input_phone.setText(phone);
    }

    public void setNameEditTextString(String name){
        if (et_input_name != null)
            et_input_name.setText(name);
    }

    /**
     * Posts through the view when called off the main thread, so it works from any thread once the
     * view exists.
     */
    public void setOtherEditTextString(String other){
        if (Looper.getMainLooper() == Looper.myLooper()) {
            if (et_input_other != null)
                et_input_other.setText(other);
        }else {
            if (et_input_other != null)
                et_input_other.post(() -> et_input_other.setText(other));
        }
    }


    /**
     * Each handler checks the listener for null at click time, so buttons do nothing until
     * setOnClickBottomListener is called and pick up a later replacement.
     */
    private void initEvent() {
        // 录入表单页的 确认按钮
        btnOK.setOnClickListener(v -> {
            if (onClickBottomListener != null)
                onClickBottomListener.onPositiveClick();
        });

        btnCancel.setOnClickListener(v -> {
            if (onClickBottomListener != null)
                onClickBottomListener.onNegativeClick();
        });

        // 扫描二维码
        btnScanQRCode.setOnClickListener(v -> {
            if (onClickBottomListener != null)
                onClickBottomListener.onScanQRCodeClick();
        });
        // 手动输入
        btnInputManual.setOnClickListener(v -> {
            if (onClickBottomListener != null)
                onClickBottomListener.onInputManualClick();
        });

        iv_close.setOnClickListener(v -> {
            if (onClickBottomListener != null)
                onClickBottomListener.onCloseClick();
        });


    }
    /**
     * Finds the views by id; views that are missing from the layout stay null, which is why most
     * methods check for null before touching them.
     */
    private void initView() {
        constraintLayout1 = findViewById(R.id.constraintLayout1);
        constraintLayout2 = findViewById(R.id.constraintLayout2);
        constraintLayout_choose_input = findViewById(R.id.constraintLayout_choose_input);
        linear_layout_bottom = findViewById(R.id.linear_layout_bottom);
        iv_close = findViewById(R.id.iv_close);
        et_input_name = findViewById(R.id.et_input_name);
        et_input_phone = findViewById(R.id.et_input_phone);
        et_input_other = findViewById(R.id.et_input_other);

        tv_roi_tips = findViewById(R.id.tv_roi_tips);
        tv_major = findViewById(R.id.tv_major);
        tv_minor = findViewById(R.id.tv_minor);
        btnCancel = findViewById(R.id.btn_cancel);
        btnOK = findViewById(R.id.btn_ok);
        btnScanQRCode = findViewById(R.id.btn_scan_code);
        btnInputManual = findViewById(R.id.btn_input_manual);

        glRGB = findViewById(R.id.gl_rgb);
        imageViewRGB = findViewById(R.id.image_view_rgb);
        imageViewIR = findViewById(R.id.image_view_ir);

        constraintLayout_results = findViewById(R.id.constraintLayout_results);
        iv_result = findViewById(R.id.iv_result);
        tv_result = findViewById(R.id.tv_result);

        // A GLDisplay is created once per onCreate and is shared by the blank render in
        // showViewGroup and by the live render.
        mDisplayRGB = new GLDisplay();
    }

    private ImageView iv_result;
    private TextView tv_result;

    private ConstraintLayout constraintLayout_results;

    /**
     * Gives the GL surface and both image views the same size, using new
     * LinearLayout.LayoutParams.
     */
    public void resize(int viewWidth) {
        if (mViewWidth == viewWidth) {
            return;
        }

        mViewWidth = viewWidth;

        // Width is half the given width, and height is the given width scaled by 1024/1440. For
        // example, 1440 gives 720 × 1024, and 1080 gives 540 × 768.
        int viewRGBWidth = viewWidth / 2;
        int viewRGBHeight = viewWidth * 1024 / 1440;
        glRGB.setLayoutParams(new LinearLayout.LayoutParams(viewRGBWidth, viewRGBHeight));
        imageViewRGB.setLayoutParams(new LinearLayout.LayoutParams(viewRGBWidth, viewRGBHeight));
        imageViewIR.setLayoutParams(new LinearLayout.LayoutParams(viewRGBWidth, viewRGBHeight));
    }
    /**
     * Any exception is caught and printed, and the bitmap is left as it was. The bitmap is created
     * only while the field is null, so later frames are copied into the size from the first frame
     * until onStop clears it.
     */
    protected void buildRgbBitmap(byte[] data, int cols, int rows) {
        try {
            // Three input bytes make one output pixel of four bytes; trailing bytes beyond a
            // multiple of three are dropped. For example, 9 input bytes give 3 pixels and 12
            // output bytes.
            byte[] argbBytes = new byte[(data.length/3)*4];

            // Reverses the three colour bytes of each pixel and appends an opaque alpha of 255.
            // For example, input {10, 20, 30} becomes {30, 20, 10, 255}.
            for(int i=0; i<data.length/3; ++i){
                argbBytes[i*4]=data[i*3+2];
                argbBytes[i*4+1]=data[i*3+1];
                argbBytes[i*4+2]=data[i*3];
                argbBytes[i*4+3] = (byte )255;
            }

            if(mRgbBitmap==null){
                mRgbBitmap = Bitmap.createBitmap(cols, rows,Bitmap.Config.ARGB_8888);
            }

            ByteBuffer buf = ByteBuffer.wrap(argbBytes);
            buf.rewind();
            // copyPixelsFromBuffer reads from the buffer's position, so the wrapped array must
            // hold at least cols × rows × 4 bytes.
            mRgbBitmap.copyPixelsFromBuffer(buf);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Same caching and exception handling as buildRgbBitmap, but the input is one byte per pixel.
     */
    protected void buildIrBitmap(byte[] data, int cols, int rows) {
        try {
            // Each input byte is copied into all three colour bytes, which makes a grey pixel, and
            // alpha is set to 255. For example, 128 becomes {128, 128, 128, 255}.
            byte[] argbBytes = new byte[data.length*4];
            for(int i=0; i<data.length; ++i){
                argbBytes[i*4+2]=data[i];
                argbBytes[i*4+1]=data[i];
                argbBytes[i*4]=data[i];
                argbBytes[i*4+3] = (byte )255;
            }

            // Created from the first call's size and then reused until onStop recycles it and sets
            // the field to null.
            if(mIrBitmap==null){
                mIrBitmap = Bitmap.createBitmap(cols, rows,Bitmap.Config.ARGB_8888);
            }
            ByteBuffer buf = ByteBuffer.wrap(argbBytes);
            mIrBitmap.copyPixelsFromBuffer(buf);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onPositiveClick comes from the OK button and from showViewGroup(4) with a phone number.
     * onCloseClick comes from the close icon and from the timer after screens 7 and 8. The other
     * three callbacks each map to one button.
     */
    public interface OnClickBottomListener {
        void onPositiveClick();

        void onCloseClick();

        void onNegativeClick();

        void onScanQRCodeClick();

        void onInputManualClick();
    }

    /**
     * Returns the dialog so the call can be chained after the constructor.
     */
    public RecordPalmDialog setOnClickBottomListener(OnClickBottomListener onClickBottomListener) {
        this.onClickBottomListener = onClickBottomListener;
        return this;
    }

    /**
     * Holds the value that showViewGroup last wrote for screens 0 and 1, so it can be read to know
     * which hand is being captured.
     */
    public int getCurrentCapturePalm() {
        return currentCapturePalm;
    }

    public void setCurrentCapturePalm(int currentCapturePalm) {
        this.currentCapturePalm = currentCapturePalm;
    }
}
