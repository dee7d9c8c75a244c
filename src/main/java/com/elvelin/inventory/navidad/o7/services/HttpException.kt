package com.elvelin.inventory.navidad.o7.services

/**
 * Simple exception that wraps an HTTP status code.
 */
class HttpException(val statusCode: Int, message: String) : Exception(message)
