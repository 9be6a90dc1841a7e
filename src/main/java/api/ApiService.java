/*
 * Declares four form-encoded POST calls that Retrofit turns into requests against ApiClient's base
 * URL. Each sends the caller's map as form fields and returns the raw body for the caller to
 * decode. The paths are relative, so they join onto the base URL after its final slash.
 */
package api;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Server calls: form POSTs of the map the caller builds; reply bodies are ParamCodec text of a
 * JSON object.
 */
public interface ApiService {
    @FormUrlEncoded
    @POST("register")
    Call<ResponseBody> register(@FieldMap Map<String, String> params);

    /**
     * Template list (fields tken/sort/page/type) or effect store list (field tken only).
     */
    @FormUrlEncoded
    @POST("effects")
    Call<ResponseBody> getEffects(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("download_report")
    Call<ResponseBody> sendDownloadReport(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("music_list")
    Call<ResponseBody> getMusicList(@FieldMap Map<String, String> params);
}
