/*
 * Puts the runtime jar and native library into the app's files directory. A file bundled under the
 * libegret asset folder comes first, then a hash-checked file in the base directory, and last a
 * download on a background thread. Results reach the caller through a NativeCallback as "success"
 * or "failed". All state is static and set once by init and setNativeInfo, so the first values in
 * a process win. getAbi picks the library variant.
 */
package org.egret.launcher.egret_android_launcher;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class NativeLoader {
    static Context appContext = null;
    private static NativeLauncher launcher=null;
    static String baseDir = null;
    private static AssetManager assetManager = null;
    /**
     * Decodes the egret.mc asset for NativeLauncher.loadLocalConfig.
     */
    public static native byte[] decodeInfoJson(byte[] data);

    /**
     * Only the first call has effect; after that appContext is non-null and later arguments are
     * ignored.
     */
    public static void init(Context context,String dir,NativeLauncher ins)
    {
        if(appContext == null){
            appContext = context;
            baseDir = dir;
            new File(baseDir).mkdirs();
            launcher = ins;
            assetManager = appContext.getAssets();
        }
    }
    private static String runtimeVersionInfo = null;
    private static String abiInfo = null;
    /**
     * Like init, only the first values are kept, so the bundled asset names follow the first
     * runtime version seen in the process.
     */
    public static void setNativeInfo(String runtimeVersion,String abi)
    {
        if(runtimeVersionInfo == null) {
            runtimeVersionInfo = runtimeVersion;
            abiInfo = abi;
        }
    }
    /**
     * With runtime set, a bundled asset wins. For example, with version 1.2 and abi armeabi-v7a, a
     * URL ending in .zip looks for 1.2_armeabi-v7a.so and a .jar URL looks for 1.2_egret-dex.jar.
     */
    public static void loadResource(String url,String fileName, NativeCallback callback,boolean runtime)
    {
        String localName = fileNameFromUrl(url);
        if (runtime) {
            String assetName = runtimeVersionInfo + "_";
            if (!localName.endsWith(".jar")) {
                assetName += abiInfo + ".so";
            } else {
                assetName += "egret-dex.jar";
            }

            if (assetExists(assetName)) {
                Log.d("NativeLoader", "use assets file: " + assetName);
                // Bundled assets are copied straight to fixed names and never unzipped, unlike
                // downloaded library archives.
                callback.onCallback(copyAssetToFiles(assetName) ? "success" : "failed", 0);
                return;
            }
        }
        File localFile =  new File(baseDir + localName);
        if(localFile.exists()){
            // A local file is reused only when its name contains the hash FileUtils computes for
            // it. Otherwise it is deleted and downloaded again.
            String key = FileUtils.getFileHash(localFile);
            if(localName.contains(key)){
                Log.d("NativeLoader", "use local file: " + localName);
                callback.onCallback(installFile(baseDir + localName,fileName) ? "success" : "failed", 0);
                return;
            }
            localFile.delete();
        }

        DownloadTask task = new DownloadTask(url,localName,callback,fileName);
        // The callback then runs on the download thread, not the caller's thread.
        new Thread(task).start();
    }

    /**
     * Drops any query and keeps the text after the last slash, so a/b/c.zip?t=1 gives c.zip. A URL
     * without a slash is returned whole, because lastIndexOf gives -1.
     */
    public static String fileNameFromUrl(String url){
        int pos;
        if(url.contains("?")) {
            pos = url.indexOf("?");
            url = url.substring(0, pos);
        }
        pos = url.lastIndexOf("/");
        return url.substring(pos + 1,url.length());
    }


    /**
     * Looks only inside the libegret asset folder and trims the name first; an error counts as not
     * found.
     */
    private static boolean assetExists(String filePath){
        Log.d("NativeLoader", filePath);
        try {
            String[] files = assetManager.list("libegret");
            for (int i = 0; i < files.length; i++) {
                if (files[i].equals(filePath.trim())) {
                    return true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    static void copy(String from,String to) {
        try {
            File file = new File(to);
            if (file.getParentFile().exists() || file.getParentFile().mkdirs()) {
                File fromFile = new File(from);
                if (fromFile.exists()) {
                    InputStream inputStream = new FileInputStream(from);
                    FileOutputStream fos = new FileOutputStream(to);
                    byte[] buffer = new byte[1444];
                    int byteCount;
                    while ((byteCount = inputStream.read(buffer)) != -1) {
                        fos.write(buffer, 0, byteCount);
                    }
                    inputStream.close();
                    fos.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * A jar is copied to files/name. Anything else is unzipped into files/lib/, whose trailing
     * slash unzip relies on when joining entry names. Returns false on a missing source or a copy
     * error.
     */
    static boolean installFile(String from,String name) {
        boolean copyFile = false;
        String to = appContext.getFilesDir().getAbsolutePath();
        if(name.endsWith(".jar")){
            to = to + "/" + name;
            copyFile = true;
        } else {
            to = to + "/lib/";
            new File(to).mkdirs();
        }
        if(copyFile) {
            try {
                File fromFile = new File(from);
                if (fromFile.exists()) {
                    InputStream inputStream = new FileInputStream(from);
                    FileOutputStream fos = new FileOutputStream(to);
                    byte[] buffer = new byte[1444];
                    int byteCount;
                    while ((byteCount = inputStream.read(buffer)) != -1) {
                        fos.write(buffer, 0, byteCount);
                    }
                    inputStream.close();
                    fos.close();
                } else {
                    Log.e("NativeLoader", "文件不存在");
                    return false;
                }
            } catch (Exception e) {
                Log.e("NativeLoader", "文件拷贝错误");
                e.printStackTrace();
                return false;
            }
        } else {
            return unzip(from,to,name);
        }
        return true;
    }


    /**
     * The versioned asset name only selects the source; the destination is always egret-dex.jar or
     * lib/libegret.so.
     */
    private static boolean copyAssetToFiles(String filename) {
        String name = "libegret/" + filename;
        String to = appContext.getFilesDir().getAbsolutePath();
        if(filename.endsWith(".jar")){
            to = to + "/egret-dex.jar";
        } else {
            String dir = to + "/lib/";
            new File(dir).mkdirs();
            to = to  + "/lib/libegret.so";
        }
        try {
            OutputStream myOutput = new FileOutputStream(to);
            InputStream myInput =  appContext.getAssets().open(name);
            byte[] buffer = new byte[1024];
            int length = myInput.read(buffer);
            // The loop also stops on a zero-length read, not only at the end marker -1.
            while(length > 0) {
                myOutput.write(buffer, 0, length);
                length = myInput.read(buffer);
            }
            //Close the streams
            myOutput.flush();
            myInput.close();
            myOutput.close();
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Unpacks every entry under outPath. A failing entry marks the result false, but the remaining
     * entries are still extracted.
     */
    public static boolean unzip(String zipFile,String outPath,String name) {
        boolean unzipped = true;
        BufferedInputStream bufferedInputStream;
        FileInputStream fileInputStream;
        try {
            fileInputStream = new FileInputStream(zipFile);
            bufferedInputStream = new BufferedInputStream(fileInputStream);
            ZipInputStream zipInputStream = new ZipInputStream(bufferedInputStream);
            String outDir = new File(outPath).getCanonicalPath() + File.separator;
            ZipEntry zipEntry;
            while((zipEntry = zipInputStream.getNextEntry())!= null){
                try {
                    byte[] data = new byte [4096];
                    int count = 0;
                    String n = zipEntry.getName();
                    String entryName = outPath + n;
                    File file = new File(entryName);
                    // Canonical paths resolve .. parts, so an entry such as ../x.so lands outside
                    // outDir and is skipped.
                    if (!file.getCanonicalPath().startsWith(outDir)) {
                        Log.e("NativeLoader", "zip entry outside target dir: " + n);
                        continue;
                    }
                    File dir = new File(file.getParent());
                    if(!dir.exists())
                        dir.mkdirs();
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream,4096);
                    while((count = zipInputStream.read(data,0,4096)) !=  -1){
                        bufferedOutputStream.write(data,0,count);
                    }

                    bufferedOutputStream.flush();
                    bufferedOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    unzipped = false;
                }
            }
            zipInputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return unzipped;

    }

    /**
     * Returns the first listed ABI that is armeabi-v7a or x86, otherwise armeabi. A device listing
     * arm64-v8a, armeabi-v7a and armeabi gets armeabi-v7a. Before Lollipop only the two legacy
     * fields are checked.
     */
    public static String getAbi(){
        String result = "armeabi";
        String abis[];
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            abis = new String[] { Build.CPU_ABI, Build.CPU_ABI2 };
        } else {
            abis = Build.SUPPORTED_ABIS;
        }
        for (String cpu_abi : abis) {
            if (cpu_abi.equals("armeabi-v7a") || cpu_abi.equals("x86")) {
                result = cpu_abi;
                break;
            }
        }
        return result;
    }

}
