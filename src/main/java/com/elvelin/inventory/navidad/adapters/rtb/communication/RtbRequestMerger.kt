/*
 * Merges an optional update RtbRequest into a main RtbRequest in place and returns the same main
 * instance. Scalar fields are overwritten only by non-null update values. The test flag falls back
 * to RtbRuntimeConfig when the update has none. The first update impression is applied to every
 * main impression. Object nodes and set fields are handed to mainNode.mergeWith, keyed by
 * RtbNodeTypeMap and RtbNodeTypeSet entries.
 */
package com.elvelin.inventory.navidad.adapters.rtb.communication

import com.elvelin.inventory.navidad.adapters.rtb.communication.dto.RtbRequest
import com.elvelin.inventory.navidad.adapters.rtb.communication.dto.RtbRequest.RtbNodeTypeMap.APP
import com.elvelin.inventory.navidad.adapters.rtb.communication.dto.RtbRequest.RtbNodeTypeMap.DEVICE
import com.elvelin.inventory.navidad.adapters.rtb.communication.dto.RtbRequest.RtbNodeTypeMap.EXTENSIONS
import com.elvelin.inventory.navidad.adapters.rtb.communication.dto.RtbRequest.RtbNodeTypeMap.REGULATIONS
import com.elvelin.inventory.navidad.adapters.rtb.communication.dto.RtbRequest.RtbNodeTypeMap.SITE
import com.elvelin.inventory.navidad.adapters.rtb.communication.dto.RtbRequest.RtbNodeTypeMap.SOURCE
import com.elvelin.inventory.navidad.adapters.rtb.communication.dto.RtbRequest.RtbNodeTypeMap.USER
import com.elvelin.inventory.navidad.adapters.rtb.communication.dto.RtbRequest.RtbNodeTypeSet.B_ADV
import com.elvelin.inventory.navidad.adapters.rtb.communication.dto.RtbRequest.RtbNodeTypeSet.B_APP
import com.elvelin.inventory.navidad.adapters.rtb.communication.dto.RtbRequest.RtbNodeTypeSet.B_CAT
import com.elvelin.inventory.navidad.adapters.rtb.communication.dto.RtbRequest.RtbNodeTypeSet.B_SEAT
import com.elvelin.inventory.navidad.adapters.rtb.communication.dto.RtbRequest.RtbNodeTypeSet.CUR
import com.elvelin.inventory.navidad.adapters.rtb.communication.dto.RtbRequest.RtbNodeTypeSet.W_LANG
import com.elvelin.inventory.navidad.adapters.rtb.communication.dto.RtbRequest.RtbNodeTypeSet.W_SEAT
import com.elvelin.inventory.navidad.core.common.RtbRuntimeConfig

/**
 * Target class to merge [RtbRequest] nodes
 */
class RtbRequestMerger {

