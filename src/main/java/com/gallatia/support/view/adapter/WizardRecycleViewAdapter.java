package com.gallatia.support.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.gallatia.support.R;
import com.gallatia.support.bo.wizard.WizardStep;
import com.gallatia.support.fragment.WizardStepFragment;

public class WizardRecycleViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private WizardStep currentStep;
    private boolean showDetailedInfo;

    private static final int FIRST_POSITION = 0;

    public WizardRecycleViewAdapter(WizardStep currentStep, boolean showDetailedInfo) {
        this.currentStep = currentStep;
        this.showDetailedInfo = showDetailedInfo;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder vh;
        if (viewType == VIEW_TYPES.HEADER) {
            // Create a new header view (only on top of list). Visibility of the header is handled via showDetailedInfo = true / false
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.v_wizard_detail_header_container, parent, false);
            vh = new HeaderViewHolder(v, parent);
        } else {
            // Create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_device_type, parent, false);
            vh = new RowViewHolder(v);
        }

        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        if (position == FIRST_POSITION) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            headerViewHolder.bindToView(currentStep, currentStep.hasDetailHeader() && showDetailedInfo);
        } else {
            RowViewHolder rowViewHolder = (RowViewHolder) holder;
            // Rows are shifted by one because the header takes position 0, so position 3 reads
            // data index 2.
            rowViewHolder.bindToView(currentStep.getData().get(position - 1), currentStep.getStepType(), showDetailedInfo);
        }

    }

    public WizardStep.ChoiceItem getItem(int pos) {
        // Takes an adapter position, not a data index, and subtracts one for the header.
        return currentStep == null ? null : currentStep.getData().get(pos - 1);
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // One extra slot for the header, so two choices give a count of 3; with no step the list
        // is empty and no header is shown.
        return currentStep == null ? 0 : currentStep.getData().size() + 1;
    }

    @Override
    public int getItemViewType(final int position) {

        int viewType;
        // Must stay in step with onBindViewHolder, which casts by position alone; a mismatch gives
        // a ClassCastException.
        if (position == FIRST_POSITION) {
            viewType = VIEW_TYPES.HEADER;
        } else {
            viewType = VIEW_TYPES.NORMAL;
        }

        return viewType;
    }

    public void onDetailChanged(final boolean isDetailed) {

        this.showDetailedInfo = isDetailed;
        // Rebinds every position, header included, since both header and rows depend on the detail
        // flag.
        notifyItemRangeChanged(0, getItemCount());

    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class RowViewHolder extends RecyclerView.ViewHolder {

        private TextView name;
        private ImageView image;

        public RowViewHolder(View itemView) {
            super(itemView);

            name = (TextView) itemView.findViewById(R.id.name);
            image = (ImageView) itemView.findViewById(R.id.image);
        }

        public void bindToView(final WizardStep.ChoiceItem currentItem, final int stepType, final boolean isDetailed) {

            CharSequence headline = isDetailed ? currentItem.getTitleDetailed() : currentItem.getTitle();
            name.setText(headline);

            // Clear image before displaying
            image.setImageResource(0);
            // Holders are recycled, so a load started for an earlier item must be cancelled and
            // its bitmap cleared, or it could finish onto this row.
            ImageLoader.getInstance().cancelDisplayTask(image);

            // Images are only shown in detailed mode for image-row steps
            image.setVisibility(isDetailed && stepType == WizardStepFragment.VIEWTYPE_IMAGE_ROWS && !TextUtils.isEmpty(currentItem.getImageUrl()) ? View.VISIBLE : View.GONE);
            // Use ImageLoader to do the hard work, including asynchronous fetching, decoding, attaching and caching of the bitmap
            if (image.getVisibility() == View.VISIBLE) {
                // Shown only in detail mode, for image-row steps and with a non-empty URL; all other
                // rows keep the image hidden.
                ImageLoader.getInstance().displayImage(WizardStep.getResizingUrl(currentItem.getImageUrl()), image, getDisplayOptions());
            }
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        private ViewGroup parentViewGroup;
        private LinearLayout textContainer;
        private FrameLayout imageContainer;

        public HeaderViewHolder(View itemView, ViewGroup parent) {
            super(itemView);

            // Kept only to reach a Context for inflating and creating views during binding.
            this.parentViewGroup = parent;
            imageContainer = (FrameLayout) itemView.findViewById(R.id.imageContainer);
            textContainer = (LinearLayout) itemView.findViewById(R.id.textContainer);
        }

        public void bindToView(final WizardStep currentStep, final boolean isDetailed) {

            imageContainer.setVisibility(isDetailed ? View.VISIBLE : View.GONE);
            textContainer.setVisibility(isDetailed ? View.VISIBLE : View.GONE);

            if (isDetailed) {
                // Check if textview was already added to hierarchy
                if (textContainer.getChildCount() != 0) {
                    // Remove text views
                    textContainer.removeAllViews();
                }

                final TextView tv = (TextView) LayoutInflater.from(parentViewGroup.getContext())
                        .inflate(R.layout.v_wizard_detail_header_textview, textContainer, false);
                // Without header text the inflated view is still added, keeping its layout default
                // text.
                if (currentStep.hasDetailHeaderText()) {
                    tv.setText(parentViewGroup.getContext().getString(currentStep.getHeaderTextResId()));
                }

                textContainer.addView(tv);

                // Check if image was already added to hierarchy
                if (imageContainer.getChildCount() != 0) {
                    // Remove Images
                    imageContainer.removeAllViews();
                }

                // add image
                final ImageView imageView = new ImageView(parentViewGroup.getContext());

                // Wrap content, centred in the frame, since the loader below does not scale the
                // bitmap.
                imageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

                // Image URL of the first choice; "empty" lets the loader show the fallback image
                String resizingUrl = currentStep.getData().get(0).getImageUrl();
                if (!TextUtils.isEmpty(resizingUrl)) {
                    resizingUrl = WizardStep.getResizingUrl(resizingUrl);
                } else {
                    resizingUrl = "empty";
                }
                // show image
                ImageLoader.getInstance().displayImage(resizingUrl, imageView, getDisplayOptions());

                imageContainer.addView(imageView);
            }
        }
    }

    /**
     * Returns default display options for ImageLoader
     */
    private static DisplayImageOptions getDisplayOptions() {

        // One fallback thumb covers loading, empty URI and failure, and NONE keeps the bitmap at
        // its decoded size. A new options object is built on each call.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.gallatia_fallback_thumb)
                .showImageForEmptyUri(R.drawable.gallatia_fallback_thumb)
                .showImageOnFail(R.drawable.gallatia_fallback_thumb)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.NONE)
                .displayer(new SimpleBitmapDisplayer())
                .build();
    }

    /**
     * The values only need to differ from each other; RecyclerView uses them to choose which
     * holder to create.
     */
    private class VIEW_TYPES {
        public static final int HEADER = 1;
        public static final int NORMAL = 2;
    }
}
