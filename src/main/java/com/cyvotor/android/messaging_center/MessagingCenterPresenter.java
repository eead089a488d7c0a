package com.cyvotor.android.messaging_center;

import android.os.Bundle;

import com.cyvotor.android.base.presenter.BasePresenter;
import com.cyvotor.android.base.view.BaseView;
import com.cyvotor.android.helper.Logger;
import com.cyvotor.android.helper.MyPreferences;

/**
 * Sets up the tool bar of the message center screens, titled with the messages label from login.
 */
public class MessagingCenterPresenter extends BasePresenter {

    private static final String TAG = "MessagingCenterPresenter";

    public MessagingCenterPresenter(BaseView view) {
        super(view);
    }

    @Override
    public void onCreateChild(Bundle savedInstance) {
        Logger.Companion.i(TAG, "onCreateChild");
    }

    @Override
    public void onReadOnlyAccess() {

    }

    @Override
    public String getActionBarTitle() {
        return MyPreferences.Companion.getMessagesLabel();
    }
}
