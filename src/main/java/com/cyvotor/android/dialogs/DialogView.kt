package com.cyvotor.android.dialogs

import android.app.Activity
import android.os.Bundle
import android.support.v7.app.AlertDialog

import com.cyvotor.android.events.DialogItemClickedEvent
import com.cyvotor.android.helper.BusProvider
import com.cyvotor.android.helper.Logger

/**
 * A list of options. The chosen label is posted as a DialogItemClickedEvent together with the
 * bundle given to createDialog.
 */
class DialogView(private val activity: Activity, private val options: ArrayList<String>) {

    val TAG = "DialogView"

    fun createDialog(bundle: Bundle) {
        AlertDialog.Builder(activity)
                .setItems(options.toTypedArray()) { dialog, which ->
                    Logger.i(TAG, String.format("onClick: %s", options[which]))
                    dialog.dismiss()
                    BusProvider.post(DialogItemClickedEvent(options[which], bundle))
                }
                .show()
    }
}
