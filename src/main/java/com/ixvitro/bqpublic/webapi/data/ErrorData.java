package com.ixvitro.bqpublic.webapi.data;

/**
 * An error answer of the web API, {"errcode":N,"errmsg":"..."}, or a failure of the client's own
 * (errcode 0).
 */
public class ErrorData
{
    public int errcode;

    public String errmsg;

    public ErrorData(String errmsg)
    {
        this.errmsg = errmsg;
    }

    @Override
    public String toString()
    {
        return "ErrorData [errcode=" + errcode + ", errmsg=" + errmsg + "]";
    }
}
