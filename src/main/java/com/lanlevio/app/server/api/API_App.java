/*
 * Builds requests to app-level endpoints: server-address lookup, the selected feed, search and
 * image upload. Each joins a host prefix, chosen once from RT.HOST, with a fixed path and hands
 * the params to NetworkInterface. The three upload methods turn their input into a bitmap,
 * compress it into a temp file under RT.defaultImage, and upload that file as a Filedata field. A
 * failure along the way is reported through the callback with code -1 and a localized string, and
 * no request is sent.
 */
package com.lanlevio.app.server.api;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.application.library.net.ResponseCallback;
import com.lzy.okhttputils.cache.CacheMode;
import com.lzy.okhttputils.model.HttpParams;
import com.lanlevio.app.R;
import com.lanlevio.app.RT;
import com.lanlevio.app.server.logic.UserManager;
import com.lanlevio.app.server.net.HttpMethod;
import com.lanlevio.app.server.net.NetworkInterface;
import com.lanlevio.app.server.util.BitmapDecoder;
import com.lanlevio.app.server.util.BitmapSize;
import com.lanlevio.app.util.FileSizeUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * APP相关公共基础接口
 */

public class API_App {

    /**
     * The field is volatile so that the double-checked locking in ins() publishes a fully
     * constructed instance.
     */
    private static volatile API_App api = null;

    /**
     * This prefix is set only inside ins(). Every method here is an instance method, so it runs
     * only after the prefix has been assigned.
     */
    private static String API_APP_SCHEME = "";

    private API_App() {
    }

    public static API_App ins() {
        if (api == null) {
            synchronized (API_App.class) {
                if (api == null) {
                    // The prefix is chosen only when the instance is first created; a later change
                    // to RT.HOST does not affect it.
                    switch (RT.HOST) {
                        case DEVELOP:
                            API_APP_SCHEME = "http://192.168.1.28:8086";
                            break;
                        case DEBUG:
                            API_APP_SCHEME = "";
                            break;
                        case PUBLISH:
                            API_APP_SCHEME = "";
                            break;
                    }
                    api = new API_App();
                }
            }
        }
        return api;
    }


    public static final String INTT_SERVER = "/moli_discover_consumer/v1/clienturl/selectDataClienturl";
    /**
     * Sends the client version, type and channel as GET params with the default cache mode; the
     * result arrives through the callback.
     */
    public void getServerAddress(String tag,  String version,String type,String channel,ResponseCallback callback) {
        String url = API_APP_SCHEME + INTT_SERVER;
        HashMap<String, Object> params = new HashMap<>();
        params.put("clientVersion", version);
        params.put("clientType", type);
        params.put("clientName", channel);
        NetworkInterface.ins().connected(HttpMethod.GET, url, tag, params, CacheMode.DEFAULT, false, callback);
    }


    // 精选接口  /moli_discover_consumer/discover/v1.1/selectDiscoverInfoV1Dot1
    public static final String SELECT_LIST = "/moli_discover_consumer/discover/v1.1/selectDiscoverInfoV1Dot1" ;
    public void getSelectedData(String tag, int pageNum, CacheMode mode, ResponseCallback callback){
        String url = API_APP_SCHEME + SELECT_LIST;
        HashMap<String, Object> params = new HashMap<>();
        // uid is added only for a logged-in user, so anonymous requests leave the key out instead
        // of sending an empty value.
        if(UserManager.ins().isLogin()){
            params.put("uid", UserManager.ins().getUserId());
        }
        params.put("pageNum", pageNum);
        NetworkInterface.ins().connected(HttpMethod.GET, url, tag, params, mode, false, callback);
    }


