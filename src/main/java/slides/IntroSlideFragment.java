/*
 * A fragment whose view comes from a layout resource id carried in its arguments bundle.
 */
package slides;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/** One intro slide: shows the layout it was made with. */
public class IntroSlideFragment extends Fragment {

    private static final String ARG_LAYOUT = "layout";

    /**
     * The id goes into the arguments rather than a field, so it survives when the system recreates
     * the fragment through the no-argument constructor.
     */
    public static IntroSlideFragment newInstance(int layoutRes) {
        IntroSlideFragment fragment = new IntroSlideFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_LAYOUT, layoutRes);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getArguments().getInt(ARG_LAYOUT), container, false);
    }
}
