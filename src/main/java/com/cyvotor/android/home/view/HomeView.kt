package com.cyvotor.android.home.view

import android.support.v4.app.Fragment
import android.text.Spanned

import com.cyvotor.android.base.view.BaseView

/**
 * Home view, it manages it`s UI elements
 */
interface HomeView : BaseView {

    /**
     * Reports whether the bottom sliding panel is showing, so callers can tell whether
     * closeSlider() has anything to close.
     */
    fun isSliderViewVisible(): Boolean

    /**
     * setting title for the banner at the bottom
     */
    fun setBannerTitle(title: String)

    /**
     * setting subtitle for the banner at the bottom
     */
    fun setSubTitle(subTitle: String)

    /**
     * setting moderator message for the bottom panel
     */
    fun setModeratorMessage(message: Spanned)

    /**
     * switch to the given fragment
     */
    fun switchToFragment(fragment: Fragment)

    /**
     * setting bottom arrow image`s rotation angle
     */
    fun setBannerArrowImageRotation(rotation: Float)

    /**
     * setting alpha value for black transparent background on the bottom panel
     */
    fun setModeratorAlphaBackgroundView(alpha: Float)

    /**
     * showing or hiding bottom panel
     */
    fun setShowBottomBanner(show: Boolean)


    /**
     * closing the bottom panel
     */
    fun closeSlider()
}
