/*
 * Each function forwards to exactly one constructor or member call on a platform or AppCompat
 * type. The functions hold no state and need no call order, and @JvmStatic lets Java code call
 * them directly on the object.
 */
package androidx.activity

import android.content.Context
import android.content.res.Configuration
import android.graphics.RenderNode
import android.media.session.MediaSession
import android.os.Bundle
import android.window.OnBackInvokedDispatcher
import androidx.appcompat.widget.SearchView

/**
 * Static wrappers around newer platform APIs, so that callers only reference them
 * through this class.
 */
object ComponentDialogExternalSyntheticApiModelOutline0 {

    @JvmStatic
    fun createRenderNode(name: String?): RenderNode {
        return RenderNode(name)
    }

    @JvmStatic
    fun createMediaSession(context: Context, tag: String, sessionToken: Bundle?): MediaSession {
        return MediaSession(context, tag, sessionToken)
    }

    @JvmStatic
    fun getOnBackInvokedDispatcher(componentDialog: ComponentDialog?): OnBackInvokedDispatcher {
        // The !! throws NullPointerException for a null dialog before the getter runs, and the
        // later nullable parameters behave the same way.
        return componentDialog!!.getOnBackInvokedDispatcher()
    }

    @JvmStatic
    fun setColorMode(configuration: Configuration?, colorMode: Int) {
        // Assigns the public field, so the caller's Configuration instance is changed in place.
        configuration!!.colorMode = colorMode
    }

    @JvmStatic
    fun refreshAutoCompleteResults(searchAutoComplete: SearchView.SearchAutoComplete?) {
        searchAutoComplete!!.refreshAutoCompleteResults()
    }

    @JvmStatic
    fun setInputMethodMode(searchAutoComplete: SearchView.SearchAutoComplete?, inputMethodMode: Int) {
        // The mode is passed through without any range check.
        searchAutoComplete!!.setInputMethodMode(inputMethodMode)
    }
}
