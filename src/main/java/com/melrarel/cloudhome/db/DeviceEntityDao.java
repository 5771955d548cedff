/*
 * Maps DeviceEntity onto the DEVICE_ENTITY table for greenDAO; the table has no primary key
 * column. bindValues writes the sixteen fields by position and readEntity rebuilds an entity from
 * a row. Every key method returns null or false, since the Void key type carries no value.
 * Booleans are stored as 0 or 1 integers, text columns may be NULL, and numeric columns may not.
 */
package com.melrarel.cloudhome.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.melrarel.cloudhome.entity.greendao.DeviceEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * The account's devices as last listed by the server. No key column, like ServerEntityDao; a
 * device is one row per MAC_ADDR (UNIQUE), so insertOrReplace replaces it and a query by MAC gives
 * one row. Columns follow the order of DeviceEntity's full constructor.
 */
public class DeviceEntityDao extends AbstractDao<DeviceEntity, Void> {

    public static final String TABLENAME = "DEVICE_ENTITY";

    public static class Properties {
        /**
         * Each ordinal is the cursor offset used in readEntity and one less than the statement
         * index used in bindValues; no property is flagged as primary key.
         */
        public final static Property UserId = new Property(0, int.class, "userId", false, "USER_ID");
        /**
         * MAC_ADDR is the only column with a UNIQUE constraint. Because it is nullable TEXT,
         * several rows may still have a NULL MAC, since SQLite treats NULLs as distinct in a
         * unique index.
         */
        public final static Property MacAddr = new Property(1, String.class, "macAddr", false, "MAC_ADDR");
        public final static Property DeviceName = new Property(2, String.class, "deviceName", false, "DEVICE_NAME");
        public final static Property ProductName = new Property(3, String.class, "productName", false, "PRODUCT_NAME");
        public final static Property Username = new Property(4, String.class, "username", false, "USERNAME");
        public final static Property Password = new Property(5, String.class, "password", false, "PASSWORD");
        public final static Property Hasusertag = new Property(6, int.class, "hasusertag", false, "HASUSERTAG");
        public final static Property SupportStore = new Property(7, int.class, "supportStore", false, "SUPPORT_STORE");
        public final static Property SupportRichMedia = new Property(8, int.class, "supportRichMedia", false, "SUPPORT_RICH_MEDIA");
        public final static Property OemCode = new Property(9, String.class, "oemCode", false, "OEM_CODE");
        public final static Property Ctime = new Property(10, long.class, "ctime", false, "CTIME");
        public final static Property Uid = new Property(11, String.class, "uid", false, "UID");
        public final static Property ShareType = new Property(12, int.class, "shareType", false, "SHARE_TYPE");
        /**
         * Nvr and OnLine are Java booleans kept in INTEGER columns.
         */
        public final static Property Nvr = new Property(13, boolean.class, "nvr", false, "NVR");
        public final static Property Id = new Property(14, int.class, "id", false, "ID");
        public final static Property OnLine = new Property(15, boolean.class, "onLine", false, "ON_LINE");
    }

    public DeviceEntityDao(DaoConfig config) {
        super(config);
    }

