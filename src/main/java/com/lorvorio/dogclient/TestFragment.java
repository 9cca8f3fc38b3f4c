/*
 * Shows a remote camera's live video in a GLMediaView and forwards joystick, gyroscope and
 * head-button input to the UnityPlayer scene. The start-up chain runs onCreateView, initView,
 * checkPermission, initData and then MyViewerHelper login. mViewerListener then connects the
 * streamer on a successful login and binds and opens the video when the session comes up. A
 * background JoyStickThread resends the current input every 250 ms, reading the stop, isGyro and
 * hold flags and GlobalData's angle, which UI listeners write. The fragment is hidden and shown
 * rather than recreated, and onHiddenChanged stops or restarts the video, audio, recording and
 * thread.
 */
package com.lorvorio.dogclient;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.PermissionChecker;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.taltavik.rvs.viewer.Viewer;
import com.taltavik.rvs.viewer.ui.AbstractMediaView;
import com.taltavik.rvs.viewer.ui.GLMediaView;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Back key, back button and link failure all hide this fragment through a transaction instead of
 * removing it, so its views and fields survive for the next show.
 */
public class TestFragment extends Fragment {
    private static final String TAG = "TestFragment.";
    /**
     * Matched in onRequestPermissionsResult to recognise the single request made by
     * checkPermission.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 1;
    /**
     * Camera index passed to bindCid in both the first-session and later-session branches.
     */
    private static final int DEFAULT_CAMERA_INDEX = 0;

    private GLMediaView mGLMediaView;
    private Viewer mViewer;
    private Button btnBack;
    private Button btnFullScreenBack;
    private ImageButton btnRight;
    private ImageButton btnLeft;
    private LinearLayout linnerGyroscope;
    private LinearLayout linnerVoice;
    private LinearLayout linnerVideo;
    private ImageView ivGyroscope;
    private ImageView ivGyroscopeTxt;
    private ImageView ivVoice;
    private ImageView ivVideo;
    private ImageView ivFullScreen;
    private ImageView ivFullScreenGyroscope;
    private ImageView ivFullScreenRockerXY;
    private ImageView ivFullScreenVoice;
    private ImageView ivFullScreenVideo;
    private Chronometer recordTimeTxt;
    private LinearLayout linearRecordVideoTime;

    private LinearLayout rlOperateSection;
    private LinearLayout rlFullScreenOperateSection;
    private MyRockerView mRockerViewXY;
    private RelativeLayout rlFullScreentTitleBar;
    private RelativeLayout rlTitleBar;
    private RelativeLayout rlCameraBottomControl;

    /**
     * Holds at most one running input thread; null means none has been started since the last
     * stopJoyStickThread.
     */
    private JoyStickThread joyStickThread;
    /**
     * Loop flag for JoyStickThread: set true on back key, back button and hide, and false on show
     * before a new thread starts.
     */
    private boolean stop = false;
    private int cd = 1000;
    /**
     * Set by the touch listeners on press and release; while either is true, each thread pass
     * sends the matching headcontrol message.
     */
    private boolean isLeftHold = false, isRightHold = false;
    private boolean isGyro = false;
    /**
     * Path of the recording in progress, set by startRecord and used by stopRecord for the media
     * scan.
     */
    private String curVideoPath = "";
    /**
     * Labels built by the joystick listeners and only written to the log.
     */
    private String directionXY = "", angleXY = "", levelXY = "";
    /**
     * True from reLogin() until a successful login result, so that showing the fragment in between
     * does not resume the previous camera's video.
     */
    private boolean reLogin = false;

