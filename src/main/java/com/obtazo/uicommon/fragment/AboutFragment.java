package com.obtazo.uicommon.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.firebase.messaging.FirebaseMessaging;
import com.klinker.android.link_builder.Link;
import com.klinker.android.link_builder.LinkBuilder;
import com.obtazo.commonandroid.Configuration;
import com.obtazo.commonandroid.R;
import com.obtazo.uicommon.fragment.model.AboutInfo;

import java.util.Calendar;
import java.util.Locale;

public class AboutFragment extends Fragment {
    /**
     * Bundle key under which newInstance stores the AboutInfo and onCreate reads it back.
     */
    private static final String ARG_PARAM = "param";
    private static final String PrivacyUrl = "http://www.vendor.example/enu/corp-legal/privacy.php?viewmode=blank";
    private static final String PrivacyUrl_BR = "http://www.vendor.example/ptb/corp-legal/privacy.php?viewmode=blank";
    private static final String PrivacyUrl_CN = "http://www.vendor.example/chs/corp-legal/privacy.php?viewmode=blank";
    private static final String PrivacyUrl_DE = "http://www.vendor.example/deu/corp-legal/privacy.php?viewmode=blank";
    private static final String PrivacyUrl_EN = "http://www.vendor.example/eng/corp-legal/privacy.php?viewmode=blank";
    private static final String PrivacyUrl_ES = "http://www.vendor.example/esp/corp-legal/privacy.php?viewmode=blank";
    private static final String PrivacyUrl_FR = "http://www.vendor.example/fra/corp-legal/privacy.php?viewmode=blank";
    private static final String PrivacyUrl_IT = "http://www.vendor.example/ita/corp-legal/privacy.php?viewmode=blank";
    private static final String PrivacyUrl_JP = "http://www.vendor.example/jpn/corp-legal/privacy.php?viewmode=blank";
    private static final String PrivacyUrl_KO = "http://www.vendor.example/kor/corp-legal/privacy.php?viewmode=blank";
    private static final String PrivacyUrl_NL = "http://www.vendor.example/nld/corp-legal/privacy.php?viewmode=blank";
    private static final String PrivacyUrl_PL = "http://www.vendor.example/plk/corp-legal/privacy.php?viewmode=blank";
    private static final String PrivacyUrl_RU = "http://www.vendor.example/rus/corp-legal/privacy.php?viewmode=blank";
    private static final String PrivacyUrl_TW = "http://www.vendor.example/cht/corp-legal/privacy.php?viewmode=blank";
    private static final String RootUrl_BR = "http://www.vendor.example/ptb/corp-legal/end-user-agreement.php?viewmode=blank";
    private static final String RootUrl_CN = "http://www.vendor.example/chs/corp-legal/end-user-agreement.php?viewmode=blank";
    private static final String RootUrl_DE = "http://www.vendor.example/deu/corp-legal/end-user-agreement.php?viewmode=blank";
    private static final String RootUrl_EN = "http://www.vendor.example/eng/corp-legal/end-user-agreement.php?viewmode=blank";
    private static final String RootUrl_ES = "http://www.vendor.example/esp/corp-legal/end-user-agreement.php?viewmode=blank";
    private static final String RootUrl_FR = "http://www.vendor.example/fra/corp-legal/end-user-agreement.php?viewmode=blank";
    private static final String RootUrl_IT = "http://www.vendor.example/ita/corp-legal/end-user-agreement.php?viewmode=blank";
    private static final String RootUrl_JP = "http://www.vendor.example/jpn/corp-legal/end-user-agreement.php?viewmode=blank";
    private static final String RootUrl_KO = "http://www.vendor.example/kor/corp-legal/end-user-agreement.php?viewmode=blank";
    private static final String RootUrl_NL = "http://www.vendor.example/nld/corp-legal/end-user-agreement.php?viewmode=blank";
    private static final String RootUrl_PL = "http://www.vendor.example/plk/corp-legal/end-user-agreement.php?viewmode=blank";
    private static final String RootUrl_RU = "http://www.vendor.example/rus/corp-legal/end-user-agreement.php?viewmode=blank";
    private static final String RootUrl_TW = "http://www.vendor.example/cht/corp-legal/end-user-agreement.php?viewmode=blank";
    /**
     * Static, so the subscription state outlives a single fragment instance for the life of the
     * process; it starts false each time the process starts, whatever the real subscription is.
     */
    private static boolean isRegisteredToTest = false;
    private AboutInfo mAboutInfo;
    /**
     * Start time of the current tap window, shared by the icon and channel handlers; 0 means no
     * window is open, so the first tap always falls outside it.
     */
    private long mCurrentTime = 0;
    /**
     * Taps counted in the current window, also shared by both handlers, so taps on the icon and
     * the channel label add to the same count.
     */
    private int mCurrentCount = 0;

