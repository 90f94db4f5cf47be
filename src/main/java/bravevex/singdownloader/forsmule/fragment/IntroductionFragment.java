/*
 * Shows one of four fixed introduction screens, picked by the "position" argument and loaded into
 * the image view with Picasso.
 */
package bravevex.singdownloader.forsmule.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import bravevex.singdownloader.forsmule.R;

public class IntroductionFragment extends Fragment {
    private int position = 0;
    /**
     * One image per page index; position must be 0 to 3 or the lookup in onViewCreated throws.
     */
    private int[] source = new int[]{R.mipmap.screen1, R.mipmap.screen2, R.mipmap.screen3, R.mipmap.screen4};

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with an arguments bundle; a missing key falls back to the
        // first screen.
        position = getArguments().getInt("position", 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_introduction, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView imgIntroduction = view.findViewById(R.id.imgIntroduction);
        Picasso.get().load(source[position]).into(imgIntroduction);
    }
}
