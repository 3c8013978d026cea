package com.solvodor.core

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.solvodor.logicproblems.R

/** Shows a bundled document (extra file, a path under the app's assets/web/); the page's own title names the screen. */
class WebActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        val web = findViewById<WebView>(R.id.web_view)
        web.webViewClient = object : WebViewClient() {
            // Until loading finishes, the activity keeps its default title.
            override fun onPageFinished(view: WebView, url: String?) {
                title = view.title
            }
        }
        // Without a file extra nothing loads. A value of "help.html" opens assets/web/help.html.
        intent.getStringExtra("file")?.let { web.loadUrl("file:///android_asset/web/$it") }
    }
}
