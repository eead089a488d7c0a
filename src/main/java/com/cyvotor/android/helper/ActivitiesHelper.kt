package com.cyvotor.android.helper

import com.cyvotor.android.api.model.ActivityType
import com.cyvotor.android.api.model.Content
import com.cyvotor.android.api.model.ContentModulesBean

/**
 * <p class="note"><b>Note:</b>Use this class to do an operations related to the Mod Activities Lists for example convert Gallery contents to Module contents </p>
 */
class ActivitiesHelper {
    companion object {

        /**
         * A null list gives null rather than an empty list. Each Content becomes its own MOD
         * module that takes the content's id.
         */
        fun convertContentsToContentModules(contents: ArrayList<Content>?): ArrayList<ContentModulesBean>? {
            if (contents == null) {
                return null
            }
            val contentModules = ArrayList<ContentModulesBean>()
            contents.forEach {
                val moduleBean = ContentModulesBean()
                moduleBean.type = ActivityType.MOD
                moduleBean.id = it.id
                moduleBean.contents.add(it)
                contentModules.add(moduleBean)
            }
            return contentModules
        }


    }
}
