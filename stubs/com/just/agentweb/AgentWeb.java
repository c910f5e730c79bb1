// Stand-in for the AgentWeb library, which no registry serves: only the members this app calls.
package com.just.agentweb;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * A WebView placed in a parent view. Built by the chain
 * {@code AgentWeb.with(activity).setAgentWebParent(parent, lp).useDefaultIndicator()
 * .createAgentWeb().ready().go(url)}; the WebView is created, added and loaded by {@code go}.
 */
public final class AgentWeb {
    private final WebCreator webCreator;
    private final WebLifeCycle webLifeCycle;
    private final JsInterfaceHolder jsInterfaceHolder;

    private AgentWeb(WebView webView) {
        webCreator = new WebCreator(webView);
        webLifeCycle = new WebLifeCycle(webView);
        jsInterfaceHolder = new JsInterfaceHolder(webView);
    }

    /** Starts the builder chain for a page shown in {@code activity}. */
    public static AgentBuilder with(Activity activity) {
        return new AgentBuilder(activity);
    }

    public WebCreator getWebCreator() {
        return webCreator;
    }

    public WebLifeCycle getWebLifeCycle() {
        return webLifeCycle;
    }

    public JsInterfaceHolder getJsInterfaceHolder() {
        return jsInterfaceHolder;
    }

    /** Collects the activity, the parent and its layout params. */
    public static final class AgentBuilder {
        private final Activity activity;
        private ViewGroup parent;
        private ViewGroup.LayoutParams layoutParams;

        private AgentBuilder(Activity activity) {
            this.activity = activity;
        }

        /** The WebView will be added to {@code parent} with {@code layoutParams}. */
        public AgentBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            this.parent = parent;
            this.layoutParams = layoutParams;
            return this;
        }

        /** The page shows no progress indicator in this stand-in: nothing to set. */
        public AgentBuilder useDefaultIndicator() {
            return this;
        }

        public PreAgentWeb createAgentWeb() {
            if (parent == null) {
                throw new IllegalStateException("setAgentWebParent was not called");
            }
            return new PreAgentWeb(this);
        }
    }

    /** The last step: {@code go} creates the WebView in the parent and loads the url. */
    public static final class PreAgentWeb {
        private final AgentBuilder builder;

        private PreAgentWeb(AgentBuilder builder) {
            this.builder = builder;
        }

        public PreAgentWeb ready() {
            return this;
        }

        public AgentWeb go(String url) {
            WebView webView = new WebView(builder.activity);
            if (builder.layoutParams != null) {
                builder.parent.addView(webView, builder.layoutParams);
            } else {
                builder.parent.addView(webView);
            }
            if (url != null) {
                webView.loadUrl(url);
            }
            return new AgentWeb(webView);
        }
    }

    /** Gives the WebView. */
    public static final class WebCreator {
        private final WebView webView;

        private WebCreator(WebView webView) {
            this.webView = webView;
        }

        public WebView getWebView() {
            return webView;
        }
    }

    /** Passes the activity's life cycle on to the WebView. */
    public static final class WebLifeCycle {
        private final WebView webView;
        private boolean destroyed;

        private WebLifeCycle(WebView webView) {
            this.webView = webView;
        }

        public void onResume() {
            if (!destroyed) {
                webView.onResume();
            }
        }

        public void onPause() {
            if (!destroyed) {
                webView.onPause();
            }
        }

        /** Takes the WebView out of its parent and destroys it; later calls do nothing. */
        public void onDestroy() {
            if (destroyed) {
                return;
            }
            destroyed = true;
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
        }
    }

    /** Registers Java objects that the page's JavaScript can call. */
    public static final class JsInterfaceHolder {
        private final WebView webView;

        private JsInterfaceHolder(WebView webView) {
            this.webView = webView;
        }

        /** Makes {@code obj}'s @JavascriptInterface methods callable from the page as {@code name}. */
        public JsInterfaceHolder addJavaObject(String name, Object obj) {
            webView.addJavascriptInterface(obj, name);
            return this;
        }
    }
}
