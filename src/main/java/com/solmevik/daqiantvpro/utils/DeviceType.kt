/*
 * Lists the device kinds: phone, tablet and TV.
 */
package com.solmevik.daqiantvpro.utils

enum class DeviceType {
    PHONE,
    TABLET,
    TV
}
