/*
 * Declares a single hook that derives metadata from an ad extractor.
 */
package p.haeg.adnetwork

internal interface MetaDataResolver {
    fun resolveMetaData(metaDataExtractor: AdExtractor<*>): Any?
}
