// Stand-in for the 7moor chat SDK's ServiceLaunch (com.service.moor), which no registry serves: the chat
// service is not on this machine, so a launch is only recorded in the log.
package com.service.moor.launch

import android.app.Activity
import android.content.Intent
import android.util.Log
import com.service.moor.constant.ServiceConfig

class ServiceLaunch private constructor(private val accessId: String, private val userId: String, private val config: ServiceConfig?) {

    fun startCustomerService(activity: Activity?) {
        Log.i(TAG, "startCustomerService accessId=$accessId user=$userId showFAQ=${config?.isShowFAQ} from $activity")
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent) {
        Log.i(TAG, "onActivityResult $requestCode $resultCode")
    }

    class Build {
        private var accessId = ""
        private var userId = ""
        private var config: ServiceConfig? = null

        fun setAccessId(accessId: String) = apply { this.accessId = accessId }
        fun setUserName(userName: String) = this
        fun setUserId(userId: String) = apply { this.userId = userId }
        fun setServiceConfig(config: ServiceConfig) = apply { this.config = config }
        fun build() = ServiceLaunch(accessId, userId, config)
    }

    companion object {
        private const val TAG = "ServiceLaunch"
    }
}
