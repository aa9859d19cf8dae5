/*
 * Uses the ContentProvider creation hook to initialise AppInfo and then DeviceInfoHelper with the
 * context at process start-up. It serves no data: query, getType and insert return null, and
 * delete and update report zero rows.
 */
package com.nornelix.base.utils

import util.AppInfo
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri

class InitDeviceInfoProvider: ContentProvider() {

    override fun onCreate(): Boolean {
        AppInfo.init(context)
        // The platform attaches the context before it calls onCreate, so the non-null assertion
        // holds. Returning true marks the provider as loaded.
        DeviceInfoHelper.instance.init(context!!)
        return true
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(
        uri: Uri,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int {
        return 0
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int {
        return 0
    }

}
