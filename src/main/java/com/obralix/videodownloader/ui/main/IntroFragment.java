/*
 * Displays one onboarding slide, a description text and an image resource, both passed in through
 * the fragment arguments. newInstance packs the two values into a Bundle. onCreate reads them back
 * into fields, and onCreateView inflates the layout and binds the two views. onActivityCreated
 * runs after the view exists and fills the views in.
 */
package com.obralix.videodownloader.ui.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obralix.videodownloader.pro.R;

public class IntroFragment extends Fragment {

    @BindView(R.id.description)
    TextView descView;
    @BindView(com.utility.R.id.image)
    ImageView imageView;

    String description;
    int imageRes;

    /**
     * The values travel in arguments rather than constructor parameters, so the framework can
     * recreate the fragment with its no-argument constructor and still find them. The keys must
     * match the ones read in onCreate.
     */
    public static IntroFragment newInstance(String description, int imageRes) {
        Bundle args = new Bundle();
        args.putString("extra_desc", description);
        args.putInt("extra_image", imageRes);
        IntroFragment fragment = new IntroFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_intro, container, false);
        // Binding assigns descView and imageView here. They stay null until this runs, so they are
        // only touched later, in onActivityCreated.
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are kept across recreation, so they are read on every creation.
        description = getArguments().getString("extra_desc");
        imageRes = getArguments().getInt("extra_image");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        descView.setText(description);
        imageView.setImageResource(imageRes);
    }
}
