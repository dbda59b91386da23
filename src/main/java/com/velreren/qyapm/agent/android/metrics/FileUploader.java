/*
 * Uploads a local file as a multipart form with OkHttp and reports the outcome through
 * UploadCallback. uploadFile checks the file exists, takes file_type from the name's extension and
 * passes the parameters to postMultipart. postMultipart sends each non-File value as a text field
 * and each File as a file part, posts asynchronously and parses the JSON reply. Each completed
 * request calls the callback once, with a success flag, a string code, a message and a URL that is
 * empty except on success.
 */
package com.velreren.qyapm.agent.android.metrics;

import com.velreren.qyapm.agent.android.logger.LoggerFacade;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class FileUploader {

    public static void uploadFile(final String uuid,
                                  final String filePath,
                                  final String accessToken,
                                  final UploadCallback callback){
        File file = new File(filePath);
        if(file.exists()){
            HashMap<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("access_token", accessToken);
            // Takes the text after the last dot; with no dot lastIndexOf is -1, so the whole name
            // is used. Example: "trace.LOG" gives "log", and "trace" gives "trace".
            String extension = file.getName().substring(file.getName().lastIndexOf(".") + 1, file.getName().length());
            paramsMap.put("file_type", extension.toLowerCase());
            paramsMap.put("file", file);
            FileUploader.postMultipart("https://upload.example/common_upload", filePath, paramsMap, uuid, callback);
        }else {
            // A missing file is reported on the caller's thread with "-31", and no request is
            // made.
            callback.onResult(false, filePath, "-31", "no such file：" + filePath, "");
        }
    }

    public static void postMultipart(final String url,
                                     final String filePath,
                                     HashMap<String, Object> paramsMap,
                                     final String uuid,
                                     final UploadCallback callback) {
        try {
            OkHttpClient client = new OkHttpClient.Builder().build();
            String preUrl = String.format(url);
            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);
            Iterator iter = paramsMap.keySet().iterator();
            while (iter.hasNext()) {
                String key = (String) iter.next();
                Object object = paramsMap.get(key);
                // Each non-File value is sent as its toString, so a null value throws here; the
                // outer catch only logs that, and the callback is not called.
                if (!(object instanceof File)) {
                    builder.addFormDataPart(key, object.toString());
                } else {
                    File file = (File) object;
                    builder.addFormDataPart(key,
                            file.getName(),
                            RequestBody.create(null, file));
                }
            }
            RequestBody body = builder.build();
            Request request = new Request.Builder().url(preUrl).post(body).
                    build();
            // newBuilder derives a client that shares the first one's connection pool and
            // dispatcher but has a 50-second write timeout for the upload body.
            Call call = client.newBuilder()
                    .writeTimeout(50, TimeUnit.SECONDS)
                    .build().newCall(request);
            // enqueue returns at once; both callbacks run later on OkHttp's dispatcher threads,
            // not on the caller's.
            call.enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    LoggerFacade.verbose("APM upLoadFile fail !");
                    // Connection or I/O failures are reported as "-33" with the exception text.
                    callback.onResult(false, filePath, "-33", e.toString(), "");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // On an HTTP 2xx the body is parsed: a code field equal to "A00000" counts as
                    // success and the URL is read from data.httpInnerUrl; any other code gives
                    // "-32" with the raw body.
                    if (response.isSuccessful()) {
                        String string = response.body().string();
                         try {
                            JSONObject result = new JSONObject(string);
                            if ("A00000".equals(result.getString("code"))) {
                                JSONObject dataObject = result.getJSONObject("data");
                                String url = dataObject.getString("httpInnerUrl");
                                callback.onResult(true, filePath, "0", string, url);
                            } else {
                                callback.onResult(false, filePath, "-32",  string, "");
                            }
                        } catch (Exception e) {
                             String msg = String.format("APM upLoadFile response josn decode fail %s", string);
                             LoggerFacade.verbose(msg);
                             callback.onResult(false, filePath, "-34", msg, "");
                        }
                    } else {
                        // The body is closed on a non-2xx status before "-35" is reported, because
                        // it is not read.
                        response.close();
                        LoggerFacade.verbose("APM upLoadFile response fail !");
                        callback.onResult(false, filePath, "-35", "APM upLoadFile response fail !", "");
                    }
                }
            });
        } catch (Exception e) {
            LoggerFacade.verbose(String.format("APM upLoadFile exception %s",e));
        }
    }

    public interface UploadCallback{
        void onResult(boolean success, String filePath, String code, String msg, String url);
    }

}
