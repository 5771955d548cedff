/*
 * Subscriber for a cloud reply of any BaseEntity type; the disposable is handed on to the
 * CloudObserver base.
 */
package com.melrarel.cloudhome.activity.online

import com.melrarel.cloudhome.base.net.CloudObserver
import com.melrarel.cloudhome.entity.base.BaseEntity
import io.reactivex.disposables.CompositeDisposable

/**
 * Result of the cloud record-date query: logged only.
 */
class QueryRecordCallback(disposable: CompositeDisposable, private val activity: OnlineActivity) :
    CloudObserver<BaseEntity<*>>(disposable) {
    override fun onNext(value: BaseEntity<*>) {
        // A null data field passes null on to logUtils.
        activity.logUtils("云录像日期", value.data?.toString())
    }
}
