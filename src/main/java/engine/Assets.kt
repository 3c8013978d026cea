/*
 * Holds the application context that Engine.start stores and uses it to turn drawable names into
 * drawables and to give engine colours full alpha.
 */
package engine

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat

/** Named icons (drawable resources) and engine colours (0xRRGGBB numbers). */
object Assets {
    @SuppressLint("StaticFieldLeak")
    internal var context: Context? = null

    @JvmStatic
    fun appContext(): Context = context!!

    @SuppressLint("DiscouragedApi")
    @JvmStatic
    fun drawable(name: String): Drawable? {
        val ctx = appContext()
        val id = ctx.resources.getIdentifier(name, "drawable", ctx.packageName)
        // getIdentifier returns 0 for an unknown name, and that becomes null.
        return if (id == 0) null else ContextCompat.getDrawable(ctx, id)
    }

    @JvmStatic
    fun color(c: Int): Int = c or 0xFF000000.toInt()
}
