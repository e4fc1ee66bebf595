/*
 * Shows a web page in a WebView and catches the app's own autopildyk payment result addresses. The
 * URL comes in through the arguments set by newInstance and is read in onCreate. onViewCreated
 * then sets up cookies, storage, JavaScript and the client, and loads the URL last. The client
 * reacts to the success prefix by adding CheckoutSuccessFragment through MainActivity, and to the
 * error prefix by showing a toast and going back. It also shows a progress bar while each page
 * loads, and the toolbar title is set both when the view is created and on every resume.
 */
package lt.zalrovio.autopildyk.fragments

import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.Toast
import lt.zalrovio.autopildyk.R
import lt.zalrovio.autopildyk.activities.MainActivity
import lt.zalrovio.autopildyk.helpers.ToolbarOption

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class WebViewFragment : BasicFragment() {
    /**
     * This is null when no arguments were given, and loadUrl then gets an empty string.
     */
    private var url: String? = null
    /**
     * onButtonPressed forwards to this listener, and the call does nothing while it is null.
     */
    private var listener: OnFragmentInteractionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            url = it.getString(ARG_PARAM1)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Called before the layout that holds the WebView is inflated, because the platform only
        // honours this call before any WebView is created. The setting lets the WebView draw the
        // whole document and not only the visible part, and it applies to the whole process.
        WebView.enableSlowWholeDocumentDraw()
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_web_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Third-party cookie acceptance is set per WebView instance, so this affects only
        // webView1.
        CookieManager.getInstance().setAcceptThirdPartyCookies(requireView().findViewById<WebView>(R.id.webView1), true)
        //Navigation bar
        setupNavBar()
        val webView = requireView().findViewById<WebView>(R.id.webView1)
        // Lets loaded pages use localStorage and sessionStorage.
        webView.settings.domStorageEnabled = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val webSettings = requireView().findViewById<WebView>(R.id.webView1).settings
            // The secure payment page may load nothing over plain HTTP. The setting exists only
            // from Lollipop, hence the version check.
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        CookieManager.getInstance().setAcceptThirdPartyCookies(requireView().findViewById<WebView>(R.id.webView1), true)

        requireView().findViewById<WebView>(R.id.webView1).settings.javaScriptEnabled = true
        // The client is installed before loadUrl, so the very first navigation already passes
        // through these overrides.
        requireView().findViewById<WebView>(R.id.webView1).webViewClient = object : WebViewClient() {
            // Older Android versions call only this String overload, and newer ones call the
            // WebResourceRequest overload below, so both must keep the same branches.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                url?.let {
                    val urlString = url.toString()
                    when {
                        urlString.startsWith("autopildyk://pay/transaction/success") -> {
                            (activity as? MainActivity)?.addFragment(CheckoutSuccessFragment.newInstance())
                            return true
                        }
                        urlString.startsWith("autopildyk://pay/transaction/error") -> {
                            // Shown before going back: back detaches this fragment, and with it the
                            // context.
                            context?.let { Toast.makeText(context, "Nepavyko papildyti sąskaitos ", Toast.LENGTH_LONG).show() }
                            (activity as? MainActivity)?.onBackPressed()
                            return true
                        }
                        else -> {}
                    }
                }
                // The autopildyk addresses are the app's own and return true above; the WebView
                // loads every other URL itself.
                return super.shouldOverrideUrlLoading(view, url)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // The client's own view parameter shadows the fragment's view, so the qualified
                // form reaches the fragment's root. It is null-safe because callbacks can arrive
                // after the view is destroyed.
                this@WebViewFragment.view?.findViewById<ProgressBar>(R.id.webViewFragmentLoading)?.visibility =
                    View.VISIBLE
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // This runs for every finished page, redirects included, so the bar hides after
                // each step.
                this@WebViewFragment.view?.findViewById<ProgressBar>(R.id.webViewFragmentLoading)?.visibility =
                    View.GONE
            }

            // A null request skips the checks and falls through to the default handling.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                request?.let {
                    val urlString = request.url.toString()
                    when {
                        urlString.startsWith("autopildyk://pay/transaction/success") -> {
                            (activity as? MainActivity)?.addFragment(CheckoutSuccessFragment.newInstance())
                            return true
                        }
                        urlString.startsWith("autopildyk://pay/transaction/error") -> {
                            context?.let { Toast.makeText(context, "Nepavyko papildyti sąskaitos ", Toast.LENGTH_LONG).show() }
                            (activity as? MainActivity)?.onBackPressed()
                            return true
                        }
                        else -> {}
                    }
                }
                return super.shouldOverrideUrlLoading(view, request)
            }
        }
        // The empty-string fallback keeps the call from failing on a missing argument.
        requireView().findViewById<WebView>(R.id.webView1).loadUrl(url ?: "")
    }


    /**
     * Adds CheckoutSuccessFragment into webViewHolder through the fragment's own manager, while
     * the web client goes through MainActivity.addFragment instead. commitAllowingStateLoss does
     * not throw after state is saved, but the transaction may then be lost on restore.
     */
    fun addFragment() {
        fragmentManager?.let {
            val transaction = it.beginTransaction()
            transaction?.let {
                it.add(R.id.webViewHolder, CheckoutSuccessFragment.newInstance())
                it.commitAllowingStateLoss()
            }
        }
    }


    fun onButtonPressed(uri: Uri) {
        listener?.onFragmentInteraction(uri)
    }

    /**
     * The toolbar is set again on each resume and not only at view creation, so the title and back
     * option return whenever this fragment becomes active again.
     */
    override fun onResume() {
        super.onResume()
        setupNavBar()
    }

    fun setupNavBar() {
        (activity as? MainActivity)?.setupNavigationBar("Sąskaitos papildymas", ToolbarOption.BACK)
    }


    /**
     * Callback for interactions that happen in this fragment.
     */
    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param url link by which webView will be start.
         * @return A new instance of fragment WebViewFragment.
         */
        @JvmStatic
        fun newInstance(url: String) =
            WebViewFragment().apply {
                // The URL is stored under ARG_PARAM1, the key onCreate reads, and arguments
                // survive fragment recreation.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, url)
                }
            }
    }
}
