/*
 * Launch screen that starts the ad SDK, records the device's android id for uploads and preloads
 * the ad slots. It then requests the game settings and shows the splash only after those settings
 * are applied, while the login upload goes out in parallel. Pause and resume are forwarded to the
 * ad manager. Permission and activity results resume a pending DownloadUtils held in a static
 * field.
 */
package demo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

import demo.Utils.CommonUtils;
import demo.Utils.DownloadUtils;
import demo.game.CustomActionUpload;
import demo.game.DataUpload;
import demo.game.PlatformManager;
import demo.topon.SyAdManager;

/**
 * 启动界面: 初始化广告 SDK、设备标识, 预加载全部广告位, 请求游戏设置, 登录回传, 展示开屏。
 */
public class MainActivity extends Activity {

    /**
     * Set to the most recently created instance and used elsewhere as a Context, for example by
     * PlatformManager's statistics events.
     */
    public static Activity m_mainActivity;
    //等待权限或安装设置结果的下载
    public static DownloadUtils mDownloadUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_mainActivity = this;

        SyAdManager.initSDK(this);
        // Must run before any upload, since DataUpload.userMap copies androidid into every report
        // it builds.
        DataUpload.androidid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        SyAdManager.loadAdResoures(this);
        SyAdManager.loadRewardVideoAdResoures();

        //开屏在设置(绿包标记)应用后展示
        PlatformManager.refreshMoreGameList(() -> runOnUiThread(() -> SyAdManager.showSplashAd(this)));
        CustomActionUpload.loginUpload();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SyAdManager.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SyAdManager.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a granted result for the storage-permission code with a pending download continues;
        // a denied or empty result leaves mDownloadUtils waiting for a later grant.
        if (requestCode == CommonUtils.Code_PERMISSION && mDownloadUtils != null
                && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            mDownloadUtils.startDownloadApk();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the unknown-app-sources settings screen re-enters the install step
        // whatever resultCode says, so the install step has to check the permission again itself.
        if (requestCode == CommonUtils.Code_INSTALLPACKAGES && mDownloadUtils != null) {
            mDownloadUtils.InstallPackgeAPI28(this);
        }
    }
}
