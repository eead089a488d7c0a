package com.cyvotor.android.api.model

/**
 * Returned at the top level, without the ApiResponse envelope.
 */
class UploadApiResponse
