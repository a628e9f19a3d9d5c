/*
 * Wraps a single SharedPreferences file in a lazily created singleton. Each getter or setter reads
 * or writes one key, and each setter commits at once, so the value is on disk when it returns.
 * loadSystemProperty also copies the server host into ServersInfo and the user id into GlobalData;
 * later setters do not update those copies, so they change only on the next load. If a getter runs
 * before any load, prefs() loads with GlobalData.applicationContext, which must be set by then.
 */
package com.ixvitro.bqpublic.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvitro.bqpublic.common.GlobalData;

/**
 * The settings the client keeps between runs, stored in SharedPreferences.
 */
public class SystemSetting
{
    public static final String PREFS_NAME = "system_setting";

    /** The server setting: "host" or "host:port" of the machine that serves the app. */
    public static final String KEY_SERVER_HOST = "server_host";

    private static final String KEY_VISITOR_ID = "visitor_id";
    private static final String KEY_VISITOR_PASSWORD = "visitor_password";
    private static final String KEY_VCHAT_USER_ID = "vchat_user_id";
    private static final String KEY_LOGIN_FIRST = "login_first";
    private static final String KEY_LAST_GET_MENU_TIME = "last_get_menu_time";
    private static final String KEY_WEB_API = "web_api";
    private static final String KEY_UPGRADE = "upgrade";
    private static final String KEY_MAX_SYNC_RECV_SID = "max_message_sync_recv_sid";
    private static final String KEY_SEND_MESSAGE_LAST_TIME = "send_message_last_time";
    private static final String KEY_HAVING_LOGIN = "having_login";

    /**
     * Created on first getInstance and shared by every caller for the life of the process.
     */
    private static SystemSetting instance;

    private SharedPreferences prefs;

    /** True when a newer version is known; kept between runs. */
    public boolean isUpgrade;

    /**
     * Synchronized so that two threads calling it at the same moment still get the same object.
     */
    public static synchronized SystemSetting getInstance()
    {
        if (instance == null)
        {
            instance = new SystemSetting();
        }
        return instance;
    }

    /**
     * Loads the stored settings into this object, GlobalData and ServersInfo.
     */
    public void loadSystemProperty(Context context)
    {
        // The application context keeps the preferences tied to the app and not to whichever
        // activity called.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        isUpgrade = prefs.getBoolean(KEY_UPGRADE, false);
        // Stays null when no host has been saved, and ServersInfo.url then returns addresses
        // unchanged.
        ServersInfo.serverHost = prefs.getString(KEY_SERVER_HOST, null);
        // Goes through prefs(), which is already set on the line above, so this does not load a
        // second time.
        GlobalData.vchat_user_id = getVchat_user_id();
    }

    /**
     * Every accessor reads through here, so the file is opened once on whichever call comes first.
     */
    private SharedPreferences prefs()
    {
        if (prefs == null)
        {
            loadSystemProperty(GlobalData.applicationContext);
        }
        return prefs;
    }

    public long getLastGetMenuTime()
    {
        return prefs().getLong(KEY_LAST_GET_MENU_TIME, 0);
    }

    /**
     * Stamps the current time.
     */
    public void setLastGetMenuTime()
    {
        prefs().edit().putLong(KEY_LAST_GET_MENU_TIME, System.currentTimeMillis()).commit();
    }

    public boolean isLoginFirst()
    {
        // Defaults to true, so a fresh install counts as a first login until
        // setIsLoginFirst(false) is stored.
        return prefs().getBoolean(KEY_LOGIN_FIRST, true);
    }

    public void setIsLoginFirst(boolean loginFirst)
    {
        prefs().edit().putBoolean(KEY_LOGIN_FIRST, loginFirst).commit();
    }

    /**
     * The sync point: the highest sid of the messages received; it only rises.
     */
    public long getMaxMessageSyncRecvSid()
    {
        return prefs().getLong(KEY_MAX_SYNC_RECV_SID, 0);
    }

    /**
     * Synchronized so the read, compare and write cannot interleave between two callers. With 10
     * stored, a call with 8 changes nothing and a call with 12 stores 12.
     */
    public synchronized void setMaxMessageSyncRecvSid(long sid)
    {
        if (sid > getMaxMessageSyncRecvSid())
        {
            prefs().edit().putLong(KEY_MAX_SYNC_RECV_SID, sid).commit();
        }
    }

    public long getSendMessageLastTime()
    {
        return prefs().getLong(KEY_SEND_MESSAGE_LAST_TIME, 0);
    }

    public void setSendMessageLastTime(long time)
    {
        prefs().edit().putLong(KEY_SEND_MESSAGE_LAST_TIME, time).commit();
    }

    public boolean getIsHavingLogin()
    {
        return prefs().getBoolean(KEY_HAVING_LOGIN, false);
    }

    public void setIsHavingLogin(boolean havingLogin)
    {
        prefs().edit().putBoolean(KEY_HAVING_LOGIN, havingLogin).commit();
    }

    /**
     * Never null: "" while no visitor account has been registered.
     */
    public String getVisitor_Id()
    {
        return prefs().getString(KEY_VISITOR_ID, "");
    }

    public String getVisitor_Password()
    {
        return prefs().getString(KEY_VISITOR_PASSWORD, "");
    }

    public void setVisitor(String visitorId, String password)
    {
        // Both values go in one commit, so an id is never stored without its password.
        prefs().edit().putString(KEY_VISITOR_ID, visitorId).putString(KEY_VISITOR_PASSWORD, password).commit();
    }

    public void setVchat_user_id(long vchatUserId)
    {
        prefs().edit().putLong(KEY_VCHAT_USER_ID, vchatUserId).commit();
    }

    public void setUpgrade(boolean upgrade)
    {
        // The field is set before the write, so readers of isUpgrade see the new value even if the
        // commit fails.
        isUpgrade = upgrade;
        prefs().edit().putBoolean(KEY_UPGRADE, upgrade).commit();
    }

    public long getVchat_user_id()
    {
        // -1 while no user id has been stored.
        return prefs().getLong(KEY_VCHAT_USER_ID, -1);
    }

    public void setWebApi(String webApi)
    {
        prefs().edit().putString(KEY_WEB_API, webApi).commit();
    }
}
