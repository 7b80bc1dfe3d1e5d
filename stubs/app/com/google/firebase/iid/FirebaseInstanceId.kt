// Stand-in for Firebase instance id (Google's servers, which hand out push tokens, can't be had
// here). The token is a random id made once per app process, handed out as a completed Task of
// the real play-services-tasks.
package com.google.firebase.iid

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

import java.util.UUID

class FirebaseInstanceId private constructor() {
    private val result = object : InstanceIdResult {
        override val token = UUID.randomUUID().toString()
    }

    val instanceId: Task<InstanceIdResult>
        get() = Tasks.forResult(result)

    companion object {
        private val instance = FirebaseInstanceId()

        fun getInstance(): FirebaseInstanceId = instance
    }
}
