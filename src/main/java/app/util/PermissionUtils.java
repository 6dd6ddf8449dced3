package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Checking permissions helper.
 *
 * Handy methods for manual permissions checks.
 */
public class PermissionUtils {

    /**
     * Lists dangerous permissions requested by the application that are not granted yet.
     *
     * @param context Current context
     * @return List of {@link String} containing permission id's.
     */
    public static List<String> listRequestedPermissions(Context context) {
        List<String> permissions;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_PERMISSIONS);
            permissions = new ArrayList(Arrays.asList(info.requestedPermissions));
        } catch (Exception e) {
            Log.e("c.d.a.a.i.p", "Error retrieving permissions", e);
            permissions = new ArrayList<>();
        }
        if (!permissions.isEmpty()) {
            for (Iterator<String> iterator = permissions.iterator(); iterator.hasNext(); ) {
                String permissionName = iterator.next();
                PermissionInfo permissionInfo = null;
                try {
                    permissionInfo = context.getPackageManager().getPermissionInfo(permissionName,
                            PackageManager.GET_META_DATA);
                } catch (Exception ignored) {
                    // unknown permission, removed below
                }
                if (permissionInfo != null
                        && (permissionInfo.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE)
                        == PermissionInfo.PROTECTION_DANGEROUS
                        && ContextCompat.checkSelfPermission(context, permissionName) != PackageManager.PERMISSION_GRANTED) {
                    // dangerous permission that is not granted yet
                    continue;
                }
                iterator.remove();
            }
        }
        return permissions;
    }

}
