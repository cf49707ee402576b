/*
 * Displays one user-guide page, taken from a Page in the fragment's arguments: an image loaded
 * from a local file and a description. Except on the last page, it shows a ProgressWheel. When the
 * wheel completes, the fragment asks UserGuideContentActivity to move the pager forward; a tap on
 * the wheel toggles both the wheel's auto increment and the activity's auto play. startAutoPlay
 * and stopAutoPlay, from the adapter's OnFragmentSelected interface, reset the wheel to zero and
 * start or stop it.
 */
package com.gallatia.support.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.gallatia.support.R;
import com.gallatia.support.SupportApp;
import com.gallatia.support.activity.UserGuideContentActivity;
import com.gallatia.support.bo.Page;
import com.gallatia.support.view.ProgressWheel;
import com.gallatia.support.view.adapter.UserGuidePagerAdapter;

public class UserguidePageFragment extends Fragment implements ProgressWheel.OnCompleteListener, UserGuidePagerAdapter.OnFragmentSelected {

    private static final String TAG = "UserguidePageFragment";
    /**
     * Assigned in onViewCreated, so it is null until the view exists; startAutoPlay and
     * stopAutoPlay check for that.
     */
    private ProgressWheel autoProgressView;

    public static UserguidePageFragment newInstance(Bundle args) {
        UserguidePageFragment fr = new UserguidePageFragment();
        fr.setArguments(args);
        return fr;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fg_userguide_page, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Page page = getParcelablePage();
        final ImageView imageView = (ImageView) view.findViewById(R.id.image);
        final TextView body = (TextView) view.findViewById(R.id.body);

        setImage(page.getImageName(), imageView);
        body.setText(page.getDescription());

        // Do not display circular progress on last page
        autoProgressView = (ProgressWheel) view.findViewById(R.id.autoProgress);
        // The completion listener is attached even on the last page, where the wheel is never made
        // visible here.
        autoProgressView.setOnCompleteListener(this);
        if (!isLastPage()) {
            autoProgressView.setVisibility(View.VISIBLE);
            autoProgressView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    autoProgressView.toggleAutoIncrement();
                    toggleAutoPlay();
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the wheel's auto increment whenever the page pauses, whether or not auto play was
        // running.
        autoProgressView.stopAutoIncrement();
    }

    private void setImage(final String imageName, ImageView imageView) {
        // Set the file path with file scheme.
        String filePath = ImageDownloader.Scheme.FILE.wrap(SupportApp.getInstance().getFilePath(imageName));
        ImageLoader.getInstance().displayImage(filePath, imageView, getDisplayOptions());
    }

    private Page getParcelablePage() {
        return getArguments().getParcelable("parcelable_page_extra");
    }

    private boolean isLastPage() {
        // Defaults to true when the flag is absent, so a page without it shows no wheel and
        // ignores auto-play calls.
        return getArguments().getBoolean("parcelable_page_position_last_extra", true);
    }

    private DisplayImageOptions getDisplayOptions() {
        // The fallback drawable appears when the URI is empty or loading fails. Images are cached
        // in memory and on disk and are shown unscaled with ImageScaleType.NONE.
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.gallatia_fallback)
                .showImageOnFail(R.drawable.gallatia_fallback)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.NONE)
                .displayer(new SimpleBitmapDisplayer())
                .build();
    }

    @Override
    public void onCircleCompleted() {
        if (getActivity() instanceof UserGuideContentActivity) {
            ((UserGuideContentActivity) getActivity()).nextViewPagerPosition();
        }
    }

    private void toggleAutoPlay() {
        if (getActivity() instanceof UserGuideContentActivity) {
            ((UserGuideContentActivity) getActivity()).toggleAutoPlay();
        }
    }

    @Override
    public void startAutoPlay() {
        if (!isLastPage() && autoProgressView != null) {
            // Resetting progress to 0 before starting makes each selection run a full circle from
            // the beginning.
            autoProgressView.setProgress(0);
            autoProgressView.startAutoIncrement();
        }
    }

    @Override
    public void stopAutoPlay() {
        if (!isLastPage() && autoProgressView != null) {
            autoProgressView.setProgress(0);
            autoProgressView.stopAutoIncrement();
        }
    }
}
