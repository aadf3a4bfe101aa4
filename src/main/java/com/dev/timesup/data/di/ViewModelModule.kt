package com.dev.timesup.data.di

import com.dev.timesup.data.view_model.CommonViewModel

import org.koin.dsl.module

/*
* ViewModel Module is to provide ViewModel instance
* */


val viewModelModule = module {
    // A new CommonViewModel per injection; the second get() resolves the BlockListDao.
    factory { CommonViewModel(commonRepository = get(),get()) }
}
