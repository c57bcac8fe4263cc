/*
 * Downloads one fixed APK, whose URL comes from MoreAppDataManager, into a KPMoreApp folder on
 * external storage. It reports start, progress, finish, cancel or error through an
 * ApkDownLoadListener. downLoadApk first reuses any finished BabyTing*.apk already in that folder.
 * Otherwise it writes into a temporary file, resumes from that file's length with an HTTP Range
 * request, and renames the file to the final path when the stream ends. cancel sets a flag that
 * the read loop checks before each read, and the temporary file is left in place for a later
 * resume.
 */
package com.telsarel.moreapp.downloadapk;

import android.os.Environment;

import com.telsarel.moreapp.HttpBase;
import com.telsarel.moreapp.MoreAppDataManager;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

public class BabyTingApkDownLoad  extends HttpBase{
  /**
   * Read once in the constructor; a null or empty value makes downLoadApk return without calling
   * the listener at all.
   */
  private String                  apkUrl                    = "";			
    private ApkDownLoadListener     listener                  = null;
    /**
     * Time of the last progress callback; because it starts at 0 the first chunk reports at once,
     * and later reports are at least 500 ms apart.
     */
    private long                    lastProgressTime          = 0;
    /**
     * Checked before each read; nothing but the constructor clears it, so after cancel this object
     * will not download again.
     */
    private boolean                 cancelled                 = false;


    public BabyTingApkDownLoad(ApkDownLoadListener _listener) {
    	apkUrl = MoreAppDataManager.getInstance().getBabyTingApkUrl();
        listener = _listener;
        cancelled = false;
    }

