/*
 * Maps ServerEntity objects to and from the SERVER_ENTITY SQLite table for greenDAO's AbstractDao.
 * createTable and dropTable manage the schema. bindValues writes an entity's twelve fields into a
 * prepared insert or update statement, and readEntity rebuilds an entity from a cursor row. The
 * Properties ordinals, the column order in createTable, the bind positions and the cursor offsets
 * all use one shared order, so a column that is added or moved must change in every place at once.
 * The key type is Void and every key method returns null or false, so entities have no primary key
 * here; USER_ID is only declared UNIQUE in SQL.
 */
package com.melrarel.cloudhome.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.melrarel.cloudhome.entity.greendao.ServerEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO with no key type: greenDAO cannot look up, refresh or delete a ServerEntity by key through
 * this class, so those operations go through queries on Properties.
 */
public class ServerEntityDao extends AbstractDao<ServerEntity, Void> {

    public static final String TABLENAME = "SERVER_ENTITY";

    /**
     * Properties of entity ServerEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal equals the column's index in the cursor row and is one less than its bind
         * position, e.g. ChannelCount has ordinal 11, is read at offset + 11 and is bound at
         * position 12.
         */
        public final static Property UserId = new Property(0, int.class, "userId", false, "USER_ID");
        public final static Property Subtoken = new Property(1, String.class, "subtoken", false, "SUBTOKEN");
        public final static Property Area = new Property(2, String.class, "area", false, "AREA");
        public final static Property Tag = new Property(3, String.class, "tag", false, "TAG");
        public final static Property StoreTag = new Property(4, String.class, "storeTag", false, "STORE_TAG");
        public final static Property AlexaTag = new Property(5, String.class, "alexaTag", false, "ALEXA_TAG");
        public final static Property SendMsgUrl = new Property(6, String.class, "sendMsgUrl", false, "SEND_MSG_URL");
        public final static Property SendMsgUrlSecure = new Property(7, String.class, "sendMsgUrlSecure", false, "SEND_MSG_URL_SECURE");
        public final static Property Url = new Property(8, String.class, "url", false, "URL");
        public final static Property StoreUrl = new Property(9, String.class, "storeUrl", false, "STORE_URL");
        public final static Property AlexaUrl = new Property(10, String.class, "alexaUrl", false, "ALEXA_URL");
        public final static Property ChannelCount = new Property(11, int.class, "channelCount", false, "CHANNEL_COUNT");
    }


    /**
     * DaoConfig supplies the table and column metadata that AbstractDao uses to build its
     * statements.
     */
    public ServerEntityDao(DaoConfig config) {
        super(config);
    }

    /**
     * This variant also ties the DAO to a DaoSession, which AbstractDao keeps for session-level
     * features.
     */
    public ServerEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, calling this on a database that already has the table does
        // nothing instead of raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // USER_ID and CHANNEL_COUNT are NOT NULL to match their int fields; because USER_ID is
        // UNIQUE, inserting a second row with the same userId fails with a constraint error.
        db.execSQL("CREATE TABLE " + constraint + "\"SERVER_ENTITY\" (" +
                "\"USER_ID\" INTEGER NOT NULL UNIQUE ," + // 0: userId
                "\"SUBTOKEN\" TEXT," + // 1: subtoken
                "\"AREA\" TEXT," + // 2: area
                "\"TAG\" TEXT," + // 3: tag
                "\"STORE_TAG\" TEXT," + // 4: storeTag
                "\"ALEXA_TAG\" TEXT," + // 5: alexaTag
                "\"SEND_MSG_URL\" TEXT," + // 6: sendMsgUrl
                "\"SEND_MSG_URL_SECURE\" TEXT," + // 7: sendMsgUrlSecure
                "\"URL\" TEXT," + // 8: url
                "\"STORE_URL\" TEXT," + // 9: storeUrl
                "\"ALEXA_URL\" TEXT," + // 10: alexaUrl
                "\"CHANNEL_COUNT\" INTEGER NOT NULL );"); // 11: channelCount
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SERVER_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ServerEntity entity) {
        // Statements can be reused, so bindings are cleared first; a null string field is then
        // left unbound and stored as NULL instead of keeping a value from an earlier entity.
        stmt.clearBindings();
        // Bind positions are 1-based: USER_ID is position 1, and the int is widened to long.
        stmt.bindLong(1, entity.getUserId());
 
        String subtoken = entity.getSubtoken();
        // Null strings are skipped rather than bound, so the column receives SQL NULL; the same
        // pattern repeats for positions 3 to 11.
        if (subtoken != null) {
            stmt.bindString(2, subtoken);
        }
 
        String area = entity.getArea();
        if (area != null) {
            stmt.bindString(3, area);
        }
 
        String tag = entity.getTag();
        if (tag != null) {
            stmt.bindString(4, tag);
        }
 
        String storeTag = entity.getStoreTag();
        if (storeTag != null) {
            stmt.bindString(5, storeTag);
        }
 
        String alexaTag = entity.getAlexaTag();
        if (alexaTag != null) {
            stmt.bindString(6, alexaTag);
        }
 
        String sendMsgUrl = entity.getSendMsgUrl();
        if (sendMsgUrl != null) {
            stmt.bindString(7, sendMsgUrl);
        }
 
        String sendMsgUrlSecure = entity.getSendMsgUrlSecure();
        if (sendMsgUrlSecure != null) {
            stmt.bindString(8, sendMsgUrlSecure);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(9, url);
        }
 
        String storeUrl = entity.getStoreUrl();
        if (storeUrl != null) {
            stmt.bindString(10, storeUrl);
        }
 
        String alexaUrl = entity.getAlexaUrl();
        if (alexaUrl != null) {
            stmt.bindString(11, alexaUrl);
        }
        // CHANNEL_COUNT is the last column, position 12, and is always bound because the int field
        // cannot be null.
        stmt.bindLong(12, entity.getChannelCount());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ServerEntity entity) {
        // This overload repeats the logic above for the plain Android SQLiteStatement; the two
        // must list the same fields in the same positions.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getUserId());
 
        String subtoken = entity.getSubtoken();
        if (subtoken != null) {
            stmt.bindString(2, subtoken);
        }
 
        String area = entity.getArea();
        if (area != null) {
            stmt.bindString(3, area);
        }
 
        String tag = entity.getTag();
        if (tag != null) {
            stmt.bindString(4, tag);
        }
 
        String storeTag = entity.getStoreTag();
        if (storeTag != null) {
            stmt.bindString(5, storeTag);
        }
 
        String alexaTag = entity.getAlexaTag();
        if (alexaTag != null) {
            stmt.bindString(6, alexaTag);
        }
 
        String sendMsgUrl = entity.getSendMsgUrl();
        if (sendMsgUrl != null) {
            stmt.bindString(7, sendMsgUrl);
        }
 
        String sendMsgUrlSecure = entity.getSendMsgUrlSecure();
        if (sendMsgUrlSecure != null) {
            stmt.bindString(8, sendMsgUrlSecure);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(9, url);
        }
 
        String storeUrl = entity.getStoreUrl();
        if (storeUrl != null) {
            stmt.bindString(10, storeUrl);
        }
 
        String alexaUrl = entity.getAlexaUrl();
        if (alexaUrl != null) {
            stmt.bindString(11, alexaUrl);
        }
        stmt.bindLong(12, entity.getChannelCount());
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // There is no key column to read, so the key is always null.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public ServerEntity readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row. With offset 0 it reads
        // columns 0 to 11; a wider row that starts with other columns passes a larger offset. The
        // int columns are read without a null check because the schema makes them NOT NULL.
        ServerEntity entity = new ServerEntity(
            cursor.getInt(offset + 0), // userId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // subtoken
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // area
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // tag
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // storeTag
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // alexaTag
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // sendMsgUrl
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // sendMsgUrlSecure
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // url
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // storeUrl
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // alexaUrl
            cursor.getInt(offset + 11) // channelCount
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ServerEntity entity, int offset) {
        // Overwrites every field of an existing instance in place, in the same column order as the
        // constructor call above.
        entity.setUserId(cursor.getInt(offset + 0));
        entity.setSubtoken(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setArea(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTag(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setStoreTag(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAlexaTag(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSendMsgUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSendMsgUrlSecure(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setUrl(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setStoreUrl(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setAlexaUrl(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setChannelCount(cursor.getInt(offset + 11));
     }
    
    /** @inheritdoc */
    @Override
    protected final Void updateKeyAfterInsert(ServerEntity entity, long rowId) {
        // The SQLite row id is not stored anywhere, because the entity has no key field.
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(ServerEntity entity) {
        return null;
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(ServerEntity entity) {
        // Reporting false tells AbstractDao that no entity carries a key, whatever its field
        // values.
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Tells AbstractDao that existing ServerEntity instances may have their fields updated.
        return true;
    }
    
}
