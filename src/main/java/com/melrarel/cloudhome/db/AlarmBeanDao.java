/*
 * Maps AlarmBean onto the ALARM_BEAN table for greenDAO, keyed by the msgId text column.
 * bindValues writes an entity into an insert or update statement by position, readEntity rebuilds
 * an entity from a cursor row, and the key methods give the base DAO msgId as the row's identity.
 * Column order in Properties, the CREATE statement, the binds and the cursor reads must stay
 * identical, because each one matches columns by position.
 */
package com.melrarel.cloudhome.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.melrarel.cloudhome.entity.AlarmBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * The alarm cache; msgId is the key, so a message fetched again replaces its row.
 */
public class AlarmBeanDao extends AbstractDao<AlarmBean, String> {

    public static final String TABLENAME = "ALARM_BEAN";

    public static class Properties {
        /**
         * Ordinal 0 with the true flag makes msgId the primary key; each ordinal is also the
         * cursor offset that readEntity uses.
         */
        public final static Property MsgId = new Property(0, String.class, "msgId", true, "MSG_ID");
        public final static Property IpcMac = new Property(1, String.class, "ipcMac", false, "IPC_MAC");
        public final static Property MsgType = new Property(2, int.class, "msgType", false, "MSG_TYPE");
        public final static Property MsgTime = new Property(3, String.class, "msgTime", false, "MSG_TIME");
        public final static Property MsgTime2 = new Property(4, long.class, "msgTime2", false, "MSG_TIME2");
        public final static Property Content = new Property(5, String.class, "content", false, "CONTENT");
    }

    public AlarmBeanDao(DaoConfig config) {
        super(config);
    }

    public AlarmBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // MSG_ID is TEXT PRIMARY KEY NOT NULL, so a plain insert of a duplicate msgId fails on the
        // constraint. MSG_TYPE and MSG_TIME2 are NOT NULL because they hold Java primitives.
        db.execSQL("CREATE TABLE " + constraint + "\"ALARM_BEAN\" (" +
                "\"MSG_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: msgId
                "\"IPC_MAC\" TEXT," + // 1: ipcMac
                "\"MSG_TYPE\" INTEGER NOT NULL ," + // 2: msgType
                "\"MSG_TIME\" TEXT," + // 3: msgTime
                "\"MSG_TIME2\" INTEGER NOT NULL ," + // 4: msgTime2
                "\"CONTENT\" TEXT);"); // 5: content
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ALARM_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AlarmBean entity) {
        // Clearing comes first because the nullable columns are bound only when non-null. A reused
        // statement would otherwise keep the previous entity's value in that slot.
        stmt.clearBindings();
        // Statement indexes are 1-based, one above the Properties ordinal. msgId is bound without
        // a null check, so it must be set before saving.
        stmt.bindString(1, entity.getMsgId());

        String ipcMac = entity.getIpcMac();
        if (ipcMac != null) {
            stmt.bindString(2, ipcMac);
        }
        stmt.bindLong(3, entity.getMsgType());

        String msgTime = entity.getMsgTime();
        if (msgTime != null) {
            stmt.bindString(4, msgTime);
        }
        stmt.bindLong(5, entity.getMsgTime2());

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(6, content);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AlarmBean entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads column 0 relative to offset, which is where this table's columns begin in the
        // cursor.
        return cursor.getString(offset + 0);
    }

    @Override
    public AlarmBean readEntity(Cursor cursor, int offset) {
        // Argument order must match the constructor's parameter order. Nullable text columns go
        // through isNull so that SQL NULL becomes Java null, while the primitive columns are read
        // directly.
        AlarmBean entity = new AlarmBean(
            cursor.getString(offset + 0), // msgId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // ipcMac
            cursor.getInt(offset + 2), // msgType
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // msgTime
            cursor.getLong(offset + 4), // msgTime2
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // content
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, AlarmBean entity, int offset) {
        entity.setMsgId(cursor.getString(offset + 0));
        entity.setIpcMac(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMsgType(cursor.getInt(offset + 2));
        entity.setMsgTime(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMsgTime2(cursor.getLong(offset + 4));
        entity.setContent(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    @Override
    protected final String updateKeyAfterInsert(AlarmBean entity, long rowId) {
        // No row id is involved: the text key already set on the entity is returned unchanged.
        return entity.getMsgId();
    }

    @Override
    public String getKey(AlarmBean entity) {
        // Returns null for a null entity instead of throwing.
        return entity == null ? null : entity.getMsgId();
    }

    @Override
    public boolean hasKey(AlarmBean entity) {
        // Unlike getKey, this dereferences the entity; an entity whose msgId is still null counts
        // as keyless.
        return entity.getMsgId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
