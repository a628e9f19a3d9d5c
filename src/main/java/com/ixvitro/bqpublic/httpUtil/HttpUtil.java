/*
 * Sends one form POST and reads the whole answer into a string, logging each failure through log4j
 * instead of throwing. Connect and read are each limited to TIMEOUT_MS, and the connection is
 * released in the finally block on every path.
 */
package com.ixvitro.bqpublic.httpUtil;

import com.ixvitro.bqpublic.util.FileUtil;

import org.apache.http.NameValuePair;
import org.apache.log4j.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class HttpUtil
{
    private static final Logger logger = Logger.getLogger(HttpUtil.class);

    private static final int TIMEOUT_MS = 15000;

    /**
     * Posts the parameters form-encoded in UTF-8 and returns the body of a 200 answer; "" on any
     * failure, never null.
     */
    public static String requestWithPost(String url, List<NameValuePair> params)
    {
        HttpURLConnection conn = null;
        try
        {
            // Encodes each name and value and joins the pairs with '&'; for example a=1 and b="x
            // y" become a=1&b=x+y, and an empty list sends an empty body.
            StringBuilder form = new StringBuilder();
            for (NameValuePair p : params)
            {
                if (form.length() > 0)
                {
                    form.append('&');
                }
                form.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(p.getValue(), "UTF-8"));
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            // Tells the server the charset the body was encoded in.
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            // The body must be fully written and closed first; getResponseCode completes the
            // request and reads the status line.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
            {
                logger.warn("requestWithPost " + url + ": " + conn.getResponseCode());
                // Any status but 200 gives "" just as an exception does, so callers cannot tell a
                // failure from an empty 200 answer.
                return "";
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            FileUtil.copy(in, body);
            in.close();
            // Decoded as UTF-8 whatever charset the answer declares.
            return body.toString("UTF-8");
        }
        catch (Exception e)
        {
            logger.warn("requestWithPost " + url + ": " + e);
            return "";
        }
        finally
        {
            if (conn != null)
            {
                conn.disconnect();
            }
        }
    }
}
