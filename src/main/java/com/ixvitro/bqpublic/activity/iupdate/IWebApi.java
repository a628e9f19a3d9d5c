package com.ixvitro.bqpublic.activity.iupdate;

import com.ixvitro.bqpublic.webapi.data.ErrorData;

/**
 * Hears where the web API is: its base URL, or why it could not be found.
 */
public interface IWebApi
{
    public void getWebApiSucc(String webApi);

    public void getWebApiFail(ErrorData errorData);
}
