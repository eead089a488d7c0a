package com.cyvotor.android.base.view;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

/**
 * Implemented by screens whose presenter needs their activity and common UI actions. Java, so
 * Kotlin can call both mView.baseActivity and mView.getBaseActivity().
 */
public interface BaseView {

    AppCompatActivity getBaseActivity();

    void setShowActionBar(boolean show);

    void setEnableBackClick(boolean enable);

    void onApiError(String message);

    void navigateToActivity(Intent intent);

    void showAlertDialog(String title, String message);

}
