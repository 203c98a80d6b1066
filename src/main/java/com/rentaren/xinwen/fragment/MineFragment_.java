/*
 * Subclasses MineFragment to wire its views and clicks at runtime. onCreate registers this
 * instance with its own OnViewChangedNotifier. onCreateView keeps the root view, and onViewCreated
 * fires the notifier. That runs onViewChanged, which looks up each view field, attaches the four
 * click listeners and only then calls initViews. onDestroyView clears every view reference again.
 * FragmentBuilder_ creates instances with arguments attached.
 */
package com.rentaren.xinwen.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miriria.widget.RoundImageView;
import com.rentaren.xinwen.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MineFragment_ extends MineFragment
        implements HasViews, OnViewChangedListener
{

    private View contentView_;

    /**
     * Receives this fragment's registration in init_, and is fired once per onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped so that the registration in init_ lands on
        // onViewChangedNotifier_. The previous notifier is restored afterwards so other
        // registrations are not affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Looks only inside this fragment's own root view. Returns null before onCreateView and
        // after onDestroyView.
        return (contentView_ == null)?null:contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the superclass takes priority. Otherwise fragment_my is inflated without
        // attaching, and the framework adds it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_my, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Dropping these references stops the fragment from holding the destroyed view tree. The
        // next onViewCreated binds them again through onViewChanged.
        super.onDestroyView();
        contentView_ = null;
        tvUserName = null;
        rivHeadImg = null;
        rlUser = null;
        tvManuscriptCount = null;
        tvAdoptedCount = null;
        tvExperienceCount = null;
        tvAuthInst = null;
        tvUserRole = null;
        tvUserLevel = null;
        ivInstIcon = null;
        tvUserAuthFlag = null;
        tvUserAuthStatus = null;
        llRoleInfo = null;
        stvTextHead = null;
        viTitleHeader = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        // Calls onViewChanged with this as the HasViews, so every lookup goes through
        // contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null if the layout lacks that id, which is why the click wiring
        // below checks for null.
        tvUserName = ((TextView) hasViews.findViewById(R.id.tvUserName));
        rivHeadImg = ((RoundImageView) hasViews.findViewById(R.id.rivHeadImg));
        rlUser = ((RelativeLayout) hasViews.findViewById(R.id.rlUser));
        tvManuscriptCount = ((TextView) hasViews.findViewById(R.id.tvManuscriptCount));
        tvAdoptedCount = ((TextView) hasViews.findViewById(R.id.tvAdoptedCount));
        tvExperienceCount = ((TextView) hasViews.findViewById(R.id.tvExperienceCount));
        tvAuthInst = ((TextView) hasViews.findViewById(R.id.tvAuthInst));
        tvUserRole = ((TextView) hasViews.findViewById(R.id.tvUserRole));
        tvUserLevel = ((TextView) hasViews.findViewById(R.id.tvUserLevel));
        ivInstIcon = ((ImageView) hasViews.findViewById(R.id.ivInstIcon));
        tvUserAuthFlag = ((TextView) hasViews.findViewById(R.id.tvUserAuthFlag));
        tvUserAuthStatus = ((TextView) hasViews.findViewById(R.id.tvUserAuthStatus));
        llRoleInfo = ((LinearLayout) hasViews.findViewById(R.id.llRoleInfo));
        stvTextHead = ((TextView) hasViews.findViewById(R.id.stvTextHead));
        viTitleHeader = hasViews.findViewById(R.id.viTitleHeader);
        // These three rows are needed only for click handling, so they are held in locals rather
        // than fields.
        View view_rlSetting = hasViews.findViewById(R.id.rlSetting);
        View view_rlUserAuth = hasViews.findViewById(R.id.rlUserAuth);
        View view_rlFeedback = hasViews.findViewById(R.id.rlFeedback);
        if (view_rlSetting!= null) {
            view_rlSetting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MineFragment_.this.rlSetting();
                }
            });
        }
        if (view_rlUserAuth!= null) {
            view_rlUserAuth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MineFragment_.this.rlUserAuth();
                }
            });
        }
        // rlUser is both a bound field and a clickable row, so its listener uses the field just
        // assigned.
        if (rlUser!= null) {
            rlUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MineFragment_.this.rlUser();
                }
            });
        }
        if (view_rlFeedback!= null) {
            view_rlFeedback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MineFragment_.this.rlFeedback();
                }
            });
        }
        // Runs last so that every field initViews and the presenter callback touch is already
        // bound.
        initViews();
    }

    /**
     * Builds the annotated subclass rather than MineFragment, so the view binding above takes
     * effect.
     */
    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, MineFragment>
    {


        @Override
        public MineFragment build() {
            MineFragment_ fragment_ = new MineFragment_();
            // The arguments collected by FragmentBuilder are attached before the instance is
            // returned.
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
