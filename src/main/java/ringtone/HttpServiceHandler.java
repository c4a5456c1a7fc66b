/*
 * Performs one blocking HTTP GET or POST with the Apache client and returns the response body as a
 * string. Form parameters go into a URL-encoded body for POST or are appended as a UTF-8 query
 * string for GET. The result is kept in the response field, so an instance reused after a failed
 * call returns the previous body instead of null.
 */
package ringtone;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpServiceHandler {

    String response = null;

    public final static int GET = 1;
    public final static int POST = 2;

    /**
     * Same call with no parameters.
     */
    public String makeServiceCall(String url, int method) {
        return this.makeServiceCall(url, method, null);
    }


    public String makeServiceCall(String url, int method, List<NameValuePair> params) {
        try {

            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpResponse httpResponse = null;
            String getURL= url;
            if (method == POST) {
                HttpPost httpPost = new HttpPost(url);
                if (params != null) {
                    httpPost.setEntity(new UrlEncodedFormEntity(params));
                }
                httpResponse = httpClient.execute(httpPost);
            } else if (method == GET) {

                if (params != null) {
                    // Pairs a=1 and b="x y", for example, become a=1&b=x+y, joined to the URL with
                    // a question mark.
                    String paramString = URLEncodedUtils.format(params, "utf-8");
                    getURL = url + "?" + paramString;
                }
                HttpGet httpGet = new HttpGet(getURL);
                httpResponse = httpClient.execute(httpGet);
            }
            // Reads the whole body into memory as one string.
            response = EntityUtils.toString(httpResponse.getEntity());

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }
}
