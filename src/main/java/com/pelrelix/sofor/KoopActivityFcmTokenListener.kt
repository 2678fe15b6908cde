/*
 * Passes each received FCM token to ApiHelper.koopFcmTokenKaydet; a null token throws.
 */
package com.pelrelix.sofor

import com.pelrelix.sofor.api.ApiHelper

object KoopActivityFcmTokenListener : (String?) -> Unit {
    override fun invoke(token: String?) {
        ApiHelper.koopFcmTokenKaydet(token!!)
    }
}
