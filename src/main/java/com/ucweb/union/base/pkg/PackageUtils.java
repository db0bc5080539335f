/*
 * Looks up package data through SdkContext.appContext's PackageManager, turning every lookup error
 * into a null or false result rather than an exception.
 */
package com.ucweb.union.base.pkg;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ucweb.union.ads.SdkContext;
import com.ucweb.union.base.app.AppInfo;

import java.io.File;

public final class PackageUtils {
   public static PackageInfo getCurrentPackageInfo() {
      return getPackageInfo(AppInfo.getPackageName());
   }

   public static boolean isInstalled(String packageName) {
      ApplicationInfo applicationInfo;
      try {
         // GET_UNINSTALLED_PACKAGES also returns packages removed with their data kept, so the APK
         // path is checked below to confirm the package is actually present.
         applicationInfo = SdkContext.appContext.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
      } catch (Exception e) {
         applicationInfo = null;
      }

      if (applicationInfo != null) {
         String sourceDir = applicationInfo.sourceDir;
         if (new File(sourceDir).exists()) {
            return true;
         }
      }

      return false;
   }

   private static PackageInfo getPackageInfo(String packageName) {
      PackageManager packageManager = SdkContext.appContext.getPackageManager();
      PackageInfo info = null;

      try {
         // Returns null when the package is not found or the lookup fails, which
         // getCurrentPackageInfo passes on.
         info = packageManager.getPackageInfo(packageName, 0);
      } catch (Exception e) {
      }

      return info;
   }
}
