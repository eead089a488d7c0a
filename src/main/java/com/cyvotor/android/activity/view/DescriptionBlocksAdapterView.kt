/*
 * Gives the description blocks presenter the hosting activity and the adapter's current list of
 * blocks.
 */
package com.cyvotor.android.activity.view

import android.app.Activity

import com.cyvotor.android.api.model.DescriptionBlock

interface DescriptionBlocksAdapterView {

    val activity: Activity

    val descriptionBlocks: ArrayList<DescriptionBlock>
}
