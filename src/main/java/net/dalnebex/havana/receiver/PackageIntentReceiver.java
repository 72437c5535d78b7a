/*
 * Reacts to package change broadcasts by logging which advertised item, if any, the changed
 * package belongs to, and by announcing fresh installs to AdpocketManagerService. It first looks
 * the package up among the ad items from AdItemManager, then falls back to the saved CPE list, and
 * logs only the first match through logPackageEvent. A local broadcast is sent only for an added
 * package that is not a replacement.
 */
package net.dalnebex.havana.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import com.b.a.a.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import net.dalnebex.havana.AdItemManager;
import net.dalnebex.havana.service.AdpocketManagerService;
import net.dalnebex.havanacore.AppPreferences;
import net.dalnebex.havanacore.response.ResponseAdItemInfo;

public class PackageIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String type = "none";
        String action = intent.getAction();
        Uri data = intent.getData();
        boolean isReplace = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);

        LogUtil.logDebug("PackageIntentReceiver intent : ");
        LogUtil.logDebug("  action = " + action);
        LogUtil.logDebug("  data = " + data);
        LogUtil.logDebug("  extra = " + isReplace);

        // The data uri has the form "package:<name>", so stripping the scheme leaves the bare
        // package name.
        String changedPackage = data.toString().replace("package:", "");

        AdItemManager adItemManager = AdItemManager.getInstance(context);
        ArrayList<ResponseAdItemInfo> adItems = adItemManager.getAdItemsByPackage(changedPackage);

        boolean isFoundPackage = false;

        if (adItems != null && adItems.size() > 0) {
            isFoundPackage = true;
            // The break means only the first ad item for the package is logged, with that item's
            // type.
            for (ResponseAdItemInfo responseAdItemInfo : adItems) {
                type = responseAdItemInfo.getType();
                logPackageEvent(action, data, isReplace, type, responseAdItemInfo.getSerial());
                break;
            }
        }
        if (!isFoundPackage) {
            // 저장된 항목은 "패키지명::...::serial" 형식이다.
            List<String> cpeList = AppPreferences.getCpeList(context);
            // Each entry is split on "::"; the first field is compared with the package, the third
            // is the serial, so an entry needs at least three fields.
            for (String savedItem : cpeList) {
                String params[] = savedItem.split("::");

                String packageName = params[0];
                String serial = params[2];
                if (packageName.contentEquals(changedPackage)) {
                    logPackageEvent(action, data, isReplace, "cpe", serial);
					break;
                }
            }
        }

        // EXTRA_REPLACING is true when an update reinstalls an existing app, so updates are not
        // announced as new installs.
        if (action.equals(Intent.ACTION_PACKAGE_ADDED) && !isReplace) {
            // package added
            Intent i = new Intent(AdpocketManagerService.actionAdInstallNotification);
            i.putExtra("package_name", changedPackage);
            LocalBroadcastManager.getInstance(context).sendBroadcast(i);
        }
    }

    /**
     * Only the "cpi" and "cpe" types get the extra check line; any other type appears only in the
     * first log line.
     */
    void logPackageEvent(String action, Uri data, boolean isReplace, String type, String serial) {
        LogUtil.logRootInfo("PackageIntentReceiver intent : " + action + " " + data + " " + isReplace + " " + type + " " + serial);
        if ("cpi".contentEquals(type)) {
            LogUtil.logRootInfo("[0] chk : " + type + " " + serial);
        } else if ("cpe".contentEquals(type)) {
            LogUtil.logRootInfo("[0] chk : " + "cpe_install" + " " + serial);
        }
    }
}
