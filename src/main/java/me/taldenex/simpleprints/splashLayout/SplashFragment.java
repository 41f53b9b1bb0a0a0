/*
 * getInstance stores the referring name in the fragment arguments, and onCreateView binds every
 * view field, draws the referral line and wires the buttons. drawComponentView reads those same
 * fields and their measured heights, so it may run only after onCreateView and after layout. The
 * buttons either leave the screen (the Facebook event, the anonymous account) or put LoginFragment
 * in place of this fragment on the back stack.
 */
package me.taldenex.simpleprints.splashLayout;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.bus.SimplePrintsBus;
import me.taldenex.simpleprints.bus.data.SignUpWithFacebookData;
import me.taldenex.simpleprints.business.SplashBusiness;
import me.taldenex.simpleprints.util.ApplicationUtil;
import me.taldenex.simpleprints.widget.OnSingleClickListener;

/**
 * First screen without an account: the app's pitch, who referred the user, and the ways in.
 * Facebook goes through the bus to SplashActivity, e-mail sign-up and log-in open LoginFragment,
 * and "get started" makes an anonymous account.
 */
public class SplashFragment extends Fragment {
    /**
     * SplashActivity also finds the fragment under this literal tag.
     */
    public static final String TAG = "splashFragment";

    /**
     * Key of the referring name in the arguments bundle, written by getInstance and read by
     * drawReferringName.
     */
    private static final String REFERRING_NAME = "REFERRING_NAME";

    private TextView splashSimpleTextView;
    private TextView splashTextView;
    private TextView referringTextView;
    private View artworkLayout;
    private View facebookButton;
    private View emailButton;
    private View logInButton;
    private View getStartedButton;

    /**
     * Passing the name through arguments rather than a field lets the framework hand it back when
     * it recreates the fragment.
     */
    public static SplashFragment getInstance(String referringName) {
        SplashFragment fragment = new SplashFragment();
        Bundle bundle = new Bundle();
        bundle.putString(REFERRING_NAME, referringName);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_splash, container, false);
        splashSimpleTextView = view.findViewById(R.id.splash_simple);
        splashTextView = view.findViewById(R.id.splash_text);
        referringTextView = view.findViewById(R.id.splash_referring_text);
        artworkLayout = view.findViewById(R.id.splash_video_layout);
        facebookButton = view.findViewById(R.id.sp_facebook_button);
        emailButton = view.findViewById(R.id.sp_email_button);
        logInButton = view.findViewById(R.id.splash_log_in_button);
        getStartedButton = view.findViewById(R.id.splash_get_started_button);

        // Runs before any measuring, so a missing referral is already GONE when drawComponentView
        // adds up heights.
        drawReferringName();
        setListeners();
        return view;
    }

    /**
     * Hides the pitch texts that do not fit above the buttons. It needs measured views, so the
     * activity calls it when its window gets focus.
     */
    public void drawComponentView() {
        // A GONE view measures 0, so a hidden referral line takes no room in this sum.
        int buttonsHeight = artworkLayout.getHeight() + facebookButton.getHeight() + emailButton.getHeight()
                + logInButton.getHeight() + getStartedButton.getHeight() + referringTextView.getHeight();
        int option = SplashBusiness.getDisplayOption(ApplicationUtil.getHeightOfScreen(getActivity()),
                buttonsHeight, splashSimpleTextView.getHeight(), splashTextView.getHeight(),
                ApplicationUtil.getSizeOfDimension(getActivity(), R.dimen.splash_text_padding_top),
                ApplicationUtil.getSizeOfDimension(getActivity(), R.dimen.splash_fb_padding_top));
        // 0 shows both texts, 1 hides the title, 2 hides both.
        splashSimpleTextView.setVisibility(option == 0 ? View.VISIBLE : View.GONE);
        splashTextView.setVisibility(option == 2 ? View.GONE : View.VISIBLE);
    }

    private void drawReferringName() {
        // getArguments is null when the fragment was built without getInstance, and then the line
        // is hidden as for a null or empty name.
        String referringName = getArguments() == null ? null : getArguments().getString(REFERRING_NAME);
        if (TextUtils.isEmpty(referringName)) {
            referringTextView.setVisibility(View.GONE);
        } else {
            // The name fills the format argument of splash_referred_by.
            referringTextView.setText(getString(R.string.splash_referred_by, referringName));
            referringTextView.setVisibility(View.VISIBLE);
        }
    }

    private void setListeners() {
        facebookButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                SimplePrintsBus.getBus().post(new SignUpWithFacebookData());
            }
        });
        emailButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // false opens LoginFragment for e-mail sign-up.
                showLoginFragment(false);
            }
        });
        logInButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // true opens LoginFragment for log-in.
                showLoginFragment(true);
            }
        });
        // The cast needs the hosting activity to be SplashActivity.
        getStartedButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                ((SplashActivity) getActivity()).createAnonymousUser();
            }
        });
    }

    /**
     * Put on the back stack, so its cancel button (SplashActivity.onCancelPressed) comes back here.
     */
    private void showLoginFragment(boolean isLogin) {
        // The tag on the replace lets the activity find LoginFragment with findFragmentByTag.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.splash_container, LoginFragment.getInstance(isLogin), LoginFragment.TAG)
                .addToBackStack(LoginFragment.TAG)
                .commit();
    }
}
