/*
 * Contract a member activities list implements, exposing its host activity and content.
 */
package com.cyvotor.android.home.view

import android.app.Activity

import com.cyvotor.android.api.model.Content

interface MemberActivitiesAdapterView {

    fun getActivity(): Activity

    fun getContent(): ArrayList<Content>
}
