package com.elnorex.phonelocation.net.net;

import android.text.TextUtils;

import com.elnorex.phonelocation.json.JsonUtils;
import com.elnorex.phonelocation.util.PackageUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one Retrofit client of the app. Its base URL is the API_BASE_URL meta-data, every request
 * carries the logged-in user's token in the "token" header, and interface methods that return
 * ApiResponse or DataResponse run at once on the calling thread.
 */
public class HttpUtils {

    private static final String FAILURE_MESSAGE = "网络请求失败，请重试！";

    private static HttpUtils instance;

    private final Retrofit retrofit;

    private HttpUtils() {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    String token = CacheUtils.getLoginData().getToken();
                    // With no token saved, the header is left out rather than sent empty.
                    if (!TextUtils.isEmpty(token)) {
                        request = request.newBuilder().header("token", token).build();
                    }
                    return chain.proceed(request);
                })
                .build();
        retrofit = new Retrofit.Builder()
                .baseUrl(PackageUtils.getMetaDataValue("API_BASE_URL"))
                .client(client)
                .addCallAdapterFactory(new DirectCallAdapterFactory())
                .addConverterFactory(GsonConverterFactory.create(JsonUtils.createGson()))
                .build();
    }

    /**
     * synchronized so two threads calling at once cannot build two clients.
     */
    public static synchronized HttpUtils getInstance() {
        if (instance == null) {
            instance = new HttpUtils();
        }
        return instance;
    }

    public <T> T getService(Class<T> service) {
        return retrofit.create(service);
    }

    /**
     * Runs the call and returns its body. A transport failure, an error status or a body that
     * cannot be read becomes a response with code -1 and a failure message, never null.
     */
    private static Object execute(Call<Object> call, Class<?> rawType) {
        try {
            Response<Object> response = call.execute();
            // An HTTP error status or an empty body also falls through to the failure response.
            if (response.isSuccessful() && response.body() != null) {
                return response.body();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The failure matches the declared return type; a plain ApiResponse returned from a
        // DataResponse method would fail the cast.
        ApiResponse failure = rawType == DataResponse.class ? new DataResponse<Object>() : new ApiResponse();
        failure.setCode(-1);
        failure.setMessage(FAILURE_MESSAGE);
        return failure;
    }

    /**
     * Lets interface methods return ApiResponse or DataResponse&lt;T&gt; directly; methods returning
     * Call keep Retrofit's own behaviour.
     */
    private static class DirectCallAdapterFactory extends CallAdapter.Factory {

        @Override
        public CallAdapter<?, ?> get(final Type returnType, Annotation[] annotations, Retrofit retrofit) {
            final Class<?> rawType = getRawType(returnType);
            if (rawType != ApiResponse.class && rawType != DataResponse.class) {
                // Returning null makes Retrofit try its other factories, such as its built-in one
                // for Call.
                return null;
            }
            return new CallAdapter<Object, Object>() {
                @Override
                public Type responseType() {
                    // The full generic type, e.g. DataResponse<LoginVO>, so Gson parses data as
                    // LoginVO.
                    return returnType;
                }

                @Override
                public Object adapt(Call<Object> call) {
                    // Blocks until the answer arrives, so callers must stay off the main thread,
                    // which AppExecutors provides.
                    return execute(call, rawType);
                }
            };
        }
    }
}