    private OnFragmentInteractionListener mListener;
    private OnFragmentIconClickedListener mIconListener;
    private TextView mAppInfoTextView;
    private TextView mAllrightTextView;

    public AboutFragment() {
    }

    /**
     * Creating the fragment this way is required: setupView and setVersion dereference mAboutInfo,
     * which is only set when the arguments hold this AboutInfo. Storing it in the arguments Bundle
     * lets the system restore it when it recreates the fragment.
     */
    public static AboutFragment newInstance(int iconId, String appName, String appVersion) {
        final AboutFragment fragment = new AboutFragment();
        final Bundle args = new Bundle();
        AboutInfo info = new AboutInfo(iconId, appName, appVersion);
        args.putSerializable(ARG_PARAM, info);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Must be called before the user taps the icon; onDestroy clears it, so a recreated fragment
     * needs it registered again.
     */
    public void registerIconClickedListener(OnFragmentIconClickedListener listener) {
        mIconListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mAboutInfo stays null and the later view setup fails on it.
        if (getArguments() != null) {
            mAboutInfo = (AboutInfo) getArguments().getSerializable(ARG_PARAM);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mIconListener = null;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_about, container, false);
    }

    /**
     * Forwards a Uri to the host activity; does nothing once onDetach has cleared the listener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setupView runs first and needs mAboutInfo already loaded in onCreate.
        setupView(view);
        mAppInfoTextView = view.findViewById(R.id.txtAppVersion);
        final TextView copyrightTextView = view.findViewById(R.id.txtCopyright);
        final String copyStr = getString(R.string.common_copyright_2018_nero_ag_and_its_licensors);
        final String endTime = Calendar.getInstance().get(Calendar.YEAR) + "";
        final String copyStrReplacedEndTime = copyStr.replace("[TIME_END]", endTime);
        copyrightTextView.setText(copyStrReplacedEndTime);
        mAllrightTextView = view.findViewById(R.id.txtAllRight);

        final TextView eulaTextView = view.findViewById(R.id.txtEula);
        eulaTextView.setOnClickListener((view1) -> onEULAClicked(view1));

        final TextView privateTextView = view.findViewById(R.id.txtPrivacy);
        privateTextView.setOnClickListener((view1) -> onPrivateStatementClicked(view1));
        // These two calls must follow the findViewById assignments above, since setVersion writes
        // to mAppInfoTextView and setCopyright decorates mAllrightTextView.
        setVersion();
        setCopyright();
    }

    private void setupView(View view) {
        final ImageView iconImage = view.findViewById(R.id.imageViewIcon);
        iconImage.setImageResource(mAboutInfo.getIconResId());
        iconImage.setOnClickListener((view1) -> onIconClicked(view1));
        final TextView ChannelTextView = view.findViewById(R.id.textview_channel);
        // The channel label has no visible role here; it only feeds the ten-tap debug sequence in
        // onTestChannel.
        ChannelTextView.setOnClickListener(view1 -> onTestChannel(view1));
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must implement the listener; any other context makes attachment fail with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private void setCopyright() {
        // LinkBuilder searches the all-rights text for this exact site string and turns only that
        // substring into a styled, underlined link; when pressed it shows the highlight color at
        // 40 percent alpha.
        Link clickableLink = new Link("www.vendor.example")
                .setTextColor(Color.parseColor("#007aff"))
                .setTextColorOfHighlightedLink(Color.parseColor("#0D3D0C"))
                .setHighlightAlpha(0.40f)
                .setUnderlined(true)
                .setBold(false)
                .setOnClickListener(new Link.OnClickListener() {
                    @Override
                    public void onClick(String clickedText) {
                        // Clicking opens the site root through a generic VIEW intent, leaving the
                        // choice of browser to the system.
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri uri = Uri.parse("http://www.vendor.example/");
                        intent.setData(uri);
                        startActivity(intent);
                    }
                });

        LinkBuilder.on(mAllrightTextView)
                .addLink(clickableLink)
                .build();
    }

    private void setVersion() {
        // Joins name and version with one space, so an app named Foo at version 1.2 shows as "Foo
        // 1.2".
        String versionField = mAboutInfo.getAppName() + " " + mAboutInfo.getAppVersion();
        mAppInfoTextView.setText(versionField);
    }

    /**
     * Compares only language and country, ignoring variant and script, and treats a null on either
     * side as unequal. A constant with no country such as Locale.GERMAN therefore matches only a
     * locale whose country is empty: de_DE matches GERMANY, plain de matches GERMAN, and de_AT
     * matches neither.
     */
    private boolean isEqual(Locale lhs, Locale rhs) {
        if (lhs == null || rhs == null) {
            return false;
        }
        if (lhs.getCountry().equals(rhs.getCountry()) && lhs.getLanguage().equals(rhs.getLanguage())) {
            return true;
        }

        return false;
    }

    /**
     * Picks the agreement page by walking the device default locale through an ordered chain where
     * the first match wins; anything unmatched, for example en_GB, de_AT or zh_HK, falls through
     * to the English page.
     */
    private void onEULAClicked(View view) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        final Locale defaultLocale = Locale.getDefault();
        if (isEqual(defaultLocale, Locale.US)) {
            Uri uri = Uri.parse(RootUrl_EN);
            intent.setData(uri);
        } else if (defaultLocale.toString().startsWith("en_AU")) {
            Uri uri = Uri.parse(RootUrl_EN);
            intent.setData(uri);
        } else if (isEqual(defaultLocale, Locale.GERMANY) || isEqual(defaultLocale, Locale.GERMAN)) {
            Uri uri = Uri.parse(RootUrl_DE);
            intent.setData(uri);
        } else if (defaultLocale.toString().startsWith("es_ES")) {
            Uri uri = Uri.parse(RootUrl_ES);
            intent.setData(uri);
        } else if (isEqual(defaultLocale, Locale.FRENCH) || isEqual(defaultLocale, Locale.FRANCE)) {
            Uri uri = Uri.parse(RootUrl_FR);
            intent.setData(uri);
        } else if (defaultLocale.equals(Locale.CANADA_FRENCH)) {
            Uri uri = Uri.parse(RootUrl_FR);
            intent.setData(uri);
        } else if (isEqual(defaultLocale, Locale.ITALIAN) || isEqual(defaultLocale, Locale.ITALY)) {
            Uri uri = Uri.parse(RootUrl_IT);
            intent.setData(uri);
        } else if (isEqual(defaultLocale, Locale.JAPANESE) || isEqual(defaultLocale, Locale.JAPAN)) {
            Uri uri = Uri.parse(RootUrl_JP);
            intent.setData(uri);
        } else if (isEqual(defaultLocale, Locale.KOREAN) || isEqual(defaultLocale, Locale.KOREA)) {
            Uri uri = Uri.parse(RootUrl_KO);
            intent.setData(uri);
        } else if (defaultLocale.toString().startsWith("nl_NL") || defaultLocale.toString().startsWith("nl_AW")) {//netherlands aruba
            Uri uri = Uri.parse(RootUrl_NL);
            intent.setData(uri);
        } else if (defaultLocale.toString().startsWith("pl_PL")) {
            Uri uri = Uri.parse(RootUrl_PL);
            intent.setData(uri);
        } else if (defaultLocale.toString().startsWith("pt_BR")) {
            Uri uri = Uri.parse(RootUrl_BR);
            intent.setData(uri);
        } else if (defaultLocale.toString().startsWith("ru_RU")) {
            Uri uri = Uri.parse(RootUrl_RU);
            intent.setData(uri);
        } else if (isEqual(defaultLocale, Locale.SIMPLIFIED_CHINESE)) {
            Uri uri = Uri.parse(RootUrl_CN);
            intent.setData(uri);
        } else if (isEqual(defaultLocale, Locale.TAIWAN)) {
            Uri uri = Uri.parse(RootUrl_TW);
            intent.setData(uri);
        } else {
            Uri uri = Uri.parse(RootUrl_EN);
            intent.setData(uri);
        }
        // If no installed app handles the VIEW intent, startActivity throws.
        startActivity(intent);
    }


