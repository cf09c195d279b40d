/*
 * Retrofit endpoints for sending form data. Each call returns a Single that emits the raw response
 * body. The two script calls send the same form, one as query parameters and one as a JSON body.
 * The last two post one wrapped record or a batch list.
 */
package com.syroren.logisticapp

import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap

interface SubmitService {
    @GET("macros/s/YOUR_SCRIPT_ID/exec")
    fun submitGet(@QueryMap options: Map<String, String>): Single<ResponseBody>

    @POST("macros/s/YOUR_SCRIPT_ID/exec")
    fun submitForm(@Body request: FormRequest): Single<ResponseBody>

    @POST("submitTruckData")
    fun submitPostData(@Body data: SubmitPostRequest): Single<ResponseBody>

    @POST("batchUploadTruck")
    fun submitBatchData(@Body data: SumbitBatchRequest): Single<ResponseBody>
}
