/*
 * Subclass of IndexFragment that does its AndroidAnnotations work: inflating fragment_index,
 * binding each @ViewById field, wiring each @Click method and calling initViews. onCreate
 * registers this object with its own OnViewChangedNotifier, onCreateView keeps the root view, and
 * onViewCreated fires the notifier. That calls onViewChanged, which looks up views through
 * findViewById on that root. onDestroyView clears every reference, and FragmentBuilder_ creates
 * instances with arguments attached.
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

import com.rentaren.xinwen.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class IndexFragment_
    extends IndexFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Root view from onCreateView; findViewById searches only inside it, and it is null before
     * onCreateView and after onDestroyView.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped for this fragment's own during init_, so
        // registerOnViewChangedListener attaches this object to onViewChangedNotifier_; the
        // previous notifier is then restored for other components.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null when there is no root view yet or any more.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // If the superclass gives no view, fragment_index is inflated with attachToRoot false,
        // since the fragment manager adds it to the container.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_index, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the root and every bound view stops the fragment from holding a view hierarchy
        // it no longer shows; they are bound again on the next onViewCreated.
        contentView_ = null;
        llReporterActions = null;
        llEditerActions = null;
        llPendingApprovalDraft = null;
        llManagerLive = null;
        llCreateDraft = null;
        llStartRecord = null;
        llStartLive = null;
        tvInstName = null;
        ivInstBg = null;
        rlMyDrafts = null;
        rlMyLives = null;
        rlAuditedDrafts = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires only after super.onViewCreated, when contentView_ is set, so the lookups in
        // onViewChanged can find their views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static IndexFragment_.FragmentBuilder_ builder() {
        return new IndexFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup yields null when the id is not in the layout; llManagerLive and ivInstBg are
        // bound but get no listener.
        llReporterActions = ((LinearLayout) hasViews.findViewById(R.id.llReporterActions));
        llEditerActions = ((LinearLayout) hasViews.findViewById(R.id.llEditerActions));
        llPendingApprovalDraft = ((LinearLayout) hasViews.findViewById(R.id.llPendingApprovalDraft));
        llManagerLive = ((LinearLayout) hasViews.findViewById(R.id.llManagerLive));
        llCreateDraft = ((LinearLayout) hasViews.findViewById(R.id.llCreateDraft));
        llStartRecord = ((LinearLayout) hasViews.findViewById(R.id.llStartRecord));
        llStartLive = ((LinearLayout) hasViews.findViewById(R.id.llStartLive));
        tvInstName = ((TextView) hasViews.findViewById(R.id.tvInstName));
        ivInstBg = ((ImageView) hasViews.findViewById(R.id.ivInstBg));
        rlMyDrafts = ((RelativeLayout) hasViews.findViewById(R.id.rlMyDrafts));
        rlMyLives = ((RelativeLayout) hasViews.findViewById(R.id.rlMyLives));
        rlAuditedDrafts = ((RelativeLayout) hasViews.findViewById(R.id.rlAuditedDrafts));
        // Listeners go only on views that were found, so a missing view is skipped rather than
        // causing a NullPointerException.
        if (rlMyDrafts!= null) {
            rlMyDrafts.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    IndexFragment_.this.rlMyDrafts();
                }

            }
            );
        }
        if (rlMyLives!= null) {
            rlMyLives.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    IndexFragment_.this.rlMyLives();
                }

            }
            );
        }
        if (llStartLive!= null) {
            llStartLive.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    IndexFragment_.this.llStartLive();
                }

            }
            );
        }
        if (rlAuditedDrafts!= null) {
            rlAuditedDrafts.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    IndexFragment_.this.rlAuditedDrafts();
                }

            }
            );
        }
        if (llPendingApprovalDraft!= null) {
            llPendingApprovalDraft.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    IndexFragment_.this.llPendingApprovalDraft();
                }

            }
            );
        }
        if (llStartRecord!= null) {
            llStartRecord.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    IndexFragment_.this.llStartRecord();
                }

            }
            );
        }
        if (llCreateDraft!= null) {
            llCreateDraft.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    IndexFragment_.this.llCreateDraft();
                }

            }
            );
        }
        // Runs last, after all fields and listeners are set, because initViews reads the bound
        // views.
        initViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<IndexFragment_.FragmentBuilder_, IndexFragment>
    {


        @Override
        public IndexFragment build() {
            // Builds an IndexFragment_ rather than an IndexFragment so the binding above is in
            // place, with the builder's arguments attached.
            IndexFragment_ fragment_ = new IndexFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
