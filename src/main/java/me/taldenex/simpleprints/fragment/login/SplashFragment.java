/*
 * Runs the landing screen: it plays a splash video and offers email or Facebook entry. The email
 * button opens the sign-up form in splash_container. The Facebook button is disabled, then a
 * SimpleFacebook login runs. An open session leads to a profile fetch, whose result goes with the
 * session to the host through OnFacebookLoginListener. Each login failure re-enables the button
 * and shows an error dialog. The host must implement the listener and be a BaseActivity, and must
 * supply the SimpleFacebook instance through setSimpleFacebook before the button is used.
 * drawComponentView hides splash texts by measured sizes.
 */
package me.taldenex.simpleprints.fragment.login;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import com.facebook.Session;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnProfileListener;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.activity.base.BaseActivity;
import me.taldenex.simpleprints.business.SplashBusiness;
import me.taldenex.simpleprints.util.ApplicationUtil;
import me.taldenex.simpleprints.util.RawFileUtil;
import me.taldenex.simpleprints.widget.SquareLinearLayout;

public class SplashFragment extends Fragment {

    /**
     * Implemented by the host activity, which receives the open Facebook session and the fetched
     * profile once login finishes.
     */
    public interface OnFacebookLoginListener {
        public void onFacebookLogin(Session session, Profile fbProfile);
    }

    private VideoView mVideoView;
    private Button mEmailButton;
    private Button mFbButton;
    private TextView mSplashSimple;
    private TextView mSplashText;
    private SquareLinearLayout mSplashVideoSquareLinearLayout;

    public static final String TAG = SplashFragment.class.getSimpleName();

    /**
     * Set to the host activity in onAttach and cleared in onDetach.
     */
    private OnFacebookLoginListener mListener;

    /**
     * Supplied through setSimpleFacebook and used by the login and profile calls without a null
     * check, so it must be set before the Facebook button is clicked.
     */
    private SimpleFacebook mSimpleFacebook;

    private void assignComponentViews(View rootView) {
        mEmailButton = (Button) rootView.findViewById(R.id.sp_email_button);
        mFbButton = (Button) rootView.findViewById(R.id.sp_facebook_button);
        mVideoView = (VideoView) rootView.findViewById(R.id.splash_video);
        mSplashSimple = (TextView) rootView.findViewById(R.id.splash_simple);
        mSplashText = (TextView) rootView.findViewById(R.id.splash_text);
        mSplashVideoSquareLinearLayout = (SquareLinearLayout) rootView.findViewById(R.id.splash_video_layout);
    }

    /**
     * Reads measured heights, which are zero until the views have been laid out, so this needs to
     * run after layout. The heights and two padding dimensions go to
     * SplashBusiness.getDisplayOption, whose result picks which splash texts stay visible.
     */
    public void drawComponentView() {
        int screenHeight = ApplicationUtil.getHeightOfScreen(getActivity());

        // Fixed part of the screen: both buttons plus the square video layout.
        int buttonsVideoHeight = mEmailButton.getHeight()
                + mFbButton.getHeight()
                + mSplashVideoSquareLinearLayout.getHeight();
        int splashSimpleHeight = mSplashSimple.getHeight();
        int splashTextHeight = mSplashText.getHeight();
        int splashTextTopPadding = ApplicationUtil.getSizeOfDimension(getActivity(), R.dimen.splash_text_padding_top);
        int facebookTopPadding = ApplicationUtil.getSizeOfDimension(getActivity(), R.dimen.splash_fb_padding_top);

        int option = SplashBusiness.getDisplayOption(screenHeight, buttonsVideoHeight, splashSimpleHeight,
                splashTextHeight, splashTextTopPadding, facebookTopPadding);
        displaySplashScreen(option);
    }

