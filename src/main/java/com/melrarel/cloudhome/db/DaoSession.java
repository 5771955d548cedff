/*
 * Builds the three DAOs for a single session. Each DAO's configuration is cloned from the shared
 * map and given its own identity scope of the requested type. The DAO is then created with this
 * session and registered under its entity class, and the getters return those same instances for
 * the session's lifetime.
 */
package com.melrarel.cloudhome.db;

import com.melrarel.cloudhome.entity.AlarmBean;
import com.melrarel.cloudhome.entity.greendao.DeviceEntity;
import com.melrarel.cloudhome.entity.greendao.ServerEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * The DAOs of one database connection (made by DaoMaster.newSession).
 */
public class DaoSession extends AbstractDaoSession {

    private final ServerEntityDao serverEntityDao;
    private final DeviceEntityDao deviceEntityDao;
    private final AlarmBeanDao alarmBeanDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps each session's identity-scope cache separate; initialising the shared
        // config directly would make sessions share one scope. If a DAO class is missing from the
        // map, get returns null and clone throws.
        DaoConfig serverEntityDaoConfig = daoConfigMap.get(ServerEntityDao.class).clone();
        serverEntityDaoConfig.initIdentityScope(type);
        DaoConfig deviceEntityDaoConfig = daoConfigMap.get(DeviceEntityDao.class).clone();
        deviceEntityDaoConfig.initIdentityScope(type);
        DaoConfig alarmBeanDaoConfig = daoConfigMap.get(AlarmBeanDao.class).clone();
        alarmBeanDaoConfig.initIdentityScope(type);

        // The DAOs are built only after all three configs are ready, each with this session as its
        // owner.
        serverEntityDao = new ServerEntityDao(serverEntityDaoConfig, this);
        deviceEntityDao = new DeviceEntityDao(deviceEntityDaoConfig, this);
        alarmBeanDao = new AlarmBeanDao(alarmBeanDaoConfig, this);

        // Registration links each entity class to the DAO that maps it, so entity-typed session
        // calls reach the right table.
        registerDao(ServerEntity.class, serverEntityDao);
        registerDao(DeviceEntity.class, deviceEntityDao);
        registerDao(AlarmBean.class, alarmBeanDao);
    }

    public ServerEntityDao getServerEntityDao() {
        return serverEntityDao;
    }

    public DeviceEntityDao getDeviceEntityDao() {
        return deviceEntityDao;
    }

    public AlarmBeanDao getAlarmBeanDao() {
        return alarmBeanDao;
    }

}