    /**
     * Same locale chain and English fallback as onEULAClicked, choosing the privacy page instead;
     * a locale change needs the same edit in both methods.
     */
    private void onPrivateStatementClicked(View view) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        final Locale defaultLocale = Locale.getDefault();
        if (isEqual(defaultLocale, Locale.US)) {
            Uri uri = Uri.parse(PrivacyUrl_EN);
            intent.setData(uri);
        } else if (defaultLocale.toString().startsWith("en_AU")) {
            Uri uri = Uri.parse(PrivacyUrl_EN);
            intent.setData(uri);
        } else if (isEqual(defaultLocale, Locale.GERMANY) || isEqual(defaultLocale, Locale.GERMAN)) {
            Uri uri = Uri.parse(PrivacyUrl_DE);
            intent.setData(uri);
        } else if (defaultLocale.toString().startsWith("es_ES")) {
            Uri uri = Uri.parse(PrivacyUrl_ES);
            intent.setData(uri);
        } else if (isEqual(defaultLocale, Locale.FRENCH) || isEqual(defaultLocale, Locale.FRANCE)) {
            Uri uri = Uri.parse(PrivacyUrl_FR);
            intent.setData(uri);
        } else if (defaultLocale.equals(Locale.CANADA_FRENCH)) {
            Uri uri = Uri.parse(PrivacyUrl_FR);
            intent.setData(uri);
        } else if (isEqual(defaultLocale, Locale.ITALIAN) || isEqual(defaultLocale, Locale.ITALY)) {
            Uri uri = Uri.parse(PrivacyUrl_IT);
            intent.setData(uri);
        } else if (isEqual(defaultLocale, Locale.JAPANESE) || isEqual(defaultLocale, Locale.JAPAN)) {
            Uri uri = Uri.parse(PrivacyUrl_JP);
            intent.setData(uri);
        } else if (isEqual(defaultLocale, Locale.KOREAN) || isEqual(defaultLocale, Locale.KOREA)) {
            Uri uri = Uri.parse(PrivacyUrl_KO);
            intent.setData(uri);
        } else if (defaultLocale.toString().startsWith("nl_NL") || defaultLocale.toString().startsWith("nl_AW")) {//netherlands aruba
            Uri uri = Uri.parse(PrivacyUrl_NL);
            intent.setData(uri);
        } else if (defaultLocale.toString().startsWith("pl_PL")) {
            Uri uri = Uri.parse(PrivacyUrl_PL);
            intent.setData(uri);
        } else if (defaultLocale.toString().startsWith("pt_BR")) {
            Uri uri = Uri.parse(PrivacyUrl_BR);
            intent.setData(uri);
        } else if (defaultLocale.toString().startsWith("ru_RU")) {
            Uri uri = Uri.parse(PrivacyUrl_RU);
            intent.setData(uri);
        } else if (isEqual(defaultLocale, Locale.SIMPLIFIED_CHINESE)) {
            Uri uri = Uri.parse(PrivacyUrl_CN);
            intent.setData(uri);
        } else if (isEqual(defaultLocale, Locale.TAIWAN)) {
            Uri uri = Uri.parse(PrivacyUrl_TW);
            intent.setData(uri);
        } else {
            Uri uri = Uri.parse(PrivacyUrl_EN);
            intent.setData(uri);
        }
        // If no installed app handles the VIEW intent, startActivity throws.
        startActivity(intent);
    }

    /**
     * The window is fixed from the first tap rather than sliding. Taps at 0, 300, 600, 900 and
     * 1200 ms reach a count of 5 and fire the callback; a tap at 2100 ms instead opens a new
     * window with count 1.
     */
    private void onIconClicked(View view) {
        long currentTime = System.currentTimeMillis();
        // within 2s of the first click, count this click
        if (currentTime - mCurrentTime < 2000) {
            mCurrentCount++;
            if (mCurrentCount >= 5) {
                // Resetting both fields means the next tap opens a fresh window rather than
                // counting toward another five.
                mCurrentCount = 0;
                mCurrentTime = 0;
                // With no listener registered the five-tap sequence still resets the counter but
                // has no effect.
                if (mIconListener != null)
                    mIconListener.onIconClicked5Times();
            }
        } else {
            mCurrentTime = currentTime;
            mCurrentCount = 1;
        }
    }

    /**
     * Same fixed two-second window as onIconClicked but needs ten taps, and because the counters
     * are shared, icon taps inside the window count toward this total too.
     */
    public void onTestChannel(View view) {
        String message;
        long currentTime = System.currentTimeMillis();
        if (currentTime - mCurrentTime < 2000) {
            mCurrentCount++;
            if (mCurrentCount >= 10) {
                mCurrentCount = 0;
                mCurrentTime = 0;
                // Debug mode is only ever switched on here; repeating the sequence flips the topic
                // subscription but leaves debug mode on.
                Configuration.IsDebugMode = true;
                message = "You have entered debug mode";
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                if (isRegisteredToTest) {
                    // Failures from the messaging call are swallowed, and the flag below still
                    // flips, so the toast reports the intended change whether or not the call
                    // succeeded.
                    try {
                        FirebaseMessaging.getInstance().unsubscribeFromTopic("test");
                    } catch (Exception e) {
                    }
                    message = "unregistered from test channel";
                } else {
                    try {
                        FirebaseMessaging.getInstance().subscribeToTopic("test");
                    } catch (Exception e) {
                    }
                    message = "registered to test channel";
                }
                // Each completed ten-tap sequence alternates between subscribing and unsubscribing
                // from the test topic.
                isRegisteredToTest = !isRegisteredToTest;
                // Two toasts are shown in turn: one for debug mode, then one for the subscription
                // change.
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            }
        } else {
            mCurrentTime = currentTime;
            mCurrentCount = 1;
        }
    }

    /**
     * Callback the host activity must implement for onAttach to succeed; it receives whatever Uri
     * onButtonPressed is given.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Optional callback set through registerIconClickedListener and fired after five icon taps
     * within two seconds.
     */
    public interface OnFragmentIconClickedListener {
        void onIconClicked5Times();
    }
}
