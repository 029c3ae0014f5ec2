/*
 * Hosts one WorkbenchPage as an empty FrameLayout that fills its parent, and leaves its content to
 * the activity. After the view is created, the page and container go to onPageAttached; before the
 * view is destroyed, onPageDetached is called. Both calls happen only when the activity implements
 * PageAttachListener. The page is stored as its enum ordinal in the arguments, so instances must
 * come from newInstance.
 */
package com.bramerio.adbassist.workbench.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.ui2.PageAttachListener;
import app.ui2.WorkbenchPage;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class WorkbenchPageFragment extends Fragment {
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public Companion() {
        }

        /**
         * Stores the page's ordinal under arg_page. getPage reads it back by position, so
         * reordering WorkbenchPage entries would make restored fragments resolve to a different
         * page.
         */
        public final WorkbenchPageFragment newInstance(WorkbenchPage workbenchPage) {
            Intrinsics.checkNotNullParameter(workbenchPage, "page");
            WorkbenchPageFragment workbenchPageFragment = new WorkbenchPageFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("arg_page", workbenchPage.ordinal());
            workbenchPageFragment.setArguments(bundle);
            return workbenchPageFragment;
        }
    }

    public final WorkbenchPage getPage() {
        return WorkbenchPage.values()[requireArguments().getInt("arg_page")];
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        FrameLayout frameLayout = new FrameLayout(requireContext());
        // -1 is MATCH_PARENT for both width and height.
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        return frameLayout;
    }

    @Override
    public void onDestroyView() {
        // Uses getActivity, which may return null, so a missing activity or one that is not a
        // listener skips the detach callback.
        FragmentActivity activity = getActivity();
        PageAttachListener listener;
        if (activity instanceof PageAttachListener) {
            listener = (PageAttachListener) activity;
        } else {
            listener = null;
        }
        if (listener != null) {
            listener.onPageDetached(getPage());
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        FragmentActivity activity = requireActivity();
        PageAttachListener listener;
        if (activity instanceof PageAttachListener) {
            listener = (PageAttachListener) activity;
        } else {
            listener = null;
        }
        if (listener != null) {
            // The FrameLayout returned by onCreateView is passed as the container the activity
            // fills.
            listener.onPageAttached(getPage(), (ViewGroup) view);
        }
    }
}
