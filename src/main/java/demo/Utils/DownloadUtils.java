/*
 * Downloads an APK over Wi-Fi through the system DownloadManager into the public Downloads
 * directory, then opens the package installer on it. start derives the file name from the URL and
 * checks the write-storage permission. If the permission is missing, it stores this instance in
 * MainActivity.mDownloadUtils and stops; otherwise it goes on to startDownloadApk. The constructor
 * registers a receiver for download-complete broadcasts, which matches the id against downloadId
 * and routes to the install path. On API 23 and later every install goes through
 * InstallPackgeAPI28, which wraps saveFile in a FileProvider URI and, on API 26 and later, asks
 * for the unknown-sources permission when it is missing.
 */
package demo.Utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.qq.e.R;

import demo.MainActivity;
import demo.game.PlatformManager;

import java.io.File;

public class DownloadUtils {
    private DownloadManager downloadManager;
    private DownloadReceiver completeReceiver;
    private Activity m_mainActivity;//调用安装设置界面
    /**
     * Stays 0 until a task is enqueued, then holds the id returned by enqueue; the receiver
     * compares each broadcast against it, so only the most recent task leads to an install.
     */
    private long downloadId = 0;
    private Context mContext;
    private String downApkUrl;
    private String downApkName;
    private String downApkTitle;
    /**
     * Set only in startDownloadApk; InstallPackgeAPI28 reads it, so that method works only after
     * startDownloadApk has run on this instance.
     */
    private File saveFile;
    private String TAG = "DownloadUtils";
    String ManifestPermission =  Manifest.permission.WRITE_EXTERNAL_STORAGE;
    public DownloadUtils(Context context) {
        mContext = context;
        // The cast means the constructor needs an Activity; any other Context throws
        // ClassCastException here.
        m_mainActivity=(Activity) mContext;
        // 获取DownloadManager服务
        downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        // One receiver per instance, registered on the given context; the broadcast fires for
        // every DownloadManager task, hence the id filter in onReceive.
        completeReceiver = new DownloadReceiver();
        // 注册下载完成广播
        mContext.registerReceiver(completeReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }



    /**
     * 检测权限
     * @return
     */
    private boolean checkRequestPermission(){
        //检查写入权限
        if (ContextCompat.checkSelfPermission(mContext, ManifestPermission) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this.m_mainActivity,
                    ManifestPermission)) {
                ActivityCompat.requestPermissions(this.m_mainActivity, new String[]{ManifestPermission},
                        CommonUtils.Code_PERMISSION);
            } else {
                //申请授权
                ActivityCompat.requestPermissions(this.m_mainActivity, new String[]{ManifestPermission},
                        CommonUtils.Code_PERMISSION);
            }
            // 授权结果返回后由MainActivity继续下载
             MainActivity.mDownloadUtils = this;
            // Returning false makes start stop before any download; afterwards startDownloadApk
            // must be called on the stored instance to continue.
            return false;
        }
        return true;
    }

    public void start(String downApkUrl,String downApkTitle){

        this.downApkUrl=downApkUrl;
        this.downApkTitle=downApkTitle;
        this.downApkName = this.downApkUrl.substring(this.downApkUrl.lastIndexOf("/") + 1);
        if(!checkRequestPermission()){
            return;
        }
        startDownloadApk();
    }


    /**
     * Public so the download can resume after the permission result; relies on downApkUrl and
     * downApkName already set by start.
     */
    public void startDownloadApk() {
        // clearCurrentTask ignores an id that DownloadManager rejects, so a stale id from an
        // earlier task is harmless here.
        if (downloadId != 0) {
            //若已存在下载此安装包，则移除
            clearCurrentTask(downloadId);
        }
        saveFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), downApkName);
        // The file is not checked for completeness: on API 23 and later an existing file is
        // installed as is, while older versions delete it and download again.
        if (saveFile.exists()) {
            // 检测Api等级
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                Log.d(TAG, "apk包文件已存在 直接安装");
                InstallPackgeAPI28(mContext);
            }else{
                // apk文件已存在，先删除再重新下载
                Log.d(TAG, "apk包文件已存在 删除 重新下载");
                saveFile.delete();
                downloadId = downloadApk();
            }
        } else {
            downloadId = downloadApk();
        }
    }

    /**
     * 开始下载新版本App
     */
    private long downloadApk() {
        // 创建下载任务
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downApkUrl));
        request.setTitle(downApkTitle);                        // 设置通知栏标题
        // On mobile data the task stays queued until Wi-Fi is available.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);            // 设置只允许在WLAN下下载
        request.setAllowedOverRoaming(false);                // 不允许漫游网络下载
        request.setMimeType("application/vnd.android.package-archive");    // 设置下载文件类型为APK
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);  // 下载中及完成后显示通知
        // Same directory and name as saveFile, so the finished download sits where
        // InstallPackgeAPI28 looks for it.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, downApkName);
        // 加入下载队列，返回下载id
        try {
            // If enqueue throws, downloadId keeps its previous value (0 or the removed task's id),
            // and that value is returned and stored again by the caller.
            downloadId = downloadManager.enqueue(request);
            Log.d(TAG, "开始下载 downloadId ：" + downloadId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return downloadId;
    }


    /**
     * 移除下载任务
     */
    private void clearCurrentTask(long downloadId) {
        try {
            downloadManager.remove(downloadId);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }


    class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 when the extra is missing; it can never equal downloadId, which is 0 or an id
            // from enqueue.
            long completedId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (completedId == downloadId) {
                // 判断权限，直接安装或提示用户打开安装未知应用权限提示
                checkInstallApk(context, completedId);
                //下载完成刷新
                PlatformManager.refreshMoreGameList();
            }
        }
    }

    /**
     * 判断是否有安装权限
     */
    private void checkInstallApk(Context context, long downId) {
        //先判断版本是否是6.0以下
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Intent intent = new Intent();
            Uri downloadFileUri = downloadManager.getUriForDownloadedFile(downId);
            installPackge(context, intent, downloadFileUri);
        } else {
            if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M){
                Intent intent = new Intent();
                Uri downloadFileUri = Uri.fromFile(queryDownloadedApk(context, downId));
                installPackge(context, intent, downloadFileUri);
            }else{
                InstallPackgeAPI28(context);
            }
        }
    }

    /**
     * 获取下载完成的apk的file对象
     */
    private static File queryDownloadedApk(Context context, long downId) {
        File targetApkFile = null;
        DownloadManager downloader = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (downId != -1) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downId);
            query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
            Cursor cur = downloader.query(query);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    String uriString = cur.getString(cur.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    if (!TextUtils.isEmpty(uriString)) {
                        targetApkFile = new File(Uri.parse(uriString).getPath());
                    }
                }
                cur.close();
            }
        }
        return targetApkFile;
    }

    public void InstallPackgeAPI28( Context context) {
        Intent intent = new Intent();
        // The read grant lets the installer open the content URI produced by FileProvider.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The authority "<package>.fileProvider" must match a provider declared for the app, and
        // saveFile must lie under one of its configured paths, or getUriForFile throws
        // IllegalArgumentException.
        Uri fileUri = FileProvider.getUriForFile(context, mContext.getPackageName() + ".fileProvider", saveFile);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // canRequestPackageInstalls exists from API 26, which is why this check sits inside
            // the O branch.
            boolean haveInstallPermission = context.getPackageManager().canRequestPackageInstalls();
            Log.d(TAG, "是否有8.0安装权限 " + haveInstallPermission);
            if (haveInstallPermission) {
                //有权限，开启安装
                installPackge(context,intent,fileUri);
            } else {
                // Showing an AlertDialog needs an Activity context; the positive button cancels
                // the dialog and goes to the unknown-sources settings.
                new AlertDialog.Builder(context)
                        .setTitle(m_mainActivity.getString(R.string.app_name))
                        .setMessage("出于安全考虑，已禁止您的手机安装来自此来源的未知应用。")
                        .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                startInstallPermissionSettingActivity();
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
            }
        }else {
            // Below API 26 no runtime install permission exists, so the installer opens directly.
            installPackge(mContext,intent,fileUri);
        }
    }

    /**
     * 开启设置安装未知来源应用权限界面
     */
    private void startInstallPermissionSettingActivity() {

        // Checks again in case the permission was granted meanwhile; if so it installs at once
        // instead of opening settings.
        if(mContext.getPackageManager().canRequestPackageInstalls()){
            InstallPackgeAPI28(mContext);
        }else {
            Uri packageURI = Uri.parse("package:" + mContext.getPackageName());
            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
            //注意这个是8.0新API
            m_mainActivity.startActivityForResult(intent, CommonUtils.Code_INSTALLPACKAGES);
            // The settings result comes back to the activity with Code_INSTALLPACKAGES; storing
            // this instance lets that result reach the same saveFile.
            MainActivity.mDownloadUtils = this;
        }
    }


    /**
     * 安装应用的流程
     */
    private void installPackge(Context context,Intent intent,Uri fileUri) {
        // 安装应用
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_ACTIVITY_NEW_TASK is needed because the context may be the receiver's and not an
        // Activity; the log below only means startActivity returned without throwing.
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
        context.startActivity(intent);
        Log.d(TAG, "安装应用成功");
    }




}
