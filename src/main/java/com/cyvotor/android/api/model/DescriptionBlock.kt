/*
 * One description block: a DescriptionBlockType plus optional text, file, link-button styling and
 * survey fields.
 */
package com.cyvotor.android.api.model

class DescriptionBlock{
    var type: DescriptionBlockType? = null
    var text: String? = null
    var file: Attachment? = null
    var linkUrl: String? = null
    var buttonColor: String? = null
    var buttonTextColor: String? = null
    var buttonText: String? = null
    var survey: Survey? = null
}
