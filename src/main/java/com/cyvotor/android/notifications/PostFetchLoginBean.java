package com.cyvotor.android.notifications;

import com.cyvotor.android.api.model.LabelsBean;

/**
 * Settings fetched after login that the notifications screen can be given; it reads only the
 * labels.
 */
public class PostFetchLoginBean {

    private LabelsBean labels;

    public LabelsBean getLabels() {
        return labels;
    }
}
