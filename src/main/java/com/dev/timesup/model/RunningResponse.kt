/*
 * Gson model of a response with a status code, a message and a list of entries. Each entry holds
 * an Android bundle, an iOS bundle and a URL. Every field is nullable, so an absent key leaves it
 * null.
 */
package com.dev.timesup.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class RunningResponse(
    @SerializedName("data")
    var data: List<Data>?= null,
    @SerializedName("message")
    var message: String?= null,
    @SerializedName("status")
    var status: Int?= null
):Serializable
{

    data class Data(
        @SerializedName("androidBundle")
        var androidBundle: String? = null,
        @SerializedName("iosBundle")
        var iosBundle: String?= null,
        @SerializedName("url")
        var url: String?= null
    ):Serializable
}
