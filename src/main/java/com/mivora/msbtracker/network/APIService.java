/*
 * Retrofit interface for four POST calls, each answering a RootWS body. Three calls send form
 * fields. Registration instead sends the map as a body through the converter, with the project id
 * in the query string.
 */
package com.mivora.msbtracker.network;

import com.mivora.msbtracker.model.RootWS;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The calls of the app's API.
 */
public interface APIService {

    @FormUrlEncoded
    @POST("empOrgValidate")
    Call<RootWS> empOrgValidate(@Field("PROJECT_ID") String projectId, @Field("ORG_CODE") String orgCode);

    /**
     * This call is not form-encoded, so the whole map becomes the request body.
     */
    @POST("employeeRegistration")
    Call<RootWS> employeeRegistration(@Query("PROJECT_ID") String projectId, @Body Map<String, Object> body);

    @FormUrlEncoded
    @POST("empCheckStatus")
    Call<RootWS> empCheckStatus(@Field("APP_ID") String appId, @Field("EMP_MOB_NO") String mobileNo,
                                @Field("EMP_TEMP_REQ_ID") long empTempReqId, @Field("FCM_TOKEN") String fcmToken);

    /**
     * The doubles are sent as their decimal string form.
     */
    @FormUrlEncoded
    @POST("empLocation")
    Call<RootWS> empLocation(@Field("EMP_DEVICE_ID") String deviceId, @Field("LATITUDE") double latitude,
                             @Field("LONGITUDE") double longitude);
}
