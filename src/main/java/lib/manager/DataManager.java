/*
 * Holds one login session's target address, ports, session cookie header and HTTP client, and
 * sends requests to that address. Callers turn a flat JSON string into form fields with
 * genRequestBody and pass the result to sendRequest. Each send stores its response in a field and
 * returns it, so the field holds only the latest response. The cookie header is built once in the
 * constructor from the session id.
 */
package lib.manager;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.logging.Level;

import lib.XFinderLogger;
import lib.objects.XLoginSession;
import lib.utils.HttpUtils;
import lib.utils.JsonUtils;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MultipartBody;

public class DataManager {
    // ip, port
    private String selectedIp = null;
    /**
     * Defaults, kept when the session gives no port.
     */
    private String httpPort = "13080";
    private String httpsPort = "13443";

    // okhttp3
    private HttpUtils httpUtils;
    private HttpUtils.HttpResponse response = null;

    // request headers
    private Headers requestHeaders = null;

    // login session
    private XLoginSession xLoginSession = null;

    // json utilities
    private JsonUtils jsonUtils = new JsonUtils();
    
    public DataManager(XLoginSession xLoginSession, String selectedIp) {
        httpUtils = new HttpUtils();
        
        this.xLoginSession = xLoginSession;
        this.selectedIp = selectedIp;

        if(xLoginSession.getHttpPort() != null) {
            this.httpPort = xLoginSession.getHttpPort();
        }

        if(xLoginSession.getHttpsPort() != null) {
            this.httpsPort = xLoginSession.getHttpsPort();
        }
        
        // Must run after xLoginSession is set, since the cookie is built from its session id.
        setRequestHeaders();
    }

    private void setRequestHeaders() {
        requestHeaders = new Headers.Builder()
                .add("cookie", "PHPSESSID=" + xLoginSession.getSessionId())
                .build();
    }

    /**
     * Replaces the whole client, so settings of the earlier client are not kept.
     */
    public void setReadTimeout(int timeout) {
        httpUtils = new HttpUtils(10, 10, timeout);
    }

    public HttpUtils.HttpResponse sendRequest(String requestMethod, String url, FormBody formBody) {
        // send request method
        response = httpUtils.sendReuest(requestMethod, selectedIp, httpPort, url, requestHeaders, formBody);

        return response;
    }

    public HttpUtils.HttpResponse sendMultipartReuest(String url, MultipartBody multipartBody) {
        response = httpUtils.sendMultipartReuest(selectedIp, httpPort, url, requestHeaders, multipartBody);

        return response;
    }

    /**
     * Returns null for an empty string. Otherwise every string or integer value becomes a form
     * field named after the most recent field name, with nested keys flattened into the same form;
     * booleans, decimals and nulls are skipped. For example
     * {"op":"get_folder_list","vol_name":"v1"} gives op=get_folder_list and vol_name=v1, and
     * single quotes are accepted.
     */
    public FormBody genRequestBody(String jsonString) {
        FormBody formBody = null;

        if(!jsonString.equals("")) { // check the data string isn't empty
            String key = "";
            FormBody.Builder builder = new FormBody.Builder();

            // create factory instance
            JsonFactory jsonFactory = new JsonFactory();

            // add factory feature
            jsonFactory.enable(JsonParser.Feature.ALLOW_SINGLE_QUOTES);

            // create a json parser for a json string
            JsonParser jsonParser;
            try {
                jsonParser = jsonFactory.createParser(jsonString);

                while(!jsonParser.isClosed()){
                    JsonToken jsonToken = jsonParser.nextToken();

				    // A field name is only remembered; its value arrives as the next token.
				    if(JsonToken.FIELD_NAME.equals(jsonToken)) {
					    key = jsonParser.getCurrentName();
					    continue;
				    }
					
				    if(JsonToken.VALUE_STRING.equals(jsonToken)) {
					    builder.add(key, jsonParser.getValueAsString());
				    } else if(JsonToken.VALUE_NUMBER_INT.equals(jsonToken)) {
					    builder.add(key, Long.toString(jsonParser.getValueAsLong()));
				    }
                }
            } catch (IOException e) {
                // On a parse error, fields read so far are kept and the body is still built from
                // them.
                e.printStackTrace();
            }

            // build form body
            formBody = builder.build();

            XFinderLogger.log(Level.FINE, DataManager.class.getName() + " Generate request body string: " + jsonString);
        }

        return formBody;
    }

}
