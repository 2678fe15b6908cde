package com.pelrelix.sofor

import com.pelrelix.sofor.api.ApiHelper
import kotlin.jvm.internal.Lambda

object KoopActivityFcmTokenListener : Lambda<Unit>(1), (String?) -> Unit {
    override fun invoke(token: String?) {
        // Throws if the token is null; nothing is saved then.
        ApiHelper.koopFcmTokenKaydet(token!!)
    }
}
