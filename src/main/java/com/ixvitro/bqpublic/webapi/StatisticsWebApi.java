package com.ixvitro.bqpublic.webapi;

/**
 * Counts an opening of the app on the site.
 */
public class StatisticsWebApi extends AbsSiteWebApi
{
    public StatisticsWebApi()
    {
        super("app!addOpenCount.do");
    }

    @Override
    protected void onSucc(String jsonData)
    {
    }
}
