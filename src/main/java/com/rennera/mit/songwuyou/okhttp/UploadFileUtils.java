/*
 * Builds one multipart request from the given local paths and posts it with the shared client. The
 * JSON answer becomes a success path or an error text for iOkhttpResult. The file check runs first
 * and on the caller's thread; everything after enqueue runs on an OkHttp thread.
 */
package com.rennera.mit.songwuyou.okhttp;

import android.content.Context;

import com.rennera.mit.songwuyou.base.Constant;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads local files to Constant.LOAD_MUTIL_FILE as one multipart form, through OkhttpUtil's
 * shared client. The server answers {"success":..,"message":..,"entity":"/uploadImages/.."}
 * with the stored path (comma-joined when several files are sent).
 */
public class UploadFileUtils {

    private static UploadFileUtils uploadFileUtils;

    /**
     * Lazily creates the single instance under the class lock.
     */
    public static synchronized UploadFileUtils getInstance(Context context) {
        if (uploadFileUtils == null) {
            uploadFileUtils = new UploadFileUtils();
        }
        return uploadFileUtils;
    }

    /**
     * Sends each path that names an existing file as a "file" part. The result comes on the
     * OkHttp thread; with no file to send, errorResult is called at once.
     */
    public void submitFils(List<String> localPaths, final iOkhttpResult result) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        int count = 0;
        for (String path : localPaths) {
            // A null path becomes an empty one, which is not a file, so it is skipped.
            File file = new File(path == null ? "" : path);
            // Missing paths and directories are skipped without failing the whole upload.
            if (file.isFile()) {
                builder.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/*"), file));
                count++;
            }
        }
        // With nothing to send, no request is made and errorResult runs on the caller's thread.
        if (count == 0) {
            result.errorResult("没有可上传的图片！");
            return;
        }
        Request request = new Request.Builder().url(Constant.LOAD_MUTIL_FILE).post(builder.build()).build();
        OkhttpUtil.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                result.errorResult(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    // The body is never read on this path, so closing frees the connection; the
                    // status code is added to the error text.
                    response.close();
                    result.errorResult("上传失败：" + response.code());
                    return;
                }
                // string() reads the whole body and closes the response.
                String body = response.body().string();
                try {
                    JSONObject json = new JSONObject(body);
                    // A JSON null entity counts as empty, so {"success":true,"entity":null} is
                    // reported as an error.
                    String path = json.isNull("entity") ? "" : json.optString("entity");
                    if (json.optBoolean("success") && path.length() > 0) {
                        result.successResult(path);
                    } else {
                        String message = json.optString("message");
                        // The server's message is used first; an empty one falls back to the fixed
                        // text.
                        result.errorResult(message.length() > 0 ? message : "上传失败！");
                    }
                } catch (JSONException e) {
                    // A body that is not a JSON object is reported with the same fixed text.
                    result.errorResult("上传失败！");
                }
            }
        });
    }
}
