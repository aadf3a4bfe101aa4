/*
 * Provides one CommonRepository, built from an injected dependency.
 */
package com.dev.timesup.data.di

import com.dev.timesup.data.repository.CommonRepository
import org.koin.dsl.module

val repoModule = module {
    single { CommonRepository(get()) }
}