    // 搜索接口 /v1/search/appSearch
    private static final String SEARCH = "/moli_discover_consumer/v1/search/appSearch";
    public void search(String tag, String type, String title, int pageNum, int pageSize, ResponseCallback callback){
        String url = API_APP_SCHEME + SEARCH;
        HashMap<String, Object> params = new HashMap<>();
        params.put("title", title);
        if(UserManager.ins().isLogin()){
            params.put("uid", UserManager.ins().getUserId());
        }
        params.put("type", type);
        params.put("pageNum", pageNum);
        params.put("pageSize", pageSize);
        // systemType is always sent as 1, alongside the caller's type and paging values.
        params.put("systemType", 1);
        NetworkInterface.ins().connected(HttpMethod.GET, url, tag, params, CacheMode.DEFAULT, false, callback);
    }


    // 上传图片接口
    private static final String UPLOAD_PIC = "/moli_discover_consumer/v1/fileCommonUpload/uploadFile";

    //上传头像图片
    public void uploadAvatarData(String tag, String filePath, ResponseCallback callback) {
        String url = API_APP_SCHEME + UPLOAD_PIC;
        // This full decode is used only to read the source width and height and to catch
        // unreadable files before the sampled decode.
        Bitmap bm = BitmapFactory.decodeFile(filePath);
        if (null == bm) {
            callback.onResponse(null, -1, RT.getString(R.string.upload_picture_failed), 0, false);
            return;
        }
        int width = 0;
        int height = 0;
        // Sources wider than 750 px request a 750x750 target, and smaller ones keep their own
        // size. For example, 1080x1920 asks for 750x750, while 600x800 asks for 600x800.
        // BitmapDecoder decides how the target limits the sampled result.
        if (bm.getWidth() > 750) {
            width = 750;
            height = 750;
        } else {
            width = bm.getWidth();
            height = bm.getHeight();
        }
        BitmapSize bs = new BitmapSize(width, height);
        Bitmap bitmap = BitmapDecoder.decodeSampledBitmapFromFile(filePath, bs, null);
        if (null == bitmap) {
            callback.onResponse(null, -1, RT.getString(R.string.upload_picture_failed), 0, false);
            return;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The image is compressed as JPEG at quality 80. Closing a ByteArrayOutputStream has no
        // effect, so the byte array is already complete.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        byte[] bytes = baos.toByteArray();

        try {
            baos.close();
        }catch (Exception e){
            e.printStackTrace();
        }

        // The temp path is fixed, so any earlier temp.jpg, including one written by
        // uploadData(Bitmap), is deleted and rewritten here.
        File file = new File(RT.defaultImage+"temp.jpg");
        if(file.exists()){
            file.delete();
        }

        // Both bitmaps are recycled once their bytes are captured, so neither may be used after
        // this point.
        bitmap.recycle();
        bm.recycle();
        try {
            file.createNewFile();
            FileOutputStream fout = new FileOutputStream(file);
            try {
                fout.write(bytes);
            } finally {
                fout.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Write errors are only logged, so this check is what turns a missing or empty file into a
        // failure callback.
        if (file == null || !file.exists() || file.length()<=0) {
            callback.onResponse(null, -1, RT.getString(R.string.upload_picture_failed), 0, false);
            return;
        }

        HttpParams params = new HttpParams();
        // The file is sent under the field name Filedata to the same upload path used by all three
        // upload methods.
        params.put("Filedata", file);
        NetworkInterface.ins().upload(url,tag,params,callback);
    }

    //上传图片
    public void uploadData(String tag, String filePath, ResponseCallback callback) {
        String url = API_APP_SCHEME + UPLOAD_PIC;
        int width = 0;
        int height = 0;
        // Regular images are sampled toward a 640x1136 target.
        width = 640;
        height = 1136;
        BitmapSize bs = new BitmapSize(width, height);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // This bounds-only decode reads the dimensions without allocating pixels. inPurgeable and
        // inInputShareable are ignored on newer Android versions.
        opts.inJustDecodeBounds = true;
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        BitmapFactory.decodeFile(filePath, opts);
        int ow = opts.outWidth;
        int oh = opts.outHeight;
        Bitmap bitmap;
        //是否属于长图
        if (((double) ow / (double) oh < 0.35) || ((double) oh / (double) ow < 0.35) || (FileSizeUtil.getFileOrFilesSize(filePath, 2) < 300)) {
            bitmap = BitmapDecoder.decodeFile(filePath);
        } else {
            bitmap = BitmapDecoder.decodeSampledBitmapFromFile(filePath, bs, null);
        }
        if (null == bitmap) {
            callback.onResponse(null, -1, RT.getString(R.string.upload_picture_failed), 0, false);
            return;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 is ignored; the bitmap is recycled as soon
        // as it is compressed.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        bitmap.recycle();
        byte[] bytes = baos.toByteArray();
        try {
            baos.close();
        }catch (Exception e){
            e.printStackTrace();
        }

        // This method writes its own temp.png, separate from temp.jpg, but repeated calls still
        // delete and rewrite the same file.
        File file = new File(RT.defaultImage + "temp.png");
        if(file.exists()){
            file.delete();
        }
        try {
            file.createNewFile();
            FileOutputStream fout = new FileOutputStream(file);
            try {
                fout.write(bytes);
            } finally {
                fout.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (file == null || !file.exists() || file.length()<=0) {
            callback.onResponse(null, -1, RT.getString(R.string.upload_picture_failed), 0, false);
            return;
        }
        HttpParams params = new HttpParams();
        params.put("Filedata", file);
        NetworkInterface.ins().upload(url,tag,params,callback);
    }

    //计算图片的大小
    @SuppressLint("NewApi")
    public int getBitmapSize(Bitmap bitmap) {
        // The value holds the SDK level. From 19 on, the allocated buffer size is returned, which
        // can exceed the pixel size of a reused bitmap. Levels 12 to 18 use getByteCount, and
        // older ones multiply row bytes by height.
        int bytes = Build.VERSION.SDK_INT;
        if (bytes >= 19) {
            return bitmap.getAllocationByteCount();
        } else {
            return bytes >= 12 ? bitmap.getByteCount() : bitmap.getRowBytes() * bitmap.getHeight();
        }
    }

    /**
     * 复制图片上传
     * @param tag
     * @param bitmapData
     * @param callback
     */
    public void uploadData(String tag, Bitmap bitmapData, ResponseCallback callback){
        String url = API_APP_SCHEME + UPLOAD_PIC;
        Bitmap bitmap ;
        // A null bitmap fails at once through the callback, without touching the temp file.
        if(bitmapData ==null){
            callback.onResponse(null, -1, RT.getString(R.string.upload_picture_failed), 0, false);
            return;
        }else{
            int width = bitmapData.getWidth();
            int height = bitmapData.getHeight();
            // Scaling to the bitmap's own size may return the source object itself, and the
            // identity check before recycling relies on that.
            bitmap = Bitmap.createScaledBitmap(bitmapData,width, height, true);
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        byte[] bytes = baos.toByteArray();
        try {
            baos.close();
        }catch (Exception e){
            e.printStackTrace();
        }

        // This shares temp.jpg with uploadAvatarData, so each method deletes and rewrites the file
        // the other wrote.
        File file = new File(RT.defaultImage+"temp.jpg");
        if(file.exists()){
            file.delete();
        }
        try {
            file.createNewFile();
            FileOutputStream fout = new FileOutputStream(file);
            try {
                fout.write(bytes);
            } finally {
                fout.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A scaled copy is recycled only after its compressed bytes are written to the file; the
        // caller's own bitmap is left alone.
        if (bitmap != bitmapData) {
            bitmap.recycle();
        }

        if (file == null || !file.exists() || file.length()<=0) {
            callback.onResponse(null, -1, RT.getString(R.string.upload_picture_failed), 0, false);
            return;
        }

        HttpParams params = new HttpParams();
        params.put("Filedata", file);
        NetworkInterface.ins().upload(url,tag,params,callback);
    }
}
