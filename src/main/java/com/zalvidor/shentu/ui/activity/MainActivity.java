/*
 * Runs the launcher screen. On creation it asks for each runtime permission one at a time, then
 * for the optional overlay permission, and only then sets up shared singletons, loads the saved
 * server or agent lists, starts a 3-second ping timer and shows the client-version loading dialog.
 * permissionState carries that flow across a trip to a settings screen: onResume re-checks after
 * app settings, and onRestart re-checks after overlay settings. Public methods swap the list
 * layouts and show, update, hide or dismiss four lazily created dialogs, each on the UI thread.
 * enterToGameActivity starts AppActivity once the file at SoInfo's path exists.
 */
package com.zalvidor.shentu.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.R;
import com.zalvidor.shentu.constants.Constants.AlertDialogType;
import com.zalvidor.shentu.constants.Constants.DownloadStep;
import com.zalvidor.shentu.constants.Constants.ErrorCode;
import com.zalvidor.shentu.constants.Constants.LayoutType;
import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.db.AppInfo;
import com.zalvidor.shentu.db.Config;
import com.zalvidor.shentu.db.FavoriteAgentList;
import com.zalvidor.shentu.db.RecentLoginAgentList;
import com.zalvidor.shentu.db.RecentLoginServerList;
import com.zalvidor.shentu.db.SharedPreference;
import com.zalvidor.shentu.db.SoInfo;
import com.zalvidor.shentu.manager.DialogManager;
import com.zalvidor.shentu.manager.DownloadManager;
import com.zalvidor.shentu.ui.dialog.CustomAlertDialog;
import com.zalvidor.shentu.ui.dialog.DownloadApkDialog;
import com.zalvidor.shentu.ui.dialog.DownloadDialog;
import com.zalvidor.shentu.ui.dialog.LoadingDialog;
import com.zalvidor.shentu.ui.layout.LayoutAgentList;
import com.zalvidor.shentu.ui.layout.LayoutMultiServerList;
import com.zalvidor.shentu.ui.layout.LayoutSingleServerList;
import com.zalvidor.shentu.ui.layout.LayoutSingleServerList2;
import com.zalvidor.shentu.ui.layout.LayoutSingleServerList3;
import com.zalvidor.shentu.util.DeviceUtil;
import com.zalvidor.shentu.util.NetUtil;
import com.zalvidor.shentu.util.PingUtil;
import com.zalvidor.shentu.util.ToastUtil;
import com.zalvidor.shentu.util.Tools;
import com.zalvidor.shentu.util.UIUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Holds this same activity; the dialogs and layouts get it as their context and owner, and
     * every UI runnable checks it before touching a dialog.
     */
    private MainActivity context;
    private LoadingDialog loadingDialog;
    private CustomAlertDialog customAlertDialog;
    private DownloadDialog downloadResourceDialog;
    private DownloadApkDialog downloadAppDialog;
    private LayoutAgentList layoutAgentList;
    private LayoutMultiServerList layoutMultiServerList;
    private LayoutSingleServerList layoutSingleServerList;
    private LayoutSingleServerList2 layoutSingleServerList2;
    private LayoutSingleServerList3 layoutSingleServerList3;
    /**
     * Set by showLayout and read by updateUI, hideLayout and showLoyout; it stays null until
     * showLayout has run once.
     */
    private LayoutType layoutType;
    /**
     * Time of the first unconfirmed back press in milliseconds, or 0 when no press is pending.
     */
    private long clickBackTime = 0;
    /**
     * Daemon timer created in finishRequestPermission and cancelled in onDestroy; it runs
     * PingUtil.ping every 3000 ms.
     */
    private Timer timer = null;
    private boolean isFirstResume = true;
    /**
     * Keeps the latest toast so showToast can cancel it before showing the next one.
     */
    private ToastUtil toastUtil = null;
    /**
     * 0 means nothing is pending, 1 means the user was sent to a permission settings screen and
     * onResume must re-check, and 2 means the user was sent to the overlay settings screen and
     * onRestart must re-check.
     */
    private int permissionState = 0;
    /**
     * Runtime permissions checked on API 23 and up; checkPermissions requests any not yet granted,
     * in this order.
     */
    private final String[] allPermissions = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * Pairs each permission with the tip text shown in showPermissionDialog;
     * onRequestPermissionsResult finds the row by matching column 0 and falls back to row 0 when
     * nothing matches.
     */
    private final String[][] permissionTips = {
            {Manifest.permission.READ_PHONE_STATE, "访问设备识别码和状态权限"},
            {Manifest.permission.ACCESS_COARSE_LOCATION, "访问确切位置权限"},
            {Manifest.permission.ACCESS_FINE_LOCATION, "访问大致位置权限"},
            {Manifest.permission.WRITE_EXTERNAL_STORAGE, "访问存储空间权限"},
            {Manifest.permission.RECORD_AUDIO, "访问录音权限"}
    };

    //还未授权的权限
    private ArrayList<String> notGrantedPermissions = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout has to be set before findViewById can find the root view used for the
        // background.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.st_activity_main);

        context = this;
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.MainActivity);
        UIUtil.setRelativeLayoutBackgroud(getContext(), rl,
                UIUtil.getDrawableId(getContext(), "st_bg1"));
        // DeviceUtil is initialised before any dialog is shown; onResume and
        // onConfigurationChanged run it again so the values follow the current screen.
        DeviceUtil.init(context);
        MainApplication.getInstance().addActivity(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Resource path under the app's writable directory, always ending in a slash.
        GlobalStatus.sOfficialPath = MainApplication.getInstance().getWritablePath() + "/res/";

        // Everything else in startup waits for the permission flow to reach
        // finishRequestPermission.
        checkPermissions();
    }

    private void checkPermissions() {
        // The list is rebuilt on each call, so permissions granted since the last check drop out.
        notGrantedPermissions.clear();
        // Below API 23 permissions are granted at install, so the flow skips straight to the end.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            finishRequestPermission();
        } else {
            for (String permission : allPermissions) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    notGrantedPermissions.add(permission);
                }
            }
            // Missing runtime permissions are handled first; the overlay check runs only once none
            // are left.
            if (notGrantedPermissions.size() > 0) {
                startRequestPermission();
            } else {
                requestFloatingWindowPermission();
            }
        }
    }

    private void requestFloatingWindowPermission() {
        // Skipped entirely when Config turns the overlay request off.
        if (!Config.getInstance().isRequestFloatingWindowPermission()) {//如果配置没开启, 无需判定
            finishRequestPermission();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            Tools.log("requestOverlayPermission");
            // State 2 makes onRestart run this method again when the user comes back from the
            // overlay settings screen, because the result is not read from request code 10.
            permissionState = 2;
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, 10);
        } else {
            finishRequestPermission();
        }
    }

    /**
     * 开始提交请求权限
     */
    private void startRequestPermission() {
        // Only the head of the list is requested. When it is granted, onRequestPermissionsResult
        // calls checkPermissions, which rebuilds the list and requests the next one. For example,
        // with two permissions missing this takes two dialogs in a row.
        if (notGrantedPermissions.size() > 0) {
            String permissionName = notGrantedPermissions.get(0);
            // The API check repeats the guard in checkPermissions, since requestPermissions exists
            // only from API 23.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{permissionName}, 1);
            }
        } else {//说明权限都已经通过
            // Reached only if the list is empty; checkPermissions already routes that case to the
            // overlay check, so this branch skips the overlay step.
            finishRequestPermission();
        }
    }

    /**
     * Single entry point into normal startup once permissions are settled; every path through the
     * permission flow ends here.
     */
    private void finishRequestPermission() {
        AppInfo.getInstance().setClientVersion(this);
        // Both managers receive this activity before the download step is set and the loading
        // dialog appears.
        DialogManager.getInstance().setActivity(this);
        DownloadManager.getInstance().setActivity(this);

        // Multi mode loads the recent and favourite agent lists; single mode loads only the recent
        // server list.
        if (Config.getInstance().isMulti()) {
            RecentLoginAgentList.getInstance().parseXml();
            FavoriteAgentList.getInstance().parseXml();
        } else {
            RecentLoginServerList.getInstance().parseXml();
        }
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                PingUtil.ping();
            }
        };
        // The timer is a daemon timer and runs its task on its own thread, not the UI thread. The
        // first ping is immediate, then one every 3000 ms.
        timer = new Timer(true);
        timer.schedule(task, 0, 3000);

        DownloadManager.getInstance().setDownloadStep(DownloadStep.CLIENT_VERSION);
        // showLoadingDialog posts to the UI thread, so resetDialogWindowAttr, which also posts,
        // runs after the dialog is shown.
        showLoadingDialog("正在检测最新客户端");
        resetDialogWindowAttr();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Tools.log("onRestart");
        // Only a return from the overlay settings screen triggers this; the state is cleared first
        // so the check runs once per return.
        if (permissionState == 2) {
            permissionState = 0;
            Tools.log("onRestart requestFloatingWindowPermission");
            // Waits 800 ms before checking Settings.canDrawOverlays again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestFloatingWindowPermission();
                }
            }, 800);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Tools.log("onResume");

        // The singletons get this activity again on every resume.
        DeviceUtil.init(context);
        DialogManager.getInstance().setActivity(this);
        // State 1 is set when the user is sent to a permission settings screen; on return the full
        // check runs again from the start.
        if (permissionState == 1) {
            permissionState = 0;
            checkPermissions();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Stores the type at once, then builds and shows the layout on the UI thread, so it can be
     * called from any thread.
     */
    public void showLayout(final LayoutType layoutType) {
        this.layoutType = layoutType;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (layoutType == LayoutType.AGNET_LIST) {
                    // Each layout is looked up and set up once, while still invisible, and then
                    // cached in its field; later calls only show it and refresh it.
                    if (layoutAgentList == null) {
                        layoutAgentList = (LayoutAgentList) findViewById(UIUtil.getViewId(getContext(), "layoutAgentList"));
                        layoutAgentList.setVisibility(View.INVISIBLE);
                        layoutAgentList.initView();
                        if (context != null) {
                            layoutAgentList.setActivity(context);
                        }
                        // Only the agent list also gets init() after setActivity.
                        layoutAgentList.init();
                    }
                    if (layoutAgentList != null) {
                        layoutAgentList.setVisibility(View.VISIBLE);
                        layoutAgentList.updateUI();
                    }
                    // The agent list and the multi-server list swap with each other; the three
                    // single-server branches below hide no other layout.
                    if (layoutMultiServerList != null) {
                        layoutMultiServerList.setVisibility(View.INVISIBLE);
                    }
                } else if (layoutType == LayoutType.MULTI_SERVER_LIST) {
                    if (layoutMultiServerList == null) {
                        layoutMultiServerList = (LayoutMultiServerList) findViewById(UIUtil.getViewId(getContext(), "layoutMultiServerList"));
                        layoutMultiServerList.setVisibility(View.INVISIBLE);
                        layoutMultiServerList.initView();
                        if (context != null) {
                            layoutMultiServerList.setActivity(context);
                        }
                    }
                    if (layoutAgentList != null) {
                        layoutAgentList.setVisibility(View.INVISIBLE);
                    }
                    if (layoutMultiServerList != null) {
                        layoutMultiServerList.setVisibility(View.VISIBLE);
                        layoutMultiServerList.refreshServerGroupList();
                    }
                } else if (layoutType == LayoutType.SINGLE_SELECT_SERVER) {
                    if (layoutSingleServerList == null) {
                        layoutSingleServerList = (LayoutSingleServerList) findViewById(UIUtil.getViewId(getContext(), "layoutSingleServerList"));
                        layoutSingleServerList.setVisibility(View.INVISIBLE);
                        layoutSingleServerList.initView();
                        if (context != null) {
                            layoutSingleServerList.setActivity(context);
                        }
                    }
                    if (layoutSingleServerList != null) {
                        layoutSingleServerList.setVisibility(View.VISIBLE);
                        layoutSingleServerList.updateUI();
                    }
                } else if (layoutType == LayoutType.SINGLE_SELECT_SERVER2) {
                    if (layoutSingleServerList2 == null) {
                        layoutSingleServerList2 = (LayoutSingleServerList2) findViewById(UIUtil.getViewId(getContext(), "layoutSingleServerList2"));
                        layoutSingleServerList2.setVisibility(View.INVISIBLE);
                        layoutSingleServerList2.initView();
                        if (context != null) {
                            layoutSingleServerList2.setActivity(context);
                        }
                    }
                    if (layoutSingleServerList2 != null) {
                        layoutSingleServerList2.setVisibility(View.VISIBLE);
                        layoutSingleServerList2.updateUI();
                    }
                } else if (layoutType == LayoutType.SINGLE_SELECT_SERVER3) {
                    if (layoutSingleServerList3 == null) {
                        layoutSingleServerList3 = (LayoutSingleServerList3) findViewById(UIUtil.getViewId(getContext(), "layoutSingleServerList3"));
                        layoutSingleServerList3.setVisibility(View.INVISIBLE);
                        layoutSingleServerList3.initView();
                        if (context != null) {
                            layoutSingleServerList3.setActivity(context);
                        }
                    }
                    if (layoutSingleServerList3 != null) {
                        layoutSingleServerList3.setVisibility(View.VISIBLE);
                        layoutSingleServerList3.updateUI();
                    }
                }
            }
        });
    }

    /**
     * Acts only when the current layout is the second single-server variant, and then only if it
     * has been created.
     */
    public void updateUI() {
        if (layoutType == LayoutType.SINGLE_SELECT_SERVER2) {
            if (layoutSingleServerList2 != null) {
                layoutSingleServerList2.closeUserProtocol();
            }
        }
    }

    public void hideLayout() {
        // Switching on a null enum throws NullPointerException, so showLayout must have run first.
        // AGNET_LIST has no case and its layout is left as it is.
        switch (layoutType) {
            case MULTI_SERVER_LIST:
                if (layoutMultiServerList != null) {
                    layoutMultiServerList.setVisibility(View.INVISIBLE);
                }
                break;
            case SINGLE_SELECT_SERVER:
                if (layoutSingleServerList != null) {
                    layoutSingleServerList.setVisibility(View.INVISIBLE);
                }
                break;
            case SINGLE_SELECT_SERVER2:
                if (layoutSingleServerList2 != null) {
                    layoutSingleServerList2.setVisibility(View.INVISIBLE);
                }
                break;
            case SINGLE_SELECT_SERVER3:
                if (layoutSingleServerList3 != null) {
                    layoutSingleServerList3.setVisibility(View.INVISIBLE);
                }
                break;
        }
    }

    /**
     * Mirrors hideLayout: it restores visibility for the current type only, and AGNET_LIST is
     * again not handled.
     */
    public void showLoyout() {
        switch (layoutType) {
            case MULTI_SERVER_LIST:
                if (layoutMultiServerList != null) {
                    layoutMultiServerList.setVisibility(View.VISIBLE);
                }
                break;
            case SINGLE_SELECT_SERVER:
                if (layoutSingleServerList != null) {
                    layoutSingleServerList.setVisibility(View.VISIBLE);
                }
                break;
            case SINGLE_SELECT_SERVER2:
                if (layoutSingleServerList2 != null) {
                    layoutSingleServerList2.setVisibility(View.VISIBLE);
                }
                break;
            case SINGLE_SELECT_SERVER3:
                if (layoutSingleServerList3 != null) {
                    layoutSingleServerList3.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After rotation or a size change, device values are read again and the visible dialog's
        // window attributes are applied again.
        DeviceUtil.init(context);
        resetDialogWindowAttr();
    }

    public Context getContext() {
        return context;
    }

    public boolean isWifi() {
        // Returns true only when NetUtil reports network type 1.
        return NetUtil.getNetType(context) == 1;
    }

    public void enterToGameActivity() {
        // Does nothing unless GlobalStatus.sEnterGame is set.
        if (GlobalStatus.sEnterGame) {
            File f = new File(SoInfo.getInstance().getSoPath());
            if (f != null && f.exists()) {
                Intent intent = new Intent(this, AppActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP, and this activity is then finished through
                // MainApplication.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                MainApplication.getInstance().finishActivity(this);
            } else {
                // When the file is missing, the stored version and name are set to "0". A
                // retry-download alert is then shown with the SO_NOT_EXIST ordinal as its error
                // code.
                SharedPreference.getInstance().setSoVersion(this, "0");
                SharedPreference.getInstance().setSoName(this, "0");
                String alertContent = "文件更新失败， 错误码：" + ErrorCode.SO_NOT_EXIST.ordinal();
                showAlertDialog(AlertDialogType.RETRY_DOWNLOAD, alertContent);
            }
        }
    }

    public void showToast(String toastContent) {
        if (context != null) {
            // The previous toast is cancelled first, so a rapid second call replaces the message
            // instead of queueing behind it.
            if (toastUtil != null) {
                toastUtil.cancel();
                toastUtil = null;
            }
            toastUtil = new ToastUtil(context);
            toastUtil.setMessage(toastContent);
            toastUtil.show();
        }
    }

    /**
     * Posts to the UI thread so download callbacks on worker threads can call it. The dialog is
     * created once and reused, and it is shown only while the activity is alive.
     */
    public void showLoadingDialog(final String title) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (context != null) {
                    if (loadingDialog == null) {
                        loadingDialog = new LoadingDialog(context);
                    }
                    // Showing a dialog on a finishing or destroyed activity would fail, so that
                    // case is skipped quietly and the dialog is not shown.
                    if (context != null && !context.isDestroyed() && !context.isFinishing()) {
                        loadingDialog.show();
                        // The window attributes and text are set after show(), once the dialog
                        // window exists.
                        loadingDialog.setDialogWindowAttr();
                        loadingDialog.setExplain(title);
                    }
                }
            }
        });
    }

    public void showDownloadResourceDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any other visible dialog is hidden first, so only the resource-download dialog
                // remains on screen.
                hideAllDialog();
                if (context != null) {
                    if (downloadResourceDialog == null) {
                        downloadResourceDialog = new DownloadDialog(context);
                    }
                    if (context != null && !context.isDestroyed() && !context.isFinishing()) {
                        downloadResourceDialog.show();
                        downloadResourceDialog.setDialogWindowAttr();
                    }
                }
            }
        });
    }

    public void updateDownloadResourceDialog(final String title1, final String title2, final int value1,
                                             final String title3, final String title4, final int value2) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (downloadResourceDialog != null) {
                    if (context != null && !context.isDestroyed() && !context.isFinishing()) {
                        // Progress updates are dropped while the dialog is hidden or not yet
                        // shown, so they never bring it back.
                        if (downloadResourceDialog.isShowing()) {
                            downloadResourceDialog.update(title1, title2, value1, title3, title4, value2);
                        }
                    }
                }
            }
        });
    }

    public void showDownloadAppDialog(final String title) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // As with the other show methods, hiding runs first and showing second; in reverse
                // order the new dialog would be hidden at once.
                hideAllDialog();
                if (context != null) {
                    if (downloadAppDialog == null) {
                        downloadAppDialog = new DownloadApkDialog(context);
                    }
                    if (context != null && !context.isDestroyed() && !context.isFinishing()) {
                        downloadAppDialog.show();
                        downloadAppDialog.setDialogWindowAttr();
                        downloadAppDialog.setTitle(title);
                    }
                }
            }
        });
    }

    public void updateDownloadAppDialog(final int value) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (downloadAppDialog != null) {
                    if (context != null && !context.isDestroyed() && !context.isFinishing()) {
                        // Unlike the resource dialog, progress is passed even while this dialog is
                        // hidden.
                        downloadAppDialog.setProcess(value);
                    }
                }
            }
        });
    }

    public void showAlertDialog(final AlertDialogType alertType, final String content) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When this already runs on the UI thread, runOnUiThread executes the hides at
                // once, so they finish before the alert below is shown.
                hideAllDialog();
                if (context != null) {
                    if (customAlertDialog == null) {
                        customAlertDialog = new CustomAlertDialog(context);
                    }
                    if (context != null && !context.isDestroyed() && !context.isFinishing()) {
                        customAlertDialog.show();
                        customAlertDialog.setDialogWindowAttr();
                        customAlertDialog.setAlertType(alertType);
                        customAlertDialog.setContent(content);
                        // Each known type gets its own button label pair; any other type keeps the
                        // labels the dialog already has.
                        if (alertType == AlertDialogType.RETRY_DOWNLOAD) {
                            customAlertDialog.setOkAndCancelBtnText("重  试", "退  出");
                        } else if (alertType == AlertDialogType.EXIT) {
                            customAlertDialog.setOkAndCancelBtnText("确  认", "退  出");
                        } else if (alertType == AlertDialogType.NULL) {
                            customAlertDialog.setOkAndCancelBtnText("确  认", "取  消");
                        } else if (alertType == AlertDialogType.OK_EXIT) {
                            customAlertDialog.setOkAndCancelBtnText("取  消", "确  认");
                        }
                    }
                }
            }
        });
    }

    /**
     * Codes: 1 alert, 2 loading, 3 resource download and 4 app download. Any other value matches
     * no case and does nothing. Hidden dialogs stay cached and can be shown again.
     */
    public void hideDialog(final int dialogType) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (context != null && !context.isDestroyed() && !context.isFinishing()) {
                    switch (dialogType) {
                        case 1:
                            if (customAlertDialog != null) {
                                customAlertDialog.hide();
                            }
                            break;
                        case 2:
                            if (loadingDialog != null) {
                                loadingDialog.hide();
                            }
                            break;
                        case 3:
                            if (downloadResourceDialog != null) {
                                downloadResourceDialog.hide();
                            }
                            break;
                        case 4:
                            if (downloadAppDialog != null) {
                                downloadAppDialog.hide();
                            }
                            break;
                    }
                }
            }
        });
    }

    public void hideAllDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideDialog(1);
                hideDialog(2);
                hideDialog(3);
                hideDialog(4);
                // Code 5 matches no case in hideDialog, so this call changes nothing.
                hideDialog(5);
            }
        });
    }

    /**
     * Same codes as hideDialog, but each dialog is dismissed and its field cleared, so the next
     * show method builds a new instance.
     */
    public void dismissMyDialog(final int dialogType) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (context != null && !context.isDestroyed() && !context.isFinishing()) {
                    switch (dialogType) {
                        case 1:
                            if (customAlertDialog != null) {
                                customAlertDialog.dismiss();
                                customAlertDialog = null;
                            }
                            break;
                        case 2:
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                                loadingDialog = null;
                            }
                            break;
                        case 3:
                            if (downloadResourceDialog != null) {
                                downloadResourceDialog.dismiss();
                                downloadResourceDialog = null;
                            }
                            break;
                        case 4:
                            if (downloadAppDialog != null) {
                                downloadAppDialog.dismiss();
                                downloadAppDialog = null;
                            }
                            break;
                    }
                }
            }
        });
    }

    public void dismissAllDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissMyDialog(1);
                dismissMyDialog(2);
                dismissMyDialog(3);
                dismissMyDialog(4);
                dismissMyDialog(5);
            }
        });
    }

    /**
     * Only one dialog is refreshed, picked in order: app download, then alert, then resource
     * download, then loading.
     */
    public void resetDialogWindowAttr() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (context != null && !context.isDestroyed() && !context.isFinishing()) {
                    if (downloadAppDialog != null && downloadAppDialog.isShowing()) {
                        downloadAppDialog.setDialogWindowAttr();
                    } else if (customAlertDialog != null && customAlertDialog.isShowing()) {
                        customAlertDialog.setDialogWindowAttr();
                    } else if (downloadResourceDialog != null && downloadResourceDialog.isShowing()) {
                        downloadResourceDialog.setDialogWindowAttr();
                    } else if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.setDialogWindowAttr();
                    }
                }
            }
        });
    }

    /**
     * 当权限申请的回调方法，只有在6.0以上的机器才会调用
     *
     * @param requestCode  请求码
     * @param permissions  请求的权限数组
     * @param grantResults 请求的结果按顺序分别是哪个赋予或者拒绝权限
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Since startRequestPermission asks for one permission at a time, these arrays normally
        // hold one entry.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty or mismatched result, as when a request is interrupted, is ignored and the flow
        // stops until the next check.
        if (permissions.length == grantResults.length && grantResults.length > 0) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {//权限拒绝
                    // Defaults to row 0 when the permission has no tip row.
                    int index = 0;
                    for (int j = 0; j < permissionTips.length; j++) {
                        if (permissions[i].equals(permissionTips[j][0])) {
                            index = j;
                            break;
                        }
                    }
                    // When the system will no longer show the prompt, asking again in the app
                    // would not show it, so the dialog's button sends the user to a settings
                    // screen (state 1) instead of retrying in the app (state 0).
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                        showPermissionDialog(permissionTips[index][1], 1);
                    } else {
                        showPermissionDialog(permissionTips[index][1], 0);
                    }
                } else if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {//权限通过

                    // A grant moves the flow on: the list is rebuilt and the next missing
                    // permission is requested, or the overlay step starts.
                    checkPermissions();

                }
            }
        }
    }

    /**
     * A state of 0 re-runs the in-app request; any other value marks permissionState 1 and opens a
     * settings screen, after which onResume re-checks.
     */
    private void showPermissionDialog(String tip, int state) {
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(this);
        normalDialog.setTitle("权限申请");
        normalDialog.setMessage("为了能正常进行游戏, 请开启" + tip);
        // There is only one button, so the user can leave this dialog only by going back into the
        // permission flow.
        normalDialog.setNegativeButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (state == 0) {
                            checkPermissions();
                        } else {
                            permissionState = 1;
                            gotoPermissionSettings();
                        }
                    }
                });
        normalDialog.show();
    }

    private void gotoPermissionSettings() {
        // Tries a chain of permission screens and stops at the first that opens. It first checks
        // the launch intents of two vendor security apps, then an explicit permission-editor
        // component. Each startActivity that throws falls through to the next candidate.
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.iqoo.secure");
            if (intent != null) {
                context.startActivity(intent);
            } else {
                intent = context.getPackageManager().getLaunchIntentForPackage("com.oppo.safe");
                if (intent != null) {
                    context.startActivity(intent);
                } else {
                    Intent miuiIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                    ComponentName componentName = new ComponentName(
                            "com.miui.securitycenter",
                            "com.miui.permcenter.permissions.AppPermissionsEditorActivity"
                    );
                    miuiIntent.setComponent(componentName);
                    miuiIntent.putExtra("extra_pkgname", context.getPackageName());

                    try {
                        context.startActivity(miuiIntent);
                    } catch (Exception e) {
                        Intent meizuIntent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
                        meizuIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        meizuIntent.putExtra("packageName", context.getPackageName());
                        try {
                            context.startActivity(meizuIntent);
                        } catch (Exception e2) {
                            Intent huaweiIntent = new Intent();
                            huaweiIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            ComponentName comp = new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");
                            huaweiIntent.setComponent(comp);
                            try {
                                context.startActivity(huaweiIntent);
                            } catch (Exception e3) {
                                // Last fallback: the standard app details screen for this package,
                                // from API 9 on.
                                Intent settingsIntent = new Intent();
                                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                                    settingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    settingsIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
                                } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                                    settingsIntent.setAction(Intent.ACTION_VIEW);
                                    settingsIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                                    settingsIntent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
                                }
                                context.startActivity(settingsIntent);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // If every branch throws, the error is only logged, and onResume still re-checks
            // because permissionState is already 1.
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the ping timer so it does not keep running after the activity is gone.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        long curTime = System.currentTimeMillis();
        // A press more than 2000 ms after the pending one starts over.
        if (curTime - clickBackTime > 2000) {// 长时间过渡时, 回复原样
            clickBackTime = 0;
        }
        // Trace: a first press at t=1000 stores 1000. A second press at 2500 is 1500 ms later,
        // which is under 2000, so the app exits. If the second press instead comes at 3500, the
        // gap of 2500 resets the state, and that press becomes the new first one.
        if (clickBackTime == 0) {
            clickBackTime = curTime;
        } else if (curTime - clickBackTime < 2000) {
            MainApplication.getInstance().exitApp();
        } else {
            clickBackTime = 0;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Every listed action only breaks, so the result is always the superclass's.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
