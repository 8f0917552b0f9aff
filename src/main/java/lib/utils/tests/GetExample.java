/*
 * Fetches a URL with a blocking OkHttp GET; run prints the response headers and returns the body
 * text, which main prints.
 */
package lib.utils.tests;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class GetExample {
    OkHttpClient client = new OkHttpClient();

    String run(String url) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .build();

        // try-with-resources closes the response, so the body has to be read into a string inside
        // this block.
        try (Response response = client.newCall(request).execute()) {
            System.out.println(response.headers().toString());
            return response.body().string();
        }
    }

    public static void main(String[] args) throws IOException {
        GetExample example = new GetExample();
        String response = example.run("http://192.168.182.3:13080/app/SystemSetup/backend/generalsetting/System.php");
        System.out.println(response);
    }
}
