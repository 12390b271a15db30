// Stand-in for the toast library that AppLogger calls as e.a.a.c_2 (not served by any registry):
// every call hands the text on to android.widget.Toast and returns that Toast, so the caller's
// show() shows it. The library's styling is not reproduced.
package e.a.a

import android.content.Context
import android.widget.Toast

object c_2 {

    fun V(context: Context, msg: String, duration: Int): Toast = Toast.makeText(context, msg, duration)

    fun P(context: Context, msg: CharSequence, duration: Int): Toast = Toast.makeText(context, msg, duration)

    fun G(context: Context, msg: String): Toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT)

    fun y(context: Context, msg: String): Toast = Toast.makeText(context, msg, Toast.LENGTH_LONG)

    fun t(context: Context, msg: String, duration: Int): Toast = Toast.makeText(context, msg, duration)
}