    /**
     * With a null updateNode the only direct change is the test flag taken from RtbRuntimeConfig;
     * every mergeWith call still runs with null.
     */
    fun merge(mainNode: RtbRequest, updateNode: RtbRequest?): RtbRequest {
        //update auction timeout and test mode.
        updateNode?.maxExchangeTimeMillis?.let { maxExchangeTime ->
            mainNode.maxExchangeTimeMillis = maxExchangeTime
        }
        // Auction type, allImpressions and id are replaced only when the update supplies them.
        updateNode?.auctionType?.let { type -> mainNode.auctionType = type }
        updateNode?.allImpressions?.let { allImpressions ->
            mainNode.allImpressions = allImpressions
        }
        updateNode?.test?.let { test ->
            mainNode.test = test
        }

        updateNode?.id?.let {
            mainNode.id = it
        }

        // Without an update test value the runtime config decides: 1 when test mode is on,
        // otherwise null, which clears any earlier value in mainNode.
        updateNode?.test?.let { test ->
            mainNode.test = test
        } ?: run {
            if (RtbRuntimeConfig.rtbTestMode) {
                mainNode.test = 1
            } else {
                mainNode.test = null
            }
        }

        //merge the content of the impressions nodes.
        updateNode?.let {
            // Impressions are touched only when the update carries a non-null list.
            it.impressions?.let { updateImpressions ->
                mainNode.impressions.let { mainImpressions ->

                    if (mainImpressions.isNullOrEmpty() && updateImpressions.isNotEmpty()) {
                        // The main node then holds the update's own list instance, not a copy, so
                        // the loop below merges its first element into itself and into the other
                        // elements.
                        mainNode.impressions = updateNode.impressions
                    }

                    // Each main impression gets values from the first update impression only. For
                    // example, with two main impressions and update [A, B], both take A's non-null
                    // fields and B is ignored.
                    for (impression in mainNode.impressions ?: emptyList()) {
                        updateImpressions.firstOrNull()?.let { imp ->
                            imp.id?.let { id ->
                                impression.id = id
                            }
                            imp.isInterstitial?.let { interstitial ->
                                impression.isInterstitial = interstitial
                            }
                            imp.isRewarded?.let { rewarded ->
                                impression.isRewarded = rewarded
                            }
                            imp.tagId?.let { tagId ->
                                impression.tagId = tagId
                            }
                            // The check is on extensionMap, but the merge reads extMapOfMap.
                            if (imp.extensionMap != null) {
                                impression.mergeExtWith(imp.extMapOfMap)
                            }
                            // The banner is replaced whole, unlike the video below, which is
                            // merged field by field.
                            imp.banner?.let { banner ->
                                impression.banner = banner
                            }
                            imp.video?.let { video ->
                                if(impression.video==null){
                                    impression.video = video
                                }else{
                                    // Update fields that are non-null win and the rest keep the
                                    // main value. For example, main width 320 and height 50 with
                                    // update width 640 and height null give 640 by 50.
                                    impression.video = impression.video?.run {
                                        this.copy(mimes = video.mimes ?: this.mimes,
                                                  protocols = video.protocols ?: this.protocols,
                                                  width = video.width ?: this.width,
                                                  height = video.height ?: this.height,
                                                  api = video.api ?: this.api,
                                                  positionOnScreen = video.positionOnScreen ?: this.positionOnScreen,
                                                  skip = video.skip ?: this.skip,
                                                  maxduration = video.maxduration ?: this.maxduration,
                                                  skipafter = video.skipafter ?: this.skipafter)
                                    }
                                }
                            }
                            // The bid floor is the reverse of the other fields: an existing main
                            // floor is kept, and the update fills it only when it is missing.
                            if(impression.bidFloor == null)
                                imp.bidFloor?.let{bidFloor -> impression.bidFloor = bidFloor}
                        }
                    }
                }

            }
        }

        //add new info to main node.
        mainNode.mergeWith(APP, updateNode?.app)
        // These node merges run even when updateNode is null, passing null as the update value.
        mainNode.mergeWith(USER, updateNode?.user)
        mainNode.mergeWith(SITE, updateNode?.site)
        mainNode.mergeWith(SOURCE, updateNode?.source)
        mainNode.mergeWith(DEVICE, updateNode?.device)
        mainNode.mergeWith(REGULATIONS, updateNode?.regulations)
        mainNode.mergeWith(EXTENSIONS, updateNode?.extension)

        //Update Sets
        mainNode.mergeWith(W_SEAT, updateNode?.seatsWhiteList)
        mainNode.mergeWith(B_SEAT, updateNode?.seatsBlackList)
        mainNode.mergeWith(CUR, updateNode?.allowedCurrencies)
        mainNode.mergeWith(W_LANG, updateNode?.languageWhiteList)
        mainNode.mergeWith(B_CAT, updateNode?.blockedCategories)
        mainNode.mergeWith(B_ADV, updateNode?.blockedAdvertisersByDomain)
        mainNode.mergeWith(B_APP, updateNode?.blockedApplications)

        // The returned object is mainNode itself.
        return mainNode
    }


}
