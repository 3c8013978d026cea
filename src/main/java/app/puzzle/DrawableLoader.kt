/*
 * Resolves a drawable by resource name in the context's own package and loads it; null, empty or
 * unknown names and lookups that throw all yield null.
 */
package app.puzzle

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat

object DrawableLoader {
    @JvmStatic
    fun Context.loadDrawable(imageName: String?): Drawable? {
        if (!imageName.isNullOrEmpty()) {
            try {
                val resId = resources.getIdentifier(imageName, "drawable", packageName)
                // getIdentifier returns 0 when no resource matches.
                if (resId > 0) {
                    return ContextCompat.getDrawable(this, resId)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return null
    }
}
