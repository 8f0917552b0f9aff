/*
 * Logs in over HTTP to get a session id, then uploads a PNG as a multipart form carrying that id
 * as a PHPSESSID cookie. main builds the multipart body first, then calls sendLoginRequest while
 * building the cookie header. That call posts the login form, parses the JSON reply into
 * XLoginSession and returns its session id. The login and upload calls both store their result in
 * the static response field, so the upload result replaces the login result.
 */
package lib.utils.tests;

import java.io.File;

import lib.objects.XLoginSession;
import lib.utils.HttpUtils;
import lib.utils.JsonUtils;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class TestHttpUtils {

    private static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
    private static HttpUtils httpUtils = new HttpUtils();
    private static JsonUtils jsonUtils = new JsonUtils();
    private static Headers requestHeaders = null;
    /**
     * Shared by main and sendLoginRequest; each request reassigns it, so read it right after the
     * call that set it.
     */
    private static HttpUtils.HttpResponse response = null;
    private static XLoginSession xLoginSession = null;


    public static void main(String[] args) {
        // 构造上传内容
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("op", "upload_file")
                .addFormDataPart("chunk", "0")
                .addFormDataPart("chunks", "1")
                .addFormDataPart("fileInfo", "[{\"folderName\":\"Folder2\",\"curPath\":\"/\",\"name\":\"QSAN_Logo_01.png\",\"id\":\"p1aueg0th01f95uf1uuf1fbqgdoia\",\"md5\":\"\",\"size\":2952,\"originPath\":\"\",\"from_folder\":0}]")
                .addFormDataPart("file", "blob", RequestBody.create(MEDIA_TYPE_PNG, new File("images/QSAN_Logo_01.png")))
                .build();

        // 登录拿到会话id
        requestHeaders = new Headers.Builder()
                .add("cookie", "PHPSESSID=" + sendLoginRequest("192.168.182.3", "/login/login_auth.php"))
                .build();

        // Runs only after the login call has returned, because the cookie header needs its session
        // id.
        response = httpUtils.sendMultipartReuest("192.168.182.3", "13080", "/app/FileManager/backend/FileUpload.php", requestHeaders, requestBody);
        System.out.println(response.getResponseStatusCode() + " " + response.getResponseContent());
    }

    private static String sendLoginRequest(String hostIP, String loginApi) {
        FormBody loginFormBody = new FormBody.Builder()
                .add("op", "login")
                .add("username", "admin")
                .add("password", "<password>")
                .build();
        response = httpUtils.sendReuest("POST", hostIP, "13080", loginApi, null, loginFormBody);
        int statusCode = response.getResponseStatusCode();
        String responseContent = response.getResponseContent();
        System.out.println(statusCode + " " + responseContent);

        // parsing session data
        xLoginSession = jsonUtils.parseJsonString(responseContent, XLoginSession.class);
        return xLoginSession.getSessionId();
    }
}
