// Stand-in for Firebase instance id: the result that carries the push token.
package com.google.firebase.iid

interface InstanceIdResult {
    val token: String
}
