/*
 * Activity on BaseActivity that, once its initObj hook runs, opens the launcher's home screen and
 * finishes its task's activities.
 */
package com.dev.timesup.ui.block

import android.content.Intent
import com.dev.timesup.base.BaseActivity
import com.dev.timesup.databinding.ActivityBlockedBinding

class BlockedActivity : BaseActivity<ActivityBlockedBinding>() {
    override fun getViewBinding(): ActivityBlockedBinding {
        return ActivityBlockedBinding.inflate(layoutInflater)
    }

    // Send the user to the home screen and close this task
    override fun initObj() {
        val startMain = Intent(Intent.ACTION_MAIN)
        startMain.addCategory(Intent.CATEGORY_HOME)
        startActivity(startMain)
        // finishAffinity ends this activity and those below it in the task with the same affinity.
        finishAffinity()
    }

    override fun setUpObserver() {
    }

    /**
     * Left empty, so pressing Back runs no action here.
     */
    override fun onBaseBackPressed() {
    }

    override fun click() {
    }
}
