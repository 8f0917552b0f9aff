/*
 * Posts a URL-encoded login form with a blocking OkHttp call. main builds the form through
 * makeRequestBody and hands it to post. post prints the response headers and returns the body text
 * for main to print.
 */
package lib.utils.tests;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PostExample {
    OkHttpClient client = new OkHttpClient();

    String post(String url, RequestBody formBody) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();

        // The body is read into a string before the try block closes the response.
        try (Response response = client.newCall(request).execute()) {
            System.out.println(response.headers().toString());
            return response.body().string();
        }
    }

    /**
     * Fields are encoded in the order they are added: op, username, then password.
     */
    RequestBody makeRequestBody() {
        return new FormBody.Builder()
                .add("op", "login")
                .add("username", "admin")
                .add("password", "<password>")
                .build();
    }

    public static void main(String[] args) throws IOException {
        PostExample example = new PostExample();
        String response = example.post("http://192.168.182.3:13080/login/login_auth.php", example.makeRequestBody());
        System.out.println(response);
    }
}
