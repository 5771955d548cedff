/*
 * Calls CloudRepository and VmsRepository directly, outside any screen, checks each answer against
 * the server's records, and then round-trips rows through the local DAO session. answer subscribes
 * once and polls until a value or an error arrives, rethrowing the error, so a failing call fails
 * the test at that point. login and std build the parameter maps, with std adding the openId and
 * accessToken from a LoginEntity to the shared clientId. The last test subscribes with a
 * CloudObserver to see the error code it passes on.
 */
package com.melrarel.cloudhome.base.net

import com.melrarel.cloudhome.AppTest
import com.melrarel.cloudhome.base.net.exception.DefaultErrorException
import com.melrarel.cloudhome.base.net.repository.CloudRepository
import com.melrarel.cloudhome.base.net.repository.VmsRepository
import com.melrarel.cloudhome.db.AlarmBeanDao
import com.melrarel.cloudhome.db.DeviceEntityDao
import com.melrarel.cloudhome.entity.AlarmBean
import com.melrarel.cloudhome.entity.QuertCatalogDateReq
import com.melrarel.cloudhome.entity.greendao.DeviceEntity
import com.melrarel.cloudhome.entity.login.LoginEntity
import com.melrarel.cloudhome.stubserver.Model
import com.melrarel.cloudhome.utils.DaoManager
import com.melrarel.cloudhome.utils.SignUtils
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The repositories against the backend replacement, and the local database. */
class RepositoryTest : AppTest() {
    private val cloud = CloudRepository.getIns()

    /** The one answer of [call], delivered on the main looper as the screens get it. */
    private fun <T> answer(call: Observable<T>): T {
        // value and error are set by the two lambdas; waitFor keeps the loop running until one of
        // them is non-null.
        var value: T? = null
        var error: Throwable? = null
        call.subscribe({ value = it }, { error = it })
        waitFor("the answer") { value != null || error != null }
        // The repository's own exception is rethrown unchanged, so it is what the failing test
        // reports.
        error?.let { throw it }
        // Only onNext sets value, so a call that completes with no item leaves the wait to fail.
        return value!!
    }

    /**
     * The password is sent as its MD5, the same digest the registration below sends.
     */
    private fun login(phone: String, password: String): LoginEntity = answer(cloud.login(mapOf(
        "username" to phone, "password" to SignUtils.getMD5String(password), "grantType" to "password",
        "clientId" to "oemkey", "accessType" to "2", "oemCode" to "9000", "consideringTheReusability" to "true")))

    /**
     * Extra pairs come after the three base entries; since mapOf keeps the last value for a key, a
     * repeated key in more replaces the base one.
     */
    private fun std(login: LoginEntity, vararg more: Pair<String, String>) =
        mapOf("clientId" to "oemkey", "openId" to login.openId, "accessToken" to login.accessToken, *more)

    @Test
    fun registerThenLoginThenServerInfo() {
        answer(cloud.registerAccount(mapOf("username" to "13900000002", "password" to SignUtils.getMD5String("pw123456"),
            "country" to "CN", "oemCode" to "9000")))
        val login = login("13900000002", "pw123456")
        val info = answer(cloud.queryServerInfo(std(login, "oemCode" to "9000")))
        // The tag from queryServerInfo must equal the one the server gave the newly registered
        // account.
        assertEquals(server.cloud.accounts["13900000002"]!!.tag, info.tag)
    }

    @Test
    fun aDeviceIsAddedListedRenamedAndDeleted() {
        // The account is made on the server first; only the login and device calls go through the
        // repository.
        account("13900000003", "pw123456")
        val login = login("13900000003", "pw123456")
        val mac = "00:AA:BB:CC:DD:01"
        answer(cloud.addOemDevice(std(login, "macAddr" to mac, "ipcUid" to "UID0000000000000000001", "deviceName" to "门口")))
        answer(cloud.updateOemDevice(std(login, "macAddr" to mac, "deviceName" to "客厅")))
        val listed = answer(cloud.getOemDeviceByUser(std(login)))
        // After the rename, the listing must hold exactly one device, with the new name.
        assertEquals(listOf(mac to "客厅"), listed.map { it.macAddr to it.deviceName })
        answer(cloud.delOemDeviceByMac(std(login, "macAddr" to mac)))
        assertTrue(answer(cloud.getOemDeviceByUser(std(login))).isEmpty())
    }

    @Test
    fun vmsLoginThenCatalog() {
        // The camera names c1 as its catalog, so it is listed inside c1 and not at the top level.
        server.vms.catalogs.add(Model.VmsCatalog("c1", "景区", ""))
        server.vms.cameras.add(Model.VmsCamera("ipc1", "山门", "c1", 120.1, 30.2))
        answer(VmsRepository.getIns().login())
        // Both catalog queries use the same paging arguments; only the catalog id differs.
        val top = answer(VmsRepository.getIns().AppGetCatalogData(QuertCatalogDateReq(0, 10, "")))
        assertEquals("景区", top.catalogList.single().catalogInfo.catalogName)
        val inside = answer(VmsRepository.getIns().AppGetCatalogData(QuertCatalogDateReq(0, 10, "c1")))
        assertEquals("山门", inside.ipcList.single().ipcInfo.ipcName)
    }

    @Test
    fun daosRoundTripAndFindByMac() {
        val session = DaoManager.getInstance().daoSession
        // Two devices go in one transaction; unique() also fails if the MAC matched more than one
        // row.
        session.deviceEntityDao.insertOrReplaceInTx(listOf("00:01", "00:02").map { DeviceEntity().apply { macAddr = it; deviceName = "cam $it" } })
        val found = session.deviceEntityDao.queryBuilder().where(DeviceEntityDao.Properties.MacAddr.eq("00:02")).unique()
        assertEquals("cam 00:02", found.deviceName)
        // The two alarms differ only in msgType, yet one row with msgType 2 remains, because the
        // second insert replaced the first under the same key.
        session.alarmBeanDao.insertOrReplaceInTx(listOf(AlarmBean("7", "00:02", 1, "t", 100L, "{}"), AlarmBean("7", "00:02", 2, "t", 100L, "{}")))
        val alarms = session.alarmBeanDao.queryBuilder().where(AlarmBeanDao.Properties.IpcMac.eq("00:02")).list()
        assertEquals(listOf(2), alarms.map { it.msgType })
    }

    @Test
    fun anErrorEnvelopeReachesOnErrorWithItsCode() {
        account("13900000004", "pw123456")
        var failure: Throwable? = null
        // A wrong password's digest makes the server answer with an error envelope instead of a
        // login.
        cloud.login(mapOf("username" to "13900000004", "password" to SignUtils.getMD5String("wrong")))
            .subscribe(object : CloudObserver<LoginEntity>(CompositeDisposable()) {
                override fun onNext(t: LoginEntity) {}
                override fun onError(e: Throwable) {
                    // super.onError runs first, so CloudObserver's own handling takes place as it
                    // does in the app; the exception is then kept for the assertion.
                    super.onError(e)
                    failure = e
                }
            })
        waitFor("the error") { failure != null }
        // The cast requires the error to be a DefaultErrorException, and its errorCode must be
        // 030061.
        assertEquals("030061", (failure as DefaultErrorException).errorCode)
    }
}