    public DeviceEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must match Properties, bindValues and readEntity. Every int, long and
        // boolean field maps to INTEGER NOT NULL because a primitive cannot be null.
        db.execSQL("CREATE TABLE " + constraint + "\"DEVICE_ENTITY\" (" +
                "\"USER_ID\" INTEGER NOT NULL ," + // 0: userId
                "\"MAC_ADDR\" TEXT UNIQUE ," + // 1: macAddr
                "\"DEVICE_NAME\" TEXT," + // 2: deviceName
                "\"PRODUCT_NAME\" TEXT," + // 3: productName
                "\"USERNAME\" TEXT," + // 4: username
                "\"PASSWORD\" TEXT," + // 5: password
                "\"HASUSERTAG\" INTEGER NOT NULL ," + // 6: hasusertag
                "\"SUPPORT_STORE\" INTEGER NOT NULL ," + // 7: supportStore
                "\"SUPPORT_RICH_MEDIA\" INTEGER NOT NULL ," + // 8: supportRichMedia
                "\"OEM_CODE\" TEXT," + // 9: oemCode
                "\"CTIME\" INTEGER NOT NULL ," + // 10: ctime
                "\"UID\" TEXT," + // 11: uid
                "\"SHARE_TYPE\" INTEGER NOT NULL ," + // 12: shareType
                "\"NVR\" INTEGER NOT NULL ," + // 13: nvr
                "\"ID\" INTEGER NOT NULL ," + // 14: id
                "\"ON_LINE\" INTEGER NOT NULL );"); // 15: onLine
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DEVICE_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DeviceEntity entity) {
        // Clearing is what makes skipping null strings work: each index left unbound falls back to
        // NULL instead of the previous entity's value.
        stmt.clearBindings();
        // Indexes are 1-based, so property ordinal n is bound at n + 1: macAddr (ordinal 1) goes
        // to 2 and onLine (ordinal 15) goes to 16.
        stmt.bindLong(1, entity.getUserId());
        bindString(stmt, 2, entity.getMacAddr());
        bindString(stmt, 3, entity.getDeviceName());
        bindString(stmt, 4, entity.getProductName());
        bindString(stmt, 5, entity.getUsername());
        bindString(stmt, 6, entity.getPassword());
        stmt.bindLong(7, entity.getHasusertag());
        stmt.bindLong(8, entity.getSupportStore());
        stmt.bindLong(9, entity.getSupportRichMedia());
        bindString(stmt, 10, entity.getOemCode());
        stmt.bindLong(11, entity.getCtime());
        bindString(stmt, 12, entity.getUid());
        stmt.bindLong(13, entity.getShareType());
        // Booleans are written as 1 or 0; readEntity treats any non-zero value as true.
        stmt.bindLong(14, entity.getNvr() ? 1L: 0L);
        stmt.bindLong(15, entity.getId());
        stmt.bindLong(16, entity.getOnLine() ? 1L: 0L);
    }

    /** A null value stays NULL (the bindings were cleared). */
    private static void bindString(DatabaseStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DeviceEntity entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }

    @Override
    public DeviceEntity readEntity(Cursor cursor, int offset) {
        // Argument order must match DeviceEntity's full constructor. Swapping two columns of the
        // same type, such as deviceName and productName, would still compile and put the values in
        // the wrong fields. Booleans come back as getShort(...) != 0.
        DeviceEntity entity = new DeviceEntity(
            cursor.getInt(offset + 0), // userId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // macAddr
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // deviceName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // productName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // username
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // password
            cursor.getInt(offset + 6), // hasusertag
            cursor.getInt(offset + 7), // supportStore
            cursor.getInt(offset + 8), // supportRichMedia
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // oemCode
            cursor.getLong(offset + 10), // ctime
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // uid
            cursor.getInt(offset + 12), // shareType
            cursor.getShort(offset + 13) != 0, // nvr
            cursor.getInt(offset + 14), // id
            cursor.getShort(offset + 15) != 0 // onLine
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DeviceEntity entity, int offset) {
        // Uses the same column order as the constructor form, but writes into an instance the
        // caller already holds.
        entity.setUserId(cursor.getInt(offset + 0));
        entity.setMacAddr(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDeviceName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setProductName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUsername(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPassword(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setHasusertag(cursor.getInt(offset + 6));
        entity.setSupportStore(cursor.getInt(offset + 7));
        entity.setSupportRichMedia(cursor.getInt(offset + 8));
        entity.setOemCode(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setCtime(cursor.getLong(offset + 10));
        entity.setUid(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setShareType(cursor.getInt(offset + 12));
        entity.setNvr(cursor.getShort(offset + 13) != 0);
        entity.setId(cursor.getInt(offset + 14));
        entity.setOnLine(cursor.getShort(offset + 15) != 0);
    }

    @Override
    protected final Void updateKeyAfterInsert(DeviceEntity entity, long rowId) {
        return null;
    }

    @Override
    public Void getKey(DeviceEntity entity) {
        return null;
    }

    @Override
    public boolean hasKey(DeviceEntity entity) {
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
