package helper

import android.app.Activity

/** Whether an activity can still show things. */
object ActivityVisibilityChecker {

    /** True for an activity that exists and is neither finishing nor destroyed. */
    fun isActivityValid(activity: Activity?): Boolean =
        activity != null && !activity.isFinishing && !activity.isDestroyed
}
