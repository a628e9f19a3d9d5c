package com.ixvitro.bqpublic.skin;

/**
 * The skin the screens draw with; DefaultSkin is the only one.
 */
public class SkinManager
{
    private static SkinManager instance;

    private ISkin iSkin = new DefaultSkin();

    public static synchronized SkinManager getInstance()
    {
        if (instance == null)
        {
            instance = new SkinManager();
        }
        return instance;
    }

    public ISkin getiSkin()
    {
        return iSkin;
    }
}
