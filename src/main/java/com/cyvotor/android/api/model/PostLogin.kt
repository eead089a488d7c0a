/*
 * Holds post-login data: the user, categories, topics, footer pages, labels, a pending action or
 * survey, and flags that hide icons.
 */
package com.cyvotor.android.api.model

class PostLogin {
    var actionRequired: ActionRequired? = null
    var contentCategories: List<CategoryDetail>? = null
    var footerPages: List<FooterPageBean>? = null
    var hidePeopleIcon: Boolean = false
    var hidePoweredBy: Boolean = false
    var hideTopicsIcon: Boolean = false
    var labels: LabelsBean? = null
    var loggedinUser: User? = null
    var requiredSurvey: Survey? = null
    var topics: List<Topic>? = null
}
