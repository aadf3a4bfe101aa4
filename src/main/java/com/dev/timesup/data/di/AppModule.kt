/*
 * Koin module that provides one BlockListDao, taken from the TimesUpDatabase instance, along with
 * a shared Moshi instance that can read Kotlin classes through reflection.
 */
package com.dev.timesup.data.di

import android.content.Context
import com.dev.timesup.database.BlockListDao
import com.dev.timesup.database.TimesUpDatabase
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

val appModule = module {
    single { blockListDao(androidContext()) }
}

val moshiBuilder: Moshi = Moshi.Builder()
    .add(KotlinJsonAdapterFactory())
    .build()

internal fun blockListDao(context: Context): BlockListDao {
    return TimesUpDatabase.getInstance(context).blockListDao()
}
