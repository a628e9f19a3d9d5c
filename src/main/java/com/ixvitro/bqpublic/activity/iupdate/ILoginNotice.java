package com.ixvitro.bqpublic.activity.iupdate;

/**
 * Hears how a login ended; called on the login thread.
 */
public interface ILoginNotice
{
    public void loginSucc();

    public void loginFail();
}
