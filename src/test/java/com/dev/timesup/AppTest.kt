package com.dev.timesup

import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.View
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import androidx.work.impl.WorkManagerImpl
import com.dev.timesup.database.BlockList
import com.dev.timesup.database.BlockListDao
import com.dev.timesup.database.TimesUpDatabase
import com.dev.timesup.utils.Constant
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The host's part for every test: Robolectric creates TimesUpApp from the manifest (Koin starts
 * there); the startup provider and a device id are what Android adds at app start. Singletons
 * that outlive one test in Robolectric's sandbox are dropped first.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app get() = RuntimeEnvironment.getApplication()
    val dao: BlockListDao get() = TimesUpDatabase.getInstance(app).blockListDao()

    @Before
    fun startHost() {
        for ((type, field) in listOf(TimesUpDatabase::class.java to "INSTANCE", AppInitializer::class.java to "sInstance",
                WorkManagerImpl::class.java to "sDelegatedInstance", WorkManagerImpl::class.java to "sDefaultInstance")) {
            type.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
        }
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.dev.timesup.androidx-startup")
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "4f2b9c7d1e6a8035")
        Constant.appInfoList = emptyList()
        syncClock()
    }

    /** Robolectric's clock, which the framework (android.icu among it) reads, starts in 1970: set it to the real time. */
    fun syncClock() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis())
    }

    @After
    fun stopHost() {
        stopKoin()
    }

    fun idle(duration: Duration = Duration.ZERO) = shadowOf(Looper.getMainLooper()).idleFor(duration)

    /** Runs the main looper until the background work the app started has shown its result. */
    fun waitFor(condition: () -> Boolean) {
        repeat(250) {
            idle()
            if (condition()) return
            Thread.sleep(20)
        }
        fail("timed out")
    }

    /** A tap as a person makes it: the app's SafeClickListener ignores taps within 700 ms. */
    fun tap(view: View) {
        idle(Duration.ofSeconds(1))
        view.performClick()
        idle(Duration.ofMillis(100))
    }

    fun date(secondsFromNow: Long = 0): String =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(System.currentTimeMillis() + secondsFromNow * 1000))

    fun addRow(packageId: String, name: String, isDisable: Boolean = false, edit: BlockList.() -> Unit = {}) =
        runBlocking {
            dao.addToBlock(BlockList().apply {
                this.packageId = packageId
                this.name = name
                this.isDisable = isDisable
                updateTime = date()
                edit()
            })
        }
}
