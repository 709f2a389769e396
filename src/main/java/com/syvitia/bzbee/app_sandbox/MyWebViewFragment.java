/*
 * Fragment that shows one web page over the activity. SandboxActivity.openWebView passes a url in
 * the arguments bundle. onViewCreated wires a close button that removes the fragment, and when the
 * url is non-empty it builds a WebView in code, appends it to the inflated LinearLayout root and
 * loads the page. onPause and onResume forward to that WebView, and onDestroy blanks, detaches and
 * destroys it and clears the field.
 */
package com.syvitia.bzbee.app_sandbox;

import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.syvitia.android.craftlegend.R;

public class MyWebViewFragment extends Fragment{

    private WebView m_webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_webview, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // A clickable root consumes taps, so touches on the page area don't fall through to the
        // game view underneath.
        view.setClickable(true);

        ImageButton closeButton = view.findViewById(R.id.imagebtn_webview_close);

        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Log.d("MyWebViewFragment", "Close MyWebViewFragment." );

                // The removal is not added to a back stack, so the fragment is destroyed and
                // onDestroy releases the WebView.
                getActivity().getFragmentManager().beginTransaction().remove(MyWebViewFragment.this).commit();

            }

        });

        Bundle bundle = getArguments();

        // openWebView always supplies this bundle with the url key.
        String url = bundle.getString("url");

        // A null or empty url leaves only the close button; m_webView then stays null, which is
        // why every lifecycle override checks it before use.
        if(url != null && !"".equals(url)){

            m_webView = new WebView(getActivity());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            m_webView.setLayoutParams(layoutParams);

            // The root of fragment_webview is used as a LinearLayout, which is why the params
            // above are LinearLayout.LayoutParams.
            LinearLayout layout = (LinearLayout)view;

            layout.addView(m_webView);

            WebSettings settings = m_webView.getSettings();

            settings.setUseWideViewPort(true);
            settings.setJavaScriptEnabled(true);

            settings.setDomStorageEnabled(true);
            settings.setLoadWithOverviewMode(true);
            settings.setDomStorageEnabled(true);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // MIXED_CONTENT_NEVER_ALLOW blocks http subresources on https pages; it exists
                // from API 21, so older versions keep their default.
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            }

            // Keep navigation inside this WebView.
            m_webView.setWebViewClient(new WebViewClient(){
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    super.shouldOverrideUrlLoading(view, request);
                    // This overload is called from API 24 on; earlier versions call the String
                    // overload, whose default also returns false, so the WebView loads the url
                    // itself either way.
                    return false;
                }
            });



            m_webView.loadUrl(url);
        }

    }

    @Override
    public void onPause() {
        if(m_webView != null){
            m_webView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if(m_webView != null){
            m_webView.onResume();
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if(m_webView != null){
            m_webView.setWebChromeClient(null);
            m_webView.setWebViewClient(null);
            // Clients are cleared and an empty page is loaded so no callbacks or page work run
            // during teardown; the view is removed from its parent before destroy, as the WebView
            // requires.
            m_webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            m_webView.clearHistory();
            ViewGroup parentView = (ViewGroup)m_webView.getParent();
            parentView.removeView(m_webView);
            m_webView.destroy();
            m_webView = null;
        }
        super.onDestroy();
    }


}
