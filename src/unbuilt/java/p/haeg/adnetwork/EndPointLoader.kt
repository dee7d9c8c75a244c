package p.haeg.adnetwork

internal object EndPointLoader {
    /**
     * Load EndPoints
     * @param endPoint the endpoint to handle
     * @param callback the listener for receiving the results
     */
    fun <T> loadEndpoint(endPoint: EndPoint<T>, callback: EndPointCallback<T>? = null) {
        // An explicit callback replaces the endpoint's default; if both are null the result is
        // dropped.
        val resultCallback = callback ?: endPoint.getDefaultCallback()
        // The listener must be set before execute so a result cannot arrive with no listener
        // attached.
        endPoint.setResultListener { receivedResult: EndPointResult, message: String?, item: T? ->
            invokeCallback(resultCallback, receivedResult, message, item)
        }
        EndPointManager.getInstance().execute(endPoint)
    }

    private fun <T> invokeCallback(
        callback: EndPointCallback<T>?,
        result: EndPointResult,
        message: String?,
        item: T?
    ) {
        callback?.onResult(result, message, item)
    }
}