    /**
     * Applies the display option to the splash texts
     * 0: Show both
     * 1: Hide splashSimple
     * 2: Hide both
     * Any other value: Show both
     */
    private void displaySplashScreen(int option) {
        switch (option) {
            case 0:
                mSplashSimple.setVisibility(View.VISIBLE);
                mSplashText.setVisibility(View.VISIBLE);
                break;
            case 1:
                mSplashSimple.setVisibility(View.GONE);
                mSplashText.setVisibility(View.VISIBLE);
                break;
            case 2:
                mSplashSimple.setVisibility(View.GONE);
                mSplashText.setVisibility(View.GONE);
                break;
            default:
                mSplashSimple.setVisibility(View.VISIBLE);
                mSplashText.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void launchEmailSignUp() {
        Fragment fragment = EmailSignUpFragment.newInstance();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.splash_container, fragment);
        transaction.addToBackStack("emailSignUpFragment");
        transaction.commit();
    }

    private void launchFacebookSignUp() {
        // Every failure path re-enables the Facebook button that the click handler disabled, then
        // shows an error dialog; the host must be a BaseActivity for those dialogs.
        mSimpleFacebook.login(new OnLoginListener() {

            @Override
            public void onFail(String reason) {
                setEnabledFBLoginButton(true);
                BaseActivity activity = (BaseActivity) getActivity();
                activity.showErrorDialog(getString(R.string.sign_in), reason);
            }

            @Override
            public void onException(Throwable throwable) {
                setEnabledFBLoginButton(true);
                BaseActivity activity = (BaseActivity) getActivity();
                activity.showErrorDialog(throwable);
            }

            // No progress feedback is shown while the login is pending.
            @Override
            public void onThinking() {
            }

            @Override
            public void onLogin() {
                // Only an open session proceeds to the profile fetch.
                Session session = mSimpleFacebook.getSession();
                if (session != null && session.isOpened()) {
                    onFacebookLogin(session);
                }
            }

            @Override
            public void onNotAcceptingPermissions(Permission.Type type) {
                // Reached when a requested permission is declined; the button is re-enabled so
                // login can be tried again.
                setEnabledFBLoginButton(true);
                BaseActivity activity = (BaseActivity) getActivity();
                activity.showErrorDialog(getString(R.string.sign_in),
                        getString(R.string.error_facebook_missing_permissions));
            }
        });
    }

    private void loadVideoToScreen() {
        // Builds a URI to the raw splash_video resource; playback starts right after it is set.
        String rawVideoFilePath = RawFileUtil.getRawFilePath(getActivity(), R.raw.splash_video);
        mVideoView.setVideoURI(Uri.parse(rawVideoFilePath));
        mVideoView.start();
    }

    /**
     * Creates a new instance of this fragment.
     *
     * @return A new instance of fragment SplashFragment.
     */
    public static SplashFragment newInstance() {
        SplashFragment fragment = new SplashFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time when the host does not implement OnFacebookLoginListener, rather
        // than at the first login.
        try {
            mListener = (OnFacebookLoginListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnEmailLoginFragmentListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_splash, container, false);
        assignComponentViews(rootView);
        setAllListeners();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the detached activity is no longer referenced; mListener is read only in the
        // profile callback.
        mListener = null;
    }

    /**
     * Fetches the Facebook profile and passes it with the session to the listener
     */
    private void onFacebookLogin(final Session session) {
        OnProfileListener onProfileListener = new OnProfileListener() {

            @Override
            public void onComplete(Profile response) {
                mListener.onFacebookLogin(session, response);
            }
        };

        // Requests only the id, name and email fields of the profile.
        Profile.Properties properties = new Profile.Properties.Builder()
                .add("id")
                .add("name")
                .add("email")
                .build();
        mSimpleFacebook.getProfile(properties, onProfileListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called on every resume, so the video is set again and restarted each time the screen
        // returns to the foreground.
        loadVideoToScreen();
    }

    private void setAllListeners() {
        setEmailListener();
        setFbListener();
    }

    private void setEmailListener() {
        mEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchEmailSignUp();
            }
        });
    }

    public void setEnabledFBLoginButton(final boolean isEnabled) {
        // Posts the change to the UI thread, so the method can be called from the login callbacks
        // as well as from a click.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mFbButton.setEnabled(isEnabled);
            }
        });
    }

    private void setFbListener() {
        mFbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled first, so repeated taps cannot start a second login while one is
                // pending; the failure callbacks turn it back on.
                setEnabledFBLoginButton(false);
                launchFacebookSignUp();
            }
        });
    }

    public void setSimpleFacebook(SimpleFacebook mSimpleFacebook) {
        this.mSimpleFacebook = mSimpleFacebook;
    }

}
