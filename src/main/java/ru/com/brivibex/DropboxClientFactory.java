/*
 * Holds one process-wide Dropbox API client: init builds it once from an access token and
 * getClient hands it out, so init must run before any getClient call.
 */
package ru.com.brivibex;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.OkHttpRequestor;
import com.dropbox.core.v2.DbxClientV2;

import java.util.Locale;

public class DropboxClientFactory
{
    private static DbxClientV2 sDbxClient;

    public static void init(String accessToken)
    {
        // A later init call, even with a different token, is ignored while a client already
        // exists.
        if (sDbxClient == null)
        {
            String userLocale = Locale.getDefault().toString();

            DbxRequestConfig requestConfig = new DbxRequestConfig("examples-v2-demo", userLocale, OkHttpRequestor.INSTANCE);
            sDbxClient = new DbxClientV2(requestConfig, accessToken);
        }
    }

    public static DbxClientV2 getClient()
    {
        if (sDbxClient == null)
        {
            throw new IllegalStateException("Client not initialized.");
        }
        return sDbxClient;
    }
}
