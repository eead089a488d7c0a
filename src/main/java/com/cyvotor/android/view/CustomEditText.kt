package com.cyvotor.android.view

import android.content.Context
import android.support.v7.widget.AppCompatEditText
import android.util.AttributeSet
import android.view.KeyEvent

/**
 * An EditText that reports the back key pressed while the keyboard is up, which a plain EditText
 * lets the keyboard swallow.
 */
class CustomEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                               defStyleAttr: Int = android.support.v7.appcompat.R.attr.editTextStyle) :
        AppCompatEditText(context, attrs, defStyleAttr) {

    private var onBackListener: OnBackListener? = null

    interface OnBackListener {
        fun onBackClicked()
    }

    fun setOnBackListener(listener: OnBackListener) {
        onBackListener = listener
    }

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            onBackListener?.onBackClicked()
        }
        return super.onKeyPreIme(keyCode, event)
    }
}
