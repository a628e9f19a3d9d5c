package com.ixvitro.bqpublic.webapi;

import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.data.ServersInfo;

/**
 * Where the update server is, {"host":..,"port":..}. Asked at start, before the site's address is
 * known, so it goes to the same product address as WebApiInfoWebApi.
 */
public class UpdateServerInfoWebApi extends AbsSiteWebApi
{
    static class UpdateServer
    {
        String host;

        int port;
    }

    public UpdateServerInfoWebApi()
    {
        super("product!getUpdateServer.do");
    }

    @Override
    protected String getUrl()
    {
        return ServersInfo.url("http://service.example/api/product!getUpdateServer.do");
    }

    @Override
    protected void onSucc(String jsonData)
    {
        UpdateServer server = gson.fromJson(jsonData, UpdateServer.class);
        GlobalData.UPDATE_HOST = server.host;
        GlobalData.UPDATE_HOST_PORT = server.port;
    }
}
