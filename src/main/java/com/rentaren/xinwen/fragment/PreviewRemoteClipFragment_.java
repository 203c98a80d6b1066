/*
 * Builds on the annotated preview fragment by binding its views, click handlers and clipBean
 * argument at the points the fragment lifecycle needs. onCreate swaps in this instance's notifier
 * so that init_ registers this object for view changes and injects the argument. onViewCreated
 * then fires the notifier, which calls onViewChanged to look up every view, attach the three click
 * listeners and finally run initViews. onDestroyView nulls all view references, and the builder
 * creates instances with the clip stored in the arguments Bundle.
 */
package com.rentaren.xinwen.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.miriria.widget.MyVideoView;
import com.rentaren.xinwen.R;
import com.rentaren.xinwen.bean.clip.ClipBean;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that the builder returns; it supplies the view binding and argument injection the
 * annotations declare.
 */
public final class PreviewRemoteClipFragment_
    extends PreviewRemoteClipFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Bundle key shared by the builder's clipBean setter and injectFragmentArguments_.
     */
    public final static String CLIP_BEAN_ARG = "clipBean";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is installed while init_ runs so the registration attaches
        // here, and the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView or after onDestroyView, when no content view is held.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the annotated layout only when the base class returns no view; attachToRoot is
        // false because the fragment manager adds the view itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_preview_remote_clip, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared after super so the parent's lifecycle code still sees the views; the null checks
        // in the parent's ticks and stop methods rely on this.
        super.onDestroyView();
        contentView_ = null;
        ivVideoThumb = null;
        vvPlayer = null;
        ivVideoPlay = null;
        tvCurrentProgress = null;
        ivResizeVideo = null;
        tvVideoDuration = null;
        llVideoControl = null;
        rlContiner = null;
        sbVideoPlayPro = null;
        pbLoadingVideo = null;
        crClipImage = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding waits until the view exists; notifying triggers onViewChanged for the registered
        // listener.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views are bound first, listeners second and initViews last, so initViews finds every
        // field set.
        ivVideoThumb = ((ImageView) hasViews.findViewById(R.id.ivVideoThumb));
        vvPlayer = ((MyVideoView) hasViews.findViewById(R.id.vvPlayer));
        ivVideoPlay = ((ImageView) hasViews.findViewById(R.id.ivVideoPlay));
        tvCurrentProgress = ((TextView) hasViews.findViewById(R.id.tvCurrentProgress));
        ivResizeVideo = ((ImageView) hasViews.findViewById(R.id.ivResizeVideo));
        tvVideoDuration = ((TextView) hasViews.findViewById(R.id.tvVideoDuration));
        llVideoControl = ((LinearLayout) hasViews.findViewById(R.id.llVideoControl));
        rlContiner = ((RelativeLayout) hasViews.findViewById(R.id.rlContiner));
        sbVideoPlayPro = ((SeekBar) hasViews.findViewById(R.id.sbVideoPlayPro));
        pbLoadingVideo = ((ProgressBar) hasViews.findViewById(R.id.pbLoadingVideo));
        crClipImage = ((ImageView) hasViews.findViewById(R.id.crClipImage));
        {
            View view = hasViews.findViewById(R.id.ivVideoPlay);
            // A layout without this id simply gets no click handler.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ivVideoPlay();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.vvPlayer);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        vvPlayer();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.ivResizeVideo);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ivResizeVideo();
                    }

                }
                );
            }
        }
        initViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // clipBean is only overwritten when the key is present; otherwise it keeps its current
        // value.
        if (args_!= null) {
            if (args_.containsKey(CLIP_BEAN_ARG)) {
                clipBean = ((ClipBean) args_.getSerializable(CLIP_BEAN_ARG));
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<PreviewRemoteClipFragment_ .FragmentBuilder_, PreviewRemoteClipFragment>
    {


        @Override
        public PreviewRemoteClipFragment build() {
            // Returns the subclass so the binding and injection above take effect.
            PreviewRemoteClipFragment_ fragment_ = new PreviewRemoteClipFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public PreviewRemoteClipFragment_ .FragmentBuilder_ clipBean(ClipBean clipBean) {
            // The clip is stored as Serializable, so ClipBean must be serializable to go through
            // the arguments Bundle.
            args.putSerializable(CLIP_BEAN_ARG, clipBean);
            return this;
        }

    }

}
