/*
 * Binds NativeAdController to an untyped ad object, passing the mediation parameters straight
 * through.
 */
package p.haeg.adnetwork

class MediationParamsAdapter(mediationParams: MediationParams) :
    NativeAdController<Any?>(mediationParams)
