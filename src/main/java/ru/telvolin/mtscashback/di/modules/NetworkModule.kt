package ru.telvolin.mtscashback.di.modules

import android.content.Context

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import dagger.Module
import dagger.Provides

import io.reactivex.schedulers.Schedulers

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

import ru.telvolin.mtscashback.backend.BackEndApi
import ru.telvolin.mtscashback.backend.BackEndService
import ru.telvolin.mtscashback.backend.HttpClientFactory

@Module
class NetworkModule {

    /**
     * Retrofit requires the base URL to end with a slash so relative endpoint paths resolve
     * beneath it. The system property mtscashback.backendUrl points it at another server (the
     * backend stand-in of stubs/backend); without it the app's own server is used.
     */
    private val SERVER_URL_HTTPS = System.getProperty("mtscashback.backendUrl", "https://api.example/")

    @Provides
    fun provideGson(): Gson {
        // serializeNulls writes null fields as explicit JSON nulls instead of dropping them from
        // request bodies.
        return GsonBuilder().serializeNulls().create()
    }

    @Provides
    fun provideOkHttpClient(context: Context): OkHttpClient {
        return HttpClientFactory.getOkHttpClient(context)
    }

    @Provides
    fun provideRetrofitHttps(gson: Gson, okHttpClient: OkHttpClient): Retrofit {
        return Retrofit.Builder()
            .baseUrl(SERVER_URL_HTTPS)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
            .client(okHttpClient)
            .build()
    }

    @Provides
    fun provideBackendApi(retrofit: Retrofit): BackEndApi {
        return retrofit.create(BackEndApi::class.java)
    }

    @Provides
    fun provideBackendService(backendApi: BackEndApi): BackEndService {
        return BackEndService(backendApi)
    }
}
