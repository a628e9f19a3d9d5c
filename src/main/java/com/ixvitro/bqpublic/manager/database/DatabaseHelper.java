/*
 * Opens one SQLite database per account, named DB_NAME plus the account name, at schema version 3.
 * getDatabaseHelper lazily builds and then reuses one instance for the company account. onCreate
 * runs every table's create statement on a new database, and onUpgrade adds the tables introduced
 * at versions 2 and 3 to an older one.
 */
package com.ixvitro.bqpublic.manager.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixvitro.bqpublic.common.Constants;
import com.ixvitro.bqpublic.common.GlobalData;

import org.apache.log4j.Logger;

public class DatabaseHelper extends SQLiteOpenHelper {
    private final static Logger logger = Logger.getLogger(DatabaseHelper.class);
    public static final String DB_NAME = "BqPublic_";
    public static final int DEFAULT_VERSION = 3;
    private static DatabaseHelper dbHelper;

    public static DatabaseHelper getDatabaseHelper() {
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(GlobalData.globalContext, Constants.Company.COMPANY_ACCOUNT);
        }
        return dbHelper;
    }

    public DatabaseHelper(Context context, String accName) {
        super(context, DB_NAME + accName, null, DEFAULT_VERSION);
    }

    /**
     * 删除一个数据库
     *
     * @param accName
     */
    public static void deleteAccountDb(Context ctx, String accName) {
        // Uses the same name scheme as the constructor, so it removes the file this helper opens
        // for that account.
        ctx.deleteDatabase(DB_NAME + accName);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        logger.warn("onCreate");
        // If a statement throws, the exception is printed and the remaining create statements are
        // skipped.
        try {
            db.execSQL(ChatDB.getCreateSQL());
            db.execSQL(TextMessageDB.getCreateSQL());
            db.execSQL(SinglePicMessageDB.getCreateSQL());
            db.execSQL(MorePicMessageDB.getCreateSQL());
            db.execSQL(ImageMessageDB.getCreateSQL());
            db.execSQL(VoiceMessageDB.getCreateSQL());
            db.execSQL(VideoMessageDB.getCreateSQL());
            db.execSQL(MenuDB.getCreateSQL());
            db.execSQL(SingleChatDb.getCreateSQL());
            db.execSQL(FileTranslationDB.getCreateSQL());
            db.execSQL(SingleChatDb.getCreateBaseChatSQL());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        logger.warn("onUpgrade...");
        // The steps are cumulative: a version-1 database runs both blocks and a version-2 database
        // runs only the second. Together the blocks must create the same tables that onCreate
        // creates.
        if (oldVersion < 2) {
            db.execSQL(ImageMessageDB.getCreateSQL());
            db.execSQL(VoiceMessageDB.getCreateSQL());
            db.execSQL(VideoMessageDB.getCreateSQL());
        }
        if (oldVersion < 3) {
            db.execSQL(SingleChatDb.getCreateSQL());
            db.execSQL(FileTranslationDB.getCreateSQL());
            db.execSQL(SingleChatDb.getCreateBaseChatSQL());
        }
    }
}
