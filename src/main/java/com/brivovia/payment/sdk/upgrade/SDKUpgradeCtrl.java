/*
 * Promotes a downloaded SDK folder from a temporary area into the app's files directory when its
 * entry.xml version is newer, and keeps CommonVars.SDK_VERSION at the newest version seen. The
 * constructor derives all paths from the activity's files directory. checkDownloaded compares
 * versions, swaps the folders with a rename and removes the temporary area on every exit. A static
 * flag stops later checks in the same process once one has succeeded.
 */
package com.brivovia.payment.sdk.upgrade;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.brivovia.apmsdk.common.CommonVars;
import com.brivovia.apmsdk.common.utils.VersionUtil;
import com.brivovia.payment.sdk.dex.DexLoader;

import java.io.File;

public class SDKUpgradeCtrl {

    private static final String TAG = "SDKUpgradeCtrl";
    private static final String ucpaysdk = "ucpaysdk";

    /**
     * Static, so it is shared by every instance; it is set only when checkDownloaded finishes
     * without an exception.
     */
    private static boolean isCheckUpgrade = false;

    //组合已有的路径
    private final String mFilesSDKFolder;
    private final String mFilesEntryXmlPath;
    private final String mTempFolder;
    private final String mTempSDKFolder;
    private final String mTempEntryXmlPath;

    private static final String TEMP_FOLDER = "temp";
    public static final String ASSETS_UCPAYSDK = "UCPaySDK";

    public static final String jarFoldername = "jars";

    public static final String ENTRY_XML = "entry.xml";

    public SDKUpgradeCtrl(Activity context) {
        // The temporary area is <files>/ucpaysdk/temp with its SDK copy in temp/UCPaySDK, while
        // the live copy is <files>/UCPaySDK, each with its entry.xml under jars.
        mTempFolder = context.getFilesDir() + File.separator+ucpaysdk+ File.separator+TEMP_FOLDER;
        mTempSDKFolder = mTempFolder+File.separator+ASSETS_UCPAYSDK;
        mTempEntryXmlPath = mTempSDKFolder + File.separator + jarFoldername + File.separator + ENTRY_XML;
        mFilesSDKFolder = context.getFilesDir().getAbsolutePath()+ File.separator+ASSETS_UCPAYSDK;
        mFilesEntryXmlPath = mFilesSDKFolder + File.separator + jarFoldername + File.separator + ENTRY_XML;
    }

    public void checkDownloaded(){
        try {
            if(isCheckUpgrade){
                Log.d(TAG, "已经检查升级信息!不需要再检查!");
                return;
            }
            String filesEntryXmlVersion = DexLoader.getEntryVersion(mFilesEntryXmlPath);
            // Raises the global version when the installed copy is newer than it, even if no
            // download is waiting.
            if(!TextUtils.isEmpty(filesEntryXmlVersion) && VersionUtil.versionCompare(filesEntryXmlVersion, CommonVars.SDK_VERSION)>0){
                CommonVars.SDK_VERSION = filesEntryXmlVersion;
            }
            boolean isExist = new File(mTempFolder).exists();
            if(!isExist){
                Log.d(TAG, "jar文件夹不存在, 不需要做文件夹替换操作");
                return;
            }
            String tempEntryXmlVersion = DexLoader.getEntryVersion(mTempEntryXmlPath);
            Log.d(TAG, "检查版本, 当前版本号:"+filesEntryXmlVersion+",新版本号:"+tempEntryXmlVersion);
            //大于0表示 第一个版本号,大于第二个版本号
            if(!TextUtils.isEmpty(tempEntryXmlVersion)
                    && VersionUtil.versionCompare(tempEntryXmlVersion, filesEntryXmlVersion)>0){
                // The installed folder is deleted first so the rename has an empty destination;
                // SDK_VERSION is updated even when the rename returns false.
                Log.d(TAG, "新版本号，大于当前版本号，执行文件夹重命名操作");
                //删除已存在的文件夹
                delete(mFilesSDKFolder);
                //放到持久目录
                File tempSDKFolder = new File(mTempSDKFolder);
                boolean renameSuc = tempSDKFolder.renameTo(new File(mFilesSDKFolder));
                Log.d(TAG, "重命名文件夹"+(renameSuc?"成功":"失败")+" src:"+mTempSDKFolder+"  dest"+mFilesSDKFolder);
                CommonVars.SDK_VERSION = tempEntryXmlVersion;
            }
            isCheckUpgrade = true;
        } catch (Exception e) {
            e.printStackTrace();
            isCheckUpgrade = false;
        }finally {
            // Runs on every exit, including the early returns, so the temporary area is removed
            // even when the check was skipped.
            delete(mTempFolder);
        }

    }

    /**
     * Deletes depth first, children before their directory, because File.delete removes a
     * directory only when it is empty; an empty path is ignored.
     */
    public static void delete(String path){
        if(TextUtils.isEmpty(path))
            return;
        File file = new File(path);
        if(file!=null && file.exists()){
            if(file.isDirectory()){
                File[] files = file.listFiles();
                for(int i=0;i<files.length;i++){
                    delete(files[i].toString());
                }
            }
            file.delete();
        }
    }

}
