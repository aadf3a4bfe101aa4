/*
 * Sets up the whole process: it forces light mode, stores itself in instance, and starts Koin with
 * the app, view-model and repository modules before any activity is created.
 */
package com.dev.timesup.base

import android.app.Application
import android.os.StrictMode
import androidx.appcompat.app.AppCompatDelegate
import com.dev.timesup.data.di.appModule
import com.dev.timesup.data.di.repoModule
import com.dev.timesup.data.di.viewModelModule
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class TimesUpApp : Application() {
    override fun onCreate() {
        super.onCreate()
        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)

        // Reading instance before this assignment throws UninitializedPropertyAccessException.
        instance = this

        startKoin {
            androidContext(this@TimesUpApp)
            modules(listOf(appModule, viewModelModule, repoModule))
        }

    }

    companion object {
        lateinit var instance: TimesUpApp
    }
}
