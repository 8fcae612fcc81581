/*
 * Builds one shared Retrofit instance. Its Observable calls run on the IO scheduler and deliver
 * their results on the Android main thread.
 */
package com.zentaza.doctalk.app.doctor.addpatient

import android.content.Context
import com.zentaza.doctalk.app.doctor.R
import com.readystatesoftware.chuck.ChuckInterceptor
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class RetrofitProvider {

    companion object {
        /**
         * Used as both the read and the write timeout in milliseconds, so 20000 is 20 seconds.
         */
        private const val REQUEST_TIMEOUT_MILLS = 20000L

        @Volatile
        private var instance: Retrofit? = null

        @JvmStatic
        fun provide(context: Context): Retrofit = instance ?: synchronized(this) {
            instance ?: buildRetrofit(context).also { instance = it }
        }

        private fun buildRetrofit(context: Context): Retrofit {
            val client = OkHttpClient.Builder()
                    .readTimeout(REQUEST_TIMEOUT_MILLS, TimeUnit.MILLISECONDS)
                    .writeTimeout(REQUEST_TIMEOUT_MILLS, TimeUnit.MILLISECONDS)
                    .addInterceptor(ChuckInterceptor(context))
                    .build()

            return Retrofit.Builder()
                    .baseUrl(context.resources.getString(R.string.api_base_url))
                    .client(client)
                    .addConverterFactory(MoshiConverterFactory.create())
                    .addCallAdapterFactory(RxObserveOnCallAdapterFactory())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                    .build()
        }
    }

    // Wraps the next Observable call adapter so that results are delivered on the Android main thread.
    private class RxObserveOnCallAdapterFactory : CallAdapter.Factory() {
        override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
            // Returning null passes return types other than Observable on to the next factory.
            if (getRawType(returnType) != Observable::class.java) {
                return null
            }

            val delegate = retrofit.nextCallAdapter(this, returnType, annotations) as CallAdapter<Any, Observable<*>>

            return object : CallAdapter<Any, Observable<*>>{
                override fun adapt(call: Call<Any>): Observable<*> {
                    // observeOn only moves downstream delivery to the main thread; the request
                    // itself still runs on the IO scheduler set by the delegate.
                    return delegate.adapt(call).observeOn(AndroidSchedulers.mainThread())
                }

                override fun responseType(): Type {
                    return delegate.responseType()
                }
            }
        }

    }
}
