/*
 * Constants the RTB parameter provider returns or uses: publisher domain, device, connection and
 * position codes, operator split length, platform name, timeout and measurement id.
 */
package com.elvelin.inventory.navidad.adapters.rtb.communication.payloadprovider

const val PUBLISHER_DOMAIN = "examplepub.example"

const val DEVICE_TYPE_PHONE = 4
const val DEVICE_TYPE_TABLET = 5

const val NETWORK_UNKNOWN = 0
const val NETWORK_WIFI = 2
const val NETWORK_CELLULAR = 3

const val NETWORK_CODE_LENGTH = 3

const val BANNER_POSITION_ON_SCREEN = 1
const val VIDEO_POSITION_ON_SCREEN = 7

const val DEVICE_PLATFORM = "android"

const val MAX_EXCHANGE_TIME_MILLIS = 1_500

const val OPEN_MEASUREMENT_ID = 7
