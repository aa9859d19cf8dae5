package com.solmevik.daqiantvpro.bean.respon

import android.os.Parcel
import android.os.Parcelable

/** The season (a film id) last chosen for a series, and when (ms): the "last_season" cache. */
class SeasonCacheBean(val movieId: Long, val time: Long) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(movieId)
        dest.writeLong(time)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<SeasonCacheBean> {
        override fun createFromParcel(source: Parcel) = SeasonCacheBean(source.readLong(), source.readLong())

        override fun newArray(size: Int): Array<SeasonCacheBean?> = arrayOfNulls(size)
    }
}
