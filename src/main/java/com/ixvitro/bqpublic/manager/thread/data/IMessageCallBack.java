/*
 * Callback for a message's send failure, send success and result data.
 */
package com.ixvitro.bqpublic.manager.thread.data;

public interface IMessageCallBack
{

    public void doSendFailure();

    public void doSendSuccess(byte[] data);

    public void handleResult(byte[] result);
}
