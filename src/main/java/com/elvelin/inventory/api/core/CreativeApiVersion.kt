/*
 * Maps MRAID, VAST and OMID versions to OpenRTB integer ids.
 */
package com.elvelin.inventory.api.core

/**
 * A collection of supported OpenRTB API versions.
 *
 * @suppress
 */
enum class CreativeApiVersion(val id: Int) {
    /**
     * Ids repeat across groups, such as 3 for MRAID 1 and VAST 3.0, so an id alone names no single
     * constant.
     */
    API_MRAID1(3), API_MRAID2(5), API_MRAID3(6),

    PROTOCOL_VAST_1_0(1), PROTOCOL_VAST_2_0(2), PROTOCOL_VAST_3_0(3), PROTOCOL_VAST_4_0(7), PROTOCOL_VAST_4_1(11), PROTOCOL_VAST_4_2(13),
    PROTOCOL_VAST_1_0_WRAPPER(4), PROTOCOL_VAST_2_0_WRAPPER(5), PROTOCOL_VAST_3_0_WRAPPER(6), PROTOCOL_VAST_4_0_WRAPPER(8), PROTOCOL_VAST_4_1_WRAPPER(12), PROTOCOL_VAST_4_2_WRAPPER(14),
    API_OMID1(7)
}
