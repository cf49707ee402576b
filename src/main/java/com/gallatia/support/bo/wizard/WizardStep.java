package com.gallatia.support.bo.wizard;

import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.gallatia.support.fragment.WizardStepFragment;
import android.util.Base64;

import java.util.ArrayList;

public class WizardStep {

    private WizardStepFragment.Step step;
    private ArrayList<ChoiceItem> data;

    public WizardStep(WizardStepFragment.Step step, ArrayList<ChoiceItem> data) {
        this.step = step;
        this.data = data;
    }

    public int getId() {
        return step.ordinal();
    }

    public ArrayList<ChoiceItem> getData() {
        return data;
    }

    public boolean hasDetailHeader() {
        return (step.type == WizardStepFragment.VIEWTYPE_DETAIL_HEADER);
    }

    public int getStepType() {
        return step.type;
    }

    public boolean hasDetailHeaderText() {
        return step.detailInfoResId != WizardStepFragment.NO_RESOURCE;
    }

    @StringRes
    public int getHeaderTextResId() {
        return step.detailInfoResId;
    }

    public static class ChoiceItem {
        private String title;
        private String detailedTitle;
        private String value;
        private String imageUrl;

        public ChoiceItem(String title, String imageUrl, int value) {
            this(title, imageUrl, String.valueOf(value));
        }

        public ChoiceItem(String title, String imageUrl, String value) {
            this.title = title;
            this.detailedTitle = title;
            this.imageUrl = imageUrl;
            this.value = value;
        }

        public ChoiceItem(String title, String detailedTitle, String imageUrl, String value) {
            this.title = title;
            this.detailedTitle = detailedTitle;
            this.imageUrl = imageUrl;
            this.value = value;
        }

        public String getTitle() {
            return title;
        }

        public String getTitleDetailed() {
            return detailedTitle;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getValue() {
            return value;
        }

    }

    /**
     * Use this method for all the image urls instead of just using them directly.
     * In this way we make sure that we always use the same size and the same format (png)
     * and it makes sure that they are cached correctly.
     */
    public static @NonNull String getResizingUrl(@NonNull String fullUrl){
        // make a Base64 encode url (url safe, without == at the end, no line wrap)
        String encodedUrl = Base64.encodeToString(fullUrl.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        // calculate the size in pixels for the required width & height
        int size = (int) (135f * Resources.getSystem().getDisplayMetrics().density);
        String sizeString = size+"x"+size; // need to be the same, else items are not correctly displayed
        // add the end point and return this to the caller
        return "http://images.resizer.example/image/fill/" + sizeString + "/" + encodedUrl + "/img.png";
    }

}
