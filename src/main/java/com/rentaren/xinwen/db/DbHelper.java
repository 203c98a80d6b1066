/*
 * Keeps one ORMLite SQLite helper for the local manuscript, clip and message tables, with the
 * database file in the manuscript draft directory instead of the default database folder.
 * getInstance builds it once. onCreate makes the three tables, onUpgrade alters or rebuilds them
 * by old version, and onOpen turns on foreign keys each time the database opens. Callers fetch
 * typed DAOs from the getters and can group work through callInTransaction on the same connection
 * source.
 */
package com.rentaren.xinwen.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.rentaren.xinwen.bean.entity.LocalMessageInfo;
import com.rentaren.xinwen.bean.manuscript.LocalClipBean;
import com.rentaren.xinwen.bean.manuscript.LocalManuscriptBean;
import com.rentaren.xinwen.utils.FileUtils;
import com.rentaren.xinwen.utils.LogUtils;

import java.io.File;
import java.sql.SQLException;
import java.util.concurrent.Callable;

public class DbHelper extends OrmLiteSqliteOpenHelper {

    @SuppressWarnings("unused")
    public static final String TAG = DbHelper.class.getSimpleName();

    // database file name and version
    public static final String DATABASE_NAME = "bxinwen.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version, so each step
     * there has to match a bump here.
     */
    private static final int DATABASE_VERSION = 3;

    private static DbHelper instance = null;
    private final Context mContext;

    /**
     * Get the helper, constructing it if necessary.
     */
    public static synchronized DbHelper getInstance(Context context) {
        // Synchronized so two threads cannot build two helpers; the Context from the first call is
        // kept and later ones are ignored.
        if (instance == null) {
            instance = new DbHelper(context);
        }
        return instance;
    }

    private DbHelper(Context context) {
        // Passing a full path as the name makes SQLiteOpenHelper open the file inside the draft
        // directory.
        super(context, FileUtils.getManuscriptDraftDir(context) + File.separator + DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    /**
     * This is called when the database is first created.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // A failure is logged and thrown, so the open fails, nothing is kept and the next open
        // runs onCreate again.
        try {
            TableUtils.createTable(connectionSource, LocalManuscriptBean.class);
            TableUtils.createTable(connectionSource, LocalClipBean.class);
            TableUtils.createTable(connectionSource, LocalMessageInfo.class);
        } catch (SQLException e) {
            LogUtils.e(TAG, "Unable to create tables.", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * This is called when the database needs to be upgraded.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Steps add up: upgrading from 1 adds the rotate column and then uploadPriority, while
        // upgrading from 2 runs only the uploadPriority step.
        if (oldVersion < 2) {
            try {
                Dao<LocalClipBean, Integer> daoClip = getLocalClipDao();
                daoClip.executeRaw("ALTER TABLE `local_clip` ADD COLUMN rotate INTEGER;");
            } catch (SQLException e) {
                // Failures are logged and uploaded but not rethrown, so the open still completes
                // and later steps still run.
                e.printStackTrace();
                LogUtils.uploadThrowable(mContext, e);
            }
        }
        if (oldVersion < 3) {
            try {
                Dao<LocalManuscriptBean, Integer> daoLM = getLocalManuscriptDao();
                daoLM.executeRaw("ALTER TABLE `local_manuscript` ADD COLUMN uploadPriority INTEGER;");
            } catch (SQLException e) {
                e.printStackTrace();
                LogUtils.uploadThrowable(mContext, e);
            }
        } else {  // 删除所有表, 然后重新创建
            // Reached when oldVersion is 3 or more; each drop passes false, so a failing drop
            // throws and skips the rest, and the rebuilt tables start empty.
            try {
                TableUtils.dropTable(connectionSource, LocalClipBean.class, false);
                TableUtils.dropTable(connectionSource, LocalManuscriptBean.class, false);
                TableUtils.dropTable(connectionSource, LocalMessageInfo.class, false);
                onCreate(database, connectionSource);
            } catch (SQLException e) {
                LogUtils.e(TAG, "Unable to drop tables.", e);
                LogUtils.uploadThrowable(mContext, e);
            }
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        // Runs after super.onOpen on every open, since SQLite keeps foreign key enforcement per
        // connection and off by default.
        super.onOpen(db);
        // 开启外键约束
        db.execSQL("PRAGMA foreign_keys=ON;");
    }

    /**
     * Run the callable object in a transaction using this helper's connection source.
     */
    public <T> T callInTransaction(Callable<T> callable) {
        // Null comes back both when the callable returns null and when an SQLException occurs, in
        // which case the transaction is rolled back and the error only logged, so callers must
        // check for null.
        T result = null;
        try {
            final TransactionManager manager = new TransactionManager(getConnectionSource());
            result = manager.callInTransaction(callable);
        } catch (SQLException e) {
            LogUtils.e(TAG, "Exception occurred in transaction.", e);
            e.printStackTrace();
        }
        return result;
    }

    public Dao<LocalManuscriptBean, Integer> getLocalManuscriptDao() throws SQLException {
        // Each getter returns ORMLite's DAO for its entity with Integer ids; onUpgrade uses two of
        // them to run raw ALTER statements.
        return getDao(LocalManuscriptBean.class);
    }

    public Dao<LocalClipBean, Integer> getLocalClipDao() throws SQLException {
        return getDao(LocalClipBean.class);
    }

    public Dao<LocalMessageInfo, Integer> getLocalMessageDao() throws SQLException {
        return getDao(LocalMessageInfo.class);
    }
}