    /**
     * Registered with MyViewerHelper in initData and in reLogin; it turns a successful login into
     * a streamer connection and a live session into an open video.
     */
    private MyViewerHelper.ViewerListener mViewerListener = new MyViewerHelper.ViewerListener() {
        @Override
        public void onLoginResult(boolean result) {
            if (result) {
                Log.d(TAG, "connectStreamer info:" + GlobalData.getInstances().mCid + "-" + GlobalData.getInstances().username);
                // mCid is stored as a string and parsed to long here and in bindCid; a non-numeric
                // value throws NumberFormatException.
                mViewer.connectStreamer(Long.parseLong(GlobalData.getInstances().mCid), GlobalData.getInstances().username, GlobalData.getInstances().password);
                reLogin = false;                
            }
        }

        @Override
        public void onRemoteStreamState(long cid, boolean session) {
            Log.d(TAG + "onRemote", String.format("streamerCid=%s, session=%s", cid, session));
            // Only the first session ever waits 5000 ms before binding and opening the video. The
            // isFirst flag in the "FIRST" preferences defaults to true and is set false only
            // inside the delayed task, so if that task never runs, or finds the fragment detached,
            // the next session waits again. Hidden by then, the camera is only bound, and showing
            // the fragment again resumes it.
            if (session) {
                // 首次连接时延时5秒再打开实时视频
                SharedPreferences sharedPre=getActivity().getApplicationContext().getSharedPreferences("FIRST",Context.MODE_PRIVATE);
                boolean isFirst =sharedPre.getBoolean("isFirst",true);
                if (isFirst) {
                    // The no-argument Handler uses the looper of the thread running this callback,
                    // so the delayed task runs on that same thread.
                    new Handler().postDelayed(new Runnable(){
                        public void run() {
                            // The fragment may have been detached during the delay; without this
                            // check getActivity() below would return null.
                            if (getActivity() == null) {
                                return;
                            }
                            mGLMediaView.bindCid(Long.parseLong(GlobalData.getInstances().mCid), DEFAULT_CAMERA_INDEX);
                            SharedPreferences sharedPreferences= getActivity().getApplicationContext().getSharedPreferences("FIRST", Context.MODE_PRIVATE);

                            //创建editor对象
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            //存入boolean类型的数据
                            editor.putBoolean("isFirst", false);
                            //提交当前数据
                            editor.apply();
                            if (isHidden()) {
                                return;
                            }
                            mGLMediaView.openLiveVideo();
                            // The video always opens muted; the voice toggle is what turns sound
                            // and audio sending on.
                            mGLMediaView.soundOff();
                        }
                    }, 5000);               
                }else {
                    // Later sessions bind and open at once, with no delay and no check of whether
                    // the fragment is hidden.
                    mGLMediaView.bindCid(Long.parseLong(GlobalData.getInstances().mCid), DEFAULT_CAMERA_INDEX);   
                    mGLMediaView.openLiveVideo();
                    mGLMediaView.soundOff();
                }
                // Registered on each session=true callback, after the camera has been bound.
                mGLMediaView.setOnLinkCameraStatusListener(new GLMediaView.LinkCameraStatusListener() {
                    @Override
                    public void startToLink() {
                        Log.d(TAG, "starttolink");
                    }

                    @Override
                    public void linkSucces() {
                        Log.d(TAG, "linkSucces");
                    }

                    @Override
                    public void linkFailed(AbstractMediaView.LinkCameraError linkCameraError) {
                        Log.e(TAG, "linkFailed = " + linkCameraError.toString());
                        // The dialog cannot be cancelled, and its only button clicks btnBack,
                        // which hides the fragment.
                        new AlertDialog.Builder(getActivity())
                                .setTitle("远程视频已断开")
                                .setCancelable(false)
                                .setPositiveButton("确定", (dialog, which) -> btnBack.performClick())
                                .show();
                    }
                });
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_remote_video, container, false);

        // initView must run first because checkPermission calls initData, which uses mGLMediaView
        // and recordTimeTxt; setListener needs the same views.
        initView(view);
        checkPermission();
        setListener();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The root view must hold focus to receive key events, so it is made focusable and given
        // focus before the listener is set.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the BACK key's ACTION_DOWN is consumed; its ACTION_UP and every other key
                // return false and pass on.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    stop = true;
                    // stop is set before stopping the thread, because an interrupt alone only cuts
                    // one sleep short and the loop keeps running until it sees stop.
                    stopJoyStickThread();
                    mGLMediaView.stopLiveVideo();
                    // Hiding triggers onHiddenChanged(true), which tears down audio, recording and
                    // the Unity video as well.
                    getActivity().getFragmentManager().beginTransaction().hide(TestFragment.this).commit();
                    return true;
                } else {
                    Log.d("TestFragment", "按了返回键");
                    return false;
                }
            }
        });
    }

    /**
     * Gathers the four permission states and always ends in initData. Apps targeting M or later
     * use Context.checkSelfPermission. Older targets on an M+ device use PermissionChecker, which
     * can also report a denial made through app ops.
     */
    private void checkPermission() {
        // Below API 23 permissions are granted at install time and nothing is checked, so the
        // results start at PERMISSION_GRANTED and initData logs in.
        int record_audio_permission = PackageManager.PERMISSION_GRANTED;
        int read_storage_permission = PackageManager.PERMISSION_GRANTED;
        int write_storage_permission = PackageManager.PERMISSION_GRANTED;
        int camera_permission = PackageManager.PERMISSION_GRANTED;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
                record_audio_permission = getContext().checkSelfPermission(Manifest.permission.RECORD_AUDIO);
                read_storage_permission = getContext().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
                write_storage_permission = getContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                camera_permission = getContext().checkSelfPermission(Manifest.permission.CAMERA);
            } else {
                record_audio_permission = PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO);
                read_storage_permission = PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
                write_storage_permission = PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                camera_permission = PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.CAMERA);
            }
            // Logs only the audio result as an int.
            Log.d(TAG, "PERMISSION" + record_audio_permission);

            // The missing permissions are asked for in one request, as only one can be pending.
            // Its result in onRequestPermissionsResult covers all of them.
            List<String> missing = new ArrayList<>();
            if (record_audio_permission != PackageManager.PERMISSION_GRANTED) {
                missing.add(Manifest.permission.RECORD_AUDIO);
            }
            if (read_storage_permission != PackageManager.PERMISSION_GRANTED) {
                missing.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (write_storage_permission != PackageManager.PERMISSION_GRANTED) {
                missing.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (camera_permission != PackageManager.PERMISSION_GRANTED) {
                missing.add(Manifest.permission.CAMERA);
            }
            if (!missing.isEmpty()) {
                // The request is asynchronous, so initData below still runs at once with the
                // denied values and skips login; login then comes from onRequestPermissionsResult.
                this.requestPermissions(missing.toArray(new String[0]), PERMISSIONS_REQUEST_CODE);
            }
        }
        initData(record_audio_permission, read_storage_permission, write_storage_permission, camera_permission);
    }

    /**
     * Looks up every widget from fragment_remote_video; a missing id leaves the field null and
     * fails later on first use.
     */
    private void initView(View view) {
        mGLMediaView = view.findViewById(R.id.media_view);
        rlTitleBar = view.findViewById(R.id.rl_title_bar);
        rlFullScreentTitleBar = view.findViewById(R.id.rl_full_screent_title_bar);
        btnBack = view.findViewById(R.id.btn_back);
        rlOperateSection = view.findViewById(R.id.rl_operate_section);
        linnerGyroscope = view.findViewById(R.id.linner_gyroscope);
        linnerVoice = view.findViewById(R.id.linner_voice);
        linnerVideo = view.findViewById(R.id.linner_video);
        ivGyroscope =  view.findViewById(R.id.iv_gyroscope);
        ivGyroscopeTxt =  view.findViewById(R.id.iv_gyroscope_txt);
        ivVoice = view.findViewById(R.id.iv_voice);
        ivVideo = view.findViewById(R.id.iv_video);
        recordTimeTxt = view.findViewById(R.id.recordTimeTxt);
        linearRecordVideoTime = view.findViewById(R.id.linear_record_video_time);
        btnLeft =  view.findViewById(R.id.leftBtn);
        btnRight =  view.findViewById(R.id.rightBtn);
        mRockerViewXY = view.findViewById(R.id.rockerXY_View);
        ivFullScreen =  view.findViewById(R.id.iv_full_screen);
        rlFullScreenOperateSection =  view.findViewById(R.id.rl_full_screen_operate_section);
        rlCameraBottomControl = view.findViewById(R.id.rl_camera_bottom_control);
        btnFullScreenBack = view.findViewById(R.id.btn_full_screen_back);
        ivFullScreenGyroscope =  view.findViewById(R.id.iv_full_screen_gyroscope);
        ivFullScreenRockerXY =  view.findViewById(R.id.iv_full_screen_rockerXY);
        ivFullScreenVoice =  view.findViewById(R.id.iv_full_screen_voice);
        ivFullScreenVideo = view.findViewById(R.id.iv_full_screen_video);

        // Needs mRockerViewXY and both gyroscope icons, so it runs after all lookups.
        showRockerViewAndHead();
    }

    private void initData(int record_audio_permission, int read_storage_permission, int write_storage_permission, int camera_permission) {
        // The thread starts before login and only talks to UnityPlayer, so it runs even without a
        // video connection.
        startJoyStickThread();

        // The event field is initialised with the object, before onCreateView, so it is not null
        // here.
        EventManager.setEventListener(this.event);

        // Transparent background and top Z-order put the video surface above the window's other
        // surfaces.
        mGLMediaView.setBackgroundColor(0, 0, 0, 0);
        mGLMediaView.setZOrderOnTop(true);
        mGLMediaView.setZOrderMediaOverlay(true);
        // With auto-open off, video opens only from onRemoteStreamState or resumeLiveVideo.
        mGLMediaView.autoOpenLiveVideo(false);//关闭自动打开实时视频功能

        // MyViewerHelper is a shared instance taken with the application context; its listener is
        // replaced here.
        MyViewerHelper viewerHelper = MyViewerHelper.getInstance(getActivity().getApplicationContext());
        mViewer = Viewer.getViewer();

        viewerHelper.setViewerListener(mViewerListener);

        // Login needs all four grants. For example, with camera denied this is skipped and login
        // waits for a full grant in onRequestPermissionsResult.
        if (record_audio_permission == PackageManager.PERMISSION_GRANTED
                && read_storage_permission == PackageManager.PERMISSION_GRANTED
                && write_storage_permission == PackageManager.PERMISSION_GRANTED
                && camera_permission == PackageManager.PERMISSION_GRANTED ) {
            viewerHelper.login();
        }

        //录像计时的显示格式
        recordTimeTxt.setFormat("    %s");
        // The chronometer stays stopped until startRecord sets its base.
        recordTimeTxt.stop();
    }

    /**
     * Public entry for switching cameras with the mCid and credentials now in GlobalData. It sets
     * reLogin before logging in, and mViewerListener clears it after the new streamer is
     * connected.
     */
    public void reLogin() {
        reLogin = true;
        Log.d(TAG + "reLogin", String.format("cid=%s, username=%s", GlobalData.getInstances().mCid, GlobalData.getInstances().username));
        MyViewerHelper viewerHelper = MyViewerHelper.getInstance(getActivity().getApplicationContext());
        mViewer = Viewer.getViewer();
        viewerHelper.setViewerListener(mViewerListener);
        viewerHelper.login();
    }

    private void setListener() {
        // Only sets stop and hides; onHiddenChanged(true) then stops the thread, video and audio.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stop = true;
                getActivity().getFragmentManager().beginTransaction()
                        .hide(TestFragment.this)
                        .commit();
            }
        });

        // JoyStickThread reads isGyro on every pass. The normal icon and the full-screen icon are
        // kept in step.
        View.OnClickListener gyroscopeClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Turning gyro off just leaves the thread to resend the stored joystick angle on
                // its next pass.
                if (isGyro) {
                    isGyro = false;
                    ivGyroscope.setImageResource(R.drawable.icon_gyroscope_off);
                    ivFullScreenGyroscope.setImageResource(R.drawable.icon_full_screen_gyroscope_off);
                } else {
                    ivGyroscope.setImageResource(R.drawable.icon_gyroscope);
                    ivFullScreenGyroscope.setImageResource(R.drawable.icon_full_screen_gyroscope);
                    isGyro = true;
                }
            }
        };

        // isSoundOn is the only state read. Audio sending and playback are switched together, and
        // both the normal and full-screen icons are updated.
        View.OnClickListener soundClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mGLMediaView.isSoundOn()) {
                    mGLMediaView.stopSendRevAudio();
                    mGLMediaView.soundOff();
                    ivVoice.setImageResource(R.drawable.icon_voice_off);
                    ivFullScreenVoice.setImageResource(R.drawable.icon_full_screen_voice_off);
                } else {
                    mGLMediaView.startSendRevAudio();
                    mGLMediaView.soundOn();
                    ivVoice.setImageResource(R.drawable.icon_voice);
                    ivFullScreenVoice.setImageResource(R.drawable.icon_full_screen_voice);
                }
            }
        };

        View.OnClickListener videoClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recording state is read from the view, so the toggle matches it even after
                // onHiddenChanged has stopped a recording.
                if (mGLMediaView.isRecordingVideo()) {
                    stopRecord();
                } else {
                    startRecord();
                }
            }
        };

        // Each listener is shared by the normal control and its full-screen twin, so both act on
        // the same state.
        linnerGyroscope.setOnClickListener(gyroscopeClick);
        linnerVoice.setOnClickListener(soundClick);
        linnerVideo.setOnClickListener(videoClick);

        ivFullScreenGyroscope.setOnClickListener(gyroscopeClick);
        ivFullScreenVoice.setOnClickListener(soundClick);
        ivFullScreenVideo.setOnClickListener(videoClick);

        btnLeft.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                // Only DOWN and UP change the flag; the thread sends headcontrol0 about every 250
                // ms while it is set.
                if(e.getAction() == MotionEvent.ACTION_DOWN) {
                    Log.d(TAG, "左边按下了");
                    isLeftHold = true;
                }
                else if(e.getAction() == MotionEvent.ACTION_UP) {
                    Log.d(TAG, "左边松开了");
                    isLeftHold = false;
                }
                // Returning false leaves the event to the button's own handling, such as its
                // pressed state.
                return false;
            }
        });
        btnRight.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                if(e.getAction() == MotionEvent.ACTION_DOWN) {
                    Log.d(TAG, "右边按下了");
                    isRightHold = true;
                }
                else if(e.getAction() == MotionEvent.ACTION_UP) {
                    Log.d(TAG, "右边松开了");
                    isRightHold = false;
                }
                return false;
            }
        });

        //摇杆事件
        mRockerViewXY.setOnShakeListener(MyRockerView.DirectionMode.DIRECTION_8, new MyRockerView.OnShakeListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void direction(MyRockerView.Direction direction) {
                // Center stores angle "-1", which the thread skips, so this single direct message
                // is the only "angle-1" Unity receives.
                if(direction == MyRockerView.Direction.DIRECTION_CENTER){
                    directionXY = "当前方向：中心";
                    GlobalData.getInstances().angle = "-1";
                    UnityPlayer.UnitySendMessage("InternalMsgManager", "GetInternalMsg", "angle" + GlobalData.getInstances().angle);
                }else if (direction == MyRockerView.Direction.DIRECTION_DOWN) {
                    directionXY = "当前方向：下";
                }else if (direction == MyRockerView.Direction.DIRECTION_LEFT) {
                    directionXY = "当前方向：左";
                }else if (direction == MyRockerView.Direction.DIRECTION_UP) {
                    directionXY = "当前方向：上";
                }else if (direction == MyRockerView.Direction.DIRECTION_RIGHT) {
                    directionXY = "当前方向：右";
                }else if (direction == MyRockerView.Direction.DIRECTION_DOWN_LEFT) {
                    directionXY = "当前方向：左下";
                }else if (direction == MyRockerView.Direction.DIRECTION_DOWN_RIGHT) {
                    directionXY = "当前方向：右下";
                }else if (direction == MyRockerView.Direction.DIRECTION_UP_LEFT) {
                    directionXY = "当前方向：左上";
                }else if (direction == MyRockerView.Direction.DIRECTION_UP_RIGHT) {
                    directionXY = "当前方向：右上";
                }
                Log.e(TAG, "XY轴" + directionXY);
            }

            @Override
            public void onFinish() {

            }
        });
        mRockerViewXY.setOnAngleChangeListener(new MyRockerView.OnAngleChangeListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void angle(double angle) {
                // Math.rint rounds to the nearest whole value, ties to even, and String.valueOf
                // keeps the decimal: 45.6 becomes "46.0" and 44.5 becomes "44.0".
                angleXY = "当前角度：" + angle;
                Log.e(TAG, "XY轴" + angleXY);
                EventManager.raiseEvent(String.valueOf(Math.rint(angle)));
                // The stored string is what JoyStickThread resends on each pass until another
                // angle or center replaces it.
                GlobalData.getInstances().angle = String.valueOf(Math.rint(angle));
            }

            @Override
            public void onFinish() {

            }
        });
        // The distance level is only logged and does not reach UnityPlayer.
        mRockerViewXY.setOnDistanceLevelListener(new MyRockerView.OnDistanceLevelListener() {
            @Override
            public void onDistanceLevel(int level) {
                levelXY = "当前距离级别：" + level;
                Log.e(TAG, "XY轴" + levelXY);
            }
        });

        ivFullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entering full screen sets ivFullScreen to GONE, which onTapup reads as the
                // full-screen mode flag.
                switchFullScreenView(true);
            }
        });
        btnFullScreenBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFullScreenView(false);
            }
        });
        ivFullScreenRockerXY.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In full screen this toggles the bottom control panel that switchFullScreenView
                // hid on entry.
                if (rlCameraBottomControl.getVisibility() == View.VISIBLE) {
                    rlCameraBottomControl.setVisibility(View.INVISIBLE);
                } else {
                    rlCameraBottomControl.setVisibility(View.VISIBLE);
                }
            }
        });

        // Clickable lets the view receive the taps reported to onTapup.
        mGLMediaView.setClickable(true);
        mGLMediaView.setRenderPostionCallBack(new GLMediaView.RenderPostionCallBack() {
            @Override
            public void setRenderPos(int x, int y, int width, int height) {

            }

            @Override
            public void onTapup() {
                Log.d(TAG, "onGMLME click");
                // Only in full screen (ivFullScreen GONE) does a tap toggle the overlay bars; in
                // normal layout it does nothing else.
                cd = 0;
                if (ivFullScreen.getVisibility() == View.GONE) {
                    if (rlFullScreentTitleBar.getVisibility() == View.VISIBLE) {
                        showOrHideControlView(false);
                    } else {
                        showOrHideControlView(true);
                    }
                }
            }
        });
    }

    /**
     * Hiding uses GONE for the title bar but INVISIBLE for the operate section, so the section
     * keeps its layout space.
     */
    private void showOrHideControlView(boolean isShow) {
        if (isShow) {
            rlFullScreentTitleBar.setVisibility(View.VISIBLE);
            rlFullScreenOperateSection.setVisibility(View.VISIBLE);
        } else {
            rlFullScreentTitleBar.setVisibility(View.GONE);
            rlFullScreenOperateSection.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Swaps between two control sets. Full screen shows the overlay title bar and operate section,
     * hides the normal bars and leaves the bottom panel transparent and invisible. Leaving
     * restores the normal bars, the panel's dark background and the full-screen button.
     */
    private void switchFullScreenView(boolean isFullScreen) {
        if (isFullScreen) {
            ivFullScreen.setVisibility(View.GONE);
            rlFullScreentTitleBar.setVisibility(View.VISIBLE);
            rlFullScreenOperateSection.setVisibility(View.VISIBLE);
            rlCameraBottomControl.setBackgroundColor(Color.TRANSPARENT);
            rlCameraBottomControl.setVisibility(View.INVISIBLE);
            rlTitleBar.setVisibility(View.GONE);
            rlOperateSection.setVisibility(View.INVISIBLE);
        } else {
            rlFullScreentTitleBar.setVisibility(View.GONE);
            rlFullScreenOperateSection.setVisibility(View.GONE);
            ivFullScreen.setVisibility(View.VISIBLE);
            rlCameraBottomControl.setBackgroundColor(Color.parseColor("#011330"));
            rlCameraBottomControl.setVisibility(View.VISIBLE);
            rlTitleBar.setVisibility(View.VISIBLE);
            rlOperateSection.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.d(TAG, "onHiddenChanged3  " + hidden);
        // Show path: order matters, because stop must be false before startJoyStickThread or the
        // new thread's loop exits at once.
        if (!hidden) {// 不隐藏
            MyViewerHelper.getInstance(getActivity().getApplicationContext()).setStop(false);
            mGLMediaView.setVisibility(View.VISIBLE);
            // After a camera change the new camera's session opens the video, not the old one.
            if (!reLogin) {
                // Skipped after reLogin so the new camera's session opens the video instead of the
                // old stream resuming.
                mGLMediaView.resumeLiveVideo();
            }
            stop = false;//线程标志，用来提供线程退出
            isRightHold = false;
            isLeftHold = false;
            // The hold flags are cleared so a press still held when the fragment was hidden does
            // not keep sending head commands.
            cd = 0;
            // Starts a thread only because the hide path nulled the field through
            // stopJoyStickThread.
            startJoyStickThread();

            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            // Set again on each show with the same behaviour as in onStart, re-requesting focus so
            // the back key still reaches this view.
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                        stop = true;
                        stopJoyStickThread();
                        mGLMediaView.stopLiveVideo();
                        getActivity().getFragmentManager().beginTransaction().hide(TestFragment.this).commit();
                        return true;
                    } else {
                        Log.d("TestFragment", "按了返回键");
                        return false;
                    }
                }
            });

            showRockerViewAndHead();
        } else {// 隐藏
            // Hide path: stop is set first so the thread leaves its loop, and gyro is reset along
            // with both icons so the next show starts with the joystick.
            stop = true;
            isGyro = false;
            stopJoyStickThread();
            // Tells the Unity scene to close its video before the stream itself is stopped.
            UnityPlayer.UnitySendMessage("InternalMsgManager", "CloseVideo", "");
            mGLMediaView.stopLiveVideo();
            mGLMediaView.stopSendRevAudio();
            mGLMediaView.soundOff();
            mGLMediaView.setVisibility(View.INVISIBLE);
            ivGyroscope.setImageResource(R.drawable.icon_gyroscope_off);
            ivVoice.setImageResource(R.drawable.icon_voice_off);
            ivFullScreenGyroscope.setImageResource(R.drawable.icon_full_screen_gyroscope_off);
            ivFullScreenVoice.setImageResource(R.drawable.icon_full_screen_voice_off);

            // Finishes and media-scans any recording before MyViewerHelper is marked stopped.
            stopRecord();
            MyViewerHelper.getInstance(getActivity().getApplicationContext()).setStop(true);
        }
    }

    private void showRockerViewAndHead() {
        // Only enterType 0 shows the joystick and gyroscope controls; other values use INVISIBLE,
        // which keeps their layout space.
        int visible = GlobalData.getInstances().enterType == 0 ? View.VISIBLE : View.INVISIBLE;

        mRockerViewXY.setVisibility(visible);
        ivGyroscope.setVisibility(visible);
        ivGyroscopeTxt.setVisibility(visible);
        ivFullScreenGyroscope.setVisibility(visible);
    }

    private void startJoyStickThread() {
        // A new thread starts only when the field is null. stopJoyStickThread clears the field,
        // also when the thread has already left its loop.
        if (joyStickThread == null) {
            joyStickThread = new JoyStickThread();
            joyStickThread.start();
        }
    }

    /**
     * interrupt only wakes the thread from its sleep, which catches the exception and loops again;
     * the thread ends only once stop is true, so callers set stop first.
     */
    private void stopJoyStickThread() {
        if (joyStickThread != null && joyStickThread.isAlive()) {
            joyStickThread.interrupt();
        }
        joyStickThread = null;
    }

    /**
     * Each pass sends Unity either the gyro command (only when enterType is 0) or the stored
     * angle, then any held head commands, and sleeps 250 ms. For example, with gyro off, angle
     * "90.0" and the right button held, each pass sends "angle90.0" and "headcontrol1", about four
     * of each per second.
     */
    private class JoyStickThread extends Thread {
        @Override
        public void run() {
            while (!stop) {
                if (isGyro) {
                    if (GlobalData.getInstances().enterType == 0) {
                        UnityPlayer.UnitySendMessage("InternalMsgManager", "GetInternalMsg", "gryocontrol");
                    }
                    Log.d("JoyStickThread", "isGyro is true");
                } else {
                   // "-1" is the center marker from the direction listener, so a centred joystick
                   // sends nothing here.
                   if (!GlobalData.getInstances().angle.isEmpty() &&  !GlobalData.getInstances().angle.equals("") && !GlobalData.getInstances().angle.equals("-1")) {
                       UnityPlayer.UnitySendMessage("InternalMsgManager", "GetInternalMsg", "angle" + GlobalData.getInstances().angle);
                   }
                    Log.d("JoyStickThread", "angle=" + GlobalData.getInstances().angle);
                }

                if (isRightHold) {
                    UnityPlayer.UnitySendMessage("InternalMsgManager", "GetInternalMsg", "headcontrol1");
                }
                if (isLeftHold) {
                    UnityPlayer.UnitySendMessage("InternalMsgManager", "GetInternalMsg", "headcontrol0");
                }

                try {
                    Thread.sleep(250);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Listener given to EventManager.setEventListener in initData; it logs each string it
     * receives.
     */
    private Event event = new Event() {
        @Override
        public void onSomethingHappened(String str) {
            Log.d(TAG, "recerve angle" + str);

            if (str.equals("OpenPet")) {

            }
        }
    };

    /**
     * Acts only while the view reports a recording, so the unconditional call on hide changes
     * nothing when idle. After stopping, the file path is broadcast with
     * ACTION_MEDIA_SCANNER_SCAN_FILE so the media store indexes the new video.
     */
    private void stopRecord() {
        if (mGLMediaView.isRecordingVideo()) {
            recordTimeTxt.stop();
            linearRecordVideoTime.setVisibility(View.INVISIBLE);

            mGLMediaView.stopRecordVideo();

            //通知图库更新
            Uri uri = Uri.fromFile(new File(curVideoPath));
            getActivity().getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            ivVideo.setImageResource(R.drawable.icon_video_off);
            ivFullScreenVideo.setImageResource(R.drawable.icon_full_screen_video_off);
        }
    }
    /**
     * Records to external storage, named from the current time at one-second resolution: a start
     * at 14:05:09 gives a name ending 140509.mp4, and two starts in the same second share a name.
     */
    private void startRecord() {
        long time = System.currentTimeMillis();
        // HH is the 24-hour hour, so a morning and an afternoon recording get different names.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        String fileName = format.format(new Date(time)) + ".mp4";
        curVideoPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + fileName;
        mGLMediaView.startRecordVideo(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + fileName);
        ivVideo.setImageResource(R.drawable.icon_video);
        linearRecordVideoTime.setVisibility(View.VISIBLE);

        ivFullScreenVideo.setImageResource(R.drawable.icon_full_screen_video);
        
        // Setting the base to the current elapsed time makes the chronometer count from zero.
        recordTimeTxt.setBase(SystemClock.elapsedRealtime());
        recordTimeTxt.start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "permission result" + requestCode + permissions + grantResults);

        switch (requestCode) {
            case PERMISSIONS_REQUEST_CODE:
                // An empty result array, as when the request is interrupted, does nothing.
                if (grantResults.length > 0) {
                    List<String> deniedPermission = new ArrayList<>();
                    for (int i = 0; i < grantResults.length; i++) {
                        // Denials are collected by index, since permissions[i] and grantResults[i]
                        // describe the same permission.
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            deniedPermission.add(permissions[i]);
                        }
                    }

                    if (deniedPermission.isEmpty()) {
                        //所有权限均通过，此时登陆
                        MyViewerHelper.getInstance(getActivity().getApplicationContext()).login();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Logs out the shared MyViewerHelper when the fragment is destroyed rather than on hide.
        MyViewerHelper.getInstance(getActivity()).logout();
        Log.d(TAG, "onDestroy");
    }

}
