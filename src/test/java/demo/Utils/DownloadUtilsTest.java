/*
 * Robolectric tests of DownloadUtils driven through MainActivity. A download is queued with the
 * system DownloadManager into the public Downloads folder, and its completion broadcast leads to
 * an install intent for a content URI from the app's FileProvider. A file already present installs
 * without queuing, and a denied storage permission waits for MainActivity's permission callback.
 * When installs are not allowed, the flow goes through a dialog and the unknown-sources settings
 * screen, whose result installs.
 */
package demo.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

import demo.Host;
import demo.MainActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DownloadUtilsTest {

    /**
     * Started in setUp; DownloadUtils uses it as its Context and to receive permission and
     * activity results.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        // as on a device, the public Downloads folder lies in the external storage
        ShadowEnvironment.setExternalStorageDirectory(downloads("").getParentFile().toPath());
        // a new device per test: FileProvider forgets the last one's folders
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // Started only after storage and the FileProvider cache are reset, so the app resolves the
        // new folders.
        main = Host.start().get();
        // Drops the splash launch so assertInstalls reads the install intent as the next started
        // activity.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Installs are allowed by default; the locked test turns this off.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        // Drops the launch requests so each test sees only its own.
        Host.server().requests.clear();
    }

    /**
     * Grants only write-external-storage; tests that skip this call exercise the permission
     * request path.
     */
    private static void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Resolves under the shadow external storage set in setUp.
     */
    private static File downloads(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
    }

    private static ShadowDownloadManager downloadManager() {
        return shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /**
     * Creates the file where DownloadManager would put it, making the parent folders first.
     */
    private static void landed(String name) throws Exception {
        downloads(name).getParentFile().mkdirs();
        downloads(name).createNewFile();
    }

    /** The system's download finishes: the file lands in Downloads and the broadcast goes out. */
    private static void complete(long id, String name) throws Exception {
        landed(name);
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Runs the main looper so the completion receiver handles the broadcast before the
        // assertions.
        Host.idle();
    }

    private static void assertInstalls(String name) {
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The authority and the "download" path segment come from the app's FileProvider setup,
        // and the URI ends with the file name.
        assertEquals("content://com.fkccca.sy.fileProvider/download/" + name, install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void downloadQueuesThenInstallsOnCompletionAndRefreshesMoreGames() throws Exception {
        grant();
        String[] names = {"first.apk", "second.apk"};
        for (int i = 0; i < names.length; i++) {
            // A new DownloadUtils per download; the test completes ids 0 and 1 in the order the
            // downloads were queued.
            new DownloadUtils(MainActivity.m_mainActivity).start("http://127.0.0.1/apk/" + names[i], "Game " + i);
            assertEquals(i + 1, downloadManager().getRequestCount());
            DownloadManager.Request request = downloadManager().getRequest(i);
            assertEquals("http://127.0.0.1/apk/" + names[i], shadowOf(request).getUri().toString());
            // The destination is compared by path, so the APK lands under the file name taken from
            // the URL.
            assertEquals(downloads(names[i]).toURI().getPath(), shadowOf(request).getDestination().getPath());

            complete(i, names[i]);
            assertInstalls(names[i]);
        }
        // the start's settings, then one refresh per download, none opening a splash
        Host.awaitSettings(3);
        // The refreshes after each download run with no follow-up, so nothing else is started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void deniedPermissionWaitsAndTheGrantContinuesTheDownload() throws Exception {
        new DownloadUtils(main).start("http://127.0.0.1/apk/later.apk", "Later");
        // Without the grant, start asks for storage permission with Code_PERMISSION instead of
        // queuing a download.
        assertEquals(CommonUtils.Code_PERMISSION, shadowOf(main).getLastRequestedPermission().requestCode);
        main.onRequestPermissionsResult(CommonUtils.Code_PERMISSION,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        // MainActivity ignores a denied result, so nothing is queued.
        assertEquals(0, downloadManager().getRequestCount());

        grant();
        main.onRequestPermissionsResult(CommonUtils.Code_PERMISSION,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The grant reaches mDownloadUtils.startDownloadApk through MainActivity, which queues the
        // pending download.
        assertEquals(1, downloadManager().getRequestCount());
    }

    @Test
    public void fileAlreadyThereInstallsAtOnce() throws Exception {
        grant();
        landed("there.apk");
        new DownloadUtils(main).start("http://127.0.0.1/apk/there.apk", "There");
        // A file already in Downloads skips DownloadManager entirely.
        assertEquals(0, downloadManager().getRequestCount());
        assertInstalls("there.apk");
    }

    @Test
    public void installsNotAllowedOpenTheSettingsAndTheirResultInstalls() throws Exception {
        grant();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(false);
        new DownloadUtils(main).start("http://127.0.0.1/apk/locked.apk", "Locked");
        complete(0, "locked.apk");
        // With installs disallowed, completion starts no install and shows a dialog instead.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("SY", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        // The settings screen is opened for a result, so its return comes back through
        // MainActivity.onActivityResult with Code_INSTALLPACKAGES.
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());

        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        // MainActivity's result handler then calls InstallPackgeAPI28, which now finds installs
        // allowed and starts the install.
        shadowOf(main).receiveResult(settings, Activity.RESULT_OK, null);
        assertInstalls("locked.apk");
    }
}