    /**
     * 
     * 功能描述: 取得apk保存目录
     */
    public static String getSaveDir() {
        // Resolves to KPMoreApp/ under the external storage root and creates the folder when it is
        // missing.
        String strDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "KPMoreApp" + File.separator;
        File dir = new File(strDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return strDir;
    }
    
    /**
     * 
     * 功能描述: 检测是否已经下载好了apk文件
     */
    public static String findDownloadedApk() {
        String apkPath = null;
        File dir = new File(getSaveDir());
        File[] fileList = dir.listFiles();
        if (fileList != null) {
            for (File file : fileList) {
                if (file.isFile()) {
                    String fname = file.getName();
                    // Any file whose name starts with BabyTing and ends with .apk counts as
                    // finished. The temporary file ends in .apktmp, so a partial download is never
                    // picked up here. The first match in listing order wins.
                    if (fname.startsWith("BabyTing") && fname.endsWith(".apk")) {
                        apkPath = file.getAbsolutePath();
                        break;
                    }
                }
            }
        }
        return apkPath;
    }
    
    /*
     * 获取apk保存的路径
     */
    public static String getApkPath(String _apkName) {
        String strDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "KPMoreApp" + File.separator;
        File dir = new File(strDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // With "BabyTing" this gives .../KPMoreApp/BabyTing_GoodNight.apk, a name that
        // findDownloadedApk later matches.
        return strDir + _apkName + "_GoodNight.apk";
    }
    
    public void cancel() {
        cancelled = true;
    }
    
    public void downLoadApk() {
        // 先判断sd卡中是否已经有了apk文件
        if (apkUrl != null && apkUrl.length() > 0) {
            String strDownloadedApk = findDownloadedApk();
            if (strDownloadedApk != null) {
                //已经有了，回调结束方法
                if (listener != null) {
                    listener.apkDownLoadFinish(strDownloadedApk);
                }
            } else {
                // 下载之
            	// onStart
                 if (listener != null) {
                    listener.apkDownLoadStart(null);
                 }
                 
                HttpURLConnection conn = null;
                InputStream is = null;
                RandomAccessFile tmpFile = null;
                try {
                    String strApkPath = getApkPath("BabyTing");
                    // Bytes go to the final path plus "tmp", so a cancelled or failed run leaves a
                    // partial file whose length is the resume point.
                    File apkFile = new File(strApkPath + "tmp");
                    if (!apkFile.exists()) { //临时文件不存在，新建之
                        apkFile.createNewFile();
                    }
                    
                    // 打开链接，获取文件大小
                    long currSize = apkFile.length(); //下载过的文件大小
                    conn = openConnection(apkUrl);
                    conn.setConnectTimeout(30000);
                    conn.setReadTimeout(30000);
                    conn.setRequestProperty("Connection", "Keep-Alive");
                    conn.setRequestMethod("GET");
                    conn.setDoInput(true);
                    if (currSize > 0 ) {
                        // Example: with 4000 bytes already on disk the header is bytes=4000-,
                        // which asks only for the rest of the file.
                        conn.setRequestProperty("Range", "bytes=" + currSize + "-");//断点续传 
                    }
                    conn.connect();
                    
                    int code = conn.getResponseCode();
                    if (HttpURLConnection.HTTP_OK == code || HttpURLConnection.HTTP_PARTIAL == code) {
                        
                        if (HttpURLConnection.HTTP_OK == code) { //服务器忽略了Range，从头下载
                            // A 200 reply carries the whole file, so the resume offset is dropped
                            // and setLength below truncates the temporary file to zero.
                            currSize = 0;
                        }
                        int length = conn.getContentLength();
                        // getContentLength counts only the bytes in this reply, so the total adds
                        // what is already on disk: a 206 carrying 6000 bytes after 4000 kept gives
                        // 10000. The length is -1 when unknown, which takes the error branch
                        // below.
                        long maxSize = length + currSize;
                        if (length >= 0) {
                            //开始回调
                            if (listener != null) {
                                listener.apkDownLoadProgress(currSize, maxSize, null);
                            }
                            
                            tmpFile = new RandomAccessFile(apkFile, "rw");
                            tmpFile.setLength(currSize);
                            is = conn.getInputStream();
                            byte[] buffer = new byte[1024];
                            int len;
                            while (!cancelled) {
                                len = is.read(buffer);
                                if (len > 0) {
                                    // Opening the file puts the pointer at 0, and setLength does
                                    // not move it, so the first write must seek to the resume
                                    // offset; later writes already sit there.
                                    if (tmpFile.getFilePointer() != currSize) 
                                        tmpFile.seek(currSize);
                                    tmpFile.write(buffer, 0, len);
                                    currSize += len;
                                    
                                  //回调进度，每1/2秒回调一次
                                    long currTime = System.currentTimeMillis();
                                    if (currTime - lastProgressTime > 500) {
                                        lastProgressTime = currTime;
                                        if (listener != null) {
                                            listener.apkDownLoadProgress(currSize, maxSize, null);
                                        }
                                    }
                                    
                                } else {
                                    // read returns -1 at end of stream, and that ends the loop as
                                    // a completed download.
                                    break;
                                }
                            }
                            // On cancel the temporary file is kept, so the next call resumes from
                            // its length.
                            if (cancelled) { //被用户取消下载了
                                if (listener != null) {
                                    listener.apkDownLoadCancel(null);
                                }
                            } else { //下载结束，临时文件重命名为正式的apk
                                if (apkFile.exists()) {
                                    // If the rename succeeds the temporary file is gone; otherwise
                                    // the next check deletes it.
                                    apkFile.renameTo(new File(strApkPath));
                                }
                                if (apkFile.exists()) {
                                    apkFile.delete();
                                }
                                // onEnd
				                if (listener != null) {
                                    listener.apkDownLoadFinish(strApkPath);
                                }
                            }
                        } else { //contentLength 错误
                            if (apkFile.exists()) {
                                apkFile.delete();
                            }
                            //失败回调
                            if (listener != null) {
                                listener.apkDownLoadErr("contentLength错误");
                            }
                        }//end if (length >= 0)
                    } else { //服务器返回错误
                        //失败回调
                        if (listener != null) {
                            listener.apkDownLoadErr("网络错误");
                        }
                        
                    }//end if (HttpURLConnection.HTTP_OK == code)
                    
                } catch (Exception e) {
                    //失败回调
                    if (listener != null) {
                        // Any exception, including a 30 s connect or read timeout, lands here; the
                        // temporary file is kept for a later resume.
                        listener.apkDownLoadErr("网络错误");
                    }    
                } finally {
                    // The stream, the file and the connection are released on every path,
                    // including cancel and error.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (tmpFile != null) {
                        try {
                            tmpFile.close();
                        } catch (Exception e) {
                        }
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }
    }
}
