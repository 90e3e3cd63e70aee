/*
 * Shows a four-slide onboarding sequence of IntroFragment pages, each pairing a step string with a
 * step image, and closes the activity when the user skips or finishes.
 */
package com.obralix.videodownloader.ui.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro2;
import com.obralix.videodownloader.pro.R;

public class IntroActivity extends AppIntro2 {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Slides appear in the order they are added, so step one runs first and step four last.
        addSlide(IntroFragment.newInstance(getString(R.string.step_1), R.drawable.step_one));
        addSlide(IntroFragment.newInstance(getString(R.string.step_2), R.drawable.step_two));
        addSlide(IntroFragment.newInstance(getString(R.string.step_3), R.drawable.step_three));
        addSlide(IntroFragment.newInstance(getString(R.string.step_4), R.drawable.step_four));

        showSkipButton(true);
        setProgressButtonEnabled(true);
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        // finish runs after the superclass has handled the skip, so the library's own handling
        // comes first.
        finish();
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        finish();
    }
}
