/*
 * Retrofit interface for the VM service endpoints: login, VM start and stop, queue time, VM
 * connection config, shared sessions and a log token. Each path is relative, so Retrofit resolves
 * it against the base URL the builder was given. Every call but loginBlocking returns an RxJava
 * Single that emits the deserialized response. loginBlocking returns a Call that the caller must
 * execute or enqueue itself.
 */
package com.sylemex.shadow.core.api;

import com.sylemex.shadow.core.models.GapSharedConfigParams;
import com.sylemex.shadow.core.models.GapSharedSessionParams;
import com.sylemex.shadow.core.models.LogTokenResponse;
import com.sylemex.shadow.core.models.QueueTimeResponse;
import com.sylemex.shadow.core.models.Token;
import com.sylemex.shadow.core.models.VmConfig;

import io.reactivex.rxjava3.core.Single;

import java.util.Map;

import retrofit2.Call;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface GapApiService {

    /**
     * Both login and loginBlocking post to this path, so changing it changes both.
     */
    String GAP_GET_AUTH_LOGIN = "shadow/auth_login";

    String GAP_GET_IP = "shadow/vm/ip";

    String GAP_GET_STOP_VM = "shadow/vm/stop"; // stops VM

    String GAP_POST_START_VM = "shadow/vm/start";

    String GAP_GET_QUEUE_TIME = "shadow/vm/queue/time";

    String GAP_GET_LOG_JWT = "shadow/log/auth";

    String GAP_GET_SHARED = "shadow/shared/session";

    String GAP_GET_SHARED_IP = "shadow/shared/session/auth";

    /**
     * PRIMARILY AUTH ENDPOINT TO GET TOKEN
     *
     * @param params login parameters
     * @return token
     */
    @POST(GAP_GET_AUTH_LOGIN)
    Single<Token> login(@Body Map<String, String> params);

    /**
     * BLOCKING AUTH ENDPOINT TO GET TOKEN
     *
     * @param params login parameters
     * @return token
     */
    @POST(GAP_GET_AUTH_LOGIN)
    Call<Token> loginBlocking(@Body Map<String, String> params);

    /**
     * STOP VIRTUAL MACHINE
     */
    @GET(GAP_GET_STOP_VM)
    Single<ResponseBody> stop();


    /**
     * START VIRTUAL MACHINE
     */
    @POST(GAP_POST_START_VM)
    Single<ResponseBody> start();


    /**
     * Queue Time
     * A self-explanatory endpoint
     */
    @GET(GAP_GET_QUEUE_TIME)
    Single<QueueTimeResponse> getQueueTime();

    /**
     * Reads the connection config for the user's own VM with a GET to GAP_GET_IP.
     */
    @GET(GAP_GET_IP)
    Single<VmConfig> getVmConfig();

    /**
     * The JSON Content-Type is set explicitly, and the body is serialized by whatever converter
     * the Retrofit instance uses.
     */
    @Headers({"Content-Type:application/json"})
    @POST(GAP_GET_SHARED_IP)
    Single<VmConfig> getSharedVmConfig(@Body GapSharedConfigParams info);

    /**
     * Posts the shared-session parameters to GAP_GET_SHARED and gets back a Token, the same model
     * that login returns.
     */
    @Headers({"Content-Type:application/json"})
    @POST(GAP_GET_SHARED)
    Single<Token> getShared(@Body GapSharedSessionParams parmas);

    @GET(GAP_GET_LOG_JWT)
    Single<LogTokenResponse> getLogJwt();

    /**
     * Companion repeats the interface constants as static fields, but the annotations read the
     * interface fields, so a path change must be made in both places.
     */
    final class Companion {
        public static final String GAP_GET_AUTH_LOGIN = "shadow/auth_login";

        public static final String GAP_GET_IP = "shadow/vm/ip";

        public static final String GAP_GET_STOP_VM = "shadow/vm/stop"; // stops VM

        public static final String GAP_POST_START_VM = "shadow/vm/start";

        public static final String GAP_GET_QUEUE_TIME = "shadow/vm/queue/time";

        public static final String GAP_GET_LOG_JWT = "shadow/log/auth";

        public static final String GAP_GET_SHARED = "shadow/shared/session";

        public static final String GAP_GET_SHARED_IP = "shadow/shared/session/auth";

        private Companion() {
        }
    }
}
