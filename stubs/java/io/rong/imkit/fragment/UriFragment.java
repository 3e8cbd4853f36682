/*
 * Stand-in for RongCloud IMKit's io.rong.imkit.fragment.UriFragment (no registry serves the SDK):
 * the base of the kit's fragments. Its URI comes from setUri, else the "RongUri" argument, else
 * the hosting activity's intent data (rong://<package>/conversation/<type>?targetId=..).
 */
package io.rong.imkit.fragment;

import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;

public abstract class UriFragment extends Fragment {
    public static final String RONG_URI = "RongUri";

    private Uri mUri;

    public Uri getUri() {
        if (mUri != null) {
            return mUri;
        }
        if (getArguments() != null && getArguments().getParcelable(RONG_URI) != null) {
            return getArguments().getParcelable(RONG_URI);
        }
        if (getActivity() != null && getActivity().getIntent() != null) {
            return getActivity().getIntent().getData();
        }
        return null;
    }

    public void setUri(Uri uri) {
        mUri = uri;
        if (isAdded() && getView() != null) {
            onUriChanged();
        }
    }

    /** Called when setUri changes the URI of a fragment whose view exists. */
    protected void onUriChanged() {
    }

    /** @return true when the fragment handled the back press */
    public boolean onBackPressed() {
        return false;
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findViewById(View view, int id) {
        return (T) view.findViewById(id);
    }
}
